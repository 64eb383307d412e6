/*
 * Builds a full-screen, dimmed overlay view in which the user either picks a quick SMS reply or
 * picks a reminder delay, and reports the choice through the callback passed to the constructor.
 * The reminder constructor runs init(), which shows a title, four radio-style options and a
 * two-button bar. The SMS constructor runs initSmsDialog(), which shows an editable message field
 * prefilled with the last sent text, three quick options and its own button bar. Option taps and
 * button clicks share the fields reminderTimeMillis, smsMessage and smsStats, so a button acts on
 * whatever the last tap stored. Choosing the custom reminder opens a TimePickerLayout in its own
 * WindowManager window, and its result rewrites the fourth option label and the delay.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;

/**
 * Acts as the root container: it fills its parent, paints the translucent backdrop and centres one
 * card holding the title, options and buttons.
 */
public class DialogLayout extends FrameLayout
{
    private static final String TAG = DialogLayout.class.getSimpleName();

    /**
     * Holds the most recently constructed dialog, since both constructors overwrite it; it stays
     * null until the first construction.
     */
    private static DialogLayout instance = null;

    private final Context context;
    private final DialogHandler.ReminderCallback reminderCallback;
    private final DialogHandler.SMSCallback smsCallback;



    /**
     * Delay in milliseconds chosen by an option tap or the time picker; 0 means no delay has been
     * chosen, and init()'s second button then skips scheduling.
     */
    private long reminderTimeMillis = 0;
    /**
     * Parses as ARGB with alpha 0x88 (136 of 255, about 53%) over black, so the screen behind
     * shows through dimmed.
     */
    private final int backgroundColor = Color.parseColor("#88000000");
    /**
     * The time picker's window manager, params and view are kept in fields so
     * removetimePickerView() can detach the same view that setTimePickerLayout() attached.
     */
    private WindowManager timepickerWm;
    private WindowManager.LayoutParams timepickerLp;
    private TimePickerLayout timepickerLayout;
    /**
     * Option labels shown by the adapter, in row order. init() fills four and initSmsDialog()
     * fills three, and the time picker callback assumes index 3 exists.
     */
    private ArrayList<String> smsList;
    private WICAdapter adapter;
    /**
     * null means no message was picked yet; option 3 in init() sets it to "", which still passes
     * the non-null check on the second button.
     */
    private String smsMessage = null;
    /**
     * Stats event name to broadcast. An empty string means no event, and the value is never reset,
     * so later clicks can broadcast the name set by an earlier tap.
     */
    private String smsStats = "";

    /**
     * Copied from the WIC config at construction and re-read on cancel when the host is not a
     * CallerIdActivity.
     */
    private boolean isWicMinimized;
    private boolean hasDisplayCustomView;
    /**
     * Only set by the SMS constructor; it stays null for reminder dialogs, whose init() never
     * reads it.
     */
    private String wicType;

    /**
     * Reminder variant: smsCallback is null, so every SMS branch inside init() and the listeners
     * is skipped.
     */
    public DialogLayout(Context context, DialogHandler.ReminderCallback reminderCallback)
    {
        super(context);
        this.context = context;
        this.reminderCallback = reminderCallback;
        this.smsCallback = null;
        // The instance is published before init() builds the views, so getInstance() returns this
        // object even while its children are still being created.
        instance = this;
        init();

    }

    /**
     * SMS variant: reminderCallback is null. The WIC type and minimized flag are read from config
     * before initSmsDialog(), because its listeners compare wicType.
     */
    public DialogLayout(Context context, boolean hasDisplayCustomView, DialogHandler.SMSCallback smsCallback)
    {
        super(context);
        Logger.logDebug(TAG,"DialogLayout constructor");
        this.context = context;
        this.reminderCallback = null;
        this.smsCallback = smsCallback;
        this.hasDisplayCustomView = hasDisplayCustomView;
        wicType = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getWicType();
        isWicMinimized = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getWicMinimized();
        instance = this;
        initSmsDialog();
    }

    /**
     * Returns the last dialog built by either constructor, or null if none has been built.
     */
    public static DialogLayout getInstance()
    {
        return instance;
    }

    /**
     * Shows the keyboard for the editText field. It is posted rather than run inline, so that a
     * later hide can cancel it with removeCallbacks before it runs.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm =
                    (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }
    };



    /**
     * Builds the SMS layout: a rounded card holding a content column (title, message field,
     * zero-size focus holder, option list) and a button bar with a spacer, cancel and send
     * buttons.
     */
    private void initSmsDialog()
    {
        int padding;
        int spacing;

        LayoutParams lp = new LayoutParams(ScrollView.LayoutParams
                .MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Dimensions are converted from dp to pixels, so they scale with density; for example at
        // density 2, padding is 30 px and spacing 10 px.
        padding = CustomizationUtil.convertDpToPixel(15, context);
        spacing = CustomizationUtil.convertDpToPixel(5, context);

        this.setPadding(padding, padding, padding, padding);
        this.setLayoutParams(lp);
        this.setBackgroundColor(backgroundColor);

        LayoutParams lp2 = new LayoutParams(ScrollView
                .LayoutParams
                .MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT);

        lp2.gravity = Gravity.CENTER;


        LayoutParams lp1 = new LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(lp1);

        final LinearLayout messageLayout = new LinearLayout(context);
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout contentLayout = new LinearLayout(context);
        // The top padding is padding minus spacing, so the title's own spacing padding brings the
        // visible gap back to about padding; at density 2 that is 20 px plus 10 px.
        contentLayout.setPadding(padding, padding - spacing, padding, 0);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        TextView title = DialogHandler.createTextView(context, LocalizedStrings.getInstance(context).title);

        title.setPadding(spacing, spacing, spacing, spacing);
        title.setTextColor(Color.BLACK);
        contentLayout.addView(title);


        FrameLayout editTextLayout = new FrameLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editTextLayout.setLayoutParams(flp);

                final ListView listView = new ListView(context);
                final LinearLayout buttonbarLayout = new LinearLayout(context);
                // These params are fixed at 20 dp high with a 20 dp bottom margin. The same object
                // is mutated in the focus listener and then reapplied to the button bar.
                final LinearLayout.LayoutParams list_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        CustomizationUtil.convertDpToPixel(20, context));
                list_params.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(20, context));
                buttonbarLayout.setLayoutParams(list_params);

                // Assigned to the public field rather than a local, because mShowImeRunnable and
                // the send listener read it later.
                editText = new EditText(context);
                editText.setBackgroundResource(R.drawable.cdo_edit_underline);
                editText.setHintTextColor(Color.LTGRAY);
                editText.setTextColor(Color.DKGRAY);

                editText.setHint(LocalizedStrings.getInstance(context).customize);

                editText.setMaxLines(2);

                editText.setTextSize(15f);

                editText.setFocusable(true);

                // Keeps the keyboard in step with focus: gaining focus queues the show runnable,
                // and losing focus cancels it and hides the keyboard.
                editText.setOnFocusChangeListener(new OnFocusChangeListener()
                {


            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {


                Logger.logDebug(TAG,"onFocusChange: has Focus: " + hasFocus);
                setImeVisibility(hasFocus);

                // Fires on every focus change, on both gain and loss of focus, so receivers of
                // "open_keyboard" cannot tell which one happened from the intent alone.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("open_keyboard"));


                // On small screens the option list is hidden while typing
                if (DeviceUtil.getScreenWidth(context) <= 480)
                {
                    if (hasFocus)
                    {
                        listView.setVisibility(View.GONE);
                    } else
                    {
                        listView.setVisibility(View.VISIBLE);

                    }
                    // setLayoutParams is called again after changing the margins, because editing
                    // the params object alone does not trigger a relayout of the button bar.
                    list_params.setMargins(0, CustomizationUtil.convertDpToPixel(10, context), 0,
                            CustomizationUtil.convertDpToPixel(20,
                                    context));
                    buttonbarLayout.setLayoutParams(list_params);
                }
            }

        });
        // Together with the focus holder below, this keeps the field from owning focus when the
        // dialog opens, so the keyboard does not appear uninvited.
        editText.clearFocus();

        // A tap routes through requestFocus, so the focus listener rather than this click opens
        // the keyboard.
        editText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                editText.requestFocus();
            }
        });

        FrameLayout.LayoutParams et_lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        et_lp.setMargins(0, spacing, 0, 0);

        editText.setLayoutParams(et_lp);

        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        Configs configs = app.getConfigs();

        // Prefills the field with the text saved by the last successful send, so the user can
        // resend it unchanged.
        String lastMessageSent = configs.getWicConfig().getLastSmsMessageSent();
        Logger.logDebug(TAG,"lastMessageSent = " + lastMessageSent);
        editText.setText(lastMessageSent);

        editTextLayout.addView(editText);

        contentLayout.addView(editTextLayout);

        // Only three quick options here; the tap listener's switch uses positions 0 to 2 and has
        // no case 3.
        smsList = new ArrayList<>();
        smsList.add(LocalizedStrings.getInstance(context).callLater);
        smsList.add(LocalizedStrings.getInstance(context).onMyWay);
        smsList.add(LocalizedStrings.getInstance(context).smsCustomize);

        // Zero-sized focusable view that takes the initial focus away from the edit text
        LinearLayout focusLayout = new LinearLayout(context);

        LinearLayout.LayoutParams focusParams = new LinearLayout.LayoutParams(0, 0);

        focusLayout.setLayoutParams(focusParams);
        focusLayout.setFocusable(true);
        focusLayout.setFocusableInTouchMode(true);

        contentLayout.addView(focusLayout);

        // Must run after focusLayout is attached to contentLayout, or the request has no view
        // hierarchy to take focus in.
        focusLayout.requestFocus();

        // The third argument is true here and false in init(); the adapter decides what it
        // changes.
        adapter = new WICAdapter(context, smsList, true);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, CustomizationUtil.convertDpToPixel(5, context), 0, 0);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);


        listView.setAdapter(adapter);

        listView.setItemsCanFocus(true);

        // A tap delivers the option text to smsCallback at once, before the delay and stats are
        // set; no button press is needed for quick options.
        adapter.setWicOptionListener(new WICAdapter.WicOptionListener()
        {

            @Override
            public void onOptionSelected(int pos, String item)
            {
                Logger.logDebug(TAG,"setWicOptionListener    pos = " + pos + ",     item = " + item);
                Logger.logDebug(TAG,"send button pressed 1");
                smsMessage = item;
                if (smsMessage != null)
                {

                    // smsCallback is not null-checked here; this listener exists only in
                    // initSmsDialog(), which the SMS constructor calls with its callback.
                    smsCallback.onMessageSelected(smsMessage);
                }
                switch (pos)
                {
                    case 0:
                        // 60000 ms per minute times 5 gives 300000 ms; position 1 gives 1800000
                        // and position 2 gives 3600000.
                        reminderTimeMillis = 60000 * 5;
                        if (context instanceof CallerIdActivity)
                        {
                            smsStats = "aftercall_click_smscalllater";
                        }
                        break;
                    case 1:
                        reminderTimeMillis = 60000 * 30;
                        break;
                    case 2:
                        // Position 2 records a stats name for the aftercall screen, or for the WIC
                        // when wicType differs from "a"; otherwise smsStats keeps its previous
                        // value.
                        reminderTimeMillis = 60000 * 60;
                        if (context instanceof CallerIdActivity)
                        {
                            smsStats = "aftercall_click_smsonmyway";

                        } else if (!wicType.equals("a"))
                        {
                            smsStats = "wic_click_smsonmyway";
                        }
                        break;
                }

                // Broadcasts only when some branch, now or on an earlier tap, left a name in
                // smsStats.
                if (!smsStats.isEmpty())
                {
                    StatsReceiver.broadCastWicClickEvent(context, smsStats);
                }
            }
        });

        contentLayout.addView(listView, layoutParams);
        buttonbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Weighted spacer pushes the buttons to the end of the bar
        View btn_half = new View(context);
        LinearLayout.LayoutParams lp_btn_half = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_btn_half.weight = 1;
        btn_half.setLayoutParams(lp_btn_half);
        buttonbarLayout.addView(btn_half);
        // Child order matters: index 0 is the weighted spacer, index 1 the end button and index 2
        // the start button, which the casts below rely on.
        buttonbarLayout.addView(DialogHandler.createEndButton(context));


        buttonbarLayout.addView(DialogHandler.createStartButton(context));
        // The end button becomes cancel and the start button becomes send; both must be TextView
        // instances, or the casts throw ClassCastException.
        TextView cancelButton = (TextView) buttonbarLayout.getChildAt(1);
        TextView sendButton = (TextView) buttonbarLayout.getChildAt(2);

        // Sends the text typed in the field, falling back to the last saved message if reading the
        // field throws.
        sendButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // If getText() or toString() throws, smsMessage is taken from the config instead
                // of staying unset.
                try
                {
                    smsMessage = editText.getText().toString();
                } catch (Exception e)
                {
                    String lastMessageSent = CalldoradoApplication.getInstance(context)
                            .getConfigs()
                            .getWicConfig()
                            .getLastSmsMessageSent();
                    Logger.logDebug(TAG,"Exception on sending an unedited message     sending: " + lastMessageSent);
                    smsMessage = lastMessageSent;
                }

                Logger.logDebug(TAG,"WIC SMS send.onClick() 1    smsMessage = " + smsMessage);

                // The stats name depends on where the dialog is hosted: aftercall when the context
                // is a CallerIdActivity, WIC otherwise unless wicType equals "a".
                if (context instanceof CallerIdActivity)
                {
                    smsStats = "aftercall_click_smscustomize";
                } else if (!wicType.equals("a"))
                {
                    smsStats = "wic_click_smscustomize";
                }
                if (!smsStats.isEmpty())
                {
                    Logger.logDebug(TAG,"WIC SMS send.onClick() 2");
                    StatsReceiver.broadCastWicClickEvent(context, smsStats);
                }
                // Empty or null text sends nothing and leaves the saved last message unchanged;
                // non-empty text is delivered and then persisted for the next prefill.
                if (!TextUtils.isEmpty(smsMessage))
                {
                    Logger.logDebug(TAG,"WIC SMS send.onClick() 3");
                    smsCallback.onMessageSelected(smsMessage);
                    configs.getWicConfig().setLastSmsMessageSent(smsMessage);
                }
            }
        });

        // Handles both callback kinds, though the SMS constructor leaves reminderCallback null, so
        // here only the SMS branch runs.
        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (reminderCallback != null)
                {
                    reminderCallback.onReminderCancelled();

                    if (context instanceof CallerIdActivity)
                    {
                        smsStats = "aftercall_click_reminder_cancel";
                    }
                }
                if (smsCallback != null)
                {
                    Logger.logDebug(TAG,"Cancel button pressed 11");
                    editText.setCursorVisible(false);
                    smsCallback.onCancelled();

                    // Refreshes isWicMinimized from config when the host is not a
                    // CallerIdActivity; for CallerIdActivity the value read at construction is
                    // kept.
                    if (!(context instanceof CallerIdActivity))
                    {
                        isWicMinimized = CalldoradoApplication.getInstance(context)
                                .getConfigs()
                                .getWicConfig()
                                .getWicMinimized();
                    }
                    // Broadcasts the name left by an earlier option tap or send, if any; the
                    // cancel action sets no name of its own in the SMS path.
                    if (!smsStats.isEmpty())
                    {
                        StatsReceiver.broadCastWicClickEvent(context, smsStats);
                    }

                }

            }
        });

        // Gives the card its light fill and rounded background; the backdrop color comes from this
        // view itself.
        ViewUtil.setRoundBackground(messageLayout, Color.parseColor("#fffcf5"), 2);

        // The content goes above the button bar inside the card, and the card is centred with
        // match-width, wrap-height params.
        messageLayout.addView(contentLayout, lp2);
        messageLayout.addView(buttonbarLayout);
        this.addView(messageLayout, lp2);
    }

    /**
     * Shows or hides the soft keyboard for this view. Hiding removes any queued show first, so a
     * pending show cannot reopen the keyboard after it is hidden.
     */
    private void setImeVisibility(final boolean visible)
    {
        Logger.logDebug(TAG,"setImeVisibility    visible = " + visible);
        if (visible)
        {
            post(mShowImeRunnable);
        } else
        {
            // hideSoftInputFromWindow needs the window token, so this only takes effect while the
            // view is attached to a window.
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * Public so other code can reach the message field; it stays null for reminder dialogs,
     * because only initSmsDialog() assigns it.
     */
    public EditText editText;

    /**
     * Builds the reminder variant. The list and labels also cover the case where reminderCallback
     * is null, which selects the SMS texts.
     */
    private void init()
    {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        int padding = CustomizationUtil.convertDpToPixel(20, context);
        this.setPadding(padding, padding, padding, padding);
        this.setLayoutParams(lp);
        this.setBackgroundColor(backgroundColor);

        LinearLayout messageLayout = new LinearLayout(context);
        // Both names refer to the same LinearLayout; the title, list and button bar all go into
        // this one white column.
        LinearLayout contentLayout = messageLayout;
        LayoutParams lp2 = new LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView
                .LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        messageLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        TextView title;
        if (reminderCallback != null)
        {
            title = DialogHandler.createTextView(context, LocalizedStrings.getInstance(context).reminderTitle);
        } else
        {
            title = DialogHandler.createTextView(context, LocalizedStrings.getInstance(context).title);
        }
        contentLayout.addView(title);
        smsList = new ArrayList<>();
        // Four labels are added in either branch, so index 3 always holds the customize entry that
        // setTimePickerLayout's callback rewrites.
        if (reminderCallback != null)
        {
            smsList.add(LocalizedStrings.getInstance(context).reminder5Min);
            smsList.add(LocalizedStrings.getInstance(context).reminder30Min);
            smsList.add(LocalizedStrings.getInstance(context).reminder1Hour);
            smsList.add(LocalizedStrings.getInstance(context).reminderCustomize);
        } else
        {
            smsList.add(LocalizedStrings.getInstance(context).callLater);
            smsList.add(LocalizedStrings.getInstance(context).onMyWay);
            smsList.add(LocalizedStrings.getInstance(context).smsCustomize);
            smsList.add(LocalizedStrings.getInstance(context).customize);
        }

        // The adapter keeps a reference to this list; setList is still called after the list is
        // edited, and notifyDataSetChanged then refreshes the rows.
        adapter = new WICAdapter(context, smsList, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final ListView listView = new ListView(context);

        listView.setDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);

        listView.setAdapter(adapter);

        listView.setItemsCanFocus(true);
        adapter.setWicOptionListener(new WICAdapter.WicOptionListener()
        {
            @Override
            public void onOptionSelected(int pos, String item)
            {
                Logger.logDebug(TAG,"setWicOptionListener    pos = " + pos + ",     item = " + item);
                // This loop checks only the tapped row's radio button. It visits the row views the
                // ListView currently holds and expects each to contain a RadioButton with id ID_RADIO_BUTTON;
                // otherwise rb is null.
                for (int i = 0; i < listView.getChildCount(); i++)
                {
                    View v = listView.getChildAt(i);
                    RadioButton rb = v.findViewById(WICListItemView.ID_RADIO_BUTTON);
                    if (pos == i)
                    {
                        rb.setChecked(true);
                    } else
                    {
                        rb.setChecked(false);
                    }
                }
                // Positions 0 to 2 store a fixed delay (5, 30 or 60 minutes, e.g. 30 × 60000 =
                // 1800000 ms) and the tapped text; position 3 clears the message and, for
                // reminders, opens the time picker.
                switch (pos)
                {
                    case 0:
                        reminderTimeMillis = 60000 * 5;
                        smsMessage = item;
                        if (context instanceof CallerIdActivity)
                        {
                            if (reminderCallback == null)
                            {
                                smsStats = "aftercall_click_smscalllater";
                            } else
                            {
                                smsStats = "aftercall_click_reminder_5_min";
                            }
                        }
                        break;
                    case 1:
                        reminderTimeMillis = 60000 * 30;
                        smsMessage = item;
                        if (context instanceof CallerIdActivity && reminderCallback != null)
                        {
                            smsStats = "aftercall_click_reminder_30_min";
                        }
                        break;
                    case 2:
                        reminderTimeMillis = 60000 * 60;
                        smsMessage = item;
                        if (context instanceof CallerIdActivity)
                        {
                            if (reminderCallback == null)
                            {
                                smsStats = "aftercall_click_smsonmyway";
                            } else
                            {
                                smsStats = "aftercall_click_reminder_1_hour";
                            }
                        } else
                        {
                            if (reminderCallback == null)
                            {
                                smsStats = "wic_click_smsonmyway";
                            }
                        }
                        break;
                    case 3:
                        // reminderTimeMillis is not changed here, so it keeps any earlier option's
                        // delay until the time picker delivers a new one.
                        smsMessage = "";
                        if (context instanceof CallerIdActivity)
                        {
                            if (reminderCallback == null)
                            {
                                smsStats = "aftercall_click_smscustomize";
                            } else
                            {
                                smsStats = "aftercall_click_reminder_customize";
                                // Opens the picker only for reminders; when reminderCallback is
                                // null, position 3 just records the customize stats name.
                                setTimePickerLayout();
                            }
                        } else
                        {
                            if (reminderCallback == null)
                            {
                                smsStats = "wic_click_smscustomize";
                            } else
                            {
                                setTimePickerLayout();
                            }
                        }
                        break;
                }
            }
        });
        contentLayout.addView(listView, params);

        // The bar receives two buttons in order: index 0 from createSendButton and index 1 labeled
        // send or remind, depending on which callback exists.
        final LinearLayout buttonLayout = DialogHandler.createButtonBar(context);
        buttonLayout.addView(DialogHandler.createSendButton(context));

        if (smsCallback != null)
        {
            buttonLayout.addView(DialogHandler.createLabeledButton(context, LocalizedStrings
                    .getInstance(context).send));
        } else
        {
            buttonLayout.addView(DialogHandler.createLabeledButton(context, LocalizedStrings
                    .getInstance(context).remind));
        }
        contentLayout.addView(buttonLayout);

        // Both children must be Button instances, or these casts throw ClassCastException; the
        // names follow the factory methods, not the actions wired below.
        Button sendButton = (Button) buttonLayout.getChildAt(0);
        Button cancelButton = (Button) buttonLayout.getChildAt(1);

        int padd = CustomizationUtil.convertDpToPixel(15, context);

        sendButton.setPadding(padd, padd, padd, padd);
        cancelButton.setPadding(padd, padd, padd, padd);

        // The index 0 button withdraws the dialog: it reports a cancelled reminder or a cancelled
        // SMS, and for an aftercall host it always sends the reminder-cancel stats event.
        sendButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (reminderCallback != null)
                {
                    reminderCallback.onReminderCancelled();
                    if (context instanceof CallerIdActivity)
                    {
                        StatsReceiver.broadCastWicClickEvent(context, "aftercall_click_reminder_cancel");
                    }
                }
                if (smsCallback != null)
                {
                    Logger.logDebug(TAG,"Cancel button pressed 11");
                    smsCallback.onCancelled();
                }
            }
        });

        // The index 1 button commits the choice: it schedules the stored delay, delivers the
        // stored message, and broadcasts the stored stats name, each only if it was set.
        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A zero delay means no option or picker result has been stored yet, so nothing is
                // scheduled.
                if (reminderTimeMillis != 0 && reminderCallback != null)
                {
                    reminderCallback.onReminderScheduled(reminderTimeMillis);
                }
                // The message is null until an option is tapped; "" from position 3 still passes
                // this check.
                if (smsMessage != null && smsCallback != null)
                {
                    Logger.logDebug(TAG,"send button pressed 12");
                    smsCallback.onMessageSelected(smsMessage);

                }
                if (!smsStats.isEmpty())
                {
                    StatsReceiver.broadCastWicClickEvent(context, smsStats);
                }
            }
        });

        // lp2 centres the column horizontally at full width and wraps its height inside the padded
        // backdrop.
        this.addView(contentLayout, lp2);
    }

    /**
     * Shows the time picker in a separate full-screen window, creating the picker view once and
     * reusing it on later calls.
     */
    private void setTimePickerLayout()
    {

        timepickerWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window type comes from ViewUtil; the flags let it show over the lock screen, pass
        // touches outside it through, and keep it from taking input focus.
        timepickerLp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                ViewUtil.getWindowType(context),
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        timepickerLp.gravity = Gravity.CENTER;

        // The picker and its listeners are built only on the first call, so later calls reattach
        // the same view instead of creating another.
        if (timepickerLayout == null)
        {
            timepickerLayout = new TimePickerLayout(context, new TimePickerLayout.TimeListener()
            {

                @Override
                public void onTimeSelected(long millis, String prettyTime)
                {
                    Logger.logDebug(TAG,"milis: " + millis + ", prettyTime: " + prettyTime);
                    // Appends the picked time to the current index 3 label; for example, a label
                    // "Customize" and a prettyTime of "10 min" give "Customize (10 min)".
                    String customizeWithTime = smsList.get(3) + " (" + prettyTime + ")";
                    // remove(3) followed by add() puts the new label back at index 3 only because
                    // index 3 is the last entry of the four-item list.
                    smsList.remove(3);
                    smsList.add(customizeWithTime);
                    if (adapter != null)
                    {
                        adapter.setList(smsList);
                        adapter.notifyDataSetChanged();
                    }

                    // Replaces any preset delay, so the next press of the commit button schedules
                    // the picked time.
                    reminderTimeMillis = millis;

                    removetimePickerView();
                }

                @Override
                public void onCancel()
                {
                    removetimePickerView();
                }
            });
            // A click on the picker view itself, as opposed to a time selection or cancel, also
            // closes it.
            timepickerLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removetimePickerView();
                }
            });
        }

        try
        {
            // A view that already has a parent cannot be added again, so it is removed first;
            // failures are logged and the add below is still tried.
            if (timepickerLayout.getParent() != null)
            {
                timepickerWm.removeView(timepickerLayout);
            }
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
            Logger.logErrorWithException(TAG,"Adding reminderLayout to reminderWm", e);
        }

        try
        {
            // Attaches the picker with the overlay params built above; an IllegalStateException
            // from the add is logged rather than thrown.
            timepickerWm.addView(timepickerLayout, timepickerLp);
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
            Logger.logErrorWithException(TAG,"reminderLayout already added to reminderWm", e);
        }
    }

    /**
     * Detaches the picker window if both pieces exist; it is called on time selection, on cancel
     * and on a click on the picker.
     */
    private void removetimePickerView()
    {
        try
        {
            if (timepickerWm != null && timepickerLayout != null)
            {
                timepickerWm.removeView(timepickerLayout);
            }
        } catch (IllegalStateException ex)
        {
            ex.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }
}
