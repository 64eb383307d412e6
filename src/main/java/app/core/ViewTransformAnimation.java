/*
 * Each view gets one instance, which is kept in a weak map and attached as the view's Animation
 * with fill-after. The framework then calls applyTransformation while drawing and applies the
 * stored alpha and matrix. Setters that move the drawn area follow a fixed order: record the
 * current transformed bounds, change the field, then invalidate the parent over the union of the
 * old and new bounds. buildMatrix composes rotation about the pivot, then scale about the pivot,
 * then translation.
 */
package app.core;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Applies alpha, rotation, scale and translation to a view through a zero-duration Animation built on Matrix
 * transformations. Obtain an instance with ViewTransformAnimation.forView(View) and change its properties.
 */
public final class ViewTransformAnimation extends Animation {
    /**
     * Build.VERSION.SDK is the API level as a string. The flag is true on platform releases before
     * Honeycomb, whose View class has no transform properties of its own.
     */
    public static final boolean IS_LEGACY = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Weak keys let an entry disappear once its view is otherwise unreferenced.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> cache =
            new WeakHashMap<View, ViewTransformAnimation>();
    private final Camera camera = new Camera();
    /**
     * Held weakly because the map value (this instance) would otherwise strongly reference its own
     * key, and the view could never be collected.
     */
    private final WeakReference<View> targetRef;
    /**
     * False until a pivot setter runs; until then the pivot is the view's centre, recomputed from
     * its current size on each build.
     */
    private boolean pivotSet;
    private float alpha = 1f;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float pivotX;
    private float pivotY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float translationX;
    private float translationY;
    /**
     * Bounds recorded before a change; tmpRect holds the bounds after it, and reusing both avoids
     * allocation on every setter.
     */
    private final RectF dirtyRect = new RectF();
    private final RectF tmpRect = new RectF();
    /**
     * Scratch matrix for computeBounds only; applyTransformation builds straight into the
     * Transformation's matrix.
     */
    private final Matrix matrix = new Matrix();


    public static ViewTransformAnimation forView(View target) {
        ViewTransformAnimation animation = cache.get(target);
        // A fresh instance is made when another animation has replaced this one on the view, since
        // only the attached animation is applied at draw time.
        if (animation == null || animation != target.getAnimation()) {
            animation = new ViewTransformAnimation(target);
            cache.put(target,animation);
        }
        return animation;
    }

    private ViewTransformAnimation(View target) {
        // Zero duration with fill-after makes the animation finish at once and keep its final
        // transformation applied from then on.
        setDuration(0);
        setFillAfter(true);
        target.setAnimation(this);
        targetRef = new WeakReference<View>(target);
    }

    private void recordBounds() {
        View target = targetRef.get();
        if (target != null) {
            computeBounds(dirtyRect, target);
        }
    }

    private void invalidateParent() {
        View target = targetRef.get();
        if (target == null || target.getParent() == null) {
            return;
        }

        // The union covers both the area the view left and the area it now covers; edges are
        // rounded outward so partly covered pixels are redrawn too.
        RectF newBounds = tmpRect;
        computeBounds(newBounds, target);
        newBounds.union(dirtyRect);

        ((View) target.getParent()).invalidate(
                (int) Math.floor(newBounds.left),
                (int) Math.floor(newBounds.top),
                (int) Math.ceil(newBounds.right),
                (int) Math.ceil(newBounds.bottom));
    }

    /**
     * Maps the view's local rectangle through the current transform, then shifts it by the view's
     * position in its parent. Example: a 100x50 view at left 10, top 20 with scaleX 2 and a
     * centred pivot maps to x -50..150 and y 0..50, then to x -40..160 and y 20..70.
     */
    private void computeBounds(RectF outBounds, View target) {
        outBounds.set(0, 0, target.getWidth(), target.getHeight());
        matrix.reset();
        buildMatrix(matrix, target);
        matrix.mapRect(outBounds);
        outBounds.offset(target.getLeft(), target.getTop());

        // Keeps left <= right and top <= bottom before the rectangle is unioned and rounded.
        if (outBounds.right < outBounds.left) {
            final float f = outBounds.right;
            outBounds.right = outBounds.left;
            outBounds.left = f;
        }
        if (outBounds.bottom < outBounds.top) {
            final float f = outBounds.bottom;
            outBounds.bottom = outBounds.top;
            outBounds.top = f;
        }
    }

    private void buildMatrix(Matrix transformMatrix, View target) {
        final float width = target.getWidth();
        final float height = target.getHeight();

        final float px = pivotSet ? pivotX : 0.5f * width;
        final float py = pivotSet ? pivotY : 0.5f * height;

        final float rx = rotationX;
        final float ry = rotationY;
        final float rz = rotationZ;

        if (rx != 0f || ry != 0f || rz != 0f) {
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(transformMatrix);
            camera.restore();
            // The camera rotates about the origin, so moving the pivot to the origin first and
            // back afterwards makes the rotation turn about (px, py).
            transformMatrix.preTranslate(-px, -py);
            transformMatrix.postTranslate(px, py);
        }

        final float sx = scaleX;
        final float sy = scaleY;
        if (sx != 1f || sy != 1f) {
            // postScale scales about the origin; the following translate moves the pivot back to
            // its place. Example: width 100, pivot 50, sx 2 maps the pivot to 100, and the shift
            // of -(50/100) * (200 - 100) = -50 returns it to 50.
            transformMatrix.postScale(sx, sy);
            transformMatrix.postTranslate(
                    -(px / width) * (sx * width - width),
                    -(py / height) * (sy * height - height));
        }

        // Applied last, so the translation is not scaled or rotated.
        transformMatrix.postTranslate(translationX, translationY);
    }

    public float getAlpha() {
        return alpha;
    }
    public void setAlpha(float alpha) {
        // Alpha does not change the bounds, so invalidating the view alone is enough.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View target = targetRef.get();
            if (target != null) {
                target.invalidate();
            }
        }
    }

    public float getPivotX() {
        return pivotX;
    }
    public void setPivotX(float pivotX) {
        // The first call counts as a change even when the value is already 0, because it switches
        // from the centre pivot to explicit pivots. After that, setting only X leaves the Y pivot
        // at its stored value (0 unless set), not at the centre.
        if (!pivotSet || this.pivotX != pivotX) {
            recordBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    public float getPivotY() {
        return pivotY;
    }
    public void setPivotY(float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            recordBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    public float getRotation() {
        return rotationZ;
    }
    public void setRotation(float rotation) {
        if (this.rotationZ != rotation) {
            recordBounds();
            this.rotationZ = rotation;
            invalidateParent();
        }
    }

    public float getRotationX() {
        return rotationX;
    }
    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            recordBounds();
            this.rotationX = rotationX;
            invalidateParent();
        }
    }

    public float getRotationY() {
        return rotationY;
    }
    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            recordBounds();
            this.rotationY = rotationY;
            invalidateParent();
        }
    }

    public float getScaleX() {
        return scaleX;
    }
    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            recordBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    public float getScaleY() {
        return scaleY;
    }
    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            recordBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    /**
     * Scroll is passed through to the view itself rather than stored in the matrix, and reads 0
     * once the view is gone.
     */
    public int getScrollX() {
        View target = targetRef.get();
        return target == null ? 0 : target.getScrollX();
    }
    public void setScrollX(int scrollX) {
        View target = targetRef.get();
        if (target != null) {
            target.scrollTo(scrollX, target.getScrollY());
        }
    }

    public int getScrollY() {
        View target = targetRef.get();
        return target == null ? 0 : target.getScrollY();
    }
    public void setScrollY(int scrollY) {
        View target = targetRef.get();
        if (target != null) {
            target.scrollTo(target.getScrollX(), scrollY);
        }
    }

    public float getTranslationX() {
        return translationX;
    }
    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            recordBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public float getTranslationY() {
        return translationY;
    }
    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            recordBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    /**
     * X is the layout left plus the translation. setX turns an absolute position into a
     * translation: with left 30, setX(50) sets translationX to 20.
     */
    public float getX() {
        View target = targetRef.get();
        return target == null ? 0 : target.getLeft() + translationX;
    }
    public void setX(float x) {
        View target = targetRef.get();
        if (target != null) {
            setTranslationX(x - target.getLeft());
        }
    }

    public float getY() {
        View target = targetRef.get();
        return target == null ? 0 : target.getTop() + translationY;
    }
    public void setY(float y) {
        View target = targetRef.get();
        if (target != null) {
            setTranslationY(y - target.getTop());
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View target = targetRef.get();
        if (target !=  null) {
            t.setAlpha(this.alpha);
            buildMatrix(t.getMatrix(), target);
        }
    }
}
