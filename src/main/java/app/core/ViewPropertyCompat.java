package app.core;

import android.view.View;

/**
 * Reads and sets a view's transform properties: on the view itself, or on platforms that lack the
 * view properties (IS_LEGACY) through the view's ViewTransformAnimation.
 */
public final class ViewPropertyCompat {

    private ViewPropertyCompat() {
    }

    public static void setAlpha(View view, float alpha) {
        if (ViewTransformAnimation.IS_LEGACY) {
            ViewTransformAnimation.forView(view).setAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    public static float getTranslationX(View view) {
        return ViewTransformAnimation.IS_LEGACY ? ViewTransformAnimation.forView(view).getTranslationX() : view.getTranslationX();
    }

    public static void setTranslationX(View view, float translationX) {
        if (ViewTransformAnimation.IS_LEGACY) {
            ViewTransformAnimation.forView(view).setTranslationX(translationX);
        } else {
            view.setTranslationX(translationX);
        }
    }

    public static float getX(View view) {
        return ViewTransformAnimation.IS_LEGACY ? ViewTransformAnimation.forView(view).getX() : view.getX();
    }
}
