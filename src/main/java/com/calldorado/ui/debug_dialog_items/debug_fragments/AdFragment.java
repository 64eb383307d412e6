/*
 * Builds, entirely in code, a scrolling debug page for ad loading: buttons that start test
 * waterfalls and open mediation debuggers, an editor for zones and their provider profiles, status
 * and statistics text, and switches written into the debug and ad configs. getView creates the
 * views in a fixed order, because later builders and callbacks read fields set by earlier ones,
 * such as spinner, adapter, waterfallStatusTv, startIdTv and the two counter views. Live updates
 * arrive in two ways. A local broadcast, registered in onStart and removed in onStop, redraws the
 * waterfall status. Below Lollipop, a bound ad loading service reports its buffer through
 * onComplete while the static DebugActivity.debugEnabled flag is set. The zone editor keeps three
 * lists in step: the container's zone list, the filtered adZoneList, and spinnerList, whose extra
 * last entry opens the add-zone dialog.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DragSwipeCallback;
import app.core.AdZone;
import app.core.Logger;
import app.core.AdLoadingServiceBinder;
import app.core.ViewHolderCallback;
import app.core.AppLovinInitializer;

import com.applovin.sdk.AppLovinSdk;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdContainer;
import com.calldorado.ad.AdLoadingJobService;
import com.calldorado.ad.AdLoadingService;
import com.calldorado.ad.AdRequestState;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.AdScreenObserver;
import com.calldorado.ad.AdStats;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.chain.InitReceiver;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.debug_dialog_items.waterfall.RecyclerListAdapter;
import com.calldorado.ui.debug_dialog_items.waterfall.SpinnerAdapter;
import com.calldorado.ui.debug_dialog_items.waterfall.WaterfallActivity;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.StringUtil;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own GenericCompletedListener, so the ad loading service can call onComplete with
 * buffer updates, and as the spinner's selection listener, which swaps the profile list shown in
 * the recycler.
 */
public class AdFragment extends BaseDebugFragment implements GenericCompletedListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = AdFragment.class.getSimpleName();

    private static final String NAME = "Ads";

    /**
     * Taken from getContext() at the start of getView. Most builders and callbacks below use it,
     * so none of them may run before getView.
     */
    private Context context;
    /**
     * The view that setBufferLayout currently has inside basell. It is kept so the next call can
     * remove it before adding a fresh one, which stops old buffer listings from piling up.
     */
    private LinearLayout adQueueLayout;
    /**
     * Stays null until onServiceConnected runs, which only happens below Lollipop, where getView
     * binds. setBufferLayout returns early while it is null.
     */
    private AdLoadingService adLoadingService;
    private TextView activeWaterfallTv;
    private TextView startIdTv;
    private TextView adResultTv;
    /**
     * The vertical container for most sections. setBufferLayout appends to it and removes from it
     * after the page is built.
     */
    LinearLayout basell;
    private Configs clientConfig;
    private TextView waterfallStatusTv;
    private TextView buffersizeTv;
    private FrameLayout adLayoutContainer;
    private CalldoradoApplication calldoradoApplication;
    private AdContainer adContainer;
    private LinearLayout fillStatusLl;
    RecyclerListAdapter adapter;
    /**
     * The profile list the recycler adapter is showing. It is taken straight from a zone in the
     * container, so adding to it (as addProvider does) changes the container's data as well.
     */
    private AdProfileList adProfileList;
    RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    Spinner spinner;
    /**
     * Names of the zones in adZoneList, in the same order, followed by one "+ New Zone" entry.
     * Spinner position i therefore matches adZoneList index i for every position except the last.
     */
    ArrayList<String> spinnerList;
    /**
     * A filtered list built by getZones, not the container's own list. It holds only zones whose
     * names pass the getZones test.
     */
    private AdZoneList adZoneList;
    private ScrollView mainScrollView;
    /**
     * Set by the demo waterfall button and cleared by the first layout pass after the ad view is
     * added. That way the page jumps to the bottom once per request, not on every later layout.
     */
    private boolean customWaterfallShouldScrollToBottom = false;

    /**
     * The action the receiver filters on in onStart.
     */
    public static final String AD_DEBUG_BROADCAST_ACTION = "AD_DEBUG_BROADCAST_ACTION";
    /**
     * The key under which a waterfall update is read, both from broadcasts and from the hosting
     * activity's intent in getView.
     */
    public static final String AD_DEBUG_BROADCAST_EXTRA = "AD_DEBUG_BROADCAST_EXTRA";

    /**
     * Handles the local broadcast registered in onStart and redraws the status text. The extra may
     * be an AdResultSet or an AdProfileModel. If it is absent, null goes through to
     * updateWaterfallStatus, which then lists the profiles without the loaded-ad lines.
     */
    private BroadcastReceiver waterfallUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(TAG, "waterfallUpdateReceiver");
            // ProfileAdLoader sends its AdResultSet, WaterfallUtil the AdProfileModel itself.
            Object extra = intent.getSerializableExtra(AD_DEBUG_BROADCAST_EXTRA);
            AdProfileModel adProfileModel = extra instanceof AdResultSet
                    ? ((AdResultSet) extra).getProfileModel() : (AdProfileModel) extra;
            updateWaterfallStatus(adProfileModel);
        }
    };

    /**
     * Used only for the bind that getView makes below Lollipop, and unbound in onStop.
     */
    private ServiceConnection adLoadingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logDebug(TAG, "binding to AdLoadingService to set debug ad info");
            // Sets the static flag that onStop and onComplete read. As long as it is true, onStop
            // knows a binding is open and onComplete refreshes the buffer view.
            DebugActivity.debugEnabled = true;
            adLoadingService = ((AdLoadingServiceBinder) service).getService();

            // Runs after adLoadingService is assigned, because setBufferLayout returns at once
            // while that field is null.
            setBufferLayout();

            // Shows the service's active waterfall count and the current size of the app-wide ad
            // priority queue.
            updateStartID(adLoadingService.getActiveWaterfalls(),
                    CalldoradoApplication.getInstance(context).getAdPriorityQueue().size());
            // Registers this fragment with the service, so later buffer changes reach onComplete.
            adLoadingService.setCompletedListener(AdFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugActivity.debugEnabled = false;
            Logger.logDebug(TAG, "unbinding from AdLoadingService");
        }
    };

    /**
     * Builds the "Ad request delay" row. A checkbox shows or hides a numeric field, and the field
     * writes the debug ad request delay in milliseconds. A stored value of 0 is shown as unchecked
     * with a hint, and any other value as checked with the number filled in.
     */
    private View createAdRequestDelay() {
        final LinearLayout item = new LinearLayout(getDebugActivity());
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setPadding(CustomizationUtil.dpToPx(getDebugActivity(), 5), 0, 0, 0);

        TextView forceShowFullscreenText = new TextView(getDebugActivity());
        forceShowFullscreenText.setText("Ad request delay");
        forceShowFullscreenText.setTextColor(Color.BLACK);

        long delayValue = clientConfig.getDebugConfig().getDebugAdRequestDelayInMs();
        final EditText delayEditText = new EditText(getDebugActivity());
        // A value of 0 leaves the field empty and shows a hint. Any other value, for example 1500,
        // is written into the field as "1500".
        if (delayValue == 0) {
            delayEditText.setHint("(0=default)");
        } else {
            delayEditText.setText(String.valueOf(delayValue));
        }

        delayEditText.setTextColor(Color.BLACK);
        // This input type restricts the soft keyboard to digits, which is what the Long.valueOf
        // parse in afterTextChanged relies on.
        delayEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        delayEditText.setBackgroundResource(R.drawable.cdo_edit_underline);

        final CheckBox checkBox = new CheckBox(getDebugActivity());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkBox.setTextAppearance(R.style.CheckBoxStyleCdo);
        } else {
            checkBox.setTextAppearance(getDebugActivity(), R.style.CheckBoxStyleCdo);
        }

        checkBox.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_dark", "drawable", "android"));

        // Unchecking writes 0 to the config and hides the field. Checking only shows the field, so
        // no delay is stored until something is typed.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    delayEditText.setVisibility(View.VISIBLE);
                } else {
                    clientConfig.getDebugConfig().setDebugAdRequestDelayInMs(0);
                    delayEditText.setVisibility(View.GONE);
                }
            }
        });

        // The listener is attached before this point, so setChecked(true) also goes through it and
        // makes the field visible. setChecked(false) on a box that is already unchecked does not
        // call it, which is why visibility is set here by hand as well.
        if (delayValue == 0) {
            checkBox.setChecked(false);
            delayEditText.setVisibility(View.GONE);
        } else {
            checkBox.setChecked(true);
            delayEditText.setVisibility(View.VISIBLE);
        }

        // Added after the initial setText, so filling in the stored value does not write it
        // straight back to the config.
        delayEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence characterSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence characterSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable input) {
                // Clearing the field sets the delay to 0. Otherwise the whole text is parsed as a
                // long, so typing "2", then "20", stores 2 and then 20.
                if (input.length() == 0) {
                    clientConfig.getDebugConfig().setDebugAdRequestDelayInMs(0);
                } else {
                    clientConfig.getDebugConfig().setDebugAdRequestDelayInMs(Long.valueOf(delayEditText.getText().toString()));
                }
            }
        });

        item.addView(forceShowFullscreenText);
        item.addView(checkBox);
        item.addView(delayEditText);

        return item;
    }

    /**
     * Builds a single checkbox that mirrors and sets the debug config's test-card-ads flag. The
     * new value is written as soon as the box is toggled.
     */
    private View createCardsTestAds() {
        LinearLayout main = new LinearLayout(getContext());
        main.setOrientation(LinearLayout.HORIZONTAL);

        final CheckBox checkBoxGooglePlay1 = new CheckBox(getContext());

        checkBoxGooglePlay1.setChecked(clientConfig.getDebugConfig().isTestCardAds());
        checkBoxGooglePlay1.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both entries in the state list map to dark gray, so the box gets the same tint
            // whichever state matches.
            int[][] states = new int[][]{new int[]{0},
                    new int[]{1}
            };

            int[] colors = new int[]{Color.DKGRAY, Color.DKGRAY};
            checkBoxGooglePlay1.setButtonTintList(new ColorStateList(states, colors));
        }
        checkBoxGooglePlay1.setText("Debug ads for cards");
        checkBoxGooglePlay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                clientConfig.getDebugConfig().setTestCardAds(b);
            }
        });

        main.addView(checkBoxGooglePlay1);
        return main;
    }

    /**
     * Builds a button that runs one waterfall through AdScreenObserver as an incoming call loaded
     * from CALL, plus the frame the resulting ad view is placed in. While a request is in flight
     * the button is disabled and a progress bar fills the frame.
     */
    private View createDemoWaterfall() {
        LinearLayout mainLayout = new LinearLayout(getDebugActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        adLayoutContainer = new FrameLayout(getDebugActivity());

        Button waterfallDemoBtn = new Button(getDebugActivity());
        waterfallDemoBtn.setText("Request waterfall ad");
        waterfallDemoBtn.setTextColor(Color.WHITE);

        waterfallDemoBtn.setOnClickListener((view) -> {
            customWaterfallShouldScrollToBottom = true;
            // Disabled until the AdScreenObserver callback runs, so only one demo request from
            // this button is in flight at a time.
            waterfallDemoBtn.setEnabled(false);
            waterfallDemoBtn.setTextColor(Color.GRAY);
            ProgressBar progressBar = new ProgressBar(getDebugActivity());
            adLayoutContainer.addView(progressBar);
            adLayoutContainer.invalidate();
            new AdScreenObserver(getDebugActivity(), adResultSet -> {
                // The button and progress bar are restored before the null check, so a failed
                // waterfall still leaves the button usable.
                waterfallDemoBtn.setEnabled(true);
                waterfallDemoBtn.setTextColor(Color.WHITE);
                adLayoutContainer.removeView(progressBar);
                adLayoutContainer.invalidate();
                if (adResultSet == null) {
                    Logger.logDebug(TAG, "adResultSet is null..returning");
                    return;
                }

                ViewGroup adView = adResultSet.getAdLoader().getAdView();

                if (adView != null && adLayoutContainer != null) {
                    // A View can have only one parent, and addView throws if it already has one.
                    // The ad view is therefore taken out of wherever the loader placed it first.
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeView(adView);
                    }
                    Logger.logDebug(TAG, "adView="+adView.toString());
                    Logger.logDebug(TAG, "adView dim = "+adView.getWidth()+","+adView.getHeight());
                    // Clears the frame, so an ad from an earlier request is replaced rather than
                    // stacked.
                    adLayoutContainer.removeAllViews();
                    // Scrolling waits for a layout pass, so fullScroll measures the page with the
                    // new ad view in place. The flag makes it happen once per button press.
                    adLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                        if (customWaterfallShouldScrollToBottom) {
                            customWaterfallShouldScrollToBottom = false;
                            mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    adLayoutContainer.addView(adView);
                } else {
                    Logger.logWarning(TAG, "adView or adLayoutContainer is null    adView = null? " + (adView == null) + ",        adLayoutContainer = null? " + (adLayoutContainer == null));
                }
            }, AdScreenObserver.CallDirection.INCOMING, AdResultSet.LoadedFrom.CALL);
            // Scrolls at once as well, so the progress bar is visible while the request runs.
            mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        });

        mainLayout.addView(waterfallDemoBtn);
        mainLayout.addView(adLayoutContainer);
        return mainLayout;
    }


    /**
     * Changes the ad request mode: 4 = load always, 1 = load on call.
     */
    private View createAdTimeoutLayout() {
        // Builds two buttons that switch the ad config's load type between 4 and 1, plus a row for
        // the debug load interval that is visible only while the type is 4. The two buttons are
        // kept in opposite enabled states, so the one matching the current mode is disabled.
        final LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout timeLayout = new LinearLayout(context);
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout btnsLayout = new LinearLayout(context);
        btnsLayout.setOrientation(LinearLayout.HORIZONTAL);

        final Button loadAlwaysBtn = new Button(context);
        loadAlwaysBtn.setText("Load Always");
        final Button loadOnCallBtn = new Button(context);
        loadOnCallBtn.setText("Load on call");
        if (clientConfig.getAdConfig().getLoadType() == 4) {
            loadOnCallBtn.setEnabled(true);
            loadAlwaysBtn.setEnabled(false);
        } else {
            loadOnCallBtn.setEnabled(false);
            loadAlwaysBtn.setEnabled(true);
        }

        final TextView label = new TextView(context);
        label.setText("Load intervals: (sec)");
        label.setTextColor(Color.BLACK);

        final EditText time = new EditText(getContext());
        time.setHint("(0=default)");
        time.setTextColor(Color.BLACK);

        final Button ok = new Button(getContext());
        ok.setText("Ok");
        ok.setOnClickListener(v -> {
            // Empty or non-decimal input is ignored without feedback. For example, "30" passes,
            // while "3a" and "" return here.
            final String timeText = time.getText()
                    .toString();
            if (TextUtils.isEmpty(timeText)) {
                return;
            }
            if (!StringUtil.isInteger(timeText, 10)) {
                return;
            }
            // The value is stored in the debug config before the version check, so it is saved on
            // every API level. Only the push to the running service is limited to pre-Lollipop.
            clientConfig.getDebugConfig().setDebugAdTimeout(Long.valueOf(timeText));
            Logger.logDebug(TAG, "time = " + timeText);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Intent serviceIntent = new Intent(context, AdLoadingService.class);
                // A one-shot binding: it hands the new timeout to the service, refreshes the
                // counters, and then unbinds itself, separately from adLoadingConnection.
                context.bindService(serviceIntent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        Logger.logDebug(TAG, "binding to AdLoadingService to set debug time");
                        Logger.logDebug(TAG,
                                "clientConfig.getDebugAdTimeout() = " + clientConfig.getDebugConfig().getDebugAdTimeout());
                        DebugActivity.debugEnabled = true;
                        AdLoadingService adLoadingService = ((AdLoadingServiceBinder) service).getService();
                        adLoadingService
                                .setDebugTime(clientConfig.getDebugConfig().getDebugAdTimeout());
                        Toast.makeText(context, "Debug time updated = " + timeText,
                                Toast.LENGTH_SHORT).show();

                        updateStartID(adLoadingService.getActiveWaterfalls(),
                                CalldoradoApplication.getInstance(context).getAdPriorityQueue().size());
                        context.unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        DebugActivity.debugEnabled = false;
                        Logger.logDebug(TAG, "unbinding from AdLoadingService");
                    }
                },
                        Context.BIND_AUTO_CREATE);

            } else {
                Toast.makeText(getDebugActivity(), "Can't be after lollipop", Toast.LENGTH_SHORT).show();
            }
        });

        loadAlwaysBtn.setOnClickListener(view -> {
            clientConfig.getAdConfig().setLoadType(4);
            timeLayout.setVisibility(View.VISIBLE);
            loadOnCallBtn.setEnabled(true);
            loadAlwaysBtn.setEnabled(false);
        });

        loadOnCallBtn.setOnClickListener(view -> {
            clientConfig.getAdConfig().setLoadType(1);
            timeLayout.setVisibility(View.GONE);
            loadOnCallBtn.setEnabled(false);
            loadAlwaysBtn.setEnabled(true);
        });


        // Zero width with weight 1 splits each row evenly: thirds for the label, field and Ok
        // button, halves for the two mode buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        timeLayout.addView(label, params);
        timeLayout.addView(time, params);
        timeLayout.addView(ok, params);

        // Sets the row's visibility from the stored load type here, as the buttons' click handlers
        // do later.
        if (clientConfig.getAdConfig().getLoadType() == 4) {
            timeLayout.setVisibility(View.VISIBLE);
        } else {
            timeLayout.setVisibility(View.GONE);
        }

        btnsLayout.addView(loadAlwaysBtn, params);
        btnsLayout.addView(loadOnCallBtn, params);

        mainLayout.addView(btnsLayout, btnParams);
        mainLayout.addView(timeLayout, btnParams);
        return mainLayout;
    }

    /**
     * Rebuilds adZoneList from the container's zones, keeping names that contain "interstitial"
     * plus one named business zone. A null container list gives an empty result. The kept entries
     * are the container's own AdZone objects, so their profile lists are shared.
     */
    private void getZones() {
        adZoneList = new AdZoneList();
        ArrayList<AdZone> zones = adContainer.getAdZoneList();
        if (zones != null) {
            for (AdZone zone : zones) {
                if (zone.getName().contains("interstitial") || zone.getName().equals("completed_in_phonebook_business_bottom")) {
                    adZoneList.add(zone);
                }
            }
        }
    }

    /**
     * creates the recyclerview that shows the queued ID's and the button that makes you add them
     */
    private View createWaterfallRecyclerView() {
        // Stacks the zone spinner above a control row that gives the horizontal profile recycler 9
        // parts of the width and the add button 1 part. The row is fixed at 150dp high.
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // initSpinner must run first, because initRecyclerView reads spinnerList to pick the first
        // zone's profiles.
        initSpinner();
        initRecyclerView();
        Button addBtn = createAddBtn();
        LinearLayout controlPanel = new LinearLayout(context);
        controlPanel.setOrientation(LinearLayout.HORIZONTAL);

        controlPanel.addView(recyclerView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 9));
        controlPanel.addView(addBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));


        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerParams.setMargins(0, CustomizationUtil.dpToPx(context, 8), 0, CustomizationUtil.dpToPx(context, 8));

        mainLayout.addView(spinner, spinnerParams);
        mainLayout.addView(controlPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CustomizationUtil.dpToPx(context, 150)));
        return mainLayout;
    }

    /**
     * creates + sign
     */
    private Button createAddBtn() {
        // Builds the "+" button that opens the provider picker for the zone currently selected in
        // the spinner.
        Button addBtn = new Button(context);
        addBtn.setText("+");
        addBtn.setTextColor(Color.GREEN);
        addBtn.setBackgroundColor(Color.rgb(195, 197, 201));
        addBtn.setTextSize(32);
        addBtn.setOnClickListener(view -> {
            // The check is case-sensitive. With the "+ New Zone" entry selected, or any name
            // containing "New", the press does nothing.
            if (!((String) spinner.getSelectedItem()).contains("New")) {
                addProvider();
            }
        });

        return addBtn;
    }


    /**
     * creates the spinner listeners and init the ArrayList
     */
    private void initSpinner() {
        // Called again after each zone change to rebuild adZoneList and spinnerList from the
        // container, and to swap in a new adapter. Example: two kept zones a and b give [a, b, "+
        // New Zone"]. Position 2 in the adapter callback opens addZone, and position 0 removes a.
        getZones();
        spinnerList = new ArrayList<>();

        for (AdZone adZone : adZoneList) {
            spinnerList.add(adZone.getName());
        }
        spinnerList.add("+ New Zone");


        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, R.layout.cdo_item_waterfall_zone, spinnerList, position -> {
            if (position == spinnerList.size() - 1) {
                addZone();
            } else {
                removeZone(position);
            }
        });


        // Tints the spinner's background drawable with the debug text colour.
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.debug_text), PorterDuff.Mode.SRC_ATOP);
        spinner.setAdapter(spinnerAdapter);
        // Selection changes reach onItemSelected, which loads the chosen zone's profiles.
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * creates list popup for picking providers that you want to add to the recyclerView
     */
    private void addProvider() {
        // Shows a dialog of provider names for the selected zone. Picking one appends a new
        // profile to that zone in the container and scrolls the recycler to it.
        final String zoneName = spinnerList.get(spinner.getSelectedItemPosition());


        String[] providers;

        // The match is case-insensitive. An interstitial zone gets the interstitial provider
        // array, and every other zone gets the default array.
        if (zoneName.toLowerCase().contains("interstitial")) {
            providers = getResources().getStringArray(R.array.interstitial_items);
        } else {
            providers = getResources().getStringArray(R.array.default_items);
        }
        final String[] finalProviders = providers;
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        final View view = getLayoutInflater().inflate(R.layout.cdo_list, null);
        alertDialog.setView(view);
        alertDialog.setTitle("Add provider");

        ListView listView = view.findViewById(R.id.listView1);
        ArrayAdapter dialogAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1,
                finalProviders);
        listView.setAdapter(dialogAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    AdProfileModel item = new AdProfileModel(finalProviders[position]);


                    if (zoneName.toLowerCase().contains("interstitial")) {
                        // Profiles added to an interstitial zone are marked with the INTERSTITIAL
                        // ad size.
                        item.setAdsize("INTERSTITIAL");
                    }
                    // Writes into the container's zone, found by name, not into a copy. The
                    // following lines then reload that same list into the adapter.
                    adContainer.getAdZoneList().getById(zoneName).getProfileList().add(item);
                    getZones();
                    adProfileList = adContainer.getAdZoneList().getById(zoneName).getProfileList();
                    adapter.updateItems(adProfileList);
                    adapter.notifyDataSetChanged();
                    // The new profile is the last one, so after adding a third profile the list
                    // scrolls to index 2.
                    recyclerView.smoothScrollToPosition(adProfileList.size() - 1);
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Creates list popup
     */
    private void addZone() {

        // Offers only the fixed zone names that are not already present among the filtered zones,
        // so the same zone is never offered twice. With every fixed zone already present, the
        // dialog list is empty.
        final List<String> fixedZones = new ArrayList<>();
        fixedZones.add(AdStats.getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING));
        fixedZones.add("aftercall_enter_interstitial");
        fixedZones.add("aftercall_exit_interstitial");
        fixedZones.add("settings_enter_interstitial");
        fixedZones.add("settings_exit_interstitial");
        List<String> adZoneNames = new ArrayList<>();
        for (AdZone zone : adZoneList) {
            adZoneNames.add(zone.getName());
        }
        fixedZones.removeAll(adZoneNames);

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        final View view = getLayoutInflater().inflate(R.layout.cdo_list, null);
        alertDialog.setView(view);
        alertDialog.setTitle("Add zone");

        ListView listView = view.findViewById(R.id.listView1);
        ArrayAdapter dialogAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1,
                fixedZones);
        listView.setAdapter(dialogAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The zone is added to the container first, so the initSpinner call that follows
                // picks it up through getZones.
                adContainer.getAdZoneList().add(new AdZone(fixedZones.get(position)));
                spinnerList.add(fixedZones.get(position));
                // initSpinner rebuilds spinnerList from scratch, so the add on the line above does
                // not leave a duplicate.
                initSpinner();
                if (spinnerList.size() > 1) {
                    // Index size-2 is the last entry of adZoneList, which is the zone just added
                    // when its name passes the getZones filter. Example: spinnerList [a, b, new,
                    // "+ New Zone"] has size 4, so index 2 selects "new".
                    adProfileList = adZoneList.get(spinnerList.size() - 2).getProfileList();
                    spinner.setSelection(spinnerList.size() - 2);
                }
                adapter.updateItems(adProfileList);

                alertDialog.dismiss();

            }
        });

        // Cancelling puts the adapter and spinner back on position 0, using the container's first
        // zone.
        alertDialog.setOnCancelListener(dialogInterface -> {
            if (adContainer.getAdZoneList().size() > 0) {
                adProfileList = adContainer.getAdZoneList().get(0).getProfileList();
                adapter.updateItems(adProfileList);
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
            }
        });
        alertDialog.show();
    }

    /**
     * Removes the zone by name from the container, then rebuilds both lists. The recycler then
     * shows the first remaining filtered zone, or an empty list once none are left.
     */
    private void removeZone(int position) {
        final String zoneName = spinnerList.get(position);
        adContainer.getAdZoneList().removeById(zoneName);
        getZones();
        initSpinner();
        if (adZoneList.size() > 0) {
            adProfileList = adZoneList.get(0).getProfileList();
            adapter.updateItems(adProfileList);
            adapter.notifyDataSetChanged();
        } else {
            adapter.updateItems(new AdProfileList());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected int setLayout() {
        return -1;
    }

    @Override
    protected View getView(View v) {
        // The assignments that follow must come first. Every builder called later in this method
        // reads context, adContainer, clientConfig or spinner.
        context = getContext();
        calldoradoApplication = CalldoradoApplication.getInstance(context);
        adContainer = CalldoradoApplication.getInstance(context).getAdContainer();
        // Later code calls getById and add on this list without checking for null, so an empty
        // list is put in place when none exists.
        if (adContainer.getAdZoneList() == null) {
            adContainer.setAdZoneList(new AdZoneList());
        }
        clientConfig = calldoradoApplication.getConfigs();
        spinner = new Spinner(context);
        // Below Lollipop, binds to the ad loading service so its counters and buffer can be shown.
        // The connection callbacks arrive later on the main thread, after this method has built
        // the text views they update.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent serviceIntent = new Intent(context, AdLoadingService.class);
            context.bindService(serviceIntent,
                    adLoadingConnection,
                    Context.BIND_AUTO_CREATE);
        }

        mainScrollView = new ScrollView(context);
        // A height of 0 with weight 2 lets a vertical LinearLayout parent size the scroll view.
        // setFillViewport stretches short content to fill it.
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f);
        scrollViewParams.topMargin = CustomizationUtil.dpToPx(context, 20);
        mainScrollView.setFillViewport(true);
        mainScrollView.setLayoutParams(scrollViewParams);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);


        basell = new LinearLayout(context);
        LinearLayout.LayoutParams ll1param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll1param.setMargins(CustomizationUtil.dpToPx(context, 8), 0, CustomizationUtil.dpToPx(context, 8), 0);

        // The spinner must exist before createWaterfallRecyclerView runs, since initSpinner
        // configures it rather than creating it.
        basell.addView(createBiddingTestLayout());
        basell.addView(createMeidationTestActivityGoogle());
        basell.addView(createMeidationTestActivityApplovin());
        basell.addView(createCardsTestAds());

        basell.addView(createWaterfallHeader());
        basell.addView(createWaterfallRecyclerView());

        LinearLayout.LayoutParams baseLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        basell.setOrientation(LinearLayout.VERTICAL);
        basell.setLayoutParams(baseLinearLayoutParams);

        basell.addView(createClearCacheButton());
        basell.addView(createCacheInfoTextView());
        basell.addView(drawSeparator());

        // Creates waterfallStatusTv. updateWaterfallStatus at the end of this method writes to it.
        basell.addView(createWaterfallLayout());
        basell.addView(drawSeparator());

        basell.addView(createWaterfallStatsLayout());
        basell.addView(drawSeparator());

        // Creates startIdTv, which updateStartID invalidates when the service connects.
        basell.addView(createAdIDLayout());
        basell.addView(drawSeparator());

        basell.addView(createForceNoFillLayout());
        basell.addView(drawSeparator());

        // These two views are created here, not returned by their builders, because updateStartID
        // keeps updating them through their fields.
        createActiveWaterfallTextView();
        createBufferSizeTextView();

        basell.addView(activeWaterfallTv);
        basell.addView(buffersizeTv);
        basell.addView(drawSeparator());

        basell.addView(createAdProviderSDKTextView());
        basell.addView(drawSeparator());

        basell.addView(createAdTimeoutLayout());
        basell.addView(drawSeparator());

        // Shows any waterfall state the hosting activity was started with. If there is none, the
        // null model still lists the incoming-call zone's profiles.
        AdProfileModel adProfileModel = (AdProfileModel) getActivity().getIntent().getSerializableExtra(AD_DEBUG_BROADCAST_EXTRA);
        updateWaterfallStatus(adProfileModel);

        mainLayout.addView(basell, ll1param);
        mainLayout.addView(createDemoWaterfall());
        mainLayout.addView(drawSeparator());
        mainLayout.addView(createAdRequestDelay());
        mainLayout.addView(drawSeparator());

        mainScrollView.addView(mainLayout);
        return mainScrollView;
    }

    /**
     * reloads the first zone's profiles into the adapter on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // A size above 1 means at least one real zone precedes the "+ New Zone" entry. That zone's
        // profiles are reloaded, replacing whatever the spinner had selected.
        if (spinnerList != null && spinnerList.size() > 1) {
            adProfileList = adContainer.getAdZoneList().getById(spinnerList.get(0)).getProfileList();
        } else {
            adProfileList = new AdProfileList();
            // The list was just created, so this loop finds nothing to remove.
            while (adProfileList.size() > 0) {
                adProfileList.remove(0);
            }
        }

        // adapter is created in initRecyclerView during getView, so resuming depends on the view
        // having been built.
        adapter.updateItems(adProfileList);
    }

    @Override
    protected void layoutReady(View aLayout) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregisterReceiver in onStop, so status updates are handled only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(context).registerReceiver(waterfallUpdateReceiver,
                new IntentFilter(AD_DEBUG_BROADCAST_ACTION));
    }

    /**
     * Creates the horizontal profile recycler for the first zone, or for an empty list when there
     * are no zones. Dragging a handle starts an ItemTouchHelper drag that DragSwipeCallback
     * applies to the adapter.
     */
    public void initRecyclerView() {
        if (spinnerList.size() > 1) {
            adProfileList = adContainer.getAdZoneList().getById(spinnerList.get(0)).getProfileList();
        } else {
            adProfileList = new AdProfileList();
        }

        adapter = new RecyclerListAdapter(context, adProfileList, new ViewHolderCallback() {
            @Override
            public void onViewHolderReady(RecyclerView.ViewHolder viewHolder) {
                // touchHelper is assigned further down in this method. That is before any user
                // drag can reach this callback.
                touchHelper.startDrag(viewHolder);
            }
        }, 1);


        recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DragSwipeCallback callback = new DragSwipeCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Asks the ancestors, including the outer ScrollView, not to intercept this
                // gesture, so horizontal scrolling and drags in the recycler are not taken over by
                // vertical page scrolling. Returning false still lets the recycler handle the
                // event itself.
                rv.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        recyclerView.setBackgroundColor(Color.rgb(242, 244, 247));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The "+ New Zone" entry has no zone behind it, so selecting it leaves the current list in
        // place.
        if (!spinnerList.get(position).contains("New")) {
            adProfileList = adContainer.getAdZoneList().getById(spinnerList.get(position)).getProfileList();
            adapter.updateItems(adProfileList);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPageSelected() {

    }

    /**
     * Only creates the view. getView adds it to basell, and updateStartID fills in the count.
     */
    public void createActiveWaterfallTextView() {
        activeWaterfallTv = new TextView(context);
        activeWaterfallTv.setText("Active waterfalls");
        activeWaterfallTv.setTextColor(Color.BLACK);

    }

    public void createBufferSizeTextView() {
        buffersizeTv = new TextView(context);
        buffersizeTv.setText("Buffersize");
        buffersizeTv.setTextColor(Color.BLACK);

    }

    /**
     * Builds a text view listing ad SDK and adapter coordinates from fixed strings. Commas in the
     * first string become line breaks, and the adapter lines follow after a blank line.
     */
    public View createAdProviderSDKTextView() {
        TextView adProviderSDKVersionsText = new TextView(context);
        adProviderSDKVersionsText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adProviderSDKVersionsText.setTextColor(Color.BLACK);
        String adProviderSDKVersions =
                "com.google.android.gms:play-services-ads:22.1.0,com.facebook.android:audience-network-sdk:6.12.0,com.applovin:applovin-sdk:11.9.0";

        adProviderSDKVersions = adProviderSDKVersions.replace(",", "\n");
        adProviderSDKVersions += "\n\n";

        adProviderSDKVersions += "com.applovin.mediation:google-ad-manager-adapter:22.1.0.2\n";
        adProviderSDKVersions += "com.applovin.mediation:google-adapter:22.1.0.2\n";
        adProviderSDKVersions += "com.google.ads.mediation:facebook:6.12.0.0\n";
        adProviderSDKVersions += "com.applovin.mediation:facebook-adapter:6.12.0.0\n";


        adProviderSDKVersionsText.setText("Ad providers: " + "\n" + adProviderSDKVersions);
        return adProviderSDKVersionsText;
    }

    /**
     * Builds a block of per-provider request counts and load, error, min and max times from
     * AdStats for two providers. The values are read once when the page is built and are not
     * refreshed later.
     */
    public View createWaterfallStatsLayout() {
        LinearLayout waterfallStatsLayout = new LinearLayout(context);
        waterfallStatsLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tvWaterfallStats = new TextView(context);
        tvWaterfallStats.setText("Waterfall stats");
        tvWaterfallStats.setTextColor(Color.BLACK);
        tvWaterfallStats.setTypeface(null, Typeface.BOLD);

        TextView tvAverageLoadTime = new TextView(context);
        tvAverageLoadTime.setText("DFP: Number of requests: " + AdStats.getRequestCount(context, AdStats.AdProvider.DFP));
        tvAverageLoadTime.setTextColor(Color.BLACK);

        TextView tvNumberOfRequests = new TextView(context);
        tvNumberOfRequests.setText("DFP: Average loading time: " + AdStats.getAverageLoadTime(context, AdStats.AdProvider.DFP) + " seconds");
        tvNumberOfRequests.setTextColor(Color.BLACK);

        TextView tvAverageErrorTime = new TextView(context);
        tvAverageErrorTime.setText("DFP: Average fill error time: " + AdStats.getAverageErrorTime(context, AdStats.AdProvider.DFP) + " seconds");
        tvAverageErrorTime.setTextColor(Color.BLACK);

        TextView tvMinLoadTime = new TextView(context);
        tvMinLoadTime.setText("DFP: min load time: " + AdStats.getMinLoadTime(context, AdStats.AdProvider.DFP) + " seconds");
        tvMinLoadTime.setTextColor(Color.BLACK);

        TextView tvMaxLoadTime = new TextView(context);
        tvMaxLoadTime.setText("DFP: max load time: " + AdStats.getMaxLoadTime(context, AdStats.AdProvider.DFP) + " seconds");
        tvMaxLoadTime.setTextColor(Color.BLACK);

        TextView tvAverageLoadTimeFB = new TextView(context);
        tvAverageLoadTimeFB.setText("Facebook: Number of requests: " + AdStats.getRequestCount(context, AdStats.AdProvider.FACEBOOK));
        tvAverageLoadTimeFB.setTextColor(Color.BLACK);

        TextView tvNumberOfRequestsFB = new TextView(context);
        tvNumberOfRequestsFB.setText("Facebook: Average loading time: " + AdStats.getAverageLoadTime(context, AdStats.AdProvider.FACEBOOK) + " seconds");
        tvNumberOfRequestsFB.setTextColor(Color.BLACK);

        TextView tvAverageErrorTimeFB = new TextView(context);
        tvAverageErrorTimeFB.setText("Facebook: Average fill error time: " + AdStats.getAverageErrorTime(context, AdStats.AdProvider.FACEBOOK) + " seconds");
        tvAverageErrorTimeFB.setTextColor(Color.BLACK);

        TextView tvMinLoadTimeFB = new TextView(context);
        tvMinLoadTimeFB.setText("Facebook: min load time: " + AdStats.getMinLoadTime(context, AdStats.AdProvider.FACEBOOK) + " seconds");
        tvMinLoadTimeFB.setTextColor(Color.BLACK);

        TextView tvMaxLoadTimeFB = new TextView(context);
        tvMaxLoadTimeFB.setText("Facebook: max load time: " + AdStats.getMaxLoadTime(context, AdStats.AdProvider.FACEBOOK) + " seconds");
        tvMaxLoadTimeFB.setTextColor(Color.BLACK);


        waterfallStatsLayout.addView(tvWaterfallStats);
        waterfallStatsLayout.addView(tvAverageLoadTime);
        waterfallStatsLayout.addView(tvNumberOfRequests);
        waterfallStatsLayout.addView(tvAverageErrorTime);
        waterfallStatsLayout.addView(tvMinLoadTime);
        waterfallStatsLayout.addView(tvMaxLoadTime);

        waterfallStatsLayout.addView(tvAverageLoadTimeFB);
        waterfallStatsLayout.addView(tvNumberOfRequestsFB);
        waterfallStatsLayout.addView(tvAverageErrorTimeFB);
        waterfallStatsLayout.addView(tvMinLoadTimeFB);
        waterfallStatsLayout.addView(tvMaxLoadTimeFB);

        return waterfallStatsLayout;
    }


    /**
     * Builds a button that runs one waterfall as an incoming call loaded from AFTERCALL_INTENT and
     * shows the resulting ad view below it. The result area is cleared first, so each press starts
     * empty.
     */
    private View createBiddingTestLayout() {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button runWaterfallTestBtn = new Button(getDebugActivity());
        final LinearLayout resultLayout = new LinearLayout(context);
        resultLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        runWaterfallTestBtn.setText("Run waterfall");

        runWaterfallTestBtn.setOnClickListener((view) -> {
            resultLayout.removeAllViews();
            new AdScreenObserver(getActivity(), adResultSet -> {
                // A null result set or loader, or an ad view that already has a parent, ends in
                // the catch. The result area is then simply left empty.
                try {
                    Logger.logDebug(TAG, "createBiddingTestLayout: " + adResultSet + ", " + adResultSet.getAdLoader() + ", " + adResultSet.getAdLoader().getAdView());
                    resultLayout.removeAllViews();
                    resultLayout.addView(adResultSet.getAdLoader().getAdView());
                } catch (Exception e) {

                }
            }, AdScreenObserver.CallDirection.INCOMING, AdResultSet.LoadedFrom.AFTERCALL_INTENT);
        });


        mainLayout.addView(runWaterfallTestBtn);
        mainLayout.addView(resultLayout);

        return mainLayout;
    }

    private View createMeidationTestActivityGoogle() {
        Button printAdIDs = new Button(getDebugActivity());
        printAdIDs.setText("Mediation test activity Google");

        printAdIDs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mediation test suite of the Google Mobile Ads library from the debug
                // activity.
                MediationTestSuite.launch(getDebugActivity());
            }
        });

        return printAdIDs;
    }

    private View createMeidationTestActivityApplovin() {
        Button printAdIDs = new Button(getDebugActivity());
        printAdIDs.setText("Mediation test activity Applovin");

        printAdIDs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AppLovin SDK instance is null until the initializer has run, which happens
                // when an ad is loaded. Until then only a toast is shown.
                AppLovinSdk sdk = AppLovinInitializer.INSTANCE.getSdk();
                if( sdk!= null){
                    sdk.showMediationDebugger();
                }else{
                    Toast.makeText(context,"Load an ad to initialize applovin sdk first",Toast.LENGTH_LONG).show();
                }
            }
        });

        return printAdIDs;
    }

    /**
     * Header for waterfall section
     */
    private View createWaterfallHeader() {
        // Builds the bold "Waterfalls:" heading and a button that cancels scheduled ad loading
        // jobs.
        LinearLayout header = new LinearLayout(getDebugActivity());
        header.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(layoutParams);

        final TextView tvHeader = new TextView(context);
        tvHeader.setTextColor(Color.BLACK);

        tvHeader.setText("\nWaterfalls:");
        tvHeader.setTypeface(Typeface.DEFAULT_BOLD);

        Button destroyWfBtn = new Button(getDebugActivity());
        destroyWfBtn.setText("Destroy waterfall");
        // On API levels below O (26) a press does nothing.
        destroyWfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the jobs for the end-call, call and recovered cases. The value from
                // getJobIdForLoadedFrom is used as the job id. Each cancel has its own try, so
                // one failure does not skip the rest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    JobScheduler jobScheduler = (JobScheduler) ((AppCompatActivity) getDebugActivity())
                            .getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // Destroy waterfall
                    try { // endcall
                        jobScheduler.cancel(AdLoadingJobService.getJobIdForLoadedFrom(AdResultSet.LoadedFrom.END_CALL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try { // newcall
                        jobScheduler.cancel(AdLoadingJobService.getJobIdForLoadedFrom(AdResultSet.LoadedFrom.CALL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try { // recovered
                        jobScheduler.cancel(AdLoadingJobService.getJobIdForLoadedFrom(AdResultSet.LoadedFrom.RECOVERED));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        header.addView(tvHeader);
        header.addView(destroyWfBtn);

        return header;
    }

    /**
     * Builds the status text that updateWaterfallStatus fills, buttons to open the custom
     * waterfall screen and to reset the waterfall, and a snapshot of the lifetime counters from
     * the aftercall and debug configs.
     */
    private View createWaterfallLayout() {
        LinearLayout waterfallLayout = new LinearLayout(getContext());
        waterfallLayout.setOrientation(LinearLayout.VERTICAL);


        waterfallStatusTv = new TextView(getContext());
        waterfallStatusTv.setTextColor(Color.BLACK);


        waterfallLayout.addView(waterfallStatusTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        Button customWaterfallBtn = new Button(getContext());
        customWaterfallBtn.setText("Set custom waterfall");
        customWaterfallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent customWaterfallIntent = new Intent(getContext(), WaterfallActivity.class);
                // The check only guards the start call. The intent above is built even when
                // getContext() is null.
                if (getContext() != null) {
                    getContext().startActivity(customWaterfallIntent);
                }

            }
        });

        Button resetWaterfallButton = new Button(getContext());
        resetWaterfallButton.setText("Reset waterfall");
        resetWaterfallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(getActivity());
                // Reset turns the waterfall flag off in the client config, sets bpid to "", and
                // then sends the init broadcast that the log line describes as requesting a new ad
                // list.
                calldoradoApplication.getConfigs().getClientConfig().setWaterfallEnabled(false);
                Logger.logDebug(TAG, "Requesting new ad list");
                calldoradoApplication.getAdContainer().setBpid("");
                InitReceiver.sendInitBroadcast(context, TAG);
            }
        });

        // The counters are read once, when the layout is built. Reopening the page is the only way
        // to see new values.
        StringBuilder statsSb = new StringBuilder();
        statsSb.append("\nTotal counters:");
        statsSb.append("\nTotalAftercallCounter=" + clientConfig.getAftercallConfig().getTotalAftercallCounter());
        statsSb.append("\nTotalInterstitialControllerRequestCounter=" + clientConfig.getDebugConfig().getTotalInterstitialControllerRequests());
        statsSb.append("\nTotalInterstitialDFPRequestCounter=" + clientConfig.getDebugConfig().getTotalInterstitialDfpRequests());
        statsSb.append("\nTotalInterstitialFailed=" + clientConfig.getDebugConfig().getTotalInterstitialFailed());
        statsSb.append("\nTotalInterstitialSuccess=" + clientConfig.getDebugConfig().getTotalInterstitialSuccess());
        statsSb.append("\nTotalLoadscreenStarted=" + clientConfig.getDebugConfig().getTotalLoadscreenStarted());
        statsSb.append("\nTotalTimeouts=" + clientConfig.getDebugConfig().getTotalTimeouts());
        statsSb.append("\nTotalInterstitialsShown=" + clientConfig.getDebugConfig().getTotalInterstitialsShown());

        final TextView statsTextView = new TextView(context);
        statsTextView.setTextColor(Color.BLACK);
        statsTextView.setText(statsSb.toString());

        waterfallLayout.addView(customWaterfallBtn);
        waterfallLayout.addView(resetWaterfallButton);
        waterfallLayout.addView(statsTextView);
        return waterfallLayout;

    }

    private View createClearCacheButton() {
        Button clearCache = new Button(getDebugActivity());
        clearCache.setText("Clear Cached Ad");
        // Asks the app-wide ad priority queue to destroy its cached ad. The toast appears whether
        // or not the queue allowed anything to be destroyed.
        clearCache.setOnClickListener(view -> {
            calldoradoApplication.getAdPriorityQueue().destroyCachedIfAllowed(context);
            Toast.makeText(context, "Ad Cache Cleared", Toast.LENGTH_LONG).show();
        });


        return clearCache;
    }

    /**
     * Shows whether the last ad shown in the aftercall was reused from the cache, in red as
     * "Cached", or was fresh, in blue as "Fresh". The value is read once at build time.
     */
    private View createCacheInfoTextView() {
        final LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);

        final TextView info = new TextView(context);
        info.setText("Last ad shown in AC was: ");
        info.setTextColor(Color.BLACK);

        final TextView infoValue = new TextView(context);
        infoValue.setTypeface(Typeface.DEFAULT_BOLD);
        infoValue.setTextSize(20.0f);

        if (calldoradoApplication.getAdPriorityQueue().wasLastReused()) {
            infoValue.setText("Cached");
            infoValue.setTextColor(Color.RED);
        } else {
            infoValue.setText("Fresh");
            infoValue.setTextColor(Color.BLUE);
        }

        infoLayout.addView(info);
        infoLayout.addView(infoValue);

        return infoLayout;
    }

    /**
     * Stores the page name under "PAGE_NAME_KEY" in the fragment arguments. newInstance is the
     * factory that sets that argument.
     */
    public static AdFragment newInstance() {
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", NAME);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Rebuilds the status text from the incoming-call zone's profiles and reloads the recycler
     * with them. This replaces whatever zone the spinner showed. Nothing happens while the
     * container, its zone list or that zone is missing. pAdProfileModel marks the profile whose ad
     * unit id matches, and the loaded ad's type and size are appended only when that profile's
     * status is "SUCCESS".
     */
    private void updateWaterfallStatus(AdProfileModel pAdProfileModel) {
        if (adContainer != null &&
                adContainer.getAdZoneList() != null &&
                adContainer.getAdZoneList().getById(
                        AdStats.getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING)) != null) {

            adProfileList = adContainer.getAdZoneList().getById(AdStats.getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING)).getProfileList();
            // Requires the adapter and waterfallStatusTv from getView. The adContainer check above
            // also fails before getView has run, since that field is assigned there.
            adapter.updateItems(adProfileList);
            Logger.logDebug(TAG, "adProfileModels size = " + adProfileList.size());
            boolean didSucceed = false;

            waterfallStatusTv.setText("");
            SpannableStringBuilder textBuilder = new SpannableStringBuilder();

            textBuilder.append("Zone=" + AdStats.getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING) + "\n");
            textBuilder.append("Latest call start = " + getInvestigationParam("INVESTIGATION_KEY_LATEST_CALL_START")
                    + ", end = " + getInvestigationParam("INVESTIGATION_KEY_LATEST_CALL_END") + "\n");
            textBuilder.append("Waiting for network start = " + getInvestigationParam("INVESTIGATION_KEY_NETWORK_COMM_START")
                    + ", end = " + getInvestigationParam("INVESTIGATION_KEY_NETWORK_COMM_END") + "\n");
            textBuilder.append("Network = " + DeviceUtil.getNetworkClass(context) + "\n");
            textBuilder.append("Waterfall trigger=" + getInvestigationParam("INVESTIGATION_KEY_TRIGGER_NAME")
                    + " at " + getInvestigationParam("INVESTIGATION_KEY_TRIGGER_TIME_START") + "\n");
            // The error line is added only when a non-empty error is stored.
            if (!TextUtils.isEmpty(getInvestigationParam("INVESTIGATION_KEY_WATERFALL_ERROR"))) {
                textBuilder.append("Waterfall error=" + getInvestigationParam("INVESTIGATION_KEY_WATERFALL_ERROR") + "\n");
            }


            for (AdProfileModel pro : adProfileList) {
                // Null entries are logged and skipped. Every other profile is appended, and the
                // two later branches differ only in that the matching profile can set didSucceed.
                if (pro == null) {
                    Logger.logWarning(TAG, "adProfileModel==null, not updating");
                } else if (pAdProfileModel == null
                        || pro.getAdunitId() == null
                        || !pro.getAdunitId().equals(pAdProfileModel.getAdunitId())) {
                    textBuilder.append(buildStringModel(pro));
                } else {
                    textBuilder.append(buildStringModel(pro));
                    if (pro.getRequestStatus().equals("SUCCESS")) {
                        didSucceed = true;
                    }
                }
            }

            // didSucceed can only be true when pAdProfileModel is non-null, since the branch that
            // sets it needs a matching ad unit id.
            if (didSucceed) {
                String adType = "\nAd type loaded: " + pAdProfileModel.getAdsize();
                // A width of -1 prints "Dynamic_height". Otherwise width and height are joined, so
                // 320 and 50 print "320X50". A width of 0 leaves the size line out.
                String adSize = "\nAd size loaded: "
                        + (pAdProfileModel.getWidth() == -1 ? "Dynamic_height" : (pAdProfileModel.getWidth() + "X"
                        + pAdProfileModel.getHeight()));

                if (!pAdProfileModel.getAdsize().isEmpty()) {
                    textBuilder.append(adType);
                }

                if (pAdProfileModel.getWidth() != 0) {
                    textBuilder.append(adSize);
                }
            }

            waterfallStatusTv.setText(textBuilder, TextView.BufferType.SPANNABLE);
            waterfallStatusTv.invalidate();
        }
    }

    /**
     * Reads one value from the "investigation_prefs" preferences. The two string keys are returned
     * as stored, or as "" when missing. The five time keys are formatted as HH:mm:ss:SSS in the
     * default locale, with a stored 0 shown as "-". Any other key returns an empty string.
     */
    private String getInvestigationParam(final String key) {
        final SharedPreferences prefs = ((AppCompatActivity) getDebugActivity())
                .getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);

        final StringBuilder sb = new StringBuilder();
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());
        if ("INVESTIGATION_KEY_TRIGGER_NAME".equals(key)) {
            sb.append(prefs.getString("INVESTIGATION_KEY_TRIGGER_NAME", ""));
        } else if ("INVESTIGATION_KEY_TRIGGER_TIME_START".equals(key)) {
            final long time = prefs.getLong("INVESTIGATION_KEY_TRIGGER_TIME_START", 0L);
            sb.append(time == 0 ? "-" : sdf.format(time));
        } else if ("INVESTIGATION_KEY_LATEST_CALL_START".equals(key)) {
            final long time = prefs.getLong("INVESTIGATION_KEY_LATEST_CALL_START", 0L);
            sb.append(time == 0 ? "-" : sdf.format(time));
        } else if ("INVESTIGATION_KEY_LATEST_CALL_END".equals(key)) {
            final long time = prefs.getLong("INVESTIGATION_KEY_LATEST_CALL_END", 0L);
            sb.append(time == 0 ? "-" : sdf.format(time));
        } else if ("INVESTIGATION_KEY_NETWORK_COMM_START".equals(key)) {
            final long time = prefs.getLong("INVESTIGATION_KEY_NETWORK_COMM_START", 0L);
            sb.append(time == 0 ? "-" : sdf.format(time));
        } else if ("INVESTIGATION_KEY_NETWORK_COMM_END".equals(key)) {
            final long time = prefs.getLong("INVESTIGATION_KEY_NETWORK_COMM_END", 0L);
            sb.append(time == 0 ? "-" : sdf.format(time));
        } else if ("INVESTIGATION_KEY_WATERFALL_ERROR".equals(key)) {
            sb.append(prefs.getString("INVESTIGATION_KEY_WATERFALL_ERROR", ""));
        }
        return sb.toString();
    }

    /**
     * Formats one profile as a line: the provider in bold upper case, then the request status
     * coloured by state, then the optional fields. Example: provider "x", status SUCCESS, duration
     * "120", with the times at "-" and kbps 0, gives "X: SUCCESS d=120ms." followed by a line
     * break.
     */
    private SpannableStringBuilder buildStringModel(AdProfileModel pro) {

        SpannableStringBuilder tmpText = new SpannableStringBuilder();
        Logger.logInfo(TAG, pro.toString());

        //Get provider
        SpannableString provider = new SpannableString(pro.getProvider().toUpperCase());
        provider.setSpan(new StyleSpan(Typeface.BOLD), 0, pro.getProvider().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tmpText.append(provider).append(": ");

        //Get status of provider
        SpannableString requestStatus = new SpannableString(pro.getRequestStatus());
        // SUCCESS is green and bold, any status starting with FAILED is red and bold,
        // NOT_REQUESTED is blue, IN_TRANSIT is black and bold, and every other status is plain
        // black. Using startsWith lets failure statuses that carry extra text after FAILED still
        // match.
        if (pro.getRequestStatus().equals(String.valueOf(AdRequestState.SUCCESS))) {
            requestStatus.setSpan(new ForegroundColorSpan(Color.GREEN), 0, pro.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            requestStatus.setSpan(new StyleSpan(Typeface.BOLD), 0, pro.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (pro.getRequestStatus().startsWith(String.valueOf(AdRequestState.FAILED))) {
            requestStatus.setSpan(new ForegroundColorSpan(Color.RED), 0, pro.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            requestStatus.setSpan(new StyleSpan(Typeface.BOLD), 0, pro.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (pro.getRequestStatus().equals(String.valueOf(AdRequestState.NOT_REQUESTED))) {
            requestStatus.setSpan(new ForegroundColorSpan(Color.BLUE), 0, pro.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (pro.getRequestStatus().equals(String.valueOf(AdRequestState.IN_TRANSIT))) {
            requestStatus.setSpan(new ForegroundColorSpan(Color.BLACK), 0, pro.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            requestStatus.setSpan(new StyleSpan(Typeface.BOLD), 0, pro.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            requestStatus.setSpan(new ForegroundColorSpan(Color.BLACK), 0, pro.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tmpText.append(requestStatus);


        // "-" stands for an unset time or duration, and such fields are left out of the line.
        if (!"-".equals(pro.getRequestStartedTime())) {
            tmpText.append(", s=" + pro.getRequestStartedTime());
        }
        if (!"-".equals(pro.getRequestEndedTime())) {
            tmpText.append(" e=" + pro.getRequestEndedTime());
        }
        if (!"-".equals(pro.getRequestDuration())) {
            tmpText.append(" d=" + pro.getRequestDuration() + "ms.");
        }

        if (pro.getNetworkAllDetails() != null) {
            tmpText.append(", n=" + pro.getNetworkAllDetails());
        }

        // A start bandwidth of 0 is treated as unknown and left out.
        if (pro.getKbpsOnStart() != 0) {
            tmpText.append(", kbps=" + String.valueOf(pro.getKbpsOnStart()));
        }

        if (pro.getLoadedFrom() != null) {
            tmpText.append(", loadedFrom=" + String.valueOf(pro.getLoadedFrom()));
        }

        // The ad network from the ad config is appended only for profiles whose provider is
        // applovin_open_bidding (ignoring case), and only when the config has one.
        if (pro.getProvider().equalsIgnoreCase("applovin_open_bidding") && CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getAdNetwork() != null) {
            tmpText.append(", AdNetwork=" + String.valueOf(CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getAdNetwork()));
        }

        tmpText.append("\n");
        return tmpText;
    }


    /**
     * Writes the active waterfall count and the ad queue size into their text views. startIdTv is
     * only invalidated, so its text stays as createForceNoFillLayout set it.
     */
    private void updateStartID(int size, int bufferSize) {
        activeWaterfallTv.setText("Active waterfalls = " + size);
        buffersizeTv.setText("Buffersize = " + bufferSize);
        activeWaterfallTv.invalidate();
        buffersizeTv.invalidate();
        startIdTv.invalidate();
    }

    /**
     * displays the buffer
     */
    private void setBufferLayout() {
        // Without a bound service there is nothing to report, so this returns before touching
        // basell.
        if (adLoadingService == null) {
            return;
        }
        if (adQueueLayout != null) {

            basell.removeView(adQueueLayout);
            basell.invalidate();
        }
        adQueueLayout = new LinearLayout(context);
        adQueueLayout.setOrientation(LinearLayout.VERTICAL);

        // Lists the app-wide ad priority queue: first a line with its length, then one line per
        // entry using the entry's describe text. The new layout is appended at the end of basell.
        ArrayList<AdResultSet> adQueue = CalldoradoApplication.getInstance(context).
                getAdPriorityQueue();

        TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setText("\n" + "Ad queue buffer length is = " +
                adQueue.size() + "\n");
        Logger.logDebug(TAG, "Ad queue buffer length is = " +
                adQueue.size());
        adQueueLayout.addView(tv);
        for (AdResultSet item : adQueue) {
            TextView itemView = new TextView(context);
            itemView.setText("Ad buffer item = " + item.describe(getContext()));
            Logger.logDebug(TAG, "Ad buffer item = " + item.describe(getContext()));
            itemView.setTextColor(Color.BLACK);
            adQueueLayout.addView(itemView);
        }
        basell.addView(adQueueLayout);
        basell.invalidate();
    }

    public View createAdIDLayout() {
        LinearLayout adIDLayout = new LinearLayout(context);
        adIDLayout.setOrientation(LinearLayout.VERTICAL);

        // When the incoming-call zone is missing, an empty layout is returned so getView can still
        // add it.
        AdZone zone = CalldoradoApplication.getInstance(context).getAdContainer().getAdZoneList().
                getById(AdStats.getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING));
        if (zone == null) {
            return adIDLayout;
        }
        ArrayList<AdProfileModel> adProfileModels = zone.getProfileList();

        SpannableStringBuilder text = new SpannableStringBuilder();
        // Lists the ad unit id of each profile in that zone, one per line, in the list's order.
        for (AdProfileModel model : adProfileModels) {
            text.append(model.getAdunitId()).append("\n");
        }

        TextView adKeys = new TextView(context);
        adKeys.setText("Ad Keys");
        adKeys.setTextColor(Color.BLACK);
        adKeys.setTypeface(null, Typeface.BOLD);

        final TextView adIDs = new TextView(context);
        adIDs.setText(text);

        adIDs.setTextColor(Color.BLACK);
        adIDLayout.addView(adKeys);
        adIDLayout.addView(adIDs);

        return adIDLayout;
    }


    /**
     * Holds only startIdTv, which starts as "... = 0".
     */
    public View createForceNoFillLayout() {
        LinearLayout forceNoFillLayout = new LinearLayout(context);
        forceNoFillLayout.setOrientation(LinearLayout.HORIZONTAL);

        startIdTv = new TextView(context);
        startIdTv.setText("Ad loading service start cmd ID = 0");
        startIdTv.setTextColor(Color.BLACK);

        forceNoFillLayout.addView(startIdTv);

        return forceNoFillLayout;
    }


    @Override
    public void onStop() {
        // Removes the receiver registered in onStart before anything else.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(waterfallUpdateReceiver);

        // Unbinds only on the API levels where getView bound, and clears the flag, so onComplete
        // stops refreshing the buffer view.
        if (DebugActivity.debugEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                context.unbindService(adLoadingConnection);
                DebugActivity.debugEnabled = false;
            }
        }

        super.onStop();
    }

    /**
     * Called through the listener registered in onServiceConnected. The buffer view is redrawn
     * only while debugEnabled is true, and setBufferLayout still returns early without a bound
     * service.
     */
    @Override
    public void onComplete(Object pObject) {
        Logger.logDebug(TAG, "onBufferIncoming");
        if (DebugActivity.debugEnabled) {
            setBufferLayout();
        }
    }

    @Override
    public String getFragmentName() {
        return NAME;
    }

}
