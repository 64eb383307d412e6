package com.calldorado.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.data_models.ColorCustomization;

/**
 * Unit conversions, colour helpers and the SDK's material-style dialogs. The dialogs are built in
 * code: a title (left out when null or empty), a message and a row of up to two buttons.
 */
public class CustomizationUtil {

    /**
     * A contact photo is shown in a circle of 66dp (radius 33dp).
     */
    private static final int AVATAR_SIZE_DP = 66;

    /**
     * The two answers of the SDK's dialogs. Each button hands the dialog over; closing it is up to
     * the listener.
     */
    public interface MaterialDialogListener {
        void onButtonYes(Dialog dialog);

        void onButtonNo(Dialog dialog);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, int dp) {
        return convertDpToPixel(dp, context);
    }

    public static int convertPixelsToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getAvatarSize(Context context) {
        return convertDpToPixel(AVATAR_SIZE_DP, context);
    }

    /**
     * The colour at fraction (0 gives from, 1 gives to) on the straight line between the two
     * colours, channel by channel, alpha included.
     */
    public static int getMiddleColor(int from, int to, float fraction) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    /**
     * Multiplies the red, green and blue channels by factor (below 1 darkens, above 1 lightens,
     * capped at 255); alpha is kept.
     */
    public static int manipulateColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(Math.round(Color.red(color) * factor), 255),
                Math.min(Math.round(Color.green(color) * factor), 255),
                Math.min(Math.round(Color.blue(color) * factor), 255));
    }

    /**
     * True when the perceived brightness (ITU-R BT.601 weights) of the colour is above the middle,
     * so dark text reads better on it. hexColor is any form Color.parseColor accepts.
     */
    public static boolean isColorBright(String hexColor) {
        int color = Color.parseColor(hexColor);
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness > 0.5;
    }

    /**
     * "#AARRGGBB" for the colour.
     */
    public static String getHexColorString(int color) {
        return String.format("#%08X", color);
    }

    /**
     * Builds and shows the dialog. Button order: negative, then positive.
     */
    public static void showMaterialDesignDialog(Context context, String title, String message, String negativeText,
                                                String positiveText, MaterialDialogListener listener) {
        getMaterialDesignDialog(context, title, message, positiveText, negativeText, listener).show();
    }

    /**
     * Builds the dialog without showing it. Button order: positive, then negative; a null text
     * leaves that button out.
     */
    public static Dialog getMaterialDesignDialog(Context context, String title, String message, String positiveText,
                                                 String negativeText, MaterialDialogListener listener) {
        return buildDialog(context, title, message, positiveText, negativeText, listener, false);
    }

    /**
     * The settings screen's confirmation: the keep button answers yes, the disable button no. The
     * two buttons are stacked, keep on top.
     */
    public static void showNewSettingsDesignDialog(Context context, String title, String body, String keepText,
                                                   String disableText, MaterialDialogListener listener) {
        buildDialog(context, title, body, keepText, disableText, listener, true).show();
    }

    private static Dialog buildDialog(Context context, String title, String message, String positiveText,
                                      String negativeText, MaterialDialogListener listener, boolean stackedButtons) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorCustomization colors = CalldoradoApplication.getInstance(context).getColorCustomization();

        int padding = convertDpToPixel(24, context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, convertDpToPixel(8, context));
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors.getDialogBg());
        background.setCornerRadius(convertDpToPixel(2, context));
        root.setBackground(background);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(colors.getDialogHeaderText());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setPadding(0, 0, 0, convertDpToPixel(16, context));
            root.addView(titleView);
        }

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(colors.getDialogSummaryText());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(stackedButtons ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        buttons.setGravity(stackedButtons ? Gravity.END : Gravity.END | Gravity.CENTER_VERTICAL);
        buttons.setPadding(0, convertDpToPixel(16, context), 0, 0);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (stackedButtons) {
            addButton(context, buttons, positiveText, colors.getDialogButtonTextColor(), v -> listener.onButtonYes(dialog));
            addButton(context, buttons, negativeText, colors.getDialogButtonTextColor(), v -> listener.onButtonNo(dialog));
        } else {
            addButton(context, buttons, negativeText, colors.getDialogButtonTextColor(), v -> listener.onButtonNo(dialog));
            addButton(context, buttons, positiveText, colors.getDialogButtonTextColor(), v -> listener.onButtonYes(dialog));
        }

        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 9 / 10,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static void addButton(Context context, LinearLayout parent, String text, int color,
                                  View.OnClickListener onClick) {
        if (text == null) {
            return;
        }
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setAllCaps(true);
        int padding = convertDpToPixel(12, context);
        button.setPadding(padding, padding, padding, padding);
        button.setClickable(true);
        ViewUtil.setRipple(context, button, false);
        button.setOnClickListener(onClick);
        parent.addView(button);
    }
}
