package com.calldorado.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import core.LocalizedStrings;

import com.calldorado.util.CustomizationUtil;

/**
 * A see-through screen put over the system's "display over other apps" settings page, telling the
 * user to switch the permission on for this app. A tap anywhere closes it and leaves the settings
 * page in front.
 */
public class OverlayGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#88000000"));
        root.setOnClickListener(v -> finish());

        TextView message = new TextView(this);
        message.setText(LocalizedStrings.getInstance(this).overlayPermissionMessage);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        message.setGravity(Gravity.CENTER);
        int padding = CustomizationUtil.convertDpToPixel(24, this);
        message.setPadding(padding, padding, padding, padding);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(message, params);
        setContentView(root);
    }
}
