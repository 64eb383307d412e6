/*
 * Collects the device's SIM and subscription details and makes the SIM used for mobile data the
 * current one. The constructor gets a TelephonyManager and, if the phone type is not none, calls
 * refreshSimInfo. That method resets the counters and then branches on SDK level: the legacy
 * dual-SIM fallback or a single-SIM read at API 21 and below, and at later levels phone-count
 * detection, loading of the default ids and a per-slot SimConfig list built by the loader for API
 * 22–27 or for API 28 and above. Each path writes the list into simSummary through
 * buildSimSummary. The getters then read the shared fields that the last refresh left behind.
 */
package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Suppresses the lint warning for constants from newer API levels, such as
 * TELEPHONY_SUBSCRIPTION_SERVICE, that are inlined at compile time.
 */
@SuppressLint("InlinedApi")
final class TelephonySimManager {
    /**
     * Read once when the class loads, and every SDK branch in this class compares against it.
     */
    private final static int sdkVersion = Build.VERSION.SDK_INT;
    private Context context = null;
    /**
     * Fixed when the object is created (true above API 21) and never updated by a refresh.
     */
    private boolean multiSimSupported  = sdkVersion > 21;
    /**
     * Counts entries whose MNC is valid. refreshSimInfo resets it, and the loaders increment it
     * while they build the list.
     */
    private int validSimCount = 0;
    /**
     * Starts at the low sentinel, meaning undetermined. While it holds that value,
     * computeSimSlotFlags returns 0 and getSimSummary returns the empty-array string.
     */
    private int phoneCount = SdkConfig.getLowSentinel();
    /**
     * -1 means no data subscription is known. On API 24 and above, loadDefaultSubIds replaces it.
     */
    private int defaultDataSubId = -1;
    /**
     * Slot fields start at 0. loadDefaultSubIds overwrites them only at API 27 and below, and the
     * dual-SIM fallback sets them to -1 first.
     */
    private int defaultDataSlot = 0;
    private int defaultVoiceSlot = 0;
    private int defaultSmsSlot = 0;
    private int defaultVoiceSubId = -1;
    private int defaultSmsSubId = -1;
    /**
     * True when the phone-state permission is held. It is cleared if fetching the active
     * subscription list throws, so the loaders fall back to slot-based reads.
     */
    private boolean subscriptionInfoEnabled = false;
    private SimConfig currentSim = new SimConfig();
    /**
     * Stays null until buildSimSummary runs; getSimSummary maps null to the empty-array string.
     */
    private String simSummary = null;

    /**
     * If the TelephonyStrategy lookup throws, tm stays null and phoneCount becomes 0, so no
     * refresh runs and simSummary stays null.
     */
    protected TelephonySimManager(Context context){
        this.context = context;
        TelephonyManager tm = null;

        try {
            tm = TelephonyStrategy.getInstance().getTelephonyManager();
        } catch (TelephonyException ignored) {}
        if(tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
            refreshSimInfo(tm);
        } else {
            //No phone SIM
            phoneCount = 0;
        }
    }

    /**
     * Used at API 21 and below when legacy multi-SIM properties are present. It builds exactly two
     * entries, for slots 0 and 1, from system properties and sets validSimCount to 2 without
     * checking either SIM.
     */
    private void loadDualSimFallback(){
        int sub0 = 0;
        int sub1 = 1;
        // Clearing the slots to -1 means neither slot gets a flag unless loadDefaultSubIds
        // replaces these values.
        defaultVoiceSlot = -1;
        defaultSmsSlot = -1;
        defaultDataSlot = -1;
        validSimCount = 2;
        boolean multiSimStateLegacy = PhoneProperties.isMultiSimStateLegacy();
        int[] simStates = PhoneProperties.getSimStates(multiSimStateLegacy);
        List<SimConfig> simList = new ArrayList<>();
        Class smClass = null;
        // Only API 21 exactly gets the SubscriptionManager class. Below that smClass stays null,
        // so loadDefaultSubIds reads the data-preference system property instead.
        if(sdkVersion == 21){
            try {
                smClass = Class.forName("android.telephony.SubscriptionManager");
            } catch (Exception ignore) {}
        }
        loadDefaultSubIds(smClass, null);

        // The MCC/MNC array holds two entries per slot: index 2*slot is the MCC and 2*slot+1 is
        // the MNC. For slot 1 that means indices 2 and 3.
        String[] simCountryCodes = PhoneProperties.getSimMccMnc(multiSimStateLegacy, simStates);
        String[] operatorNames = PhoneProperties.getSimOperatorName(multiSimStateLegacy, simStates);

        simList.add(new SimConfig(operatorNames[sub0], simCountryCodes[2*sub0] , simCountryCodes[2*sub0 + 1], sub0, simStates[sub0], computeSimSlotFlags(sub0, SdkConfig.getMidSentinel(), defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, -1, -1, -1) ));
        simList.add(new SimConfig(operatorNames[sub1], simCountryCodes[2*sub1] , simCountryCodes[2*sub1 + 1], sub1, simStates[sub1], computeSimSlotFlags(sub1, SdkConfig.getMidSentinel(), defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, -1, -1, -1) ));
        // Chooses currentSim from the fallback list by defaultDataSlot, since this path never
        // assigns it directly.
        selectActiveSim(simList);
        buildSimSummary(simList);
    }

    /**
     * Builds the list for API 22–27. Without usable subscription info, it walks slots 0 to
     * phoneCount-1 and passes the mid sentinel as subId, so the flags are matched by slot. With
     * subscription info, it adds one entry per active subscription. Missing slots are then padded
     * with placeholders.
     */
    @TargetApi(22)
    private void loadSubscriptionSims(TelephonyManager tm, List<?> activeSubscriptionInfoList){
        List<SimConfig> simList = new ArrayList<>();
        if(tm != null) {
            if(!subscriptionInfoEnabled || activeSubscriptionInfoList == null || activeSubscriptionInfoList.size() == 0) {
                for (int i = 0; i < phoneCount; i++) {
                    int simState = readSimState(tm, i);
                    // Only the default-data slot receives defaultDataSubId and becomes currentSim;
                    // the other slots get -1 as their subscription id.
                    if(i == defaultDataSlot){
                        currentSim = new SimConfig(context, tm, null, i, defaultDataSubId, simState, computeSimSlotFlags(i, SdkConfig.getMidSentinel(), defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, defaultDataSubId, defaultVoiceSubId, defaultSmsSubId), subscriptionInfoEnabled);
                        simList.add(currentSim);
                        if(currentSim.hasValidMnc()){
                            validSimCount++;
                        }
                    }
                    else {
                        SimConfig sim = new SimConfig(context, tm, null, i, -1, simState, computeSimSlotFlags(i, SdkConfig.getMidSentinel(), defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, defaultDataSubId, defaultVoiceSubId, defaultSmsSubId), subscriptionInfoEnabled);
                        simList.add( sim );
                        if (sim.hasValidMnc()) validSimCount++;
                    }
                }
            } else {
                SubscriptionInfo info;
                int infoSlot;
                for (Object activeSubInfo : activeSubscriptionInfoList) {
                    info = (SubscriptionInfo) activeSubInfo;
                    infoSlot = info.getSimSlotIndex();
                    // If no active subscription sits in defaultDataSlot, currentSim keeps whatever
                    // value it had before this call.
                    if(infoSlot == defaultDataSlot){
                        currentSim = new SimConfig(context, tm, info , infoSlot, info.getSubscriptionId(), readSimState(tm, infoSlot), computeSimSlotFlags(infoSlot, SdkConfig.getMidSentinel(), defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, defaultDataSubId, defaultVoiceSubId, defaultSmsSubId), subscriptionInfoEnabled);
                        simList.add( currentSim );
                    } else {
                        simList.add(new SimConfig(context, tm, info , infoSlot, info.getSubscriptionId(), readSimState(tm, infoSlot), computeSimSlotFlags(infoSlot, SdkConfig.getMidSentinel(), defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, defaultDataSubId, defaultVoiceSubId, defaultSmsSubId), subscriptionInfoEnabled));
                    }
                    // This branch counts validity from SubscriptionInfo.getMnc() rather than from
                    // the SimConfig's MNC.
                    if(info.getMnc() >= 0) validSimCount++;
                }
            }
            int listSize = simList.size();
            // Pads the list with placeholder entries so it holds at least phoneCount rows. For
            // example, one subscription with phoneCount 2 adds one placeholder.
            for(int x = listSize; x < phoneCount; x++){
                simList.add(new SimConfig(1, -1));
            }
        } else {
            // Telephony unavailable on device
            currentSim = new SimConfig();
            for (int i = 0; i < phoneCount; i++) {
                simList.add(new SimConfig());
            }
        }
        buildSimSummary(simList);
    }

    /**
     * At API 26 and above it uses the public per-slot getSimState. Below that it calls the method
     * by reflection and parses the string; a null result becomes SIM_STATE_UNKNOWN. A non-numeric
     * result makes parseInt throw, and refreshSimInfo's catch handles it.
     */
    private static int readSimState(TelephonyManager tm, int slotId) {
        if (android.os.Build.VERSION.SDK_INT > 25) {
            return tm.getSimState(slotId);
        } else {
            String reflResult = SimConfig.invokeStringReflection(tm, "getSimState", slotId);
            if (reflResult != null) {
                return Integer.parseInt(reflResult);
            } else {
                return TelephonyManager.SIM_STATE_UNKNOWN;
            }
        }
    }

    /**
     * Builds the list for API 28 and above. Without subscription info it derives entries from the
     * default data, voice and SMS subscription ids. With subscription info it adds one entry per
     * active subscription. Finally it sorts the list by slot.
     */
    @TargetApi(28)
    private void loadSubscriptionSimsApi28(TelephonyManager tm, List<?> activeSubscriptionInfoList){
        List<SimConfig> simList = new ArrayList<>();
        if(tm != null){
            if(!subscriptionInfoEnabled || activeSubscriptionInfoList == null || activeSubscriptionInfoList.size() == 0){
                SimConfig dataSim;
                SimConfig voiceSim = null;
                int dataSlot;
                int voiceSlot;
                int smsSlot;
                // Maps each default subscription id to a slot. If the lookup fails, all three
                // slots become the mid sentinel.
                try {
                    dataSlot = SubscriptionManager.getSlotIndex(defaultDataSubId);
                    voiceSlot = SubscriptionManager.getSlotIndex(defaultVoiceSubId);
                    smsSlot = SubscriptionManager.getSlotIndex(defaultSmsSubId);
                } catch (Exception | NoSuchMethodError e){
                    dataSlot = SdkConfig.getMidSentinel();
                    voiceSlot = SdkConfig.getMidSentinel();
                    smsSlot = SdkConfig.getMidSentinel();
                }
                // Passing defaultDataSubId as subId makes computeSimSlotFlags match the defaults
                // by subscription id, unless that id equals the mid sentinel.
                dataSim = new SimConfig(context, subscriptionInfoEnabled, tm, null, dataSlot, defaultDataSubId, SdkConfig.getMidSentinel(), computeSimSlotFlags(dataSlot, defaultDataSubId, defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, defaultDataSubId, defaultVoiceSubId, defaultSmsSubId));
                simList.add(dataSim);
                currentSim = dataSim;
                if(dataSim.hasValidMnc()) validSimCount++;
                // A voice entry is created only when a voice subscription exists and differs from
                // data. An SMS entry, below, also needs an id distinct from both data and voice.
                if((defaultVoiceSubId != -1) && (defaultDataSubId != defaultVoiceSubId)){
                    voiceSim = new SimConfig(context, subscriptionInfoEnabled, tm, null, voiceSlot, defaultVoiceSubId, SdkConfig.getMidSentinel(), computeSimSlotFlags(voiceSlot, defaultVoiceSubId, defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, defaultDataSubId, defaultVoiceSubId, defaultSmsSubId));
                }
                SimConfig smsSim = null;
                if((defaultSmsSubId != -1) && (defaultDataSubId != defaultSmsSubId) && (defaultVoiceSubId != defaultSmsSubId)){
                    smsSim = new SimConfig(context, subscriptionInfoEnabled, tm, null, smsSlot, defaultSmsSubId, SdkConfig.getMidSentinel(), computeSimSlotFlags(smsSlot, defaultSmsSubId, defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, defaultDataSubId, defaultVoiceSubId, defaultSmsSubId));
                }

                // With two phones, the second row is picked in priority order: a voice SIM unlike
                // currentSim, then an SMS SIM unlike it, then any voice or SMS SIM with a valid
                // MNC, then any voice SIM, then a no-phone placeholder.
                if(phoneCount == 2){
                    if(voiceSim != null && !currentSim.isSameAs(voiceSim)){
                        simList.add(voiceSim);
                    } else if(smsSim != null && !currentSim.isSameAs(smsSim)){
                        simList.add(smsSim);
                    } else if(voiceSim != null && voiceSim.hasValidMnc()){
                        simList.add(voiceSim);
                    } else if(smsSim != null && smsSim.hasValidMnc()){
                        simList.add(smsSim);
                    } else if(voiceSim != null){
                        simList.add(voiceSim);
                    } else {
                        simList.add(new SimConfig(TelephonyManager.PHONE_TYPE_NONE, -1));
                    }

                    int[] simStates = PhoneProperties.getSimStates(true);
                    // When both slots report READY, the per-slot MCC/MNC properties are checked.
                    // Say currentSim matches slot 0's pair but row 1's MNC differs from slot 1's:
                    // row 1 is then replaced by an entry built from slot 1's properties.
                    if(simStates[0] == TelephonyManager.SIM_STATE_READY && simStates[1] == TelephonyManager.SIM_STATE_READY){
                        String[] simReflData = PhoneProperties.getSimMccMnc(true, simStates);
                        int slot = -1;
                        String mcc = SdkConfig.getLowSentinelString();
                        String mnc = SdkConfig.getLowSentinelString();
                        if(currentSim.getMcc().equals(simReflData[0]) && currentSim.getMnc().equals(simReflData[1])){
                            if(!simList.get(1).getMnc().equals(simReflData[3])){
                                slot = 1;
                                mcc = simReflData[2];
                                mnc = simReflData[3];
                            }
                        } else if(currentSim.getMcc().equals(simReflData[2]) && currentSim.getMnc().equals(simReflData[3])) {
                            if(!simList.get(1).getMnc().equals(simReflData[1])){
                                slot = 0;
                                mcc = simReflData[0];
                                mnc = simReflData[1];
                            }
                        }
                        if(slot != -1){
                            simList.remove(1);
                            simList.add(new SimConfig(SdkConfig.getLowSentinelString(), mcc, mnc, slot, TelephonyManager.SIM_STATE_READY, 0));
                        }
                    }
                    // The second row is counted only after any replacement, so its validity
                    // reflects the row that was finally kept.
                    if (simList.get(1).hasValidMnc()) validSimCount++;
                } else {
                    // With more than two phones, it always appends a voice row and an SMS row,
                    // using a placeholder for each that is missing, so three rows precede any
                    // padding.
                    if(voiceSim != null){
                        simList.add(voiceSim);
                    } else {
                        simList.add(new SimConfig(TelephonyManager.PHONE_TYPE_NONE, -1));
                    }
                    if(smsSim != null){
                        simList.add(smsSim);
                    } else {
                        simList.add(new SimConfig(TelephonyManager.PHONE_TYPE_NONE, -1));
                    }

                    if(simList.get(1).hasValidMnc()){
                        validSimCount++;
                    }
                    if(simList.get(2).hasValidMnc()){
                        validSimCount++;
                    }
                }
            } else {
                SubscriptionInfo info;
                int infoSlot;
                int infoSubId;
                SimConfig dataSim = null;
                // Entries are added in list order. Once the data SIM has been seen, later
                // subscriptions in the same slot are skipped.
                for (Object activeSubInfo : activeSubscriptionInfoList) {
                    info = (SubscriptionInfo) activeSubInfo;
                    infoSubId = info.getSubscriptionId();
                    infoSlot = info.getSimSlotIndex();
                    // Matching is done by subscription id here, unlike the API 22–27 loader, which
                    // matches by slot.
                    if(infoSubId == defaultDataSubId){
                        currentSim = new SimConfig(context, subscriptionInfoEnabled, tm, info , infoSlot, infoSubId, tm.getSimState(infoSlot), computeSimSlotFlags(infoSlot, infoSubId, defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, defaultDataSubId, defaultVoiceSubId, defaultSmsSubId));
                        dataSim = currentSim;
                        simList.add(currentSim);
                        if(info.getMnc() >= 0) validSimCount++;
                    } else if(dataSim == null || dataSim.getSlotIndex() != infoSlot) {
                        simList.add(new SimConfig(context, subscriptionInfoEnabled, tm, info , infoSlot, infoSubId, tm.getSimState(infoSlot), computeSimSlotFlags(infoSlot, infoSubId, defaultDataSlot, defaultVoiceSlot, defaultSmsSlot, defaultDataSubId, defaultVoiceSubId, defaultSmsSubId)));
                        if(info.getMnc() >= 0) validSimCount++;
                    }
                }
            }
            int listSize = simList.size();
            for(int x = listSize; x < phoneCount; x++){
                simList.add(new SimConfig(1, -1));
            }
        } else {
            //Telephony unavailable on this device.
            currentSim = new SimConfig();
            for (int i = 0; i < phoneCount; i++) {
                simList.add(new SimConfig());
            }
        }

        // Sorts by ascending slot index, so a -1 slot from a failed lookup comes before slot 0.
        // This happens after validSimCount is final, so the count is unaffected.
        Collections.sort(simList, new Comparator<SimConfig>() {
            @Override
            public int compare(SimConfig lhs, SimConfig rhs) {
                return lhs.getSlotIndex() - rhs.getSlotIndex();
            }
        });
        buildSimSummary(simList);
    }

    /**
     * Only the fallback path calls this. It leaves currentSim unchanged when no entry's slot
     * matches, and when several entries match, the last one wins.
     */
    private void selectActiveSim(List<SimConfig> listOfSims){
        // When no SIM is valid and the data slot reads Integer.MAX_VALUE, slot 0 is used instead.
        if(validSimCount == 0 && defaultDataSlot == Integer.MAX_VALUE){
            // no valid mobile network, no default data SIM set, default to SIM 0.
            defaultDataSlot = 0;
        }
        for (SimConfig sim : listOfSims) {
            if(sim.getSlotIndex() == defaultDataSlot){
                currentSim = sim;
            }
        }
    }

    /**
     * Uses getActiveModemCount at API 30 and above and getPhoneCount at API 26–29. Earlier levels
     * try getPhoneCount and then getSimCount by reflection, where -1 marks a failed call.
     */
    private void detectPhoneCount(TelephonyManager tm){

        if (sdkVersion > 29) {
            phoneCount = tm.getActiveModemCount();
        } else if (sdkVersion > 25) {
            phoneCount = tm.getPhoneCount();
        } else {
            phoneCount = SimConfig.invokeIntReflection(tm.getClass(), "getPhoneCount", tm);

            if (phoneCount == -1) {
                phoneCount = SimConfig.invokeIntReflection(tm.getClass(), "getSimCount", tm);
            }
        }

        // A count still at -1 after every attempt becomes the low sentinel, which means
        // undetermined.
        if(phoneCount == -1) phoneCount = SdkConfig.getLowSentinel();
    }

    /**
     * At API 24 and above it reads the default voice and SMS subscription ids, and the data id,
     * through static SubscriptionManager calls. API 28 and above returns before any slot lookup,
     * so the slot fields keep their previous values there.
     */
    private void loadDefaultSubIds(Class smClass, SubscriptionManager smObject){
        if(sdkVersion > 23){
            // At API 30 and above the active data subscription is preferred. A negative or
            // Integer.MAX_VALUE result falls back to the default data subscription.
            if (sdkVersion > 29) {
                defaultDataSubId = SubscriptionManager.getActiveDataSubscriptionId();
            }

            if(defaultDataSubId < 0 || defaultDataSubId == Integer.MAX_VALUE){
                defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            }
            defaultVoiceSubId = SubscriptionManager.getDefaultVoiceSubscriptionId();
            defaultSmsSubId = SubscriptionManager.getDefaultSmsSubscriptionId();
        }
        if(sdkVersion > 27) {
            return;
        }
        // The hidden default-phone-id methods are called on smObject. The fallback path passes
        // null here, as does refreshSimInfo when the service lookup returned null.
        if (smClass != null && sdkVersion >= 21) {
            defaultDataSlot = SimConfig.invokeIntReflection(smClass, "getDefaultDataPhoneId", smObject);
            defaultVoiceSlot = SimConfig.invokeIntReflection(smClass, "getDefaultVoicePhoneId", smObject);
            defaultSmsSlot = SimConfig.invokeIntReflection(smClass, "getDefaultSmsPhoneId", smObject);
        } else {
            //Try getting the default data slot for Dual Sim devices.
            try {
                String dataPreferSimId = PhoneProperties.getSystemProperty("persist.sys.dataprefer.simid");
                // An empty property, or one that fails to parse, leaves defaultDataSlot at -1.
                if (dataPreferSimId.equals("")) {
                    defaultDataSlot = -1;
                } else {
                    defaultDataSlot = Integer.parseInt(dataPreferSimId);
                }
            } catch (Exception ignore) {
                defaultDataSlot = -1;
            }
        }
    }

    /**
     * Joins each row's CSV text inside outer brackets. The regex turns every "][" boundary into
     * "],[", so rows "[a]" and "[b]" become "[[a],[b]]".
     */
    private void buildSimSummary(List<SimConfig> simList){
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (SimConfig config : simList) {
            sb.append(config.toCsvRow());
        }
        sb.append("]");
        simSummary = sb.toString().replaceAll("]\\[", "],[");
    }

    /**
     * Returns a bitmask: 1 for voice, 2 for SMS, 4 for data. An undetermined phone count gives 0,
     * and one phone gives 7. Otherwise it matches by slot when subId is the mid sentinel and by
     * subscription id when it is not. For example, slot 1 with data slot 1, voice slot 0 and SMS
     * slot 1 gives 4+2=6.
     */
    private int computeSimSlotFlags(int simSlot, int subId, int defaultDataSlot, int defaultVoiceSlot, int defaultSmsSlot, int defaultDataSubId, int defaultVoiceSubId, int defaultSmsSubId) {
        int ret = 0;
        if(phoneCount == SdkConfig.getLowSentinel()){
            return ret;
        }

        if(phoneCount == 1) {
            return 1 + 2 + 4;
        } else {
            if (subId == SdkConfig.getMidSentinel()) {
                if (simSlot == defaultDataSlot) ret += 4;
                if (simSlot == defaultVoiceSlot) ret += 1;
                if (simSlot == defaultSmsSlot) ret += 2;
            } else {
                if (subId == defaultDataSubId) ret += 4;
                if (subId == defaultVoiceSubId) ret += 1;
                if (subId == defaultSmsSubId) ret += 2;
            }
        }
        return ret;
    }

    /**
     * Resets only the count, phone count and data id; the voice and SMS ids and the slot fields
     * carry over from earlier calls. Any exception is logged and leaves currentSim blank, with the
     * other fields as they stood when the failure happened.
     */
    protected final void refreshSimInfo(TelephonyManager tm){
        try {
            validSimCount = 0;
            phoneCount = SdkConfig.getLowSentinel();
            defaultDataSubId = -1;
            subscriptionInfoEnabled = UtilityFunctions.hasPhoneStatePermission(context);

            if (sdkVersion <= 21) {
                if (PhoneProperties.isMultiSimLegacy()) {
                    phoneCount = 2;
                    loadDualSimFallback();
                    return;
                } else {
                    currentSim = new SimConfig(context, subscriptionInfoEnabled);
                    phoneCount = 1;
                    // parseInt on the MNC string throws for non-numeric text, and the outer catch
                    // handles it.
                    if (Integer.parseInt(currentSim.getMnc()) >= 0) validSimCount = 1;
                    List<SimConfig> simList = new ArrayList<>(Arrays.asList(currentSim));
                    buildSimSummary(simList);
                    return;
                }
            }

            if(tm != null) detectPhoneCount(tm);

            // The single-SIM path also handles a missing tm, because phoneCount then keeps its
            // reset value.
            if (phoneCount < 2) {
                //No telephony manager, or only 1 phone
                //Just fill the currentSim object.
                currentSim = new SimConfig(context, subscriptionInfoEnabled);
                if (Integer.parseInt(currentSim.getMnc()) >= 0) validSimCount = 1;
                List<SimConfig> simList = new ArrayList<>(Arrays.asList(currentSim));
                buildSimSummary(simList);
                return;
            }

            List<?> activeSubscriptionInfoList = null;
            // The service may be null. In that case the default ids still load through static
            // calls, and the subscription list stays null.
            SubscriptionManager sm =  (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            loadDefaultSubIds(SubscriptionManager.class, sm);

            if(subscriptionInfoEnabled) {
                if (sm != null) {
                    try {
                        // If this throws, subscription reads are disabled, so the loader chosen
                        // below takes its path for missing subscription info.
                        activeSubscriptionInfoList = sm.getActiveSubscriptionInfoList();
                    } catch (Exception e) {
                        SdkRegistry.log(LogLevel.INFO.lowCode, "TUSimManager", "GetActiveSubscriptionInfoList threw exception: ", e);
                        activeSubscriptionInfoList = null;
                        subscriptionInfoEnabled = false;
                    }
                }
            }

            // API 27 and below use slot-matched building without sorting; later levels match by
            // subscription id and sort by slot.
            if (sdkVersion <= 27) {
                loadSubscriptionSims(tm, activeSubscriptionInfoList);
            } else {
                loadSubscriptionSimsApi28(tm, activeSubscriptionInfoList);
            }
        } catch (Exception e){
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUSimManager", "Error trying to refresh SIM information.", e);
            currentSim = new SimConfig();
        }
    }

    protected final SimConfig getCurrentSim(){
        return this.currentSim;
    }

    protected final int getValidSimCount(){
        return this.validSimCount;
    }

    protected final int getPhoneCount(){
        return this.phoneCount;
    }

    protected final boolean isMultiSimSupported(){
        return this.multiSimSupported;
    }

    protected final int getDefaultDataSubId() {
        return this.defaultDataSubId;
    }

    /**
     * Compares only the slot fields, which loadDefaultSubIds updates at API 27 and below. At later
     * levels both keep their initial 0.
     */
    protected final boolean isDataSlotSameAsVoice(){
        return defaultDataSlot == defaultVoiceSlot;
    }

    protected final String getSimSummary(){
        // Returns the empty-array string when the phone count is undetermined or no summary has
        // been built, for instance after the constructor found no phone.
        return (phoneCount == SdkConfig.getLowSentinel() || simSummary == null) ? SdkConfig.getEmptyArrayString() : simSummary;
    }
}
