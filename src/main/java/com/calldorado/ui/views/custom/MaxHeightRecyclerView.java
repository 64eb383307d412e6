/*
 * Limits a recycler view's measured height to maxHeight density-independent pixels. When maxItems
 * is not -1 and the children are laid out, the limit is the summed heights of the first children
 * plus item spacing.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.Logger;

import com.calldorado.ui.views.CdoRecyclerView;
import com.calldorado.util.CustomizationUtil;

public class MaxHeightRecyclerView extends CdoRecyclerView {
    public static final String TAG = MaxHeightRecyclerView.class.getSimpleName();
    private int maxHeight = 100;
    private int maxItems = -1;
    private int itemSpacingDp = 8;

    public MaxHeightRecyclerView(@NonNull Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int heightPx = CustomizationUtil.convertDpToPixel(maxHeight, getContext());
        // Math.min keeps the count within the children present. With maxItems at -1 the result is
        // -1, so the dp cap is used.
        int max = Math.min(maxItems, getChildCount());
        if (max != -1 && getChildCount() > 0) {
            // A zero first-child height means no layout pass has run yet, so the dp cap stays in
            // force.
            if (getChildAt(0).getHeight() != 0) {
                heightPx = 0;
                for (int i = 0; i < max; i++) {
                    heightPx += getChildAt(i).getHeight() + CustomizationUtil.convertDpToPixel(itemSpacingDp, getContext());
                }
                Logger.logDebug(TAG, "onMeasure: " + getChildAt(0).getHeight());
            }
        }
        // AT_MOST lets the list be shorter than the cap but never taller.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.AT_MOST));
    }

}
