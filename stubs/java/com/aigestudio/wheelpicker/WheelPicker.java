/*
 * Stand-in for WheelPicker (cn.aigestudio.wheelpicker:WheelPicker, com.aigestudio.wheelpicker), which
 * no registry here serves. The project only holds it as the type of three views of the
 * cdo_time_date_picker layout, so the stand-in is a plain view that the layout inflater can build.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelPicker extends View {
    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
