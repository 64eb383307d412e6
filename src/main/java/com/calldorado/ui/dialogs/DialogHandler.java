/*
 * Builds and shows dialogs in code: rating, EULA, feedback, contact identification, reminder,
 * quick SMS and web page dialogs, plus an overlay popup layout. Each show method assembles a view
 * tree from the shared create* helpers and calls requestWindowFeature before setContentView. It
 * then sizes the window and shows it. Buttons are mostly found afterward by child index, so the
 * addView order fixes which button gets which action. Results go back through listener and
 * callback interfaces. The reminder, time picker and quick SMS flows share static state (chosen
 * delay, picker, input field, Context), so opening a second such dialog overwrites what the first
 * one uses.
 */
package com.calldorado.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import app.core.Dimens;
import app.core.EulaListener;
import core.LocalizedStrings;
import app.core.Logger;
import app.core.RatingCallback;
import app.core.StarListener;
import app.core.SubmitListener;
import app.core.TextSubmitListener;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.wic.WICAdapter;
import com.calldorado.ui.wic.animation.PropertyAnimator;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.LinkifyModel;
import com.calldorado.util.StringUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DialogHandler
{
    private static final String TAG = "DialogHandler";

    /**
     * Read only by the quick SMS cancel button. When it is null, that button skips
     * onReminderCancelled and leaves the stats event empty, so no broadcast follows.
     */
    private static ReminderCallback reminderCallback;

    /**
     * Last message chosen in the quick SMS dialog, set either by an option tap or by the send
     * button.
     */
    private static String selectedMessage;
    /**
     * Shared by the reminder and quick SMS dialogs. The reminder dialog resets it to 0 when opened.
     * A value of 0 means no delay was chosen, and the reminder Save button ignores clicks while it
     * is 0.
     */
    private static long reminderDelayMillis = 0;

    /**
     * Shows a title, a whole-star rating bar starting at 1, and a row with a cancel-labeled button
     * and a submit button. Both buttons dismiss first. Then, if listener is non-null, they pass
     * the bar's current score: the cancel-labeled one to onWriteReview, submit to
     * onRatingSubmitted. Star changes themselves are ignored; only the score at click time counts.
     */
    public static void showRatingDialog(Context context, RatingCallback listener)
    {
        final Dialog dialog = new Dialog(context);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int padding = CustomizationUtil.convertDpToPixel(10, context);
        mainLayout.setPadding(padding, padding, padding, CustomizationUtil.convertDpToPixel(5, context));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        int margin = CustomizationUtil.convertDpToPixel(5, context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, 0, 0);
        TextView title = createTextView(context, LocalizedStrings.getInstance(context).ratingTitle);
        title.setPadding(margin, margin, margin, margin);
        title.setLayoutParams(params);
        title.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());

        mainLayout.addView(title);
        CustomRatingBar ratingBar;
        mainLayout.addView(ratingBar = createRatingBar(context, new StarListener()
        {
            @Override
            public void onStarChanged(float score)
            {
            }
        }));

        LinearLayout buttonLayout = createButtonBar(context);

        // The spacer's weight of 1 takes all spare width in the horizontal row, pushing the
        // buttons to the right. It is also child 0, which puts the buttons at indices 1 and 2.
        View view = new View(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.weight = 1;
        view.setLayoutParams(param);

        buttonLayout.addView(view);
        buttonLayout.addView(createLaterButton(context));
        buttonLayout.addView(createLabeledButton(context,LocalizedStrings.getInstance(context).submitText));

        mainLayout.addView(buttonLayout);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(mainLayout);

        // Set after setContentView so the window spans the full width and wraps its height to the
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        // Child 0 is the spacer, so index 1 is the cancel-labeled button from createLaterButton
        // and index 2 is the submit button.
        Button later = (Button) buttonLayout.getChildAt(1);
        Button submit = (Button) buttonLayout.getChildAt(2);

        later.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                dialog.dismiss();
                if (listener != null)
                {
                    listener.onWriteReview(ratingBar.getScore());
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                dialog.dismiss();

                if (listener != null)
                {
                    listener.onRatingSubmitted(ratingBar.getScore());
                }
            }
        });
    }

    /**
     * Shows an inflated EULA layout whose header names the host app and whose body text carries
     * two links built by StringUtil. Only an accept button is wired here.
     */
    public static void showEulaDialog(Activity activity, EulaListener listener)
    {
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cdo_eula_pp_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView header = dialog.findViewById(R.id.inc_header_tv);
        Button accept = dialog.findViewById(R.id.page_acceptance_btn);
        TextView content = dialog.findViewById(R.id.page_acceptance_content_1_tv);


        // Every %s in the localized header is replaced by the app name from DeviceUtil, since
        // String.replace replaces all matches.
        header.setText(LocalizedStrings.getInstance(activity).eulaHeader.replace("%s", DeviceUtil.getAppName(activity)));

        LinkifyModel privacy = new LinkifyModel("###", "https://legal.sdk-vendor.example/privacy-policy/v1/", "optin_more_info_privacy");
        LinkifyModel eula = new LinkifyModel("###", "https://legal.sdk-vendor.example/usage-and-privacy-terms/v1/", "optin_more_info_eula");

        content.setText(StringUtil.highLightTextAndAddUrlPattern(activity, LocalizedStrings.getInstance(activity).eulaContent, privacy, eula));
        // Without LinkMovementMethod the link spans would render but not react to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        accept.setText(LocalizedStrings.getInstance(activity).acceptText);
        accept.setBackground(activity.getResources().getDrawable(R.drawable.cdo_shape_soft_corner));
        accept.setTextColor(activity.getResources().getColor(android.R.color.white));

        // listener must be non-null, as it is called without a check. It runs before dismiss, so
        // onEulaAccepted sees the dialog still showing.
        accept.setOnClickListener(view ->
        {
            listener.onEulaAccepted();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Shows a title, a material-styled text field and a send/cancel row. Send dismisses and hands
     * the raw text, possibly empty, to onTextSubmitted. Cancel only dismisses.
     */
    @SuppressLint("RestrictedApi")
    public static void showFeedbackDialog(Activity activity, boolean feedbackWithEmailOption, TextSubmitListener listener)
    {
        final Dialog dialog = new Dialog(activity);

        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = CustomizationUtil.convertDpToPixel(10, activity);
        mainLayout.setPadding(padding, padding, padding, CustomizationUtil.convertDpToPixel(5, activity));
        mainLayout.setBackgroundColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor());

        TextView title = createTextView(activity,LocalizedStrings.getInstance(activity).feedbackTitle);
        title.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());
        int margin = CustomizationUtil.convertDpToPixel(5, activity);
        title.setPadding(margin, margin, margin, margin);
        mainLayout.addView(title);

        // Inflated with a null parent, so layout attributes on the XML root are not applied; the
        // layout params are set explicitly below.
        AppCompatEditText input = (AppCompatEditText) activity
                .getLayoutInflater()
                .inflate(R.layout.cdo_edittext_material, null);

        int horizontal_margins = CustomizationUtil.convertDpToPixel(15, activity);
        int vertical_margins = CustomizationUtil.convertDpToPixel(10, activity);

        // The minus sign negates the focused attribute, matching the not-focused state. Both
        // states get the same accent color, so the underline tint stays the same with or without
        // focus.
        int[][] color_collection = new int[][]
                {
                        new int[]{-android.R.attr.state_focused},
                        new int[]{android.R.attr.state_focused}
                };

        int color_int[] = new int[2];
        color_int[0] = CalldoradoApplication.getInstance(activity).getColorCustomization().getAccentColor(activity);
        color_int[1] = CalldoradoApplication.getInstance(activity).getColorCustomization().getAccentColor(activity);

        input.setSupportBackgroundTintList(new ColorStateList(color_collection, color_int));

                        LinearLayout.LayoutParams inputlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin reuses the 15dp horizontal value, giving 15dp on left, right and
        // bottom and 10dp on top.
        inputlayout.setMargins(
                horizontal_margins,
                vertical_margins,
                horizontal_margins,
                horizontal_margins);

        input.setLayoutParams(inputlayout);
        input.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());
        mainLayout.addView(input);

        LinearLayout bottombuttons = createButtonBar(activity);

        View view = new View(activity);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.weight = 1;
        view.setLayoutParams(param);

        bottombuttons.addView(view);

        bottombuttons.addView(createSendButton(activity));

        bottombuttons.addView(createLabeledButton(activity,LocalizedStrings.getInstance(activity).cancelText));

        mainLayout.addView(bottombuttons);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(mainLayout);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        // Buttons are picked by index, in insertion order: 1 is the send button from
        // createSendButton and 2 is the cancel-labeled button. Changing the addView order changes
        // which listener each one gets.
        Button cancel = (Button) bottombuttons.getChildAt(2);
        Button send = (Button) bottombuttons.getChildAt(1);


        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                dialog.dismiss();
            }
        });

        // Dismisses before notifying. With a null listener, send behaves like cancel.
        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                dialog.dismiss();
                if (listener != null)
                {
                    listener.onTextSubmitted(input.getText().toString());
                }
            }
        });
    }

    /**
     * Shows a title, a single-line underlined field with a hint, and a send/cancel row. Cancel
     * dismisses. Submit leaves the dialog open and hands it, with the entered text, to
     * listener.onSubmit, which decides whether to dismiss. With a null listener, submit only
     * broadcasts its stats event.
     */
    public static void showIdentifyContactDialog(Context context, boolean before, SubmitListener listener)
    {
        final Dialog dialog = new Dialog(context);

        LinearLayout mainLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = CustomizationUtil.convertDpToPixel(10, context);
        mainLayout.setPadding(padding, padding, padding, CustomizationUtil.convertDpToPixel(5, context));
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        TextView title = createTextView(context, LocalizedStrings.getInstance(context).identifyTitle);
        mainLayout.addView(title);

        EditText input = new EditText(context);
        input.setBackgroundResource(R.drawable.cdo_edit_underline);

        int horizontal_margins = CustomizationUtil.convertDpToPixel(15, context);
        int vertical_margins = CustomizationUtil.convertDpToPixel(10, context);
        LinearLayout.LayoutParams inputlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        inputlayout.setMargins(
                horizontal_margins,
                vertical_margins,
                horizontal_margins,
                horizontal_margins);
        input.setLayoutParams(inputlayout);

        int innerPadding = CustomizationUtil.convertDpToPixel(10, context);
        input.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        input.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());

        // 17 is read as dp because of COMPLEX_UNIT_DIP, unlike the plain setTextSize calls
        // elsewhere, which use sp.
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        input.setSingleLine(true);
        input.setHint(LocalizedStrings.getInstance(context).identifyHint);
        input.setHintTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));

        mainLayout.addView(input);

        LinearLayout bottombuttons = createButtonBar(context);

        View view = new View(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.weight = 1;
        view.setLayoutParams(param);

        bottombuttons.addView(view);

        bottombuttons.addView(createSendButton(context));

        bottombuttons.addView(createLabeledButton(context,LocalizedStrings.getInstance(context).cancelText));

        mainLayout.addView(bottombuttons);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(mainLayout);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        // Child 0 is the spacer, so 1 is the send button and 2 is the cancel-labeled one.
        Button cancel = (Button) bottombuttons.getChildAt(2);
        Button submit = (Button) bottombuttons.getChildAt(1);

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Stats for both cancel and submit are broadcast only when before is false.
                if (!before) StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_identify_contact_click_cancel");
                dialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (!before) StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_identify_contact_click_submit");

                if (listener != null)
                {
                    listener.onSubmit(dialog, input.getText().toString());
                }
            }
        });
    }

    /**
     * Builds the text view used for titles and messages. It wraps its content, has 5dp padding on
     * left, top and right and none at the bottom, and uses the customized text color and the
     * medium text size in dp.
     */
    public static TextView createTextView(Context context, String text)
    {
        TextView msg = new TextView(context);
        msg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int padding = CustomizationUtil.convertDpToPixel(5, context);
        msg.setPadding(padding, padding, padding, 0);
        msg.setText(text);
        msg.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Dimens.getTextSizeMedium());
        return msg;
    }

    /**
     * Returns an empty horizontal row, full width and a fixed 60dp high. Callers fill it with an
     * optional spacer and buttons, then read them back by index.
     */
    public static LinearLayout createButtonBar(Context context)
    {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(60, context)));
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        return mainLayout;
    }

    /**
     * Creates the transparent, right-gravity send button used in the feedback, identify, reminder
     * and popup dialogs. It has 15dp padding, a 4dp right margin and 14sp text. Its final label is
     * the localized send text, upper-cased in the default locale.
     */
    public static Button createSendButton(Context context)
    {
        int padding = CustomizationUtil.convertDpToPixel(15, context);
        final Button button = new Button(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, context), 0);
        layout.gravity = Gravity.RIGHT;
        button.setLayoutParams(layout);

        button.setText(LocalizedStrings.getInstance(context).skipText);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(padding, padding, padding, padding);
        button.setText(LocalizedStrings.getInstance(context).sendText.toUpperCase(Locale.getDefault()));
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor());
        button.setTextSize(14);

        return button;
    }

    /**
     * Builds a compact send-labeled button with pixel padding (5, 5, 10, 0) and a 25dp right
     * margin. setAllCaps(false) keeps the text exactly as set, and toUpperCase without an argument
     * uses the default locale.
     */
    public static Button createEndButton(Context context)
    {
        final Button button = new Button(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.RIGHT;
        layout.setMargins(0, 0, CustomizationUtil.convertDpToPixel(25, context), 0);
        button.setLayoutParams(layout);

        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(5, 5, 10, 0);
        button.setAllCaps(false);

        button.setText(LocalizedStrings.getInstance(context).sendText.toUpperCase());
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor());
        button.setTextSize(14);
        return button;
    }

    /**
     * Like createEndButton but with no margin and with end ellipsizing, so a long label is cut
     * with an ellipsis instead of wrapping. The quick SMS dialog places it at child index 1.
     */
    public static Button createEllipsizedButton(Context context)
    {
        final Button button = new Button(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.RIGHT;
        button.setLayoutParams(layout);
        button.setEllipsize(TextUtils.TruncateAt.END);

        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(5, 5, 10, 0);
        button.setAllCaps(false);

        button.setText(LocalizedStrings.getInstance(context).sendText.toUpperCase(Locale.getDefault()));
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor());
        button.setTextSize(14);
        return button;
    }

    /**
     * Same styling as createEllipsizedButton, with padding (10, 5, 5, 0) and the localized start
     * text. The quick SMS dialog places it at child index 2 and gives it the custom-message send
     * listener.
     */
    public static Button createStartButton(Context context)
    {
        final Button button = new Button(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.RIGHT;
        button.setLayoutParams(layout);
        button.setEllipsize(TextUtils.TruncateAt.END);

        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(10, 5, 5, 0);
        button.setAllCaps(false);

        button.setText(LocalizedStrings.getInstance(context).startText.toUpperCase());
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor());
        button.setTextSize(14);
        return button;
    }

    /**
     * Carries the localized cancel text, upper-cased in the default locale. The rating dialog
     * places it at index 1 and wires it to onWriteReview. The size ends at 14sp, set by the last
     * setTextSize call.
     */
    public static Button createLaterButton(Context context)
    {
        int padding = CustomizationUtil.convertDpToPixel(15, context);
        final Button button = new Button(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, context), 0);
        layout.gravity = Gravity.RIGHT;
        button.setLayoutParams(layout);

        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(padding, padding, padding, padding);
        button.setText(LocalizedStrings.getInstance(context).cancelText.toUpperCase(Locale.getDefault()));
        button.setTextSize(Dimens.getTextSizeTitle());
        button.setTextSize(14);
        return button;
    }

    /**
     * Builds a button styled like createSendButton but labeled with the caller's text, upper-cased
     * in the default locale. text must be non-null. Callers use it for cancel, submit and
     * reminder-cancel labels. The last setText and setTextSize calls give the final label and 14sp
     * size.
     */
    public static Button createLabeledButton(Context context, String text)
    {
        final Button button = new Button(context);
        int padding = CustomizationUtil.convertDpToPixel(15, context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, context), 0);
        layout.gravity = Gravity.RIGHT;
        button.setLayoutParams(layout);

        button.setText(LocalizedStrings.getInstance(context).skipText);
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text.toUpperCase(Locale.getDefault()));
        button.setTextSize(Dimens.getTextSizeTitle());
        button.setTextSize(14);
        return button;
    }

    /**
     * Builds a full-width rating bar with 10dp side margins and 15dp top and bottom margins. Its
     * on and off star drawables are rendered from one font glyph at size 30, with 10dp star
     * spacing and whole stars only. The score starts at 1. Each change is logged and forwarded to
     * listener, which must be non-null.
     */
    private static CustomRatingBar createRatingBar(Context context, final StarListener listener)
    {
        final CustomRatingBar ratingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(
                CustomizationUtil.convertDpToPixel(10, context),
                CustomizationUtil.convertDpToPixel(15, context),
                CustomizationUtil.convertDpToPixel(10, context),
                CustomizationUtil.convertDpToPixel(15, context));
        ratingBar.setLayoutParams(linearParams);

        int size = 30;

        SvgFontView starOn = new SvgFontView(context, R.font.aftercall_rating_empty);
        // The off-star below uses the same color as the on-star, but at partial alpha, in the
        // #AARRGGBB form.
        starOn.setColor(Color.parseColor("#f29205"));
        starOn.setSize(size);
        ratingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, starOn));

        SvgFontView star_off = new SvgFontView(context, R.font.aftercall_rating_empty);
        star_off.setColor(Color.parseColor("#66f29205"));
        star_off.setSize(size);
        ratingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, star_off));

        ratingBar.setStarPadding(CustomizationUtil.convertDpToPixel(10, context));
        ratingBar.setHalfStars(false);
        ratingBar.setupStars();
        ratingBar.setScore(1);
        ratingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks()
        {
            @Override
            public void onScoreChanged(float score)
            {
                Logger.logDebug("RatingBar", "Rating: " + score);
                listener.onStarChanged(score);
            }
        });
        return ratingBar;
    }

    /**
     * Shows four options (three fixed delays and a custom time) with save and cancel buttons. The
     * chosen delay lives in reminderDelayMillis. Save passes it to onReminderScheduled and
     * dismisses; cancel calls onReminderCancelled and dismisses. When callback is null, both
     * callbacks are skipped but the dialog still closes.
     */
    public static void showReminderDialog(Context context, ReminderCallback callback)
    {
        // Cleared on every open, so a delay picked in an earlier reminder or quick SMS dialog
        // cannot be saved without a new choice here.
        reminderDelayMillis = 0;
        final Dialog dialog = new Dialog(context);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        TextView title = createTextView(context, LocalizedStrings.getInstance(context).reminderTitle);

        mainLayout.addView(title);

        ArrayList<String> wicOptions = new ArrayList<>();

        wicOptions.add(LocalizedStrings.getInstance(context).reminderOption1);
        wicOptions.add(LocalizedStrings.getInstance(context).reminderOption2);
        wicOptions.add(LocalizedStrings.getInstance(context).reminderOption3);
        wicOptions.add(LocalizedStrings.getInstance(context).reminderOption4);

        final WICAdapter adapter = new WICAdapter(context, wicOptions, false);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listParams.setMargins(0, CustomizationUtil.convertDpToPixel(15, context), 0, 0);

        final ListView optionList = new ListView(context);

        // A gradient of three equal colors draws a solid line in the text color, 1dp high from
        // setDividerHeight.
        optionList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]
                { CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(),
                        CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(),
                        CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor() }));

        optionList.setDividerHeight(CustomizationUtil.convertDpToPixel(1, context));
        optionList.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        optionList.setAdapter(adapter);
        optionList.setItemsCanFocus(true);

        adapter.setWicOptionListener(new WICAdapter.WicOptionListener()
        {
            @Override
            public void onOptionSelected(int pos, String item)
            {
                // Checks only the radio of the tapped row. Rows are matched by child index, which
                // lines up with list position while the list is not scrolled.
                for (int i = 0; i < optionList.getChildCount(); i++)
                {
                    // 2000 is the id of the radio button in each row
                    RadioButton rb = optionList.getChildAt(i).findViewById(2000);

                    if (pos == i)
                    {
                        rb.setChecked(true);
                    }
                    else
                    {
                        rb.setChecked(false);
                    }
                }

                // Positions map to fixed delays: 0 is 300000 ms (5 minutes), 1 is 1800000 ms (30
                // minutes), 2 is 3600000 ms (1 hour). Position 3 opens a time picker instead.
                switch (pos)
                {
                    case 0:
                        reminderDelayMillis = 300000;
                        break;
                    case 1:
                        reminderDelayMillis = 1800000;
                        break;
                    case 2:
                        reminderDelayMillis = 3600000;
                        break;
                    case 3:
                        // The picker answers later through onDelayPicked. Until a time is set,
                        // reminderDelayMillis keeps what an earlier tap set, or 0 right after
                        // opening, in which case save ignores clicks.
                        showTimePicker(context, new DelayCallback()
                        {
                            @Override
                            public void onDelayPicked(long delayMillis)
                            {
                                reminderDelayMillis = delayMillis;
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        mainLayout.addView(optionList, listParams);

        LinearLayout bottombuttons = createButtonBar(context);


        bottombuttons.addView(createSendButton(context));

        bottombuttons.addView(createLabeledButton(context, LocalizedStrings.getInstance(context).reminderCancelText));

        mainLayout.addView(bottombuttons);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(mainLayout);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        // Index 0 is the send button from createSendButton and index 1 is the cancel-labeled
        // button, in insertion order.
        Button cancel = (Button) bottombuttons.getChildAt(1);
        Button save = (Button) bottombuttons.getChildAt(0);


        // Reports cancellation before dismissing. The chosen delay stays in the static field until
        // the next reminder dialog resets it.
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (callback != null)
                {
                    callback.onReminderCancelled();
                }
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Logger.logDebug(TAG, "send button pressed 2");

                // Clicks are ignored until a delay has been chosen in this dialog.
                if (reminderDelayMillis != 0)
                {
                    if (callback != null)
                    {
                        callback.onReminderScheduled(reminderDelayMillis);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Kept static so the OnTimeSetListener can dismiss its own picker; each showTimePicker call
     * replaces it.
     */
    private static TimePickerDialog timePicker;

    /**
     * Opens a 24-hour TimePickerDialog at the current hour and minute. It turns the chosen clock
     * time into a delay from the moment the picker opened and delivers it through
     * callback.onDelayPicked.
     */
    private static void showTimePicker(Context context, DelayCallback callback)
    {
        Calendar mcurrentTime = Calendar.getInstance();

        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
        {

            public void onTimeSet(TimePicker view, int selectedHour,
                    int selectedMinute)
            {
                Calendar pickerTime = Calendar.getInstance();

                pickerTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                pickerTime.set(Calendar.MINUTE, selectedMinute);

                // pickerTime is today's date at the chosen hour and minute. Example: opened at
                // 22:00, picking 07:30 gives -52200000 ms (-14.5 hours); adding 86400000 (24
                // hours) yields 34200000 ms, which is 9.5 hours.
                long timeDiff = pickerTime.getTimeInMillis() - mcurrentTime.getTimeInMillis();
                // A time earlier than now means the same time tomorrow
                if (timeDiff < 0) timeDiff = (86400000 + timeDiff);
                Logger.logDebug(TAG, "timeDiff " + timeDiff);
                if (callback != null)
                {
                    callback.onDelayPicked(timeDiff);
                }
                timePicker.dismiss();
            }
        }, hour, minute, true);
        timePicker.setTitle(LocalizedStrings.getInstance(context).timePickerTitle);
        timePicker.show();
    }

    /**
     * Receives the outcome of the popup from createPopupLayout: onConfirmed from the send button,
     * onDismissed from the cancel button. A tap on the backdrop in non-window mode calls neither.
     */
    public interface DismissCallback
    {
        void onConfirmed();

        void onDismissed();
    }

    /**
     * Builds a full-screen backdrop holding a centered card with msg, an identify description and
     * send/cancel buttons, then shows it one of two ways. With window true, it is added as an
     * overlay window through WindowManager, but only when the overlay setting is enabled.
     * Otherwise it is added to group and faded in. The returned FrameLayout is the backdrop. The
     * buttons remove it and report to callback through ConfirmClickListener and
     * CancelClickListener.
     */
    public static FrameLayout createPopupLayout(Context context, String msg, DismissCallback callback, ViewGroup group, boolean window)
    {
        final FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor(), 0.5f));
        int outerPadding = CustomizationUtil.convertDpToPixel(20, context);
        layout.setPadding(outerPadding, outerPadding, outerPadding, outerPadding);
        FrameLayout.LayoutParams popupParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupParams.gravity = Gravity.CENTER;

        int padding = CustomizationUtil.convertDpToPixel(5, context);
        int largePadding = CustomizationUtil.convertDpToPixel(10, context);
        LinearLayout mainLayout = new LinearLayout(context);
        // Left padding is 5dp plus 10dp, so 15dp, and top padding is 10dp. Right and bottom are 0,
        // so the buttons reach the card's right edge.
        mainLayout.setPadding(padding + largePadding, largePadding, 0, 0);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.LEFT);
        ViewUtil.setRoundBackground(mainLayout, CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(), 2);

        TextView title = createTextView(context, msg);
        mainLayout.addView(title);

        TextView identify = new TextView(context);
        identify.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int vPadding = CustomizationUtil.convertDpToPixel(5, context);
        identify.setPadding(vPadding, largePadding, vPadding, vPadding);
        identify.setText(LocalizedStrings.getInstance(context).identifyDescription);
        identify.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        identify.setTextSize(16);
        mainLayout.addView(identify);

        LinearLayout buttons = createButtonBar(context);
        buttons.setGravity(Gravity.RIGHT);
        buttons.addView(createSendButton(context));
        buttons.addView(createLabeledButton(context, LocalizedStrings.getInstance(context).popupCancelText));

        mainLayout.addView(buttons);

        // Stays null unless the overlay branch runs. Both button listeners receive it and skip
        // window removal when it is null.
        WindowManager wm = null;
        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
        if (window)
        {
            // When the overlay is disabled in window mode, the card is not added to layout and
            // nothing is attached. The returned layout is then empty and detached.
            if (configs.getWicConfig().isOverlayWicEnabled(context))
            {
                layout.addView(mainLayout, popupParams);
                wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // A full-screen overlay of the type from ViewUtil.getWindowType.
                // FLAG_NOT_FOCUSABLE leaves key input with the window behind. FLAG_NOT_TOUCH_MODAL
                // and FLAG_WATCH_OUTSIDE_TOUCH let touches outside its bounds reach other windows.
                // The keyguard flags let it appear over the lock screen.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewUtil.getWindowType(context),
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
                params.gravity = Gravity.CENTER;
                // Removing a layout that already has a parent keeps the following addView from
                // failing on an attached view. An IllegalStateException from either call is
                // logged, and the method goes on.
                try
                {
                    if(layout.getParent() != null)
                    {
                        wm.removeView(layout);
                    }
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                    Logger.logErrorWithException(TAG, "Adding reminderLayout to reminderWm", e);
                }


                try
                {
                    wm.addView(layout, params);
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                    Logger.logErrorWithException(TAG, "reminderLayout already added to reminderWm", e);
                }
            }
        } else
        {
            // Non-window mode: a tap anywhere on the backdrop fades it out and removes it from
            // group without calling callback. With a null group nothing is attached, but the
            // button listeners are still set.
            layout.addView(mainLayout, popupParams);
            layout.setOnClickListener(new FadeOutDismissListener(layout, group));

            if (group != null)
            {
                group.addView(layout);
                // Alpha is set to 0 right after attaching so the layout starts invisible, then
                // animated to 1 over 250 ms. The button and backdrop fades run the same 250 ms in
                // reverse.
                ViewCompat.setAlpha(layout, 0);
                PropertyAnimator animator = PropertyAnimator.ofFloat(layout, "alpha", 1);
                animator.setDuration(250).start();
            }
        }

        // The row has no spacer, so send is child 0 and cancel is child 1. Both listeners are set
        // in either mode, even when nothing was attached.
        Button sendButton = (Button) buttons.getChildAt(0);
        Button cancelButton = (Button) buttons.getChildAt(1);

        sendButton.setOnClickListener(new ConfirmClickListener(window, wm, layout, group, callback));

        cancelButton.setOnClickListener(new CancelClickListener(window, wm, layout, group, callback));

        return layout;
    }

    /**
     * Static. Each click clears it before setting it, so only that click's event is broadcast.
     */
    private static String statsEvent = "";
    /**
     * Set by showQuickSmsDialog and read by showKeyboardRunnable and setImeVisibility, so those
     * depend on a quick SMS dialog having been shown. It holds that Activity until the next call
     * replaces it.
     */
    private static Context context;
    /**
     * Shows a title, a two-line field prefilled with the last sent custom message, three
     * canned-message options and a bottom row of two buttons. Tapping an option sends it straight
     * to callback.onMessageSelected and sets reminderDelayMillis; the start-labeled button sends
     * the typed text. None of its own listeners dismiss it, and outside touches do not close it,
     * so the caller closes it through the returned Dialog. callback must be non-null for option
     * taps and send.
     */
    @SuppressLint("RestrictedApi")
    public static Dialog showQuickSmsDialog(Activity activity, boolean before, SMSCallback callback)
    {
        Logger.logDebug(TAG, "showQuickSmsDialog()");

        context = activity;

        final Dialog dialog = new Dialog(activity);

        final FrameLayout dialogLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        dialogParams.gravity = Gravity.CENTER;

        int wholeScreenMargin = CustomizationUtil.convertDpToPixel(15, activity);
        int bottomButtonMargin = CustomizationUtil.convertDpToPixel(5, activity);
        // The outer frame pads 8dp on three sides and 4dp at the bottom, inside the rounded
        // background set further down.
        dialogLayout.setPadding(CustomizationUtil.dpToPx(activity,8), CustomizationUtil.dpToPx(activity,8), CustomizationUtil.dpToPx(activity,8), CustomizationUtil.dpToPx(activity,4));
        dialogLayout.setLayoutParams(dialogParams);
        dialogLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
        FrameLayout.LayoutParams centeredParams = new FrameLayout.LayoutParams(-1, -2);
        centeredParams.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams wrapper = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(wrapper);


        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        LinearLayout top = new LinearLayout(activity);
        // Top padding is 15dp minus 5dp, so 10dp, with 15dp at the sides and none at the bottom.
        top.setPadding(wholeScreenMargin, wholeScreenMargin - bottomButtonMargin, wholeScreenMargin, 0);
        top.setOrientation(LinearLayout.VERTICAL);
        top.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        // MAIN TITLE...
        TextView title = createTextView(activity, LocalizedStrings.getInstance(activity).quickSmsTitle);
        title.setPadding(bottomButtonMargin, bottomButtonMargin, bottomButtonMargin, bottomButtonMargin);
        title.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        top.addView(title);


        final FrameLayout inputWrapper = new FrameLayout(activity);
        inputWrapper.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));

        final ListView wicOptions = new ListView(activity);

        final LinearLayout titlewrapper = new LinearLayout(activity);
        // The button row is a fixed 20dp high with a 20dp bottom margin. On narrow screens the
        // focus listener below also gives it a 10dp top margin.
        LinearLayout.LayoutParams titleparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(20, activity));

        titleparams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(20, activity));
        titlewrapper.setLayoutParams(titleparams);
        titlewrapper.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        // Stored in the static input field that showKeyboardRunnable reads; a later dialog
        // replaces it.
        input = (AppCompatEditText) activity
                .getLayoutInflater()
                .inflate(R.layout.cdo_edittext_material, null);

        int[][] color_collection = new int[][]
                {
                        new int[]{-android.R.attr.state_focused},
                        new int[]{android.R.attr.state_focused}
                };

        int color_int[] = new int[2];
        color_int[0] = CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context);
        color_int[1] = CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context);

        input.setSupportBackgroundTintList(new ColorStateList(color_collection, color_int));
        input.setHintTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        input.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());

        input.setHint(LocalizedStrings.getInstance(activity).customSmsHint);


        // At most 2 lines
        input.setMaxLines(2);
        input.setTextSize(15);
        input.setFocusable(true);
        // On focus gain the keyboard is requested; on focus loss it is hidden. When the screen is
        // at most 480 px wide, the option list is hidden while the field has focus and shown again
        // when focus leaves.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                setImeVisibility(dialogLayout, hasFocus);

                // If Screen Width is <= 480px change view
                if (DeviceUtil.getScreenWidth(activity) <= 480)
                {
                    if (hasFocus)
                    {
                        wicOptions.setVisibility(View.GONE);
                    }
                    else
                    {
                        wicOptions.setVisibility(View.VISIBLE);
                    }

                    // Applied on every focus change on narrow screens. It adds a 10dp top margin
                    // to the button row and keeps the 20dp bottom margin, and is not undone when
                    // focus leaves.
                    titleparams.setMargins(0, CustomizationUtil.convertDpToPixel(10, activity), 0, CustomizationUtil.convertDpToPixel(20, activity));

                    titlewrapper.setLayoutParams(titleparams);
                }
            }
        });

        // Together with the focus blocker below, this keeps the field unfocused when the dialog
        // opens, so the keyboard stays hidden until a tap on the field requests focus and triggers
        // the listener above.
        input.clearFocus();
        input.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                input.requestFocus();
            }
        });

        FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        editParams.setMargins(0, bottomButtonMargin, 0, 0);
        input.setLayoutParams(editParams);
        // Prefills the field with the message the send button last saved to the config, so the
        // previous custom text can be sent again.
        String lastSmsMessage = CalldoradoApplication.getInstance(activity).getConfigs().getWicConfig().getLastSmsMessageSent();

        input.setText(lastSmsMessage);
        inputWrapper.addView(input);
        top.addView(inputWrapper);

        // MAIN OPTIONS...
        ArrayList<String> wicOptions_arr = new ArrayList<>();

        wicOptions_arr.add(LocalizedStrings.getInstance(activity).smsOption1);
        wicOptions_arr.add(LocalizedStrings.getInstance(activity).smsOption2);
        wicOptions_arr.add(LocalizedStrings.getInstance(activity).smsOption3);

        // Create a container view to get focus from edittext
        LinearLayout focusBlocker = new LinearLayout(activity);
        focusBlocker.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        focusBlocker.setFocusable(true);
        focusBlocker.setFocusableInTouchMode(true);
        top.addView(focusBlocker);
        focusBlocker.requestFocus();

        final WICAdapter adapter = new WICAdapter(activity, wicOptions_arr, true);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listParams.setMargins(0, CustomizationUtil.convertDpToPixel(5, activity), 0, 0);

        wicOptions.setDivider(new ColorDrawable(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context)));
        wicOptions.setDividerHeight(1);

        wicOptions.setAdapter(adapter);
        wicOptions.setItemsCanFocus(true);

        // Each tap sends the option text at once through onMessageSelected. It also sets the
        // shared reminderDelayMillis to the same 5, 30 and 60 minute values as the reminder
        // dialog.
        adapter.setWicOptionListener(new WICAdapter.WicOptionListener()
        {
            @Override
            public void onOptionSelected(int pos, String item)
            {
                Logger.logDebug(TAG, "setWicOptionListener    pos = " + pos + ",     item = " + item);
                Logger.logDebug(TAG, "send button pressed 1");
                selectedMessage = item;
                if (item != null) callback.onMessageSelected(item);

                // Cleared first so only this tap's event can be sent. Positions 0 and 2 set an
                // event only inside CallerIdActivity; position 1 sets none, so no broadcast
                // follows for it.
                statsEvent = "";
                switch (pos)
                {
                    case 0:
                        reminderDelayMillis = 300000;
                        if (activity instanceof CallerIdActivity) statsEvent = "aftercall_click_smscalllater";
                        break;
                    case 1:
                        reminderDelayMillis = 1800000;
                        break;
                    case 2:
                        reminderDelayMillis = 3600000;
                        if (activity instanceof CallerIdActivity) statsEvent = "aftercall_click_smsonmyway";
                        break;
                    default:
                        break;
                }

                if (!statsEvent.isEmpty()) StatsReceiver.broadCastWicClickEvent(activity, statsEvent);
            }
        });

        top.addView(wicOptions, listParams);

        // BUTTONS HERE
        titlewrapper.setOrientation(LinearLayout.HORIZONTAL);

        // DUMMY VIEW TO PUSH BUTTONS TO RIGHT
        View view = new View(activity);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.weight = 1;
        view.setLayoutParams(param);
        titlewrapper.addView(view);

        titlewrapper.addView(createEllipsizedButton(activity));
        titlewrapper.addView(createStartButton(activity));

        // Child 0 is the weighted spacer. Child 1 is the ellipsized send-labeled button, wired
        // below as cancel. Child 2 is the start-labeled button, wired as send.
        final Button cancel = (Button) titlewrapper.getChildAt(1);
        final Button send = (Button) titlewrapper.getChildAt(2);
        send.setClickable(true);
        // Reads the typed text and broadcasts the customize event when hosted in CallerIdActivity.
        // Only non-empty text goes to onMessageSelected and is saved as the last sent message.
        // Empty text still broadcasts the stats event but sends nothing.
        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Logger.logDebug(TAG, "sending custom message: " + input.getText().toString());
                selectedMessage = input.getText().toString();
                statsEvent = "";
                if (activity instanceof CallerIdActivity) statsEvent = "aftercall_click_smscustomize";

                if (!statsEvent.isEmpty()) StatsReceiver.broadCastWicClickEvent(activity, statsEvent);

                if (!TextUtils.isEmpty(selectedMessage))
                {
                    callback.onMessageSelected(selectedMessage);
                    CalldoradoApplication.getInstance(activity).getConfigs().getWicConfig().setLastSmsMessageSent(selectedMessage);
                }
            }
        });

        // Calls onReminderCancelled when a reminder callback exists, then onCancelled when
        // callback exists. The stats event is broadcast only inside the callback branch, so it
        // needs both callbacks and a CallerIdActivity host.
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                statsEvent = "";
                if (reminderCallback != null)
                {
                    reminderCallback.onReminderCancelled();
                    if (activity instanceof CallerIdActivity) statsEvent = "aftercall_click_reminder_cancel";
                }

                if (callback != null)
                {
                    Logger.logDebug(TAG, "Cancel button pressed 11");
                    callback.onCancelled();

                    if (!statsEvent.isEmpty()) StatsReceiver.broadCastWicClickEvent(activity, statsEvent);
                }
            }
        });


        mainLayout.addView(top, centeredParams);
        mainLayout.addView(titlewrapper);

        dialogLayout.addView(mainLayout, centeredParams);

        // A two-stop gradient of one color acts as a solid fill. mutate gives this drawable its
        // own state before the 5dp radii are set: eight values, an x and y radius for each corner.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]
                { CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor(),
                        CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor() });

        gd.mutate();
        float ra = CustomizationUtil.dpToPx(activity, 5);
        gd.setCornerRadii(new float[]
                { ra, ra, ra, ra, ra, ra, ra, ra } );

        dialogLayout.setBackgroundDrawable(gd);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(dialogLayout);

        dialog.setCanceledOnTouchOutside(false);

        // Screen diagonal in inches from pixel size and dpi. Example: 1080 x 2340 px at 400 dpi
        // gives 2.7 x 5.85 inches and a diagonal of about 6.44. That is below 6.5, so the dialog
        // is 0.9 x 1080 = 972 px wide; at 6.5 inches or more it would get 60% of the width.
        float xInches = 0;
        float yInches = 0;
        final android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        xInches = displayMetrics.widthPixels / displayMetrics.xdpi;

        double diag = Math.sqrt((xInches * xInches) + (yInches * yInches));
        Logger.logDebug(TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
        // Narrower dialog if the diagonal is 6.5'' or more
        if (diag >= 6.5)
        {
            double width = (displayMetrics.widthPixels * 0.6);

            dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Shown only while the activity is not finishing; the Dialog is returned either way.
            if (!activity.isFinishing()) dialog.show();
        } else
        {
            double width = (displayMetrics.widthPixels * 0.9);

            dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!activity.isFinishing()) dialog.show();
        }

        // Clears the window background so only the rounded drawable on dialogLayout shows, keeping
        // its corners visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
    /**
     * The quick SMS text field, shared with showKeyboardRunnable; a newer dialog replaces it.
     */
    private static AppCompatEditText input;

    /**
     * Asks the input method to show the keyboard for the static input field, using the static
     * context. setImeVisibility posts it rather than running it directly.
     */
    private static Runnable showKeyboardRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null)
            {
                imm.showSoftInput(input, 0);
            }
        }
    };

    /**
     * Shows or hides the soft keyboard for the quick SMS field. Showing is posted to container's
     * queue so it runs after the current focus change is handled. Hiding first removes any pending
     * show, so a quick gain then loss of focus leaves the keyboard hidden. It then hides the
     * keyboard using container's window token.
     */
    private static void setImeVisibility(final View container, final boolean visible)
    {
        Logger.logDebug(TAG, "setImeVisibility    visible = " + visible);
        if (visible)
        {
            container.post(showKeyboardRunnable);

        } else
        {
            container.removeCallbacks(showKeyboardRunnable);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null)
            {
                imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
            }
        }
    }

    /**
     * Results of the quick SMS dialog: onMessageSelected gets a tapped option or non-empty typed
     * text, and onCancelled comes from the button wired as cancel.
     */
    public interface SMSCallback
    {
        void onMessageSelected(String message);

        void onCancelled();
    }

    /**
     * onReminderScheduled receives a delay in milliseconds, never 0 because save ignores 0.
     * onReminderCancelled comes from the reminder cancel button and, through reminderCallback,
     * from the quick SMS cancel button.
     */
    public interface ReminderCallback
    {
        void onReminderScheduled(long delayMillis);

        void onReminderCancelled();
    }

    /**
     * Delivers the delay in milliseconds computed by showTimePicker.
     */
    public interface DelayCallback
    {
        void onDelayPicked(long delayMillis);
    }

    /**
     * Shows url in a dialog sized to the screen, with a transparent window. The WebView is inset
     * by 25dp, or 50dp at the bottom, and a round close button at the top right dismisses the
     * dialog. Links clicked in the page load in the same WebView.
     */
    public static void showWebDialog(Context context, String url)
    {
        final Dialog dialog = new Dialog(context);

        final RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout webview_container = new RelativeLayout(context);
        RelativeLayout.LayoutParams webwrapper = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int wholeScreenMargin = CustomizationUtil.convertDpToPixel(25, context);
        webwrapper.setMargins(wholeScreenMargin, wholeScreenMargin, wholeScreenMargin, CustomizationUtil.convertDpToPixel(50, context));
        webview_container.setLayoutParams(webwrapper);

        final WebView webview = new WebView(context);
        webview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // JavaScript is enabled for every page loaded here, including pages reached through links.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient()
        {
            // Loading the URL in this view and returning true keeps link navigation inside the
            // WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
            }
        });


        webview.loadUrl(url);
        webview_container.addView(webview);
        mainLayout.addView(webview_container);

        final SvgFontView exit_button = new SvgFontView(context, R.font.exit_cross);
        exit_button.setColor(Color.WHITE);
        exit_button.setSize(15);
        int dp = 10;
        int pixels = CustomizationUtil.dpToPx(context, dp);
        exit_button.setPadding(pixels, pixels, pixels, pixels);

        GradientDrawable circle = new GradientDrawable();

        // A radius this large rounds the short sides fully, so the black background draws as a
        // circle or pill.
        int rad = CustomizationUtil.dpToPx(context, 80);
        circle.setCornerRadius(rad);
        circle.setColor(Color.BLACK);

        exit_button.setBackgroundDrawable(circle);


        RelativeLayout.LayoutParams exit_button_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, the value taken by rules without an anchor, such as
        // ALIGN_PARENT_RIGHT.
        exit_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        exit_button_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        // Top and right margins are half of 25dp after pixel conversion, using integer division:
        // if 25dp is 75 px, the margin is 37 px.
        exit_button_params.setMargins(0, CustomizationUtil.convertDpToPixel(25, context) / 2, CustomizationUtil.convertDpToPixel(25, context) / 2, 0);
        exit_button.setLayoutParams(exit_button_params);
        exit_button.setClickable(true);
        mainLayout.addView(exit_button);

        exit_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mainLayout);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copies the current window attributes so only width and height change, then sets both to
        // the screen size from DeviceUtil.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = DeviceUtil.getScreenWidth(context);
        lp.height = DeviceUtil.getScreenHeight(context);

        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }
}
