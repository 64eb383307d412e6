package com.calldorado.ui.aftercall;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.core.Logger;
import app.core.AdOverlaySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Click protection over an ad, set up from the provider's entry of the "banner-overlay" config
 * (see ProviderList). The entry's matrix (its label) splits the ad container into a grid: rows
 * are separated by ";", cells by ",", and every cell marked "1" gets a transparent view that
 * catches the tap, so it does not reach the ad. Unless the entry is continued (enabled), the cells
 * stand down after one caught tap and the next tap goes to the ad. While the ad is out of sight
 * (pause) the cells are off; when it comes back (resume) they are armed again.
 */
public class AdClickOverlay {
    private static final String TAG = "AdClickOverlay";

    private final Context context;
    private final RelativeLayout container;
    private final AdOverlaySettings settings;
    private final List<View> cells = new ArrayList<>();

    public AdClickOverlay(Context context, RelativeLayout container, AdOverlaySettings settings) {
        this.context = context;
        this.container = container;
        this.settings = settings;
    }

    /**
     * Lays the cells over the container once it has a size.
     */
    public void awaitLayout() {
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            addCells();
            return;
        }
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (container.getWidth() == 0 || container.getHeight() == 0) return;
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                addCells();
            }
        });
    }

    private void addCells() {
        String[] rows = settings.getLabel().split(";");
        int width = container.getWidth();
        int height = container.getHeight();
        for (int row = 0; row < rows.length; row++) {
            String[] columns = rows[row].split(",");
            for (int column = 0; column < columns.length; column++) {
                if (!"1".equals(columns[column].trim())) continue;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        width * (column + 1) / columns.length - width * column / columns.length,
                        height * (row + 1) / rows.length - height * row / rows.length);
                params.leftMargin = width * column / columns.length;
                params.topMargin = height * row / rows.length;
                View cell = new View(context);
                cell.setOnClickListener(v -> onCellClick());
                container.addView(cell, params);
                cells.add(cell);
            }
        }
        Logger.logDebug(TAG, "addCells: " + cells.size() + " cells for " + settings.getToken());
    }

    private void onCellClick() {
        Logger.logDebug(TAG, "click caught for " + settings.getToken());
        if (!settings.isEnabled()) {
            pause();
        }
    }

    public void pause() {
        for (View cell : cells) cell.setVisibility(View.GONE);
    }

    public void resume() {
        for (View cell : cells) cell.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the cells off the container for good.
     */
    public void reset() {
        for (View cell : cells) container.removeView(cell);
        cells.clear();
    }
}
