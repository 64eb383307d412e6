/*
 * Builds a frame that fills its parent and holds one 50dp image showing a cross icon. The cross is
 * drawn by an SvgFontView given a font resource and a shape background, then rendered to a bitmap
 * through ViewUtil and set on the image. The text view itself is never added to the layout. init
 * is public and runs from every constructor; each further call adds another image.
 */
package com.calldorado.badge;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.calldorado.android.R;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class CloseView extends FrameLayout {
    /**
     * Id for the close image; it differs from BadgeView's 1001 to 1003.
     */
    public static final int ID_CLOSE = 1004;

    public CloseView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CloseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CloseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public CloseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView badge = new ImageView(context);
        // Plain ViewGroup params carry no gravity, so inside the FrameLayout the image sits at the
        // top-start corner.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(CustomizationUtil.dpToPx(context, 50), CustomizationUtil.dpToPx(context, 50));
        badge.setLayoutParams(layoutParams);
        badge.setId(ID_CLOSE);
        // The same 5dp on all four sides leaves a 40dp area for the cross inside the 50dp box.
        int badgePadding = CustomizationUtil.dpToPx(context, 5);
        badge.setPadding(badgePadding,badgePadding,badgePadding,badgePadding);
        AppCompatTextView view = new SvgFontView(context, R.font.exit_cross);
        // This 2dp sits between the shape background's edge and the glyph.
        int crossPadding = CustomizationUtil.dpToPx(context, 2);
        view.setBackgroundResource(R.drawable.cdo_badge_cross_shape);
        view.setPadding(crossPadding,crossPadding,crossPadding,crossPadding);
        // Only the rendered bitmap is kept, so later changes to the text view would not show on
        // screen.
        badge.setImageBitmap(ViewUtil.convertViewToBitmap(view));
        addView(badge);
    }
}
