package com.calldorado.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.Dimens;

import com.calldorado.ui.views.SvgFontView;

/**
 * View helpers: ids, ripples and selectors, backgrounds, drawable tinting, view and drawable to
 * bitmap conversions, and the window type of the SDK's overlays.
 */
public class ViewUtil {

    /**
     * Ripple colour of setRipple and setSelectorOrRipple when the caller gives none.
     */
    private static final int DEFAULT_RIPPLE_COLOR = Color.parseColor("#33000000");

    /**
     * Size of the app icon squared by convertAppIconToSquared.
     */
    private static final int SQUARED_ICON_SIZE_DP = 48;

    /**
     * Size of getIconLarge's image.
     */
    private static final int LARGE_ICON_SIZE_DP = 50;

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Gives the view a new id unique in the process, so relative layout rules can point at it.
     */
    public static void setId(View view) {
        view.setId(View.generateViewId());
    }

    /**
     * Window type for the SDK's overlay windows: the application overlay from Android O on, the
     * phone window type before.
     */
    @SuppressWarnings("deprecation")
    public static int getWindowType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * The colour with its alpha multiplied by factor.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void setRipple(Context context, View view, boolean borderless) {
        setRipple(context, view, borderless, DEFAULT_RIPPLE_COLOR);
    }

    /**
     * A ripple in rippleColor over the view's current background. A borderless ripple has no mask
     * and spreads past the view's bounds; otherwise it is masked to the view's rectangle.
     */
    public static void setRipple(Context context, View view, boolean borderless, int rippleColor) {
        Drawable mask = borderless ? null : new ColorDrawable(Color.WHITE);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), view.getBackground(), mask));
    }

    /**
     * A ripple masked to a circle, for round buttons.
     */
    public static void setCircularRipple(Context context, View view, int rippleColor) {
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.OVAL);
        mask.setColor(Color.WHITE);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), view.getBackground(), mask));
    }

    /**
     * Ripple where the platform has it (API 21 on), a pressed-state selector before.
     */
    public static void setSelectorOrRipple(Context context, View view, boolean borderless) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setRipple(context, view, borderless);
        } else {
            view.setBackground(setSelector(DEFAULT_RIPPLE_COLOR, Color.TRANSPARENT));
        }
    }

    /**
     * The theme's selectableItemBackground as background, the platform's touch feedback.
     */
    public static void setBackgroundAttr(Context context, View view) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        view.setBackground(attributes.getDrawable(0));
        attributes.recycle();
    }

    /**
     * A drawable in pressedColor while pressed and normalColor otherwise.
     */
    public static Drawable setSelector(int pressedColor, int normalColor) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        selector.addState(new int[]{}, new ColorDrawable(normalColor));
        return selector;
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * A background in color with corners of radius pixels.
     */
    public static void setRoundBackground(View view, int color, int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        view.setBackground(background);
    }

    public static ColorStateList getPressedColorSelector(int normalColor, int pressedColor) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressedColor, normalColor});
    }

    /**
     * Tints the drawable in color (its own state, so drawables loaded from the same resource keep
     * their colour) and returns it. A null drawable gives null.
     */
    public static Drawable changeDrawableColor(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * A copy of the drawable, tinted in color; the original is left as it is.
     */
    public static Drawable cloneDrawable(Drawable drawable, int color) {
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable copy = state != null ? state.newDrawable() : drawable;
        return changeDrawableColor(copy, color);
    }

    /**
     * Sets the text view's width to widthDp.
     */
    public static void correctWidth(TextView view, int widthDp) {
        view.setWidth(CustomizationUtil.convertDpToPixel(widthDp, view.getContext()));
    }

    /**
     * Draws the view, laid out at its measured size, into a bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(view.getMeasuredWidth(), 1);
        int height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Drawable convertViewToDrawable(Context context, View view) {
        return new BitmapDrawable(context.getResources(), convertViewToBitmap(view));
    }

    public static Drawable convertBitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The drawable's bitmap, or the drawable drawn at its intrinsic size (1x1 when it has none).
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The launcher icon of the package as a bitmap, or null when the package is not installed.
     */
    public static Bitmap convertDrawableToBitmap(PackageManager packageManager, String packageName) {
        try {
            return getBitmapFromDrawable(packageManager.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The host app's icon drawn centred and scaled to fit a transparent square of 48dp.
     */
    public static Bitmap convertAppIconToSquared(Context context) {
        Bitmap icon = getBitmapFromDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        int size = CustomizationUtil.convertDpToPixel(SQUARED_ICON_SIZE_DP, context);
        Bitmap squared = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        float scale = Math.min((float) size / icon.getWidth(), (float) size / icon.getHeight());
        float width = icon.getWidth() * scale;
        float height = icon.getHeight() * scale;
        float left = (size - width) / 2;
        float top = (size - height) / 2;
        new Canvas(squared).drawBitmap(icon, null, new RectF(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return squared;
    }

    /**
     * A copy of the bitmap with corners rounded to radius pixels.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A small icon of the icon font fontRes in the colour hexColor.
     */
    public static View getIconSmall(Context context, int fontRes, String hexColor) {
        SvgFontView icon = new SvgFontView(context, fontRes);
        icon.setSize(Dimens.getIconSizeSmall());
        icon.setColor(Color.parseColor(hexColor));
        return icon;
    }

    /**
     * A large image of the drawable drawableRes; the view stays empty for an id of 0 or below (-1
     * hides a card icon).
     */
    public static View getIconLarge(Context context, int drawableRes) {
        ImageView icon = new ImageView(context);
        int size = CustomizationUtil.convertDpToPixel(LARGE_ICON_SIZE_DP, context);
        icon.setLayoutParams(new android.view.ViewGroup.LayoutParams(size, size));
        if (drawableRes > 0) {
            icon.setImageResource(drawableRes);
        }
        return icon;
    }
}
