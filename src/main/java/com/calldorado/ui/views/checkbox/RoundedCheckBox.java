/*
 * Draws a round check box from two stacked oval GradientDrawables: an outer ring and a smaller
 * filled dot. The drawables and their ImageViews are created once, in a global layout listener,
 * when the view's size is known. After that, a click or setChecked runs a short scale animation on
 * the dot and recolors the ring. In inverted mode the ring is toggled instead, and the dot stays
 * shown. Methods that touch the drawables or image views need that first layout to have happened,
 * since those fields are null until then.
 */
package com.calldorado.ui.views.checkbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import core.AppLog;

import com.calldorado.CalldoradoApplication;

public class RoundedCheckBox extends FrameLayout {

	private static final String TAG = RoundedCheckBox.class.getSimpleName();
	private static final int DEFAULT_SIZE_DP = 32;
	private static final int ANIMATION_TIME = 60;

	private boolean isChecked = false;
	private Context context;
	private GradientDrawable outerCircle;
	private GradientDrawable innerCircle;

	private ViewGroup.LayoutParams layoutParams;
	private int outerSize;

	private ImageView innerCircleIv;
	private ImageView outerCircleIv;

	/**
	 * Fraction of the outer size used for the dot's diameter.
	 */
	private float innerSize = 0.6f;

	/**
	 * Ring thickness in pixels, passed straight to GradientDrawable.setStroke.
	 */
	private int strokeWidth = 5;
	private int checkedColor;
	/**
	 * Ring color reapplied by setStrokeWidth. It is set to uncheckedColor at first layout and
	 * replaced by setStrokeColor.
	 */
	private int strokeColor;
	private int uncheckedColor = Color.parseColor("#c7c7c7");

	/**
	 * When true, checking shows the ring, unchecking hides it, and the dot is left visible.
	 */
	private boolean isInverted = false;

	private ScaleAnimation showScaleAnimation;
	private ScaleAnimation hideScaleAnimation;


	public RoundedCheckBox(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RoundedCheckBox(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RoundedCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}





	private void init() {
		// The checked color comes from the app's accent color customization. It fills the dot, and
		// it colors the ring when the box is checked.
		checkedColor = CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first so the setup below runs once. Without this,
				// every later layout pass would add another pair of image views.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				layoutParams = getLayoutParams();
				// Size sources, in order: an explicit positive height in the layout params, then
				// the measured height, then 32 dp. For example, at density 3 the fallback is 96
				// px. WRAP_CONTENT and MATCH_PARENT are negative, so they fall through to the
				// measured height.
				outerSize = layoutParams.height > 0 ? layoutParams.height : getHeight();
				if (outerSize <= 0)
					outerSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);

				setClickable(true);

				// Make the view square so the circles stay round
				if (layoutParams != null) {
					layoutParams.height = outerSize;
					layoutParams.width = outerSize;
				}

				outerCircle = new GradientDrawable();
				outerCircle.setShape(GradientDrawable.OVAL);
				outerCircle.setColor(Color.TRANSPARENT); // inner color
				outerCircle.setSize(outerSize, outerSize);
				outerCircle.setStroke(strokeWidth, uncheckedColor);
				strokeColor = uncheckedColor;

				innerCircle = new GradientDrawable();
				innerCircle.setShape(GradientDrawable.OVAL);
				// The dot diameter is truncated: with outerSize 96 and factor 0.6 it is (int) 57.6
				// = 57 px.
				innerCircle.setSize((int) (outerSize * innerSize), (int) (outerSize * innerSize));
				innerCircle.setColor(checkedColor);

				outerCircleIv = new ImageView(context);
				LayoutParams outerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				outerCircleIv.setImageDrawable(outerCircle);

				innerCircleIv = new ImageView(context);
				LayoutParams innerParams = new LayoutParams((int) (outerSize * innerSize), (int) (outerSize * innerSize));
				innerParams.gravity = Gravity.CENTER;
				innerCircleIv.setImageDrawable(innerCircle);

				// The ring is added after the dot, so FrameLayout draws it on top, and its
				// transparent fill lets the dot show through.
				addView(innerCircleIv,0, innerParams);
				addView(outerCircleIv,1, outerParams);

				// Initial visibility matches the unchecked state: inverted mode shows only the
				// dot, otherwise only the ring shows.
				if(isInverted){
					AppLog.logDebug(TAG, "Show inverted layout");
					outerCircleIv.setVisibility(View.GONE);
				}else{
					AppLog.logDebug(TAG, "Show non-inverted layout");
					innerCircleIv.setVisibility(View.GONE);
				}

				// Setting the params again applies the square width and height chosen above.
				if (layoutParams != null)
					setLayoutParams(layoutParams);

				invalidate();
			}
		});

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.logDebug(TAG, "onClick: isChecked = " + isChecked);

				if (isChecked) {
					startUnCheckedAnimation();
				} else {
					startCheckedAnimation();
				}
				// The flag flips after the animation starts. The shrink animation's end listener
				// reads this new value about 60 ms later.
				isChecked = !isChecked;
			}
		});

		// Shrinks the dot from full size to zero about its center and is used when unchecking.
		// fillAfter keeps the dot at zero scale until the end listener hides it.
		showScaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		showScaleAnimation.setDuration(ANIMATION_TIME);
		showScaleAnimation.setInterpolator(new AccelerateInterpolator());
		showScaleAnimation.setFillAfter(true);
		showScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the dot only if it is still unchecked and not inverted, so a re-check
				// within the animation time leaves it visible.
				if (!isChecked && !isInverted) {
					innerCircleIv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Grows the dot from zero to full size about its center and is used when checking.
		hideScaleAnimation = new ScaleAnimation( 0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		hideScaleAnimation.setDuration(ANIMATION_TIME);
		hideScaleAnimation.setInterpolator(new AccelerateInterpolator());
		hideScaleAnimation.setFillAfter(true);




	}


	/**
	 * In inverted mode this only hides the ring. Otherwise the dot shrinks away and the ring
	 * returns to uncheckedColor.
	 */
	private void startUnCheckedAnimation() {
		if(isInverted){
			outerCircleIv.setVisibility(View.GONE);
		}else{
			innerCircleIv.startAnimation(showScaleAnimation);
			outerCircle.setStroke(strokeWidth, uncheckedColor);
		}
	}

	/**
	 * The dot is made visible before the grow animation starts, because the shrink path may have
	 * left it GONE.
	 */
	private void startCheckedAnimation() {
		if(isInverted){
			outerCircleIv.setVisibility(View.VISIBLE);
		}else{
			innerCircleIv.setVisibility(View.VISIBLE);
			innerCircleIv.startAnimation(hideScaleAnimation);
			outerCircle.setStroke(strokeWidth, checkedColor);
		}

	}


	/**
	 * In inverted mode this forces the dot visible and the ring hidden, whatever the current
	 * checked state is. Otherwise the ring is shown and the dot follows the checked state.
	 */
	public void setInverted(boolean inverted){
		AppLog.logDebug(TAG, "setInverted " + toString());
		isInverted = inverted;
		innerCircleIv.setVisibility(inverted || isChecked ? View.VISIBLE : View.GONE);

		outerCircleIv.setVisibility(inverted ? View.GONE : View.VISIBLE);

	}

	/**
	 * Unlike a click, this does not compare against the current state, so setting the same value
	 * again replays its animation.
	 */
	public void setChecked(boolean checked) {
		AppLog.logDebug(TAG, "setChecked: isChecked: " + isChecked + ", checked: " + checked);
		if (!checked) {
			startUnCheckedAnimation();
		} else {
			startCheckedAnimation();
		}
		isChecked = checked;
	}

	public boolean isChecked(){
		return isChecked;
	}

	/**
	 * Reapplies the stroke using strokeColor rather than checkedColor or uncheckedColor.
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		outerCircle.setStroke(strokeWidth, strokeColor);
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		outerCircle.setStroke(strokeWidth, strokeColor);
	}

	/**
	 * Changes the dot fill at once. checkedColor itself is not updated.
	 */
	public void setInnerColor(int innerColor) {
		innerCircle.setColor(innerColor);
	}

	/**
	 * Changes the dot drawable's intrinsic size; for example, factor 0.5 with outerSize 96 gives
	 * 48 px. The dot ImageView's layout params keep the size set at first layout.
	 */
	public void setInnerSizeFactor(float sizeFactor) {
		this.innerSize = sizeFactor;
		innerCircle.setSize((int) (outerSize * innerSize), (int) (outerSize * innerSize));
	}

	/**
	 * Only stored here. The ring uses it on the next check, while the dot keeps the color it was
	 * given at first layout.
	 */
	public void setColorChecked(int color) {
		this.checkedColor = color;
	}
	/**
	 * Only stored here. It is used at first layout if set before it, and on the next uncheck.
	 */
	public void setUncheckedColor(int color) {
		this.uncheckedColor = color;
	}

}
