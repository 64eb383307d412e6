/*
 * Builds and shows a dialog where the user types a phone number to add to the block list, with a
 * country selector that sets the dial prefix stored with it. onCreate builds the whole view tree
 * in code through createContentView. That method picks a country from the network, then the
 * locale, then "US", and seeds the shared phonePrefix field from it. On API 23 and later, when a
 * flag emoji can be built, the flag-style CountryClickListener is wired; otherwise the text-style
 * PrefixClickListener is. Each listener opens a CountrySelectorDialog whose callback rewrites
 * phonePrefix and the labels. Save reads phonePrefix and the number field, and writes a
 * BlockObject through BlockDbHandler unless an equal one already exists.
 */
package com.calldorado.blocking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import app.core.Dimens;
import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.data.Country;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

public class BlockNumberDialog extends Dialog {
    static final String TAG = BlockNumberDialog.class.getSimpleName();
    /**
     * Context passed at construction; every view, color lookup, stats broadcast and database call
     * in this class uses it.
     */
    Context context;
    /**
     * Picker currently open, kept so the picked listeners can dismiss it; each tap on the country
     * area replaces it with a new instance.
     */
    CountrySelectorDialog countryPicker = null;
    /**
     * Shows either a flag emoji or text such as "SE  +46", depending on which branch
     * createContentView took; both picked listeners rewrite it.
     */
    TextView countryView;
    /**
     * Created only on API 23 and later, so it stays null below that; CountryPickedListener checks
     * for null before writing to it.
     */
    TextView prefixView;
    /**
     * Dial prefix that Save stores with the number. It starts empty, is set from the detected
     * country in createContentView, and is replaced whenever a country is picked. Save refuses to
     * store anything while it is null or empty.
     */
    String phonePrefix = "";

    /**
     * Protected, so instances come from this package or subclasses. No view is built here; that
     * happens in onCreate, so the context is stored for later use.
     */
    protected BlockNumberDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the whole dialog view in code and returns its root, which onCreate passes to
     * setContentView. Besides layout, it has side effects: it sets phonePrefix from the detected
     * country, assigns countryView and prefixView, and wires the listeners that later change all
     * three.
     */
    @SuppressLint("RestrictedApi")
    private View createContentView() {
        // Main container
        final LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        // Horizontal padding reuses the medium icon size as a dp value; vertical padding is 10dp
        // top and bottom.
        mainContainer.setPadding(CustomizationUtil.convertDpToPixel(Dimens.getIconSizeMedium(), context),
                CustomizationUtil.convertDpToPixel(10, context),
                CustomizationUtil.convertDpToPixel(Dimens.getIconSizeMedium(), context),
                CustomizationUtil.convertDpToPixel(10, context));
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //------------------------ Header view ------------------------------------------//
        FrameLayout viewHeader = new FrameLayout(context);
        viewHeader.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        TextView headerTitle = new TextView(context);
        headerTitle.setText(LocalizedStrings.getInstance(context).addNumberTitle);
        // The one-argument setTextSize uses sp, so the small icon size value is read here as a
        // text size in sp.
        headerTitle.setTextSize(Dimens.getIconSizeSmall());
        headerTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        headerTitle.setPadding(0, CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context));
        viewHeader.addView(headerTitle);
        mainContainer.addView(viewHeader, mainParams);

        //------------------------ Content view ------------------------------------------//

        LinearLayout.LayoutParams formContainerParams =new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout formContainer = new LinearLayout(context);
        formContainer.setOrientation(LinearLayout.VERTICAL);
        formContainer.setPadding(0, 0, 0,0);
        formContainer.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        LinearLayout formContainerRow = new LinearLayout(context);
        formContainerRow.setOrientation(LinearLayout.HORIZONTAL);
        formContainerRow.setPadding(0, CustomizationUtil.convertDpToPixel(Dimens.getSpacingXSmall(), context), 0, CustomizationUtil.convertDpToPixel(Dimens.getSpacingXSmall(), context));
        formContainerRow.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        LinearLayout.LayoutParams countryViewContainerParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Holds the flag or country text plus the optional prefix label; the container as a whole,
        // not the text, receives the tap that opens the picker.
        LinearLayout countryViewContainer = new LinearLayout(context);
        countryViewContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams countryViewParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        countryViewParams.gravity = Gravity.CENTER_VERTICAL;

        // Country from the network, falling back to the device locale, then to "US"
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Upper-cased so that the flag conversion below sees capital letters; the prefix lookups
        // get a lower-cased copy.
        String countryCode = (tm != null && tm.getNetworkCountryIso() != null) ? tm.getNetworkCountryIso().toUpperCase() : null;
        // A null or empty network ISO triggers the locale fallback, and an empty locale country
        // falls back to "US".
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = "US";
            }
        }
        // Seeds the field Save depends on. If the lookup gives null or empty for this code, Save
        // shows a failure toast until a country with a prefix is picked.
        phonePrefix = TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());
        Logger.log(TAG, "Device country code = " + countryCode);

        // Any exception from the conversion, such as a code shorter than two characters, leaves
        // emojiFlag null and sends execution to the text branch below.
        String emojiFlag = null;
        try {
            emojiFlag = toFlagEmoji(countryCode);
        } catch (Exception e) {
            Logger.log(TAG, "Failed to find an emoji flag for countryCode: " + countryCode);
        }
        // Flag mode needs API 23 or later and a non-empty flag, and it wires CountryClickListener.
        // Otherwise the text branch shows code and prefix together and wires PrefixClickListener,
        // so only one of the two listeners serves a given dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && emojiFlag != null && !emojiFlag.isEmpty()) {
            countryView = new TextView(context);
            countryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CustomizationUtil.convertDpToPixel(14, context));
            countryView.setText(emojiFlag);
            ViewUtil.correctWidth(countryView, 90);
            countryViewContainer.setOnClickListener(new CountryClickListener());
            countryViewContainer.addView(countryView, countryViewParams);
        } else {
            LinearLayout.LayoutParams countryParams =  new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            countryParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(20, context), CustomizationUtil.convertDpToPixel(5, context));
            countryView = new TextView(context);

            // Two spaces separate code and prefix; with code "SE" and a prefix of "46" this reads
            // "SE  +46", the same format PrefixPickedListener writes back later.
            String cpCode = countryCode + "  +" + TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());
            countryView.setText(cpCode);
            countryView.setTextSize(Dimens.getTextSizeCaption());
            countryView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            // The underline flag is ORed into the existing paint flags, so any flags already set
            // are kept.
            countryView.setPaintFlags(countryView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            countryView.setGravity(Gravity.CENTER_VERTICAL);
            countryViewContainer.setOnClickListener(new PrefixClickListener());
            countryViewContainer.addView(countryView, countryParams);
        }

        // The separate prefix label is added on API 23 and later whichever branch ran, so in text
        // mode on those versions the prefix also appears inside countryView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prefixView = new TextView(context);
            String countryPrefix =  "+" + TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());
            Logger.log(TAG, "countryPrefix = " + countryPrefix);
            prefixView.setText(countryPrefix);
            prefixView.setTextSize(Dimens.getTextSizeCaption());
            prefixView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            prefixView.setPadding(CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context), 0);
            countryViewContainer.addView(prefixView, countryViewParams);
        }

        formContainerRow.addView(countryViewContainer, countryViewContainerParams);

        //------------- numberField --------------------------------------------//
        LinearLayout.LayoutParams inputNumberParams =  new LinearLayout.LayoutParams(
                CustomizationUtil.convertDpToPixel(100,context),
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        inputNumberParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(0,context));

        // Inflated with a null parent, so the layout's own layout_ attributes are dropped;
        // inputNumberParams supplies a 100dp base width with weight 1, and the field takes the
        // row's leftover width.
        final AppCompatEditText numberField = (AppCompatEditText)getLayoutInflater().inflate(R.layout.cdo_edittext_material, null);
        numberField.setHint(LocalizedStrings.getInstance(context).numberHint);
        // The number input type limits the keyboard to digits; Save still checks the text with a
        // regex.
        numberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Underline tint is grey when unfocused and the accent color when focused; the minus sign
        // on the first state means "not focused", and ColorStateList uses the first entry that
        // matches.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_focused},
                        new int[]{android.R.attr.state_focused}
                },
                new int[] {
                        Color.parseColor("#ADAAAA"),
                        CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context)
                }
        );
        numberField.setSupportBackgroundTintList(colorStateList);
        numberField.setHintTextColor(Color.parseColor("#ADAAAA"));
        numberField.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        numberField.clearFocus();
        formContainerRow.addView(numberField, inputNumberParams);

        formContainer.addView(formContainerRow, formContainerParams);
        mainContainer.addView(formContainer, formContainerParams);
        // A zero-size focusable view takes focus at build time, so the number field does not start
        // focused; onCreate also keeps the soft keyboard hidden on open.
        LinearLayout tvFocusCatcher = new LinearLayout(context);
        tvFocusCatcher.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        tvFocusCatcher.setFocusable(true);
        tvFocusCatcher.setFocusableInTouchMode(true);
        mainContainer.addView(tvFocusCatcher);
        tvFocusCatcher.requestFocus();
        // ----------------------------------------------button cancel/save----------------------------------------------//

        LinearLayout footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative right margin lets the footer extend 10dp into the container's right
        // padding, which moves the buttons closer to the edge.
        footerParams.setMargins(0,
                CustomizationUtil.dpToPx(context, 8),
                -CustomizationUtil.dpToPx(context, 10),
                0);

        LinearLayout spacerFooter = new LinearLayout(context);
        spacerFooter.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 10 lets the empty spacer take all the free width, while
        // btnContainer, with weight 0, keeps its wrapped width, so the buttons sit at the right
        // end.
        LinearLayout.LayoutParams spacerParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);

        LinearLayout btnContainer = new LinearLayout(context);
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);

        LinearLayout btnCancel = new LinearLayout(context);
        LinearLayout.LayoutParams btnCancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        btnCancel.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        btnCancel.setClickable(true);
        btnCancel.setPadding(CustomizationUtil.dpToPx(context, 10),
                CustomizationUtil.dpToPx(context, 5),
                CustomizationUtil.dpToPx(context, 10),
                CustomizationUtil.dpToPx(context, 5));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only reports a stats event and closes; nothing is written to the
                // database.
                StatsReceiver.broadcastStats(context, "call_blocking_manual_cancel", null);
                dismiss();
            }
        });
        ViewUtil.setRipple(getContext(), btnCancel, false, CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));

        LinearLayout.LayoutParams paramCancel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramCancel.gravity = Gravity.CENTER;
        TextView tvCancel = new TextView(context);
        tvCancel.setText(LocalizedStrings.getInstance(context).cancelText);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvCancel.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        tvCancel.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        btnCancel.addView(tvCancel, paramCancel);

        btnContainer.addView(btnCancel, btnCancelParams);

        LinearLayout btnSave = new LinearLayout(context);
        LinearLayout.LayoutParams btnSaveParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        btnSave.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        btnSave.setClickable(true);
        btnSave.setPadding(CustomizationUtil.dpToPx(context, 10),
                CustomizationUtil.dpToPx(context, 5),
                CustomizationUtil.dpToPx(context, 10),
                CustomizationUtil.dpToPx(context, 5));
        ViewUtil.setRipple(getContext(), btnSave, false, CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before the number, and it returns without dismissing, so the dialog
                // stays open and the user can pick a country and save again.
                if (phonePrefix == null || phonePrefix.isEmpty()) {
                    Toast.makeText(context, "Failed to add number to blocked numbers", Toast.LENGTH_SHORT).show();
                    return;
                }
                String phoneNumber = numberField.getText().toString();
                // matches requires the whole string to be digits: "0701" passes, while "+46 70"
                // fails on the plus and the space. An empty field also passes, so an entry with
                // the prefix and an empty number can be stored.
                if (phoneNumber.equals("") || phoneNumber.matches("[0-9]+")) {
                    // The stats event is sent before the duplicate check, so it fires even when
                    // nothing new is inserted.
                    StatsReceiver.broadcastStats(context, "call_blocking_manual_save", null);
                    BlockDbHandler db = BlockDbHandler.getInstance(context);
                    BlockObject object = new BlockObject(phonePrefix, phoneNumber, 4, null);
                    // exists keeps equal entries from being inserted twice; a duplicate is skipped
                    // without any message, and the dialog still closes.
                    if (!db.exists(object)) {
                        db.insert(object);
                    }
                } else {
                    // Invalid text shows a toast and then falls through to dismiss, unlike the
                    // missing-prefix case, which keeps the dialog open.
                    Toast.makeText(context, "Failed to add number to blocked numbers", Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });

        LinearLayout.LayoutParams paramSave = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramSave.gravity = Gravity.CENTER;
        TextView tvSave = new TextView(context);
        tvSave.setText(LocalizedStrings.getInstance(context).saveText);
        tvSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        tvSave.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        tvSave.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        btnSave.addView(tvSave, paramSave);
        btnContainer.addView(btnSave, btnSaveParams);

        footerContainer.addView(spacerFooter, spacerParam);
        footerContainer.addView(btnContainer, btnContainerParams);
        mainContainer.addView(footerContainer, footerParams);

        // Both gradient stops are the background color, so the fill is flat; the drawable is used
        // for its rounded corners.
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor(),
                CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor()
        });
        shape.mutate();
        final int currentCornerRadius = CustomizationUtil.dpToPx(context, 5);
        // The eight values are x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners, so every corner gets a 5dp radius.
        float[] topCorners = new float[]{
                currentCornerRadius,
                currentCornerRadius,
                currentCornerRadius,
                currentCornerRadius,
                currentCornerRadius,
                currentCornerRadius,
                currentCornerRadius,
                currentCornerRadius
        };
        shape.setCornerRadii(topCorners);
        mainContainer.setBackgroundDrawable(shape);

        return mainContainer;
    }

    // Maps a two-letter country code to its regional indicator flag emoji
    final String toFlagEmoji(String countryCode) {
        // Each letter is offset from 'A' (0x41) into the regional indicator block that starts at
        // 0x1F1E6. For "US", 'U' is 20 past 'A', giving 0x1F1FA, and 'S' is 18 past, giving
        // 0x1F1F8; the pair renders as one flag. Only the first two characters are read, and a
        // shorter string throws, which both callers catch.
        int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
        int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
        // These code points lie above the 16-bit range, so Character.toChars returns a surrogate
        // pair for each and the result is four UTF-16 chars long.
        return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
    }

    /**
     * Used only in text mode; its callback takes the prefix from the picked country's own dial
     * code.
     */
    class PrefixClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Logger.log(TAG, "Clicked country selector");
            // A new picker is built on every tap and stored in countryPicker so that the callback
            // can close it; a tap outside the picker does not cancel it.
            countryPicker = new CountrySelectorDialog(context, new PrefixPickedListener());
            countryPicker.setCanceledOnTouchOutside(false);
            countryPicker.show();
        }

        class PrefixPickedListener implements CountrySelectorDialog.CountrySelectedListener {
            @Override
            public void onCountrySelected(Country country) {
                String countryCode = country.getCountryCode().toLowerCase();
                Logger.log(TAG, "countryCode " + countryCode + ",     country.getCountryZipCode() = " + country.getDialCode());
                // The picked country's dial code becomes the prefix Save stores, as shown.
                phonePrefix = country.getDialCode();
                // Uses the same "CODE  +prefix" format built in createContentView, so the label
                // looks the same after a pick.
                String text = countryCode.toUpperCase() + "  +" + country.getDialCode();
                countryView.setText(text);
                countryPicker.dismiss();
            }
        }
    }

    /**
     * Used only in flag mode. Unlike PrefixClickListener, its callback gets the prefix from
     * TelephonyUtil instead of from the country's dial code.
     */
    class CountryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Logger.log(TAG, "Clicked country selector");
            countryPicker = new CountrySelectorDialog(context, new CountryPickedListener());
            countryPicker.setCanceledOnTouchOutside(false);
            countryPicker.show();
        }

        class CountryPickedListener implements CountrySelectorDialog.CountrySelectedListener {
            @Override
            public void onCountrySelected(Country country) {
                String countryCode = country.getCountryCode().toLowerCase();
                Logger.log(TAG, "countryCode " + countryCode);
                // Uses the same lower-cased lookup as createContentView, and the result replaces
                // phonePrefix for the next Save.
                String prefix = String.valueOf(TelephonyUtil.getPhonePrefix(countryCode));
                phonePrefix = prefix;
                String emojiFlag = null;
                try {
                    // Upper-cased again because the flag conversion expects capital letters.
                    emojiFlag = toFlagEmoji(countryCode.toUpperCase());
                } catch (Exception e) {
                    Logger.log(TAG, "Failed to find an emoji flag for countryCode: " + countryCode.toUpperCase());
                }
                // prefixView exists on API 23 and later, the same versions on which flag mode, and
                // so this listener, can be reached.
                if (prefixView != null) {
                    String countryPrefix =  "+" + prefix;
                    prefixView.setText(countryPrefix);
                }
                // Falls back to the plain upper-case code when no flag could be built.
                if (emojiFlag == null || emojiFlag.isEmpty()) {
                    countryView.setText(countryCode.toUpperCase());
                } else {
                    countryView.setText(emojiFlag.toUpperCase());
                }
                countryPicker.dismiss();
            }
        }

    }

    /**
     * Sets up the window around the view that createContentView builds: no title, full width with
     * wrapped height, and the soft keyboard hidden when the dialog opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(createContentView());
        if (getWindow() != null) {
            getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // Works with the focus catcher in createContentView so the dialog opens without the
            // keyboard; it appears once the user taps the number field.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
