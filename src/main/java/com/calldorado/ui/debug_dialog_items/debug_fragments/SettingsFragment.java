/*
 * Builds, entirely in code, a scrollable debug page that shows premium and billing details, the
 * target SDK, aftercall info, the user's aftercall settings and a stored card list size. It ends
 * with four buttons that pick the caller info card setting. Because setLayout returns
 * NO_RESOURCE_LAYOUT, the base class calls getView(null). getView stores the fragment context and
 * then calls each build method in a fixed order, placing separators between sections. The card
 * buttons are kept in four fields so that any click can recolour all of them, and the chosen index
 * is written back to the aftercall config.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.PrefsUtil;
import app.core.SettingsHandler;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.DeviceUtil;

public class SettingsFragment extends BaseDebugFragment {
    /**
     * Assigned in getView before any build method runs; every builder creates its views with it,
     * so the builders must not be called earlier.
     */
    private Context context;
    /**
     * Field initializers run when the fragment is constructed, before getView; the text builders
     * read from this shared configs, while the card buttons fetch the config anew on each call.
     */
    final CalldoradoApplication application = CalldoradoApplication.getInstance(context);
    final Configs configs = application.getConfigs();
    /**
     * One field per card setting index from 0 to 3, assigned in buildCardSettingButton; the click
     * handler uses them to reset every button before marking the chosen one.
     */
    private Button callsButton, callTimeButton, totalTimeButton, ranButton;

    private View buildCardListSizeView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        int intSize = 0;
        // Reads cardListSize from the default shared preferences; 0 is shown when it was never
        // stored.
        intSize = PreferenceManager.getDefaultSharedPreferences(context).getInt("cardListSize", 0);

        StringBuilder s = new StringBuilder();
        s.append("cardListSize: ");
        s.append(intSize + "\n");
        textView.setText(s.toString());
        return textView;
    }

    private View buildPremiumDetailsView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);

        StringBuilder s = new StringBuilder();
        s.append("\nPremium details: \n");
        // Premium is shown as the inverse of the ad config's show-ads flag, so ads on means not
        // premium.
        s.append("\nIs premium = " + !configs.getAdConfig().isShowAds());
        s.append("\nOwned items = " + configs.getDebugConfig().getOwnedItems());
        s.append("\nActive subs = " + configs.getDebugConfig().getActiveSubs());
        s.append("\nSku from app = " + configs.getDebugConfig().getSkuId());
        s.append("\nSku from cdo = " + configs.getCommunicationConfig().getBillingInfoString());

        textView.setText(s.toString());

        return textView;
    }

    private View buildTargetSdkView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        StringBuilder s = new StringBuilder();
        s.append("Target SDK = " + DeviceUtil.getTargetSdk(context));
        textView.setText(s.toString());

        return textView;
    }

    private View buildAftercallInfoView() {
        TextView textView = new TextView(context);

        StringBuilder s = new StringBuilder();
        s.append("Aftercall created at = " + configs.getDebugConfig().getCallerIdCreatedTime() + "\n");
        s.append("Load type = " + configs.getAdConfig().getLoadType());

        textView.setText(s.toString());
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    private View buildUserSettingsView() {
        TextView textView = new TextView(context);
        SettingsHandler settingsHandler = SettingsHandler.getInstance(context);

        // Each _in_contacts flag is its call setting ANDed with the contacts setting, so it is
        // true only when both are on; for example, missed calls on but contacts off gives false.
        boolean isWic_in_contacts = settingsHandler.hasAnyCallSetting() && settingsHandler.isContactsEnabled();
        boolean noAnswer_in_contacts = (settingsHandler.isDismissedCallsEnabled()
                && settingsHandler.isContactsEnabled());
        boolean isMissed_call_in_contacts =
                (settingsHandler.isMissedCallsEnabled()
                        && settingsHandler.isContactsEnabled());

        boolean isCompleted_call_in_contacts =
                (settingsHandler.isCompletedCallsEnabled()
                        && settingsHandler.isContactsEnabled());

        StringBuilder s = new StringBuilder();
        s.append("User aftercall settings: \n");
        s.append("\nisWic = " + settingsHandler.hasAnyCallSetting());
        s.append("\nisWic_in_contacts = " + isWic_in_contacts);
        s.append("\nnoAnswer = " + settingsHandler.isDismissedCallsEnabled());
        s.append("\nnoAnswer_in_contacts = " + noAnswer_in_contacts);
        s.append("\nisMissed_call = " + settingsHandler.isMissedCallsEnabled());
        s.append("\nisMissed_call_in_contacts = " + isMissed_call_in_contacts);
        s.append("\nisCompleted_call = " + settingsHandler.isCompletedCallsEnabled());
        s.append("\nisCompleted_call_in_contacts = " + isCompleted_call_in_contacts);
        s.append("\nisShow_unknown_caller = " + settingsHandler.isUnknownCallsEnabled());
        s.append("\nisLocation_enabled = " + settingsHandler.isYourLocationEnabled());

        textView.setText(s.toString());
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    /**
     * Stores the page name under PAGE_NAME_KEY in the arguments bundle; the view-building code in
     * this class does not read it.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Settings");

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View buildCardSettingsSection() {
        LinearLayout parentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(parmas);
        parentLayout.setOrientation(LinearLayout.VERTICAL);


        TextView textView = new TextView(context);
        textView.setText("Caller info card settings:");
        textView.setTextColor(Color.BLACK);
        parentLayout.addView(textView, parmas);

        LinearLayout row = new LinearLayout(context);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);

        // Builds exactly four buttons, with indexes 0 to 3, matching the four cases of the switch
        // in buildCardSettingButton so that each one gets a label and a field.
        for (int i = 0; i < 4; i++) {
            row.addView(buildCardSettingButton(i));
        }
        parentLayout.addView(row);

        return parentLayout;
    }

    private Button buildCardSettingButton(int index) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The stored card setting decides which button starts green; an index outside 0 to 3
        // leaves all four black.
        int theme = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getCardSetting();

        Button button = new Button(context);
        button.setLayoutParams(params);
        // Placeholder label; the switch below replaces it for every index from 0 to 3.
        button.setText(index + "");
        if (theme == index) {
            button.setTextColor(Color.GREEN);
        } else
            button.setTextColor(Color.BLACK);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the highlight from all four stored buttons, the clicked one included,
                // before recolouring it; the null checks cover fields that are not yet set.
                if (ranButton != null) {
                    ranButton.setTextColor(Color.BLACK);
                }

                if (callsButton != null) {
                    callsButton.setTextColor(Color.BLACK);
                }

                if (callTimeButton != null) {
                    callTimeButton.setTextColor(Color.BLACK);
                }

                if (totalTimeButton != null) {
                    totalTimeButton.setTextColor(Color.BLACK);
                }

                button.setTextColor(Color.GREEN);

                // Persists the chosen index, so the next build of this page starts with this
                // button green.
                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setCardSetting(index);
            }
        });

        // Also records the button in its field; handlers of earlier buttons reach later ones
        // through these fields, which are all set once the loop in buildCardSettingsSection
        // finishes.
        switch (index) {
            case 0:
                button.setText("ran");
                ranButton = button;
                break;

            case 1:
                button.setText("calls/t");
                callsButton = button;
                break;

            case 2:
                button.setText("callT/t");
                callTimeButton = button;
                break;

            case 3:
                button.setText("totalT");
                totalTimeButton = button;
                break;
        }

        return button;
    }


    @Override
    protected int setLayout() {
        return NO_RESOURCE_LAYOUT;
    }

    @Override
    protected View getView(View view) {
        // The context must be set first, because every build method below creates its views with
        // it.
        context = getContext();
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Sections are added in display order, with a 2 px separator from the base class between
        // each pair.
        parentLayout.addView(buildPremiumDetailsView());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(buildTargetSdkView());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(buildAftercallInfoView());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(buildUserSettingsView());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(buildCardListSizeView());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(buildCardSettingsSection());

        // The whole column is wrapped in a scroll view from PrefsUtil, and that scroll view is
        // what the base class returns as the fragment's view.
        ScrollView scrollView = PrefsUtil.createScrollView(context);
        scrollView.addView(parentLayout);
        return scrollView;
    }

    @Override
    protected void layoutReady(View view) {

    }

    /**
     * Nothing happens on selection; all content is read once while getView builds it, so the
     * values stay as they were when the page was created.
     */
    @Override
    public void onPageSelected() {

    }

    @Override
    public String getFragmentName() {
        return "Settings";
    }
}
