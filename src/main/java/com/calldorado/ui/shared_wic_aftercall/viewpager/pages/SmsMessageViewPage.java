/*
 * Builds and drives the quick-reply SMS page shown during a call and in the aftercall screen. It
 * offers three localized canned replies, a free-text message field and up to two recently sent
 * custom messages, each picked with a radio button and sent or deleted with an icon. getRootView
 * inflates the layout once into static fields (root, binding and the three view lists). It keeps
 * reusing that layout until setAftercall(false), aftercallDestroyed or onDarkModeChanged clears
 * root, and on reuse it only rebinds fresh click listeners. A send click sends directly through
 * SmsManager when SEND_SMS is held and a number is known, asks for the permission first in the
 * aftercall, or otherwise hands the text to the messaging app through an intent.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.databinding.DataBindingUtil;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import core.AppLog;
import core.LocalizedStrings;
import app.core.PersistentList;
import app.core.ReminderCallback;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoViewpageSmsMessageBinding;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.SnackbarUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of the feature view pager; the three view lists and the selected index are static, so every
 * instance works on the same views.
 */
public class SmsMessageViewPage extends CalldoradoFeatureView {
    private static final String TAG = "SmsMessageViewPage";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * for any other code are ignored there.
     */
    private final static int PERMISSIONS_REQUEST_SMS = 55;
    /**
     * Static cache of the inflated page. While it is non-null, getRootView returns it instead of
     * inflating, and it is shared by every instance of this class.
     */
    private static ConstraintLayout root;
    private ColorCustomization cc;
    /**
     * Binding that belongs to root; it is replaced only when root is rebuilt.
     */
    private static CdoViewpageSmsMessageBinding binding;
    /**
     * Store of recent custom messages under the key "recent_messages_list2"; getRootView creates a
     * new handle on every call, so it is set before any listener reads it.
     */
    private PersistentList recentMessagesList;
    /**
     * Icons tinted in getRootView: the edit icon follows the text field content, customSend is the
     * personal message send icon and customDelete the recent rows' bin.
     */
    private Drawable editDrawable, customSend, customDelete;
    /**
     * Index layout shared by the lists: checkBoxes and textViews hold suggestions at 0–2 and
     * recent messages at 3–4, while actionViews holds the suggestion send icons at 0–2, the
     * personal send icon at 3 and the recent delete icons at 4–5. A recent row at check index i
     * therefore owns action view i + 1.
     */
    private static ArrayList<View> actionViews = new ArrayList<>();
    private static ArrayList<RadioButton> checkBoxes = new ArrayList<>();
    private static ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Index into checkBoxes of the picked row, or -1 after the message field is touched or a
     * message is sent; unselectMessage skips -1.
     */
    private static int selectedCheckbox = 0;
    /**
     * Optional callback shown after a recent message is deleted through the listener built in
     * updateOnClick.
     */
    private ReminderCallback snackBarListener;
    private CalldoradoApplication cda;
    /**
     * Action view index and number saved before the SEND_SMS prompt, so onRequestPermissionsResult
     * can send the same message once the permission is granted.
     */
    private int indexAfterPrompt;
    private String phoneNumberAfterPrompt;



    /**
     * Caches the application and its color customization; cc is read only here, so every text and
     * accent color used later comes from construction time.
     */
    public SmsMessageViewPage(Context context) {
        super(context);
        this.context = context;
        this.cda = CalldoradoApplication.getInstance(context);
        cc = cda.getColorCustomization();
    }

    /**
     * Empties the shared lists and resets the selection to row 0 before getRootView refills them
     * for a freshly inflated layout. checkBoxes and actionViews are then replaced by new lists,
     * while textViews is refilled in place.
     */
    private void initValues(){
        textViews.clear();
        checkBoxes.clear();
        actionViews.clear();
        selectedCheckbox = 0;
    }

    /**
     * Undoes selectMessage for check index idx. A suggestion (0–2) hides its send icon and goes
     * back to the text color. A recent row (3–4) swaps the icon at actionViews[idx + 1] back to a
     * faded delete bin; for example, idx 4 restores the bin of the second recent row at action
     * index 5. An idx of -1 means nothing is selected and changes nothing.
     */
    private void unselectMessage(int idx){
        AppLog.logDebug(TAG, "unselectMessage: " + idx + " from " + actionViews.size());
        if(idx != -1) {
            checkBoxes.get(idx).setChecked(false);
            if (idx < 3) {
                actionViews.get(idx).setVisibility(View.INVISIBLE);
                textViews.get(idx).setTextColor(cc.getTextColor());
            } else {
                AppLog.logDebug(TAG, "unselectMessage: change icon to cross");
                Drawable toReplace = ViewUtil.changeDrawableColor(AppCompatResources.getDrawable(context, R.drawable.cdo_ic_delete_bin), cc.getTextColor());
                // Alpha 95 of 255 matches the faded look the delete icons get in getRootView.
                toReplace.setAlpha(95);
                ((ImageView) actionViews.get(idx + 1)).setImageDrawable(toReplace);
            }
        }
    }

    /**
     * Marks check index idx as picked. A suggestion shows its send icon and accent-colored text. A
     * recent row turns its delete icon at idx + 1 into an accent send icon, so the next click on
     * that icon sends instead of deleting.
     */
    private void selectMessage(int idx){
        AppLog.logDebug(TAG, "selectMessage: "+ idx);

        checkBoxes.get(idx).setChecked(true);
        if(idx < 3) {
            actionViews.get(idx).setVisibility(View.VISIBLE);
            textViews.get(idx).setTextColor(cc.getAccentColor(context));
        } else {
            AppLog.logDebug(TAG, "selectMessage: change icon to send");
            Drawable toReplace = ViewUtil.changeDrawableColor(AppCompatResources.getDrawable(context, R.drawable.cdo_ic_send), cc.getAccentColor(context));
            ((ImageView)actionViews.get(idx + 1)).setImageDrawable(toReplace);
        }
    }

    /**
     * Maps an action view index to message text. Indices 0–2 read the suggestion text. Index 3
     * reads the free-text field and also appends it to the recent list, so each call with 3
     * records it once more. Indices 4 or 5 return the recent row text at idx - 1 only while that
     * row is selected, and an empty string otherwise; for example, selectedCheckbox 3 with idx 4
     * gives textViews[3].
     */
    private String getSmsText(int idx) {
        AppLog.logDebug(TAG, "getSmsText: index " + idx + " out of " + textViews.size());
        String msg = "";
        if (idx < 3) {
            msg = textViews.get(idx).getText().toString();
        } else if (idx == 3){
            recentMessagesList.add(binding.cdoSmsMessagePersonalMessageEt.getText().toString());
            msg = binding.cdoSmsMessagePersonalMessageEt.getText().toString();
        } else {
            if (selectedCheckbox + 1 == idx) {
                msg = textViews.get(idx - 1).getText().toString();
            }
        }
        return msg;
    }

    /**
     * Empties the free-text field, refreshes the recent rows and sets the selection to -1;
     * unselectMessage runs before the reset so the previous row's icon and color are restored.
     */
    private void resetLayoutForIntent(){

        setupRecentLayout();
        binding.cdoSmsMessagePersonalMessageEt.setText("");
        unselectMessage(selectedCheckbox);
        selectedCheckbox = -1;
    }

    /**
     * Opens the default messaging app prefilled with the chosen text. It first logs a click event
     * chosen by screen: aftercall, or in-call split by whether the call is still active.
     */
    private void openSmsActivity(int idx, String phoneNumber) {
        // if from wic
        if(!isAftercall){
            // if call active
            if(CalldoradoApplication.getInstance(context).getPhoneState().isActive()) {
                StatsReceiver.broadCastWicClickEvent(context, "wic_c_sms_send");
            }else {
                StatsReceiver.broadCastWicClickEvent(context, "wic_d_sms_send");
            }
        }else {
            StatsReceiver.broadCastAfterCallClickEvent(context, "ac_sms_send");
        }

        hideRevealView();

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // An empty number yields a bare sms: URI, leaving the recipient to be picked in the
        // messaging app.
        if (phoneNumber.length() == 0) {
            intent.setData(Uri.parse("sms:"));
        } else {
            intent.setData(Uri.parse("sms:" + phoneNumber));
        }

        AppLog.logDebug(TAG, context + "");

        // getSmsText runs here, so a free-text message (index 3) is added to the recent list at
        // this point.
        intent.putExtra("sms_body", getSmsText(idx));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        minimizeWic();
    }

    /**
     * Initial send/delete handler attached in getRootView, which takes the number from the phone
     * state; updateOnClick replaces it when a cached root is reused.
     */
    private View.OnClickListener onSendClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is looked up in actionViews; a view not in the list gives -1 and the click is
            // ignored.
            int idx = actionViews.indexOf(v);
            if(idx == -1) return;
            sendSmsClickStats(idx);

            // delete icon of a recent message that is not selected
            if (idx > 3 && idx != selectedCheckbox + 1) {
                recentMessagesList.remove(textViews.get(idx - 1).getText().toString());
                setupRecentLayout();
            }
            // send the selected message
            else {

                boolean smsPermissionDeniedForever = cda.getConfigs().getClientConfig().isSmsPermissionDeniedForever();

                // Normalized number from the phone state; an empty result rules out both the
                // direct send and the permission prompt below.
                String phoneNumber = TelephonyUtil.normalizePhone(CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber());
                boolean smsPermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;


                AppLog.logDebug(TAG, "Phonenumber " + phoneNumber + " smsPermissionStatus " + smsPermissionStatus + " smsPermissionDeniedForever " + smsPermissionDeniedForever+" isAftercall "+isAftercall);

                AppLog.logDebug(TAG, "smsPermissionDeniedForever : " + smsPermissionDeniedForever + " phoneNumber : " + phoneNumber + " smsPermissionStatus : " + smsPermissionStatus+" isAftercall : "+isAftercall);

                // if all good
                if (smsPermissionStatus && phoneNumber.length() > 0) {
                    AppLog.logDebug(TAG, "send message for position: " + idx);
                    sendMessage(getSmsText(idx), phoneNumber);
                }
                // if permission not granted, and not denied for ever, prompt for permission
                else if (!smsPermissionStatus && phoneNumber.length() > 0 &&
                        isAftercall && !smsPermissionDeniedForever) {
                    indexAfterPrompt = idx;
                    phoneNumberAfterPrompt = phoneNumber;

                    // The index and number were stored first because the result arrives later in
                    // onRequestPermissionsResult; the cast requires context to be an Activity.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{
                            Manifest.permission.SEND_SMS},
                            PERMISSIONS_REQUEST_SMS);
                } else {
                    // Reached when no number is known, when the permission was denied for good, or
                    // when the page is shown during a call without the permission; the text is
                    // handed to the messaging app.
                    if(isAftercall) {
                        StatsReceiver.broadCastAfterCallClickEvent(context, "ac_sms_send_native");
                    }
                    openSmsActivity(idx,phoneNumber);
                }
            }

        }
    };

    /**
     * Selection handler shared by the radio buttons and the text rows. Clicking a text view
     * resolves to the same index as its radio button because both lists keep the same positions.
     */
    private View.OnClickListener onCheckBoxSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (binding.cdoSmsMessagePersonalMessageEt.hasFocus()) {
                // Focus is taken from the message field; the field's touch listener turns touch
                // focus back on.
                binding.cdoSmsMessagePersonalMessageEt.setFocusable(false);
            }

            if(binding.cdoSmsMessagePersonalMessageEt.getText().toString().length() > 0){
                // The personal send icon is hidden so that only the picked row shows a send
                // action.
                binding.cdoSmsMessagePersonalIv.setVisibility(View.INVISIBLE);
            }

            unselectMessage(selectedCheckbox);

            if(v instanceof RadioButton) {
                selectedCheckbox = checkBoxes.indexOf(v);
            } else{
                selectedCheckbox = textViews.indexOf(v);
            }
            selectMessage(selectedCheckbox);
        }
    };

    /**
     * Builds replacement listeners for a reused cached root. The selection handler also logs an
     * aftercall click, and the send handler reads the number from getCallData and reports a delete
     * through snackBarListener. The new objects take effect only after getRootView reattaches them
     * to every view.
     */
    private void updateOnClick(){
        onCheckBoxSelectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isAftercall){
                    StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_click_quick_sms");
                }

                if (binding.cdoSmsMessagePersonalMessageEt.hasFocus()) {
                    binding.cdoSmsMessagePersonalMessageEt.setFocusable(false);
                }

                if(binding.cdoSmsMessagePersonalMessageEt.getText().toString().length() > 0){
                    binding.cdoSmsMessagePersonalIv.setVisibility(View.INVISIBLE);
                }

                unselectMessage(selectedCheckbox);

                if(v instanceof RadioButton) {
                    selectedCheckbox = checkBoxes.indexOf(v);
                } else{
                    selectedCheckbox = textViews.indexOf(v);
                }
                selectMessage(selectedCheckbox);
            }
        };

        onSendClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = actionViews.indexOf(v);

                sendSmsClickStats(idx);

                String phoneNumber;

                // delete icon of a recent message that is not selected
                if (idx > 3 && idx != selectedCheckbox + 1) {
                    AppLog.logDebug(TAG, "onClick: msgSaved: " + textViews.get(idx - 1).getText().toString());
                    // The text is read before removal so it can be passed to snackBarListener
                    // together with its row index idx - 1 and the list.
                    String msg = textViews.get(idx - 1).getText().toString();
                    recentMessagesList.remove(textViews.get(idx - 1).getText().toString());
                    setupRecentLayout();

                    // show snackbar for the removed message
                    if (snackBarListener != null) {
                        snackBarListener.showReminder(LocalizedStrings.getInstance(context).deleteSnackbarText, msg, idx - 1, recentMessagesList);
                    }
                }
                // send the selected message
                else {

                    boolean smsPermissionDeniedForever = cda.getConfigs().getClientConfig().isSmsPermissionDeniedForever();
                    // The number comes from the call data here, not from the phone state used by
                    // the initial handler, and it is not normalized.
                    phoneNumber = getCallData(context).getPhone();
                    boolean smsPermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;

                    AppLog.logDebug(TAG, "smsPermissionDeniedForever : " + smsPermissionDeniedForever + " phoneNumber : " + phoneNumber + " smsPermissionStatus : " + smsPermissionStatus+" isAftercall : "+isAftercall);

                    // if all good
                    if (smsPermissionStatus && phoneNumber.length() > 0) {
                        AppLog.logDebug(TAG, "send message for position: " + idx);
                        sendMessage(getSmsText(idx), phoneNumber);
                    }
                    // if permission not granted, and not denied for ever, prompt for permission
                    else if (!smsPermissionStatus && phoneNumber.length() > 0 &&
                            isAftercall && !smsPermissionDeniedForever) {
                        indexAfterPrompt = idx;
                        phoneNumberAfterPrompt = phoneNumber;

                        ActivityCompat.requestPermissions((Activity) context, new String[]{
                                        Manifest.permission.SEND_SMS},
                                PERMISSIONS_REQUEST_SMS);
                    } else {
                        // Fallback to the messaging app under the same conditions as the initial
                        // handler, but without the extra aftercall event.
                        openSmsActivity(idx, phoneNumber);
                    }
                }

            }
        };
        // Attaches the handler to the first suggestion icon through root's view lookup; the loop
        // in getRootView attaches it to all action views.
        root.getViewById(R.id.cdo_sms_message_suggestion_1_iv).setOnClickListener(onSendClicked);
    }

    /**
     * Picks the analytics event from the text of the row behind the clicked action view, comparing
     * it with the three localized canned replies. For example, idx 5 reads textViews[4] and idx 2
     * reads textViews[2]. Any other text counts as a customized message, and since every branch
     * assigns a name, an event is broadcast on each call.
     */
    private void sendSmsClickStats (int idx){
        // action views after the personal send icon belong to the text view one position earlier
        int textIdx = idx > 3 ? idx - 1 : idx;
        String msgSaved = textViews.get(textIdx).getText().toString();

        String eventName = "";
        String text = textViews.get(textIdx).getText().toString();

       String canT_Talk_RightNow =  LocalizedStrings.getInstance(context).cantTalkRightNow;
       String call_you_later =  LocalizedStrings.getInstance(context).callYouLater;
       String on_my_way =  LocalizedStrings.getInstance(context).onMyWay;

        if (msgSaved.equals(canT_Talk_RightNow)) {
            if (isAftercall) {
                eventName = "aftercall_click_canttalkrightnow";
            } else {
                eventName = "wic_click_canttalkrightnow";
            }
        } else if (text.equals(call_you_later)) {
            if (isAftercall) {
                eventName = "aftercall_click_callyoulater";
            } else {
                eventName = "wic_click_smscalllater";
            }
        } else if (text.equals(on_my_way)) {
            if (isAftercall) {
                eventName = "aftercall_click_smsonmyway";
            } else {
                eventName = "wic_click_smsonmyway";
            }
        } else {
            if (isAftercall) {
                eventName = "aftercall_click_smscustomize";
            } else {
                eventName = "wic_click_smscustomize";
            }
        }

        if (!eventName.isEmpty()) {
            StatsReceiver.broadcastStats(context, eventName, null);
        }
    }

    /**
     * Shows or hides all rows, icons, the message field and the dividers together; sendMessage
     * passes GONE to clear the page for the success tick.
     */
    private void setAllViewsVisibility(int visibility){
        // the success views are not touched here
        for (TextView tv :
                textViews) {
            tv.setVisibility(visibility);
        }
        for (View et :
                actionViews) {
            et.setVisibility(visibility);
        }
        for (RadioButton rb:
                checkBoxes) {
            rb.setVisibility(visibility);
        }

        binding.cdoSmsMessagePersonalMessageEt.setVisibility(visibility);
        binding.cdoSmsMessageRecentTv.setVisibility(visibility);
        binding.cdoSmsMessagePersonalMessageIv.setVisibility(visibility);
        binding.cdoSmsMessageDummyLine1.setVisibility(visibility);
        binding.cdoSmsMessageDummyLine2.setVisibility(visibility);
    }

    /**
     * Restores the page after the success tick: rows, radio buttons and the message field
     * reappear, the success views go away and the field is emptied. Action views are left as they
     * were; selection brings back the suggestion icons and setupRecentLayout brings back the
     * delete icons. setupRecentLayout runs last so that recent rows without a stored message are
     * hidden again.
     */
    private void resetLayout() {

        for (TextView tv :
                textViews) {
            tv.setVisibility(View.VISIBLE);
        }
        for (RadioButton rb:
                checkBoxes) {
            rb.setVisibility(View.VISIBLE);
        }

        binding.cdoSmsMessagePersonalMessageEt.setVisibility(View.VISIBLE);
        binding.cdoSmsMessagePersonalMessageIv.setVisibility(View.VISIBLE);
        binding.cdoSmsMessageRecentTv.setVisibility(View.VISIBLE);
        binding.cdoSmsMessageDummyLine1.setVisibility(View.VISIBLE);
        binding.cdoSmsMessageDummyLine2.setVisibility(View.VISIBLE);
        binding.cdoSmsMessageSuccess.setVisibility(View.GONE);
        binding.cdoSmsMessageTickAvd.setVisibility(View.GONE);
        binding.cdoSmsMessageTickBorder.setVisibility(View.GONE);
        binding.cdoSmsMessagePersonalMessageEt.setText("");

        setupRecentLayout();
    }

    /**
     * Checks the inputs and the SIM state, then sends directly; any problem leaves message
     * non-empty and is shown in a snackbar instead. If the checks pass but SEND_SMS is not held,
     * neither branch runs and nothing happens.
     */
    private void sendMessage(String msgBody, String phoneNumber) {
        AppLog.logDebug(TAG, "sendMessage: " + msgBody + ", " + phoneNumber);

        String message = "";
        // check phone number, message and SIM state
        if (phoneNumber == null || phoneNumber.length() <= 0 || msgBody == null || msgBody.length() <= 0) {
            message = "MISSING PHONE NUMBER OR MESSAGE";
        } else {
            TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Only these SIM states block sending; a ready SIM or any other state falls to default
            // and keeps message empty.
            switch (telMan.getSimState()) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    message = "SIM_STATE_ABSENT";
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    message = "SIM_STATE_NETWORK_LOCKED";
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    message = "SIM_STATE_PIN_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    message = "SIM_STATE_PUK_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    message = "SIM_STATE_UNKNOWN";
                    break;
                default:
                    break;
            }
        }

        if (!message.equals("")) {
            AppLog.logDebug(TAG, "We could not send a sms due to error: " + message);
            onFailedToSendSms(message);

        } else if (PermissionHelper.hasPermission(context, Manifest.permission.SEND_SMS)) {
            SmsManager smsManager = SmsManager.getDefault();
            AppLog.logDebug(TAG, "SMS STEP 1");
            // divideMessage splits a long body into SMS-sized parts for sendMultipartTextMessage;
            // no sent or delivery intents are passed, so the page does not learn the outcome.
            ArrayList<String> body = smsManager.divideMessage(msgBody);
            smsManager.sendMultipartTextMessage(phoneNumber, null, body, null, null);

            // Every row is hidden so that only the success text and the animated tick are left on
            // the page.
            setAllViewsVisibility(View.GONE);
            binding.cdoSmsMessageSuccess.setVisibility(View.VISIBLE);
            binding.cdoSmsMessageTickAvd.setVisibility(View.VISIBLE);
            binding.cdoSmsMessageTickBorder.setVisibility(View.VISIBLE);

            AppLog.logDebug(TAG, "SMS STEP 2");
            // The selection is cleared so that no row is highlighted when resetLayout brings the
            // rows back.
            unselectMessage(selectedCheckbox);
            selectedCheckbox = -1;

            // Handler() binds to the looper of the calling thread, the UI thread of the click or
            // permission callback, and restores the page after 3000 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetLayout();
                }
            }, 3000);

            // Below API 21 the tick is set as a plain drawable without animation; from API 21 on
            // it is created and started as an animated vector.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                Drawable drawable =
                        AppCompatResources.getDrawable(context,
                                R.drawable.cdo_tick_avd);
                binding.cdoSmsMessageTickAvd.setImageDrawable(drawable);
            } else {
                AnimatedVectorDrawableCompat avd =
                    AnimatedVectorDrawableCompat.create(context, R.drawable.cdo_tick_avd);
                binding.cdoSmsMessageTickAvd.setImageDrawable(avd);
                avd.start();
            }

            // Same click event as in openSmsActivity, logged here only after a direct send.
            if(!isAftercall){
                // if call active
                if(CalldoradoApplication.getInstance(context).getPhoneState().isActive()) {
                    StatsReceiver.broadCastWicClickEvent(context, "wic_c_sms_send");
                }else {
                    StatsReceiver.broadCastWicClickEvent(context, "wic_d_sms_send");
                }
            }else {
                StatsReceiver.broadCastAfterCallClickEvent(context, "ac_sms_send");
            }

            AppLog.logDebug(TAG, "SMS STEP 3");
        }
    }

    /**
     * Tints the radio button with the text color when unchecked and the accent when checked. The
     * tint list needs API 21, so older devices keep the default button color.
     */
    private void setupRadioButtonColor(RadioButton rb, int accent, int textColor) {
        // button tint for the unchecked and checked states
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };

            int[] colors = new int[]{
                    textColor,
                    accent
            };
            rb.setButtonTintList(new ColorStateList(states, colors));
        }
        rb.setHighlightColor(cc.getAccentColor(context));
    }

    /**
     * Shows the localized failure prefix followed by the error string in a snackbar on the page
     * root; null or empty errors are ignored.
     */
    private void onFailedToSendSms(String error) {
        if (error != null && !error.isEmpty()) {
            AppLog.logDebug(TAG, "Failed to send SMS. Error: " + error);

            //Show snack bar
            SnackbarUtil.showSnackbar(context, binding.root, LocalizedStrings.getInstance(context).smsFailedPrefix + error);
        }
    }

    public void setSnackBarListener(ReminderCallback snackBarListener) {
        this.snackBarListener = snackBarListener;
    }

    /**
     * Continues a send that was started before the prompt. When the first result for this request
     * code is granted, it sends the stored index to the stored number. A denial with no rationale
     * to show is treated as permanent and saved, so later clicks skip the prompt and open the
     * messaging app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull
                                                   String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_SMS && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendMessage(getSmsText(indexAfterPrompt),phoneNumberAfterPrompt);
            } else {
                // remember that the permission was denied permanently
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[0])) {
                    cda.getConfigs().getClientConfig().setSmsPermissionDeniedForever(true);
                }
            }
        }
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    /**
     * Outside the aftercall the cached view is dropped, so the next getRootView inflates a fresh
     * layout.
     */
    @Override
    public void setAftercall(boolean isAftercall) {
        super.setAftercall(isAftercall);
        if(!isAftercall){
            // drop the cached view outside aftercall
            root = null;
        }

    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_quick_reply);
    }

    @Override
    public boolean isActionTab() {
        return false;
    }

    /**
     * Clearing the static root makes the next getRootView inflate new views instead of reusing the
     * ones from this aftercall.
     */
    @Override
    public void aftercallDestroyed() {
        super.aftercallDestroyed();
        root = null;
    }

    /**
     * Returns the page view, inflating and wiring it only when root is null, and otherwise
     * rebinding the listeners from updateOnClick to the cached views. Inflation fills the three
     * lists in the shared index order, sets the localized texts, tints the icons and runs
     * setupRecentLayout before caching root.
     */
    @Override
    public View getRootView() {

        recentMessagesList = new PersistentList(context, "recent_messages_list2");

        if (root == null) {
            AppLog.logDebug(TAG, "getView: Creating view");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = DataBindingUtil.inflate(inflater, R.layout.cdo_viewpage_sms_message, null, false);

            initValues();

            checkBoxes = new ArrayList<>();
            checkBoxes.add(binding.cdoSmsMessageSuggestion1Cb);
            checkBoxes.add(binding.cdoSmsMessageSuggestion2Cb);
            checkBoxes.add(binding.cdoSmsMessageSuggestion3Cb);
            checkBoxes.add(binding.cdoSmsMessageRecent1Cb);
            checkBoxes.add(binding.cdoSmsMessageRecent2Cb);
            for (RadioButton rb :
                    checkBoxes) {
                rb.setOnClickListener(onCheckBoxSelectedListener);
                setupRadioButtonColor(rb, cc.getAccentColor(context), cc.getTextColor());
            }

            //set the textviews which can also be clicked
            textViews.add(binding.cdoSmsMessageSuggestion1Tv);
            // Text rows share the radio buttons' listener and positions, so tapping a text selects
            // its row.
            textViews.add(binding.cdoSmsMessageSuggestion2Tv);
            textViews.add(binding.cdoSmsMessageSuggestion3Tv);
            textViews.add(binding.cdoSmsMessageRecent1Tv);
            textViews.add(binding.cdoSmsMessageRecent2Tv);
            for (View tv :
                    textViews) {
                tv.setOnClickListener(onCheckBoxSelectedListener);
                ViewUtil.setRipple(context, tv, false);

                // Moves the ripple hotspot to the touch point on API 21 and later; returning false
                // lets the click listener still fire.
                tv.setOnTouchListener((v, event) -> {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        v.getBackground().setHotspot(event.getX(), event.getY());
                    }

                    return false;
                });
            }


            //setup textviews
            binding.cdoSmsMessageSuggestion1Tv.setText(LocalizedStrings.getInstance(context).cantTalkRightNow);
            binding.cdoSmsMessageSuggestion2Tv.setText(LocalizedStrings.getInstance(context).callYouLater);
            binding.cdoSmsMessageSuggestion3Tv.setText(LocalizedStrings.getInstance(context).onMyWay);
            binding.cdoSmsMessageSuccess.setText(LocalizedStrings.getInstance(context).smsSent);

            binding.cdoSmsMessageRecentTv.setText(LocalizedStrings.getInstance(context).recentLabel);

            // The order of the adds below sets the index mapping used by getSmsText,
            // sendSmsClickStats and onSendClicked.
            actionViews = new ArrayList<>();

            //setup send icons
            Drawable send = ViewUtil.changeDrawableColor(AppCompatResources.getDrawable(
                    context, R.drawable.cdo_ic_send), cc.getAccentColor(context));
            actionViews.add(binding.cdoSmsMessageSuggestion1Iv);
            actionViews.add(binding.cdoSmsMessageSuggestion2Iv);
            actionViews.add(binding.cdoSmsMessageSuggestion3Iv);

            binding.cdoSmsMessageSuggestion1Iv.setImageDrawable(send);
            binding.cdoSmsMessageSuggestion2Iv.setImageDrawable(send);
            binding.cdoSmsMessageSuggestion3Iv.setImageDrawable(send);

            // send icon of the personal message
            actionViews.add(binding.cdoSmsMessagePersonalIv);

            //delete icons
            actionViews.add(binding.cdoSmsMessageRecent1DeleteTv);
            actionViews.add(binding.cdoSmsMessageRecent2DeleteTv);

            for (View iv :
                    actionViews) {
                iv.setOnClickListener(onSendClicked);
            }
            //personal message edittext
            binding.cdoSmsMessagePersonalMessageEt.setHint(LocalizedStrings.getInstance(context).writeMessageHint);
            binding.cdoSmsMessagePersonalMessageEt.setTextColor(cc.getTextColor());
            binding.cdoSmsMessagePersonalMessageEt.setHintTextColor(ColorUtils.setAlphaComponent(cc.getTextColor(), 95));
            // Touching the field drops any row selection (-1) and restores the touch focus that
            // the selection handler turned off; returning false lets the field handle the touch as
            // usual.
            binding.cdoSmsMessagePersonalMessageEt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    unselectMessage(selectedCheckbox);
                    selectedCheckbox = -1;
                    getKeyboard();
                    binding.cdoSmsMessagePersonalMessageEt.setFocusableInTouchMode(true);
                    if (binding.cdoSmsMessagePersonalMessageEt.getText().toString().length() > 0) {
                        binding.cdoSmsMessagePersonalIv.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });

            binding.cdoSmsMessagePersonalMessageEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //Should remain empty
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The personal send icon shows only while the field has text; the edit icon
                    // goes from faded text color to full-alpha accent.
                    if (s.length() > 0) {
                        binding.cdoSmsMessagePersonalIv.setVisibility(View.VISIBLE);
                        editDrawable.setAlpha(255);
                        ViewUtil.changeDrawableColor(editDrawable, cc.getAccentColor(context));
                    } else {
                        binding.cdoSmsMessagePersonalIv.setVisibility(View.INVISIBLE);
                        editDrawable.setAlpha(95);

                        ViewUtil.changeDrawableColor(editDrawable, cc.getTextColor());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Should remain empty
                }
            });

            //other stuff
            binding.cdoSmsMessageRecentTv.setTextColor(cc.getTextColor());
            binding.cdoSmsMessageDummyLine1.setBackgroundColor(ColorUtils.setAlphaComponent(cc.getTextColor(), 95));
            binding.cdoSmsMessageDummyLine2.setBackgroundColor(ColorUtils.setAlphaComponent(cc.getTextColor(), 95));
            binding.cdoSmsMessageSuggestion1Tv.setTextColor(cc.getTextColor());
            binding.cdoSmsMessageSuggestion2Tv.setTextColor(cc.getTextColor());
            binding.cdoSmsMessageSuggestion3Tv.setTextColor(cc.getTextColor());
            binding.cdoSmsMessageRecent1Tv.setTextColor(cc.getTextColor());
            binding.cdoSmsMessageRecent2Tv.setTextColor(cc.getTextColor());
            binding.cdoSmsMessageSuccess.setTextColor(cc.getTextColor());

            // These are loaded after the text watcher is attached, but the watcher reads
            // editDrawable only when the text changes.
            editDrawable = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_edit);
            customSend = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_send);
            customDelete = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_delete_bin);


            ViewUtil.changeDrawableColor(editDrawable, cc.getTextColor());
            ViewUtil.changeDrawableColor(customSend, cc.getAccentColor(context));
            ViewUtil.changeDrawableColor(customDelete, cc.getTextColor());

            // Faded icons use alpha 95 of 255; the text watcher raises the edit icon to 255 once
            // text is typed.
            editDrawable.setAlpha(95);
            customDelete.setAlpha(95);
            binding.cdoSmsMessageRecent1DeleteTv.setImageDrawable(customDelete);
            binding.cdoSmsMessageRecent2DeleteTv.setImageDrawable(customDelete);
            binding.cdoSmsMessagePersonalMessageIv.setBackgroundDrawable(editDrawable);
            binding.cdoSmsMessagePersonalIv.setBackgroundDrawable(customSend);
            setupRecentLayout();

            // Caching root marks the page as built, so later calls take the reuse branch.
            root = (ConstraintLayout) binding.getRoot();
        } else {
            // Reuse path: the listeners are rebuilt and then attached to every cached view.
            updateOnClick();

            for (View tv :
                    textViews) {
                tv.setOnClickListener(onCheckBoxSelectedListener);
            }
            for (RadioButton rb:
                    checkBoxes) {
                rb.setOnClickListener(onCheckBoxSelectedListener);
            }
            for (View iv :
                    actionViews) {
                iv.setOnClickListener(onSendClicked);
            }
        }
        return root;
    }

    /**
     * Dropping root makes the next getRootView rebuild the page, using the colors from cc as read
     * in the constructor.
     */
    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        super.onDarkModeChanged(isDarkMode);
        root = null;
    }

    /**
     * Shows the recent header, the divider lines and up to two recent rows from the first two
     * stored messages. For example, one stored message shows the header and row 1 and hides row 2,
     * while none hides all of them.
     */
    public void setupRecentLayout(){
        List<String> messages = recentMessagesList.takeFirst(2);

        int visibility = View.GONE;
        int visibilityPrevious = visibility;
        int visibilityRecent1 = visibility;
        int visibilityRecent2 = visibility;

        if(messages.size() > 0){
            visibilityPrevious = View.VISIBLE;
            visibilityRecent1 = View.VISIBLE;
        }
        if(messages.size() > 1){
            visibilityRecent2 = View.VISIBLE;
        }

        binding.cdoSmsMessageRecentTv.setVisibility(visibilityPrevious);
        binding.cdoSmsMessageDummyLine1.setVisibility(visibilityPrevious);
        binding.cdoSmsMessageDummyLine2.setVisibility(visibilityPrevious);

        binding.cdoSmsMessageRecent1Cb.setVisibility(visibilityRecent1);
        binding.cdoSmsMessageRecent1Tv.setVisibility(visibilityRecent1);
        binding.cdoSmsMessageRecent1DeleteTv.setVisibility(visibilityRecent1);

        binding.cdoSmsMessageRecent2Cb.setVisibility(visibilityRecent2);
        binding.cdoSmsMessageRecent2Tv.setVisibility(visibilityRecent2);
        binding.cdoSmsMessageRecent2DeleteTv.setVisibility(visibilityRecent2);

        // Text is set only for visible rows, so a hidden row keeps its previous text.
        if(visibilityRecent1 == View.VISIBLE){
            binding.cdoSmsMessageRecent1Tv.setText(messages.get(0));
        }

        if(visibilityRecent2 == View.VISIBLE){
            binding.cdoSmsMessageRecent2Tv.setText(messages.get(1));
        }
    }
}
