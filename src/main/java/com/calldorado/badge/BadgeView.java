/*
 * Builds a frame that fills its parent, takes focus in touch mode and holds one 75dp image pinned
 * to its right edge. The image's drawable comes from the app's icon customization. Every
 * constructor funnels into init, which sets the parent-filling layout params and then adds the
 * image. If fetching the customization or setting up the image throws, the frame is left empty and
 * only an error is logged.
 */
package com.calldorado.badge;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import app.core.IconCustomization;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.CustomizationUtil;

public class BadgeView extends FrameLayout {
    private static final String TAG = BadgeView.class.getSimpleName();
    /**
     * Ids set by hand on views built in code so they can be found with findViewById; they differ
     * from CloseView's 1004, and only ID_BADGE is applied in this class.
     */
    public static final int ID_BADGE = 1001;
    public static final int ID_CONTENT = 1002;
    public static final int ID_SEARCH_ET = 1003;
    private EditText searchEt;

    public BadgeView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BadgeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public BadgeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusableInTouchMode(true);
        createBadge(context);
    }

    private void createBadge(Context context) {
        try {
            IconCustomization ic = CalldoradoApplication.getInstance(context).getIconCustomization();
            // A 75dp square, converted to pixels for the screen density.
            FrameLayout.LayoutParams params = new LayoutParams(CustomizationUtil.dpToPx(context, 75),
                    CustomizationUtil.dpToPx(context, 75));
            ImageView badge = new ImageView(context);
            badge.setId(BadgeView.ID_BADGE);
            // The same object as params, so setting gravity here changes the params the image
            // receives.
            LayoutParams layoutParams = params;
            // Gravity takes effect because the parent is a FrameLayout; with no vertical part
            // given, the image sits at the top right.
            layoutParams.gravity = Gravity.RIGHT;
            badge.setLayoutParams(layoutParams);

            // The padding is uneven (5dp left, 4dp top, 8dp right, 4dp bottom), which shrinks and
            // shifts the drawable inside the 75dp box.
            badge.setPadding(CustomizationUtil.dpToPx(context, 5), CustomizationUtil.dpToPx(context, 4),
                    CustomizationUtil.dpToPx(context, 8), CustomizationUtil.dpToPx(context, 4));
            badge.setImageResource(ic.getBackToAftercallAction());
            addView(badge);

        } catch (Exception e) {
            // Any failure is swallowed here, so the caller still gets a usable, though empty,
            // frame.
            Logger.logError(TAG, "Failed to add BADGE");
            e.printStackTrace();
        }
    }
}
