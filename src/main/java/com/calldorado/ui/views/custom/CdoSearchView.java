/*
 * Phone-number search field: a FrameLayout holding one AppCompatEditText whose listeners drive a
 * manual search. Typing updates the aftercall config's search text and the search listener, and
 * swaps the trailing icon between clear and search. The Done action hides the keyboard and passes
 * the text to handleSearch, which checks it, disables the field and starts the search. The search
 * callbacks forward to the optional searchListener, broadcast stats, and, through the main-thread
 * refresh handler, show progress text and then restore the number. focusListener hears focus
 * gained on touches of an empty field, and focus lost on Done or Back.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import core.LocalizedStrings;
import app.core.Logger;
import app.core.ManualSearchManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.DeveloperFeatureHelper;
import com.calldorado.android.R;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.wic.WicLayoutBase;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.TelephonyUtil;

public class CdoSearchView extends FrameLayout  {

    private static final String TAG = "CdoSearchView";

    private Context context;
    private AppCompatEditText editText;

    /**
     * Main-looper handler for UI changes, so the search callbacks update the field on the main
     * thread whichever thread invokes them.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Saved before each search starts, so the success and failure callbacks can put the number
     * back after the progress text has replaced it.
     */
    private String lastSearchedNumber = "";
    private CDOSearchProcessListener searchListener;
    private WicLayoutBase.FocusListener focusListener;
    /**
     * Defaults to true and keeps that value when the view is built from code; when inflated, the
     * isFromWic attribute sets it. false adds the commit stat in handleSearch, and the value is
     * passed on to startSearch.
     */
    private boolean isFromWic = true;

    public CdoSearchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CdoSearchView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initAttributeSet(context, attributeSet);
        init();
    }

    public CdoSearchView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initAttributeSet(context, attributeSet);
        init();
    }

    private void initAttributeSet(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CdoSearchView, 0,
                0);
        try {
            isFromWic = typedArray.getBoolean(R.styleable.CdoSearchView_isFromWic,
                    true);
        } finally {
            typedArray.recycle();
        }
    }


    private void init() {
        int iconSize =  CustomizationUtil.dpToPx(context,16);
        LayoutParams ivParams = new LayoutParams(iconSize, iconSize);
        ivParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        ivParams.setMargins(0,0,CustomizationUtil.dpToPx(context,6),0);

        editText = new AppCompatEditText(context);
        // Styling is posted, so it is applied after the constructor returns, on a later main-loop
        // pass. Until then the field has none of the hint, colours or background set here.
        refresh.post(() -> {
            editText.setGravity(Gravity.CENTER);
            editText.setHint(LocalizedStrings.getInstance(context).searchHint);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setHorizontallyScrolling(true);
            editText.setPadding(0, CustomizationUtil.dpToPx(context, 4),
                    CustomizationUtil.dpToPx(context, 8), CustomizationUtil.dpToPx(context, 4));
            editText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.cdo_ic_clear_text,0);


            // With alternative colours, the background and text use the info-top palette with a 3
            // px stroke. Otherwise the stroke and fill use the text colour at alpha 25 of 255
            // (about 10%), and the hint uses alpha 95 (about 37%).
            if (CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().useAlternativeColors()) {
                GradientDrawable border = (GradientDrawable) AppCompatResources.getDrawable(
                        context, R.drawable.cdo_round_et_background);
                border.setStroke(3, CalldoradoApplication.getInstance(context).getColorCustomization().getInfoTopTextIcon(false));
                border.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getInfoTopBg(false));
                Drawable drawable = DrawableCompat.wrap(border);
                editText.setBackground(drawable);

                editText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getInfoTopTextIcon(false));
            } else {

                GradientDrawable border = (GradientDrawable) AppCompatResources.getDrawable(
                        context, R.drawable.cdo_round_et_background);
                border.setStroke(3, ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(), 25));
                border.setColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(), 25));
                Drawable drawable = DrawableCompat.wrap(border);
                editText.setBackground(drawable);

                editText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
                editText.setHintTextColor(
                        ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor(),
                                95));
            }

        });


        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // This branch runs for every touch event on an empty field, down, move and up
                // alike, so one tap can call onFocusGained several times. Returning false lets the
                // EditText still take focus, place the cursor and show the keyboard.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    Logger.logDebug(TAG, "onTouch: Getting focus");
                    if (focusListener != null) {
                        focusListener.onFocusGained();
                    }
                    return false;
                }


                // A tap on the trailing icon area clears the field
                if(event.getAction() == MotionEvent.ACTION_UP && !TextUtils.isEmpty(editText.getText().toString())) {
                    // A release within the last 40dp before the field's right edge clears the
                    // text. getX is relative to the field.
                    if(event.getX() >= (editText.getWidth() - CustomizationUtil.dpToPx(context,40))) {
                        // If 40 dp comes to 80 px, a 300 px wide field clears for releases at x of
                        // 220 or more. The resulting empty text also fires onTextChanged, which
                        // posts the same search icon.
                        refresh.post(() -> {
                            editText.setText("");
                            editText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.cdo_ic_wic_search,0);
                        });
                    }

                }


                return false;
            }
        });



        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action, the one set through setImeOptions, starts a search. Other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (focusListener != null) {
                        focusListener.onFocusLost();
                    }
                    // The keyboard is hidden before handleSearch, so it goes down even when the
                    // text turns out empty or invalid.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handleSearch(editText.getText().toString());
                    return true;
                }

                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Logger.logDebug(TAG, "onTextChanged: handle text changed: " + charSequence);
                // This also runs for text set in code, such as the searching message, the restored
                // number or a clear, so those values reach the config and searchListener too.
                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setSearchText(charSequence.toString());
                if (searchListener != null){searchListener.onTextChanged(charSequence.toString());}

                // Non-empty text shows the clear icon that the touch listener's 40 dp zone acts
                // on, and empty text shows the search icon. Both swaps are posted to the main
                // thread.
                if (charSequence.length() > 0){

                    final Drawable clearIcon = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_clear_text);
                    Handler handler = new Handler(Looper.getMainLooper());


                    handler.post(()->{editText.setCompoundDrawablesWithIntrinsicBounds(null,null,clearIcon,null );});

                }else if(charSequence.length() == 0){

                    Handler handler = new Handler(Looper.getMainLooper());


                    handler.post(()->{editText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.cdo_ic_wic_search,0 );});


                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Synchronized, so overlapping calls run one at a time. The lock covers only the checks and
     * the startSearch call, not the callbacks it later receives.
     */
    private  synchronized void handleSearch(String txt){

        Logger.logDebug(TAG, "handleSearch: #1  txt = " + txt);
        // The commit stat is sent before the empty check, so an empty Done from the aftercall view
        // still counts.
        if(!isFromWic) {
            StatsReceiver.broadcastStats(context, "aftercall_search_commited", null);

        }
        if(txt.isEmpty()){
            return;
        }

        // An invalid number is wiped and replaced by a hint. The wipe runs the text watcher, which
        // shows the search icon.
        if (!TelephonyUtil.isValidPhoneNumber(txt)) {
            refresh.post(() -> {
                editText.setText("");
                editText.setHint("Invalid number");
            });
            return;
        }


        lastSearchedNumber = txt;
        // The field stays disabled until onSearchSuccess or onSearchFailed re-enables it;
        // onSearchSent leaves it disabled.
        refresh.post(() -> editText.setEnabled(false));

        ManualSearchManager.getInstance(context).setBypassEnabled(false);

        DeveloperFeatureHelper.startSearch(context, new CDOPhoneNumber(txt), new CDOSearchProcessListener() {
            @Override
            public void onSearchSent() {
                if (searchListener != null) {searchListener.onSearchSent();}
                refresh.post(() -> {
                    editText.setText(LocalizedStrings.getInstance(context).searchingText);
                    editText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                });

                // sendSearchStat runs here and again in onSearchSuccess, so a successful search
                // broadcasts its stat on both events.
                sendSearchStat();
                Logger.logInfo(TAG, "onSearchSent()");
                // Only when the phone state is neither off-hook nor ringing, such as idle, is the
                // aftercall search click counted.
                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() != TelephonyManager.CALL_STATE_OFFHOOK
                        && CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() != TelephonyManager.CALL_STATE_RINGING) {
                    StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_click_searchongoogle");
                }
            }

            @Override
            public void onSearchSuccess(boolean merged) {
                sendSearchStat();
                Logger.logInfo(TAG, "onSearchSuccess()");
                if (searchListener != null) {searchListener.onSearchSuccess(merged);}
                refresh.post(() -> {
                    setText(lastSearchedNumber);
                    editText.setEnabled(true);
                });
            }

            @Override
            public void onSearchFailed(String s) {
                // The constant is the receiver, so a null reason does not throw. Only the
                // per-minute limit shows a toast before the common handling.
                if("ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED".equals(s)){

                    Toast.makeText(context, LocalizedStrings.getInstance(context).searchLimitReachedMessage, Toast.LENGTH_LONG).show();

                }
                Logger.logInfo(TAG, "onSearchFailed() " + s);
                if (searchListener != null) {searchListener.onSearchFailed(s);}
                refresh.post(() -> {
                    // Restoring lastSearchedNumber replaces the progress text. Because it goes
                    // through setText, it also fires the text watcher.
                    setText(lastSearchedNumber);
                    editText.setEnabled(true);
                });
            }

            @Override
            public void onTextChanged(String number) {

            }
        },isFromWic);


    }

    private void sendSearchStat() {
        // Any state other than ringing, idle included, is counted as during a call.
        if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING) {
            StatsReceiver.broadCastWicClickEvent(context, "wic_a_search_during_ring");
        } else {
            StatsReceiver.broadCastWicClickEvent(context, "wic_a_search_during_call");
        }
    }


    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // This runs before the IME consumes the key, so a Back that closes the keyboard is still
        // seen. With no action check, one press (down and up) calls onFocusLost twice, and super
        // keeps normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && focusListener != null) {
            focusListener.onFocusLost();
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Goes through the text watcher like typed input, updating the config text, searchListener and
     * the trailing icon.
     */
    public void setText(String s) {
        editText.setText(s);
    }

    /**
     * Optional: every use checks for null, so a search runs without a listener.
     */
    public void setSearchListener(CDOSearchProcessListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Optional: every use checks for null, so touches, Done and Back work without a listener.
     */
    public void setFocusListener(WicLayoutBase.FocusListener focusListener) {
        this.focusListener = focusListener;
    }
}
