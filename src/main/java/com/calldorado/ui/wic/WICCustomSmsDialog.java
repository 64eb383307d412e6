/*
 * Builds a full-screen dialog overlay where the user types a custom SMS reply, then hands the text
 * or a cancel to a callback. Each constructor stores one of two callback types and calls
 * setupLayout, which assembles the view tree in code: a dimmed FrameLayout, a vertical root, and a
 * rounded card holding a title, the EditText and a right-aligned Cancel/Send row. Focus changes on
 * the text field drive setImeVisibility, which shows the keyboard through a posted runnable or
 * cancels that runnable and hides the keyboard. Both buttons hide the keyboard first, then choose
 * a callback by the context's class and, outside CallerIdActivity, by the configured WIC type.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.Dimens;
import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class WICCustomSmsDialog extends FrameLayout {
    private static final String TAG = "WICCustomSmsDialog";

    /**
     * Semi-transparent black fill for the full-size overlay behind the card; the 0x88 alpha lets
     * the screen underneath show through.
     */
    private final int backgroundColor = Color.parseColor("#88000000");

    private Context context;
    /**
     * Assigned only by the CallerIdActivity.CustomSmsCallback constructor; the buttons use it when
     * the context is a CallerIdActivity.
     */
    private CallerIdActivity.CustomSmsCallback customSmsCallbackAftercall;
    /**
     * Assigned only by the WicLayoutBase.CustomSmsCallback constructor; the buttons use it for
     * other contexts when the WIC type is "a".
     */
    private WicLayoutBase.CustomSmsCallback customSmsCallbackA;
    /**
     * Kept as a field because the button listeners and the keyboard runnable all read or target
     * this same field after setupLayout returns.
     */
    private EditText editText;

    public WICCustomSmsDialog(@NonNull Context context, WicLayoutBase.CustomSmsCallback customSmsCallback) {
        super(context);
        this.context = context;
        customSmsCallbackA = customSmsCallback;
        setupLayout();
    }

    public WICCustomSmsDialog(Context context,
                              CallerIdActivity.CustomSmsCallback smsCallback) {
        super(context);
        this.context = context;
        customSmsCallbackAftercall = smsCallback;
        setupLayout();
    }

    /**
     * Runs once per instance from a constructor, so the context field must already be set; each
     * call adds a new child tree to this view.
     */
    private void setupLayout() {
        Logger.logDebug(TAG, "creating dialog");

        // background color
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        // The overlay matches its parent in both directions, so this colour dims the whole area
        // around the card.
        setBackgroundColor(backgroundColor);
        setLayoutParams(params);

        // root layout
        final LinearLayout rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootParams.gravity = Gravity.CENTER_VERTICAL;
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);

        // message dialog background layout
        final LinearLayout messageLayout = new LinearLayout(context);
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 24 dp on every side keeps the card away from the overlay's edges; the values go through
        // CustomizationUtil to become pixels.
        messageLayoutParams.setMargins(CustomizationUtil.convertDpToPixel(24, context), CustomizationUtil.convertDpToPixel(24, context), CustomizationUtil.convertDpToPixel(24, context), CustomizationUtil.convertDpToPixel(24, context));
        messageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        messageLayout.setLayoutParams(messageLayoutParams);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setPadding(CustomizationUtil.convertDpToPixel(15, context), CustomizationUtil.convertDpToPixel(5, context), CustomizationUtil.convertDpToPixel(15, context), 0);
        // Draws the card as a rounded shape in a light fill so it stands out against the dimmed
        // overlay.
        ViewUtil.setRoundBackground(messageLayout, Color.parseColor("#fffcf5"), 2);

        // title
        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#000000"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Dimens.getTextSizeMedium());
        titleView.setText(LocalizedStrings.getInstance(context).customSmsTitle);
        titleView.setPadding(0, CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context));
        messageLayout.addView(titleView);

        FrameLayout editLayout = new FrameLayout(context);
        FrameLayout.LayoutParams editLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editLayout.setLayoutParams(editLayoutParams);

        // edit text
        editText = new EditText(context);
        editText.setBackgroundResource(R.drawable.cdo_edit_underline);
        editText.setFocusable(true);
        // Keyboard visibility follows focus: gaining focus asks for the keyboard and losing it
        // hides the keyboard.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.logDebug(TAG, "focus changed");
                setImeVisibility(hasFocus);
            }
        });
        // Leaves the field unfocused at build time, so the focus listener above does not request
        // the keyboard while the dialog is being created.
        editText.clearFocus();

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving focus here fires the focus listener, which calls setImeVisibility(true)
                // and opens the keyboard.
                editText.requestFocus();

                Logger.logDebug(TAG, "editText clicked" + "   -editText.hasFocus = " + editText.hasFocus());
            }
        });

        editLayout.addView(editText);
        messageLayout.addView(editLayout);

        // cancel & send layout
        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.RIGHT;
        buttonLayout.setPadding(0, CustomizationUtil.convertDpToPixel(8, context), 0, CustomizationUtil.convertDpToPixel(8, context));
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // cancel button
        final int buttonPadding = CustomizationUtil.convertDpToPixel(15, context);
        Button cancelButton = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, context), 0);
        buttonParams.gravity = Gravity.LEFT;
        cancelButton.setLayoutParams(buttonParams);
        cancelButton.setText(LocalizedStrings.getInstance(context).cancelText);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        cancelButton.setTypeface(null, Typeface.BOLD);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG, "Cancelled sending custom SMS");
                // Hides the keyboard before any callback runs, so it does not stay open over
                // whatever screen the callback shows next.
                setImeVisibility(false);

                // The branch depends on the context's class, not on which callback field the
                // constructor set.
                if (context instanceof CallerIdActivity) {
                    customSmsCallbackAftercall.onSmsCancel();
                } else {
                    // For contexts other than CallerIdActivity, only WIC type "a" receives a
                    // callback; for other types a tap just hides the keyboard.
                    if (CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getWicType().equals("a")) {
                        customSmsCallbackA.onSmsDone();
                    }
                }
            }
        });
        buttonLayout.addView(cancelButton);

        // send button
        Button sendButton = new Button(context);
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sendParams.setMargins(CustomizationUtil.convertDpToPixel(8, context), 0, 0, 0);
        sendParams.gravity = Gravity.RIGHT;
        sendButton.setLayoutParams(sendParams);
        sendButton.setText(LocalizedStrings.getInstance(context).sendText);
        sendButton.setTextColor(Color.BLACK);
        sendButton.setBackgroundColor(Color.TRANSPARENT);
        sendButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        sendButton.setTypeface(null, Typeface.BOLD);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG, "Sending custom SMS" + " -message = " + editText.getText().toString());
                setImeVisibility(false);

                if (context instanceof CallerIdActivity) {
                    // Passes the field's current text as it stands; an empty field gives an empty
                    // string, because nothing checks the length first.
                    customSmsCallbackAftercall.onSmsChosen(editText.getText().toString());
                } else {
                    if (CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getWicType().equals("a")) {
                        customSmsCallbackA.onSmsText(editText.getText().toString());
                    }
                }
            }
        });
        buttonLayout.addView(sendButton);

        messageLayout.addView(buttonLayout);

        rootLayout.addView(messageLayout);

        // add root to wrapper
        addView(rootLayout);
    }

    /**
     * Shows or hides the soft keyboard for the message field
     */
    private void setImeVisibility(final boolean visible) {
        Logger.logDebug(TAG, "setImeVisibility" + "    visible = " + visible);
        if (visible) {
            // Posting delays the show request to a later pass of the view's message queue, after
            // the focus change in progress has completed.
            post(mShowImeRunnable);
        } else {
            // Removes a show request that may still be queued, so a show posted just before this
            // hide cannot reopen the keyboard afterwards.
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hiding by this view's window token closes the keyboard for the window the dialog
                // is in; flag 0 adds no extra hide conditions.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * One shared instance, because removeCallbacks only cancels a pending post when given the same
     * Runnable object that post received.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            // Textbox needs to be focusable
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Asks for the keyboard for the EditText itself, which works only while that field
                // can take focus.
                imm.showSoftInput(editText, 0);
            }
        }
    };
}
