/*
 * Builds a snapshot of one SIM's identity and setup: MCC and MNC, operator name, carrier ids,
 * group id level 1, preferred APN, SIM state, roaming and physical or embedded type. Each
 * constructor picks its sources. One reads the default telephony manager. One reads a
 * per-subscription manager plus SubscriptionInfo. One calls slot-indexed telephony methods through
 * reflection. One takes plain values. Fields start at the mid sentinel to mean "not gathered", and
 * failing lookups store the low sentinel. Country and network getters query telephony live on each
 * call, while the other getters, isSameAs and toCsvRow read the stored snapshot.
 */
package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Every field is private and assigned only in constructors or in applySubscriptionInfo, which only
 * constructors call, so an instance does not change after it is built.
 */
class SimConfig {
    /**
     * invokeStringReflection tries these names in order, each with the slot index as the single
     * int argument, until one returns a non-empty string.
     */
    private static final String[] operatorNumericMethods ={"getSimOperatorNumericForPhone","getSimOperator","getSimOperatorNumeric"};
    /**
     * Operator-name candidates tried in the same first-non-empty order by getOperatorName.
     */
    private static final String[] operatorNameMethods ={"getSimOperatorNameForPhone","getSimOperatorNameForSubscription"};

    /**
     * Stays -1 only for the no-argument constructor; every other constructor sets a slot.
     */
    private int slotIndex = -1;

    /**
     * These mid-sentinel defaults survive wherever a constructor path skips a field; for example,
     * the (simState, slotID) constructor leaves all of them.
     */
    private String mcc = SdkConfig.getMidSentinelString();
    private String mnc = SdkConfig.getMidSentinelString();
    private String serviceProvider = SdkConfig.getMidSentinelString();
    private int radioType = SdkConfig.getMidSentinel();
    private int radioSubType = SdkConfig.getMidSentinel();
    private String simSerial= SdkConfig.getMidSentinelString();
    private String imei = SdkConfig.getMidSentinelString();
    private String apn = SdkConfig.getMidSentinelString();

    /**
     * Remains invalid unless a subId constructor sets it; loadApn then omits the subId path
     * segment, and getTelephonyManager(true) falls back to the default manager.
     */
    @SuppressLint("InlinedApi")
    private int subscriptionId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    private boolean hasPhonePermission = false;
    private int simState = TelephonyManager.SIM_STATE_UNKNOWN;
    private int serviceType = 0;
    /**
     * -1 until a SubscriptionInfo supplies the roaming value.
     */
    private int dataRoaming = -1;

    /**
     * Stored as the SimType int so toCsvRow writes the number directly; the default 0 (UNKNOWN)
     * remains only where no path assigns a type.
     */
    private int simType = SimType.SIM_TYPE_UNKNOWN.getValue();


    /**
     * Default non-relevant constructor
     */
    protected SimConfig(){
        //NOTHING TO DO
    }

    /**
     * Only the state and slot are set; every other field keeps its initial default.
     */
    protected SimConfig(int simState, int slotID){
        slotIndex = slotID;
        this.simState = simState;
    }

    /**
     * Basic constructor retrieving data from TelephonyManager
     */
    @SuppressLint("MissingPermission")
    protected SimConfig(Context context, boolean hasPhonePermission){
        TelephonyManager telephonyManager = null;
        try {
            // A TelephonyException leaves the manager null; the ConnectionInformation calls below
            // still run with null, and simState keeps its unknown default.
            telephonyManager = TelephonyStrategy.getInstance().getTelephonyManager();
        } catch (TelephonyException e){
            telephonyManager = null;
        }
        // Element 0 is the MCC and element 1 the MNC; both go through sanitizeCode before storing.
        String[] mccMnc = ConnectionInformation.getSimMccMnc(context, telephonyManager);
        this.mcc = UtilityFunctions.sanitizeCode(mccMnc[0]);
        this.mnc = UtilityFunctions.sanitizeCode(mccMnc[1]);
        this.serviceProvider = ConnectionInformation.getSimOperatorName(telephonyManager);

        this.hasPhonePermission = hasPhonePermission;
        this.radioType = ConnectionInformation.getSimCarrierId(telephonyManager, false, Build.VERSION_CODES.P);
        this.radioSubType = ConnectionInformation.getSimCarrierId(telephonyManager, true, Build.VERSION_CODES.Q);
        this.simSerial = ConnectionInformation.getSimCarrierIdName(telephonyManager);
        this.imei = ConnectionInformation.getGroupIdLevel1(telephonyManager, hasPhonePermission);
        // Fixed to slot 0 because this path reads the default manager, matching the slot-0
        // subscription lookup below.
        this.slotIndex = 0;
        this.simType = SimType.SIM_TYPE_NOT_PERFORMED.getValue();
        if(telephonyManager != null) {
            this.simState = telephonyManager.getSimState();
        }

        // simState must be assigned before this call because loadApn checks it; subscriptionId is
        // still the invalid default here, so the query uses no subId segment.
        this.apn = loadApn(context, true, subscriptionId, simState);
        this.serviceType = 7;

        // Needs an API level above Lollipop and phone-state permission; without them, dataRoaming
        // stays -1 and simType stays NOT_PERFORMED. Below P, a found subscription sets roaming but
        // not the SIM type.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (UtilityFunctions.hasPhoneStatePermission(context)) {
                    SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    if (sm != null) {
                        SubscriptionInfo subInfo = sm.getActiveSubscriptionInfoForSimSlotIndex(0);
                        if (subInfo != null) {
                            this.dataRoaming = subInfo.getDataRoaming();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                this.simType = subInfo.isEmbedded() ? SimType.SIM_TYPE_ESIM.getValue() : SimType.SIM_TYPE_PHYSICAL.getValue();
                            }

                        }

                    }
                }
            }catch (Exception e) {
                // Any failure is only logged, and the values set above are kept.
                SdkRegistry.log(LogLevel.WARNING.highCode, "TU_SIM_Config", "Ex getting r_data.", e);
            }
        }
    }


    /**
     * Constructor with a provided subscriptionId
     */
    @TargetApi(Build.VERSION_CODES.P)
    protected SimConfig(Context context, boolean hasPhonePermission, TelephonyManager telephonyManager,
                        SubscriptionInfo subInfo, int slotId, int subId, int simState, int serviceType){
        this.slotIndex = slotId;
        // Set before loadApn so the APN query is scoped to this subscription, for example subId 2
        // gives the path preferapn/subId/2.
        this.subscriptionId = subId;
        this.hasPhonePermission = hasPhonePermission;
        this.simState = simState;
        this.serviceType = serviceType;
        this.apn = loadApn(context, true, subscriptionId, simState);

        // The passed manager must be non-null because it is dereferenced here; the
        // per-subscription manager then replaces it for every read below.
        telephonyManager = telephonyManager.createForSubscriptionId(subId);
        // With permission and a SubscriptionInfo, MCC and MNC come from the info and the rest from
        // the scoped manager; otherwise everything comes from the manager alone.
        if(hasPhonePermission && subInfo != null) {
            try {
                applySubscriptionInfo(subInfo);

                if (telephonyManager != null) {
                    this.serviceProvider = ConnectionInformation.getSimOperatorName(telephonyManager);

                    this.radioType = ConnectionInformation.getSimCarrierId(telephonyManager, false, Build.VERSION_CODES.P);
                    this.radioSubType = ConnectionInformation.getSimCarrierId(telephonyManager, true, Build.VERSION_CODES.Q);
                    this.simSerial = ConnectionInformation.getSimCarrierIdName(telephonyManager);
                    this.imei = ConnectionInformation.getGroupIdLevel1(telephonyManager, hasPhonePermission);
                }

                // If the manager gave no operator name (low sentinel), the subscription display
                // name is used instead; String.valueOf turns a null name into the text "null".
                if (serviceProvider.equals(SdkConfig.getLowSentinelString())) {
                    this.serviceProvider = String.valueOf(subInfo.getDisplayName());
                }
                dataRoaming = subInfo.getDataRoaming();

                // Set only after every earlier step succeeds; if an exception is thrown first,
                // simType keeps its unknown default.
                this.simType = subInfo.isEmbedded() ? SimType.SIM_TYPE_ESIM.getValue() : SimType.SIM_TYPE_PHYSICAL.getValue();

            } catch (Exception e) {
                // Resets only MCC, MNC and provider; carrier ids, group id and roaming already
                // assigned before the exception are kept.
                SdkRegistry.log(LogLevel.ERROR.lowCode, "TU_SIM_Config", "Error trying to retrieve SIM information from SlotID:"+slotId, e);
                this.mcc = SdkConfig.getLowSentinelString();
                this.mnc = SdkConfig.getLowSentinelString();
                this.serviceProvider = SdkConfig.getLowSentinelString();
            }
        } else {

            if(telephonyManager != null) {
                // A null context is passed because only the manager is available on this path.
                String[] mccMnc = ConnectionInformation.getSimMccMnc(null, telephonyManager);
                this.mcc = UtilityFunctions.sanitizeCode(mccMnc[0]);
                this.mnc = UtilityFunctions.sanitizeCode(mccMnc[1]);

                this.serviceProvider = ConnectionInformation.getSimOperatorName(telephonyManager);
                this.radioType = ConnectionInformation.getSimCarrierId(telephonyManager, false, Build.VERSION_CODES.P);
                this.radioSubType = ConnectionInformation.getSimCarrierId(telephonyManager, true, Build.VERSION_CODES.Q);
                this.simSerial = ConnectionInformation.getSimCarrierIdName(telephonyManager);
                this.imei = ConnectionInformation.getGroupIdLevel1(telephonyManager, hasPhonePermission);

                this.hasPhonePermission = hasPhonePermission;
                // Replaces the simState argument with the manager's own reading, but loadApn above
                // already ran with the argument.
                this.simState = telephonyManager.getSimState();
                this.serviceType = serviceType;
                // In this branch, permission plus a missing SubscriptionInfo is recorded as ERROR;
                // no permission is recorded as NOT_PERFORMED.
                this.simType = hasPhonePermission ?  SimType.SIM_TYPE_ERROR.getValue():  SimType.SIM_TYPE_NOT_PERFORMED.getValue();
            }
        }
    }


    /**
     * Constructor retrieving data from TelephonyManager for a certain SlotID
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    SimConfig(Context context, TelephonyManager telephonyManager,
              SubscriptionInfo subInfo, int slotId, int subId, int simState, int serviceType, boolean hasPhonePermission){
        // Reads slot-indexed data through reflection rather than a per-subscription manager.
        this.slotIndex = slotId;
        this.hasPhonePermission = hasPhonePermission;
        this.simState = simState;
        this.serviceType = serviceType;
        this.subscriptionId = subId;
        this.apn = loadApn(context, true, subscriptionId, simState);

        // No later step changes this, so every SimConfig from this constructor reports
        // NOT_PERFORMED.
        this.simType = SimType.SIM_TYPE_NOT_PERFORMED.getValue();


        // The group id is read only for a known, present SIM with permission on API 18 or higher;
        // otherwise imei keeps the mid sentinel.
        if(isSimStateRelevant(simState) && hasPhonePermission && Build.VERSION.SDK_INT > 17) {
            this.imei = getGroupIdLevel1(telephonyManager, slotId);
        }


        // With permission and a SubscriptionInfo, the provider is always the display name; carrier
        // ids and serial are never filled on this path.
        if (hasPhonePermission && subInfo != null) {
            try {
                applySubscriptionInfo(subInfo);
                this.serviceProvider = String.valueOf(subInfo.getDisplayName());
                dataRoaming = subInfo.getDataRoaming();

            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.lowCode, "TU_SIM_Config", "Error trying to retrieve SIM information from SlotID:"+slotId, e);
                this.mcc = SdkConfig.getLowSentinelString();
                this.mnc = SdkConfig.getLowSentinelString();
                this.serviceProvider =SdkConfig.getLowSentinelString();
            }
        } else {
            // With the SIM absent or unknown, MCC, MNC and provider keep the mid sentinel rather
            // than the low one.
            if (isSimStateRelevant(simState)) {
                String[] mccMnc = getOperatorMccMnc(telephonyManager, slotId);
                this.mcc = UtilityFunctions.sanitizeCode(mccMnc[0]);
                this.mnc = UtilityFunctions.sanitizeCode(mccMnc[1]);
                this.serviceProvider = getOperatorName(telephonyManager, slotId);
            }
        }
    }

    SimConfig(String serviceProvider, String mcc, String mnc, int slotId, int simState, int serviceType){
        this.slotIndex = slotId;
        this.simState = simState;
        this.serviceType = serviceType;

        this.mcc = UtilityFunctions.sanitizeCode(mcc);
        this.mnc = UtilityFunctions.sanitizeCode(mnc);
        this.serviceProvider = serviceProvider;
        this.apn = SdkConfig.getLowSentinelString();

    }

    /**
     * Method designated for apply the subscription API configuration to this sim config object
     */
    private void applySubscriptionInfo(SubscriptionInfo subInfo){
        // Only above P does the code use the string getters, which keep leading zeros and are
        // sanitized. Older levels turn the int getters into text unsanitized, so an MNC of 05 is
        // stored as "5".
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            this.mcc = UtilityFunctions.sanitizeCode(subInfo.getMccString());
            this.mnc = UtilityFunctions.sanitizeCode(subInfo.getMncString());
        }else{
            this.mcc = String.valueOf(subInfo.getMcc());
            this.mnc = String.valueOf(subInfo.getMnc());
        }
    }

    private static boolean isSimStateRelevant(int simState){
        // Any state besides UNKNOWN and ABSENT counts, for example READY or PIN_REQUIRED.
        return simState != TelephonyManager.SIM_STATE_UNKNOWN && simState != TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * Retrieve the database APN for the given SubscriptionId
     * @return mid sentinel string when not applicable, low sentinel string on failure, DB APN value otherwise
     */
    private String loadApn(Context context, boolean multiSim, int subscriptionId, int simState){
        //Requirement: SDK >= JellyBean MR2 and SDK <= Q
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || !isSimStateRelevant(simState)){
            // Outside API 18 to 29, or with no usable SIM, the mid sentinel is returned and no
            // query is made.
            return SdkConfig.getMidSentinelString();
        }
        String subId = "";
        // Only a non-negative id adds a "subId/N" segment; otherwise an empty segment is appended.
        if (subscriptionId >= 0) {
            subId = String.format(Locale.ENGLISH, "subId/%d", subscriptionId);
        }
        // The low sentinel is returned when the query throws, yields no row, or holds a null or
        // empty value.
        String apn = SdkConfig.getLowSentinelString();
        Cursor cursor = null;
        try {
             cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(Uri.parse("content://telephony/carriers/preferapn"), subId), new String[]{"apn"}, null
                    , null, null);
            if (cursor !=null && cursor.moveToFirst()) {
                apn = cursor.getString(cursor.getColumnIndex("apn"));
                if(apn == null || "".equals(apn)){
                    apn = SdkConfig.getLowSentinelString();
                }
            }
        }catch (Exception e){
            //Nothing to do
        } finally{
            // Runs in finally so the cursor is released even when the query or the read throws.
            DatabaseUtilityFunctions.closeCursor(cursor);
        }
        return apn;
    }

    /**
     * Tries to extract the SIM MCC|MNC operator for a given slot
     * @return String[] position [0] is mcc, position [1] is mnc
     */
    private static String[] getOperatorMccMnc(TelephonyManager telephonyManager, int slotid){
        String[] result;
        String mcc = null,mnc=null;
        String opNumeric = null;
        try {
            // If every candidate returns empty, opNumeric holds the last attempt's result, which
            // fails the length check below.
            for (String methodName : operatorNumericMethods){
                opNumeric = invokeStringReflection(telephonyManager,methodName,slotid);
                if(opNumeric != null && opNumeric.length()>0){
                    break;
                }
            }
            // The first three characters are the MCC and the remainder the MNC: "310260" splits
            // into "310" and "260", and "21401" into "214" and "01". A value of three characters
            // or fewer gives the low sentinel for both.
            if (opNumeric != null && opNumeric.length()>3) {
                mcc = opNumeric.substring(0, 3);
            }else{
                mcc = SdkConfig.getLowSentinelString();
            }
            if(opNumeric != null && opNumeric.length()>3){
                mnc = opNumeric.substring(3);
            }else{
                mnc = SdkConfig.getLowSentinelString();
            }
            result = new String[]{mcc, mnc};
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TU_SIM_Config", "Error#1 while obtaining SIM config for Slot:"+slotid, e);
            // Any unexpected exception yields the low sentinel for both codes instead of
            // propagating.
            result = new String[]{SdkConfig.getLowSentinelString(), SdkConfig.getLowSentinelString()};
        }
        return result;
    }

    private static String getOperatorName(TelephonyManager telephonyManager, int slotid){
        String opName = null;
        try {
            for (String methodName : operatorNameMethods){
                opName = invokeStringReflection(telephonyManager,methodName,slotid);
                if(opName != null && opName.length()>0){
                    break;
                }
            }
            // A null or empty name from every candidate becomes the low sentinel.
            if (opName == null || opName.equals("")) {
               opName = SdkConfig.getLowSentinelString();
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TU_SIM_Config", "Error#2 while obtaining SIM config for Slot:"+slotid, e);
            opName = SdkConfig.getLowSentinelString();
        }
        return opName;
    }


    private static String getGroupIdLevel1(TelephonyManager telephonyManager, int slotid){
        // A null manager returns the low sentinel without any reflection.
        String groupIdLevel1 = SdkConfig.getLowSentinelString();
        if(telephonyManager != null){
            try{
                groupIdLevel1 = invokeStringReflection(telephonyManager,"getGroupIdLevel1",slotid);
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.lowCode, "TU_SIM_Config", "Error#3 while obtaining SIM config for Slot:"+slotid, e);
                return SdkConfig.getLowSentinelString();
            }
            // A null reflection result, such as when no int-argument overload exists, is passed to
            // orUnknown rather than stored as null.
            groupIdLevel1 = ConnectionInformation.orUnknown(groupIdLevel1);
        }
        return groupIdLevel1;
    }


    /**
     * general purpose method for retrieving an int value using reflection
     * @param instance instance or subject of the method to extract value from
     * @return -1 on failure
     */
    static int invokeIntReflection(Class<?> clase, String funcName, Object instance) {
        // Looks up a public no-argument method and unboxes its Integer result. A missing method, a
        // null or non-Integer return, or a throwing call each end in a caught exception, so -1 is
        // returned.
        int response = -1;
        try{
            Method defphone = clase.getMethod(funcName);
            response = (Integer) defphone.invoke(instance);
        }catch (NoSuchMethodException e){
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TU_SIM_Config", "NoSuchMethodException in "+funcName+ " Reflection method." , e);
        }catch (IllegalAccessException e){
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TU_SIM_Config", "IllegalAccessException in "+funcName+ " Reflection method." , e);
        }catch (InvocationTargetException e){
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TU_SIM_Config", "InvocationTargetException in "+funcName+ " Reflection method." , e);
        }catch (Exception e){
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TU_SIM_Config", "Exception in "+funcName+ " Reflection method." , e);
        }
        return response;
    }

    /**
     * Works in two phases: it first finds a public method with the given name taking exactly one
     * int, then invokes it with the slot. It returns null if no such overload exists, the call
     * fails, or the method returns null; any other result is converted with toString.
     */
    static String invokeStringReflection(TelephonyManager telephonyManager, String methodName, int slotId){
        String result = null;
        String selectedMethodName = null;
        try {
                //Pick methodName to invoke:
                Class cls = Class.forName(telephonyManager.getClass().getName());
                for (Method meth : cls.getMethods()){
                    String name = meth.getName();
                    if(name.equals(methodName)){
                        Class[] paramTypes = meth.getParameterTypes();
                        // Only an overload with exactly one primitive int parameter qualifies; a
                        // no-argument method of the same name is ignored.
                        if(paramTypes.length == 1 && paramTypes[0].getName().equals("int")) {
                            selectedMethodName = name;
                        }
                    }
                }
            //End pick
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TU_SIM_Config","Error in reflection method getOutput.",e);
        }

        if(selectedMethodName != null) {
            try {
                Method meth_get = Class.forName(telephonyManager.getClass().getName()).getMethod(selectedMethodName, int.class);
                Object params[] = {slotId};
                if (meth_get != null) {
                    Object output = meth_get.invoke(telephonyManager, params);
                    if (output != null) {
                        result = output.toString();
                    }
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TU_SIM_Config", "Error in reflection method getOpByReflection.", e);
            }
        }

        return result;
    }

    /**
     * Compares two simconfigs to determine if they are the same
     * @param comp other SimConfig to compare
     * @return true if both objects represent the same device information
     */
    final boolean isSameAs(SimConfig comp){
        // Compares only MCC, MNC, provider and SIM state, so slot, subscription, APN and carrier
        // data do not affect the result. The other side's provider is compared in its
        // comma-replaced form.
        return this.mcc.equals(comp.mcc) && this.mnc.equals(comp.mnc) &&
                this.serviceProvider.equals(comp.getServiceProviderSafe())
                && this.simState == comp.simState;
    }

    final boolean hasValidMnc(){
        // mnc must parse as an integer; a non-numeric value throws NumberFormatException. "05"
        // parses to 5 and passes.
        return Integer.parseInt(mnc) >= 0;
    }

    protected final int getSlotIndex(){
        return slotIndex;
    }
    protected final String getMcc(){
        return mcc;
    }
    protected final String getMnc(){
        return mnc;
    }
    final String getServiceProviderSafe(){
        // Commas become underscores, so "Net,Co" yields "Net_Co" and the value cannot add a field
        // separator to toCsvRow output.
        return serviceProvider.replaceAll(",", "_");
    }

    final int getSubscriptionId(){
        return this.subscriptionId;
    }

    final int getSimState(){
        return this.simState;
    }

    final int getServiceType(){
        return this.serviceType;
    }

    final int getDataRoaming() {
        return this.dataRoaming;
    }

    final boolean isPhonePermissionGranted(){
        return this.hasPhonePermission;
    }

    final int getRadioType(){
        return this.radioType;
    }

    final int getRadioSubType(){
        return this.radioSubType;
    }

    /**
     * Country of this SIM as an ISO code, from the SIM itself.
     */
    final String getSimCountry(){
        // Queried live on each call, scoped to this SIM only when it has a valid subscription id
        // on API 24 or higher.
        TelephonyManager tm = getTelephonyManager(true);
        return tm == null ? SdkConfig.getMidSentinelString() : ConnectionInformation.orUnknown(tm.getSimCountryIso());
    }

    final String getOperator(){
        return this.serviceProvider;
    }

    /**
     * Country of the network this SIM is registered on, as an ISO code.
     */
    final String getIsoCountry(){
        TelephonyManager tm = getTelephonyManager(true);
        return tm == null ? SdkConfig.getMidSentinelString() : ConnectionInformation.orUnknown(tm.getNetworkCountryIso());
    }

    /**
     * MCC of the home network the device is provisioned for (the resource configuration); the mid
     * sentinel when none is set.
     */
    final String getHomeMcc(){
        Context context = AppConfig.getContext();
        // A configuration MCC of 0 means none is set; a missing app context gives the same
        // mid-sentinel result.
        if (context == null || context.getResources().getConfiguration().mcc == 0) {
            return SdkConfig.getMidSentinelString();
        }
        return String.valueOf(context.getResources().getConfiguration().mcc);
    }

    final String getHomeMnc(){
        Context context = AppConfig.getContext();
        // The check uses the MCC, not the MNC, so with an MCC set and MNC 0 this returns "0".
        if (context == null || context.getResources().getConfiguration().mcc == 0) {
            return SdkConfig.getMidSentinelString();
        }
        return String.valueOf(context.getResources().getConfiguration().mnc);
    }

    /**
     * MCC of the network the default telephony manager is registered on.
     */
    final String getTelephonyMcc(){
        String operator = getNetworkOperator();
        // The registered network's operator code, for example "310260", gives "310"; any code
        // shorter than five characters, including the empty fallback, gives the low sentinel.
        return operator.length() < 5 ? SdkConfig.getLowSentinelString() : operator.substring(0, 3);
    }

    final String getTelephonyMnc(){
        String operator = getNetworkOperator();
        // Everything after the third character: "310260" gives "260" and "21401" gives "01".
        return operator.length() < 5 ? SdkConfig.getLowSentinelString() : operator.substring(3);
    }

    /**
     * Country of the network the default telephony manager is registered on, as an ISO code.
     */
    final String getTelephonyIsoCountry(){
        TelephonyManager tm = getTelephonyManager(false);
        return tm == null ? SdkConfig.getMidSentinelString() : ConnectionInformation.orUnknown(tm.getNetworkCountryIso());
    }

    private String getNetworkOperator(){
        TelephonyManager tm = getTelephonyManager(false);
        String operator = tm == null ? null : tm.getNetworkOperator();
        // A null manager or null operator becomes "", so callers hit their length check instead of
        // a NullPointerException.
        return operator == null ? "" : operator;
    }

    /**
     * The default telephony manager, or, when forSubscription is set and this SIM has a
     * subscription, the one for this SIM. Null when none can be had.
     */
    @SuppressLint("InlinedApi")
    private TelephonyManager getTelephonyManager(boolean forSubscription){
        try {
            TelephonyManager tm = TelephonyStrategy.getInstance().getTelephonyManager();
            // createForSubscriptionId needs API 24, so older devices and SIMs without a valid
            // subscription fall back to the default manager.
            if (forSubscription && tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                tm = tm.createForSubscriptionId(subscriptionId);
            }
            return tm;
        } catch (Exception e) {
            // Any failure getting the manager is logged and mapped to null, which callers turn
            // into the mid sentinel.
            SdkRegistry.log(LogLevel.WARNING.highCode, "TU_SIM_Config", "No telephony manager for the SIM.", e);
            return null;
        }
    }

    final String getSimSerialSafe(){
        return this.simSerial.replaceAll(",", "_");
    }

    final String getImei(){
        return this.imei;
    }

    final String getApnSafe(){
        return this.apn.replaceAll(",", "_");
    }



    /**
     * @return a string representation of the SIM information
     */
    @Override
    public String toString() {
        // Omits carrier ids, group id, serial, roaming and SIM type.
        return "SlotID: "+slotIndex+
                " SP: "+ serviceProvider+
                " mcc|mnc: "+ mcc +"|"+mnc+
                " SubID: "+subscriptionId+
                " SIM_STATE: "+simState+
                " SERVICE_TYPE: "+serviceType +
                " APN: "+apn;
    }

    final String toCsvRow(){
        // The argument order defines the row's column order. Provider, serial and APN go through
        // the comma-replacing getters, while MCC, MNC and group id are passed as stored.
        final String retVal = UtilityFunctions.arrayToString(
                getServiceProviderSafe(),
                mcc,
                mnc,
                simState,
                serviceType,
                radioType,
                imei,
                radioSubType,
                getSimSerialSafe(),
                getApnSafe(),
                simType

        );
        return retVal;
    }

    /**
     *
     * 0-Unknown, 1-Not Performed, 2-Error Retrieving, 3-Physical, 4-eSIM
     */
    enum SimType{
        /**
         * The int values here are what simType stores and toCsvRow writes; UNKNOWN is the field
         * default.
         */
        SIM_TYPE_UNKNOWN(0),
        SIM_TYPE_NOT_PERFORMED(1),
        SIM_TYPE_ERROR(2),
        SIM_TYPE_PHYSICAL(3),
        SIM_TYPE_ESIM(4)
        ;
        private int value;
        SimType(int i) {
            this.value = i;
        }

        final int getValue(){
            return value;
        }
    }
}
