/*
 * Makes a square, round-rippled button that shows a tinted icon taken from a CalldoradoFeatureView
 * and reports taps through OnActionClicked. Every constructor ends in init, which sets the 42 dp
 * size and 9 dp padding, installs a click handler that forwards to the current listener, and calls
 * setupIcon. Built without a feature view, the button has no icon and no listener until one is
 * set.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class WicActionButton extends FrameLayout
{
    /**
     * Reports taps with the button itself, so the receiver can read getFeatureView to know which
     * feature was chosen.
     */
    public interface OnActionClicked
    {
        void onActionClicked(WicActionButton view);
    }
    private CalldoradoFeatureView featureView;

    private Context context;
    private OnActionClicked onClickListener;

    public WicActionButton(Context ctx, CalldoradoFeatureView featureView, OnActionClicked onClick)
    {
        super(ctx);
        context = ctx;
        this.featureView = featureView;
        onClickListener = onClick;
        init();
    }

    public WicActionButton(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public WicActionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public WicActionButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Called from every constructor; the three-argument constructor is the only one that sets
     * featureView and the listener first.
     */
    public void init()
    {
        int size = getSize();
        setLayoutParams(new LayoutParams(size, size));

        // The handler reads the field at tap time, so a listener set later with
        // setOnClickListener(OnActionClicked) still receives taps.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onClickListener != null)
                {
                    onClickListener.onActionClicked(WicActionButton.this);
                }
            }
        });
        int padding = CustomizationUtil.convertDpToPixel(9, context);

        setPadding(padding, padding, padding, padding);
        setupIcon();
        setClickable(true);
        setFocusable(true);

        ViewUtil.setCircularRipple(context, this, Color.DKGRAY);
    }

    public CalldoradoFeatureView getFeatureView()
    {
        return this.featureView;
    }

    public void setupIcon()
    {
        // With no feature view or no icon, the method returns and leaves any existing children in
        // place.
        if (this.featureView == null || this.featureView.getIcon() == null)
        {
            return;
        }
        if (this.featureView.getIcon() != null)
        {
            // Clears earlier children, so a second call swaps the icon instead of stacking a
            // second ImageView.
            removeAllViews();
        }
        ImageView icon = new ImageView(context);
        Drawable wrappedDrawable = DrawableCompat.wrap(this.featureView.getIcon());
        // Wrapping lets the tint apply across API levels; the colour comes from the app's
        // feature-button colour setting.
        DrawableCompat.setTint(wrappedDrawable, CalldoradoApplication.getInstance(context).getColorCustomization().getFeatureButtonsColor());
        icon.setImageDrawable(wrappedDrawable);
        addView(icon);
    }

    /**
     * An overload, separate from View.setOnClickListener; it only replaces the listener that the
     * handler in init calls.
     */
    public void setOnClickListener(OnActionClicked onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    /**
     * Width and height are the same 42 dp, so the circular ripple fills a square area.
     */
    public int getSize()
    {
        return CustomizationUtil.dpToPx(context, 42);
    }
}
