/*
 * A compound button drawn with a dp-sized RadioButtonDrawable that cannot be unchecked by
 * toggling. Every constructor ends in applyStyle, which installs the drawable with the change
 * animation off; setCheckedImmediately uses the same switch for later changes.
 */
package com.calldorado.ui.views.radiobutton;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.calldorado.util.CustomizationUtil;

public class RadioButtonMaterial extends CompoundButton {

  public RadioButtonMaterial(Context context) {
    super(context);
    applyStyle(context);
  }

  public RadioButtonMaterial(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyStyle(context);
  }

  public RadioButtonMaterial(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyStyle(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RadioButtonMaterial(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    applyStyle(context);
  }

  protected void applyStyle(Context context) {
    int size = CustomizationUtil.convertDpToPixel(24, context);
    RadioButtonDrawable drawable = new RadioButtonDrawable.Builder(context, 0)
        .setOuterRadius(CustomizationUtil.convertDpToPixel(9, context)) //outer circle
        .setInnerRadius(CustomizationUtil.convertDpToPixel(5, context)) //inner circle
        .setWidth(size)
        .setHeight(size)
        .setStrokeWidth(CustomizationUtil.convertDpToPixel(2, context))
        .build();
    // In the layout editor the drawable never animates, because suppression stays set for its
    // whole life, not only around setButtonDrawable.
    drawable.setSuppressAnimation(isInEditMode());
    // Installing the drawable hands it the view's current state, which can count as a checked
    // change and would otherwise start an animation.
    drawable.setAnimateOnChange(false);
    setButtonDrawable(drawable);
    drawable.setAnimateOnChange(true);
  }

  @Override
  public void toggle() {
    // Clicking a checked button leaves it checked, as with a radio button; only setChecked(false)
    // clears it.
    if (!isChecked()) //Never allow to go to non-checked
    {
      super.toggle();
    }
  }

  public void setCheckedImmediately(boolean checked) {
    // getButtonDrawable exists only from API 23, so on older versions the state is set directly
    // and still animates.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (getButtonDrawable() instanceof RadioButtonDrawable) {
        RadioButtonDrawable drawable = (RadioButtonDrawable) getButtonDrawable();
        drawable.setAnimateOnChange(false);
        setChecked(checked);
        drawable.setAnimateOnChange(true);
      } else {
        setChecked(checked);
      }
    } else {
      setChecked(checked);
    }
  }
}
