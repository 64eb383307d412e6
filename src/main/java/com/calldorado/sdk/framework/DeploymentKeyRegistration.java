/*
 * Obtains and validates the SDK's deployment key. registerKey and registerWithReferrer POST a
 * registration key to the registration URL on the calling thread, take the key from a response
 * header and broadcast the outcome. checkDeploymentKey, usually queued through
 * startRegistrationTask or checkAndRefreshDK, first checks the key's checksum offline and then
 * asks the deployment check URL. A passing online check returns an expiration time, a signed body
 * and SDK priority ids, which are persisted. Static state shared by every call holds the last key
 * that passed online, the expiration in seconds, an accumulating error code string and a pending
 * flag read by checkAndRefreshDK.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

final class DeploymentKeyRegistration {
    /**
     * Last key that passed the online check; checkOnlineKey skips the network only when asked
     * about this same key before the stored expiration.
     */
    private static String cachedDeploymentKey = "";
    /**
     * Expiration in Unix seconds as sent by the server; the in-memory copy of the
     * "GetDKExpirationTime" preference, loaded lazily by getExpirationTime.
     */
    private static long expirationTime;

    static {
        SdkConfig.getLowSentinel();
        // sentinel for an expiration time that was not loaded yet
        expirationTime = -16384L;
    }

    /**
     * Accumulated failure codes: every recordError caller passes the current value plus a new
     * code, so codes pile up, e.g. "6851" then "6851 6757". It is reset to empty after a
     * successful fetch or online check.
     */
    private static String errorCode = "";
    /**
     * recordError stops replacing errorCode once the current value is longer than this, which caps
     * its growth.
     */
    private static int maxErrorCodeLength = 41;
    /**
     * Set when checkAndRefreshDK queues a check.
     */
    private static boolean checkPending = false;


    /**
     * Resets the pending flag so checkAndRefreshDK may queue a new check.
     */
    static void clearCheckPending(boolean isDKCheckAlreadyRequested) {
        checkPending = false;
    }

    /**
     * Sends registrationKey only; registerInternal does the request on the calling thread and
     * broadcasts the result.
     */
    static void registerKey(Context context, String registrationKey) {
        registerInternal(context, registrationKey, null);
    }

    /**
     * Like registerKey, but the body carries apiKey, the package name and the referrer instead of
     * registrationKey.
     */
    static void registerWithReferrer(Context context, String apiKey, String referrer) {
        registerInternal(context, apiKey, referrer);
    }

    /**
     * The field is updated before the preference write, so a failing write still leaves this
     * process using the new time.
     */
    static void setExpirationTime(Context cont, long time) {
        try {
            expirationTime = time;
            PreferenceStore2.putString(cont, "GetDKExpirationTime", String.valueOf(time));
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TURegistration", e.getMessage(), e);
        }
    }

    /**
     * Returns 0 when the preference is missing, empty or not a number; errors are logged, not
     * thrown.
     */
    private static long loadExpirationTime(Context context) {
        long returnValue = 0;
        try {
            String s = PreferenceStore2.getString3(context, "GetDKExpirationTime");
            if (s != null && !s.equals("")) {
                returnValue = Long.parseLong(s);
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TURegistration", e.getMessage(), e);
        }
        return returnValue;
    }

    /**
     * Preferences are read only while the field still holds its unloaded sentinel. After that the
     * stored value, or 0 if none, stays cached, and checkAndRefreshDK treats 0 as already expired.
     */
    static long getExpirationTime(Context context) {
        SdkConfig.getLowSentinel();
        if (expirationTime == -16384L) {
            expirationTime = loadExpirationTime(context);
        }
        return expirationTime;
    }

    /**
     * Returns the last successful check time in seconds, or the missing-time sentinel when nothing
     * is stored (0) or the read fails.
     */
    static long getLastCheckTime(Context cont) {
            long rVal = 0;
            try {
                rVal = PreferenceStore2.getLong4(cont, "DK_LAST_TIME");
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.lowCode, "TURegistration", e.getMessage(), e);
                SdkConfig.getLowSentinel();
                // sentinel for a missing last check time
                return -32768L;
            }
            if (rVal == 0) {
                SdkConfig.getLowSentinel();
                rVal = -32768L;
            }
            return rVal;
        }

    /**
     * Stored as the string "true" or "false", which isDKExpired parses back.
     */
    static void setDKExpired(Context cont, boolean DKExpired) {
        try {
            PreferenceStore2.putString(cont, "GetDKExpired", String.valueOf(DKExpired));
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TURegistration", e.getMessage(), e);
        }
    }

    /**
     * A missing preference means not expired, while a read failure means expired. Boolean.valueOf
     * gives true only for "true" in any letter case.
     */
    static boolean isDKExpired(Context cont) {
        boolean returnValue = false;

        try {
            String s = PreferenceStore2.getString3(cont, "GetDKExpired");
            if (s != null) {
                returnValue = Boolean.valueOf(s);
            }

        } catch (Exception e) {
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * Succeeds only when both the offline and the online check pass, and the key is then saved. An
     * offline failure removes the saved "DeploymentKey", while an online failure leaves it in
     * place.
     */
    static boolean checkDeploymentKey(Context cont, String deploymentKey, boolean isApplicationLevelDK) {
    boolean rVal = false;

        //First of all, do an offline check to see if the deployment key is correct
    if(checkOfflineKey(cont, deploymentKey)) {
        //If that is OK, check the online part with the server
        if(checkOnlineKey(cont, deploymentKey)) {
            rVal = true;
            PreferenceStore2.setDeploymentKey(cont, deploymentKey);
        }
    } else {
        PreferenceStore2.removeKey(cont, "DeploymentKey");
    }

    return rVal;
}


    /**
     * Wraps the arguments in a StartRequest with no registration key or referrer.
     * RegistrationRunnable then runs checkDeploymentKey on the AppConfig executor, so the check
     * never runs on the calling thread.
     */
    static void startRegistrationTask(Context context, String deploymentKey, boolean shouldBroadcast, boolean fromInit, boolean fromService) {
        StartRequest registrationParams = new StartRequest(context, deploymentKey, null, shouldBroadcast, null, fromInit, fromService);
        try {
            AppConfig.getExecutor().execute(new RegistrationRunnable(registrationParams));
        } catch (Exception e){
            // a task that cannot be scheduled is dropped
        }
    }

    /**
     * Queues a check only when none is pending and the current time in ms is past the expiration,
     * which is stored in seconds. Example: an expiration of 1700 s is 1,700,000 ms, so at
     * 1,700,001 ms a check is queued and true returned.
     */
    static boolean checkAndRefreshDK(Context context) {
        boolean returnValue = false;
        long time = System.currentTimeMillis();
        if (!checkPending && time > DeploymentKeyRegistration.getExpirationMillis(context)) {
            if (!checkPending) {
                checkPending = true;
                returnValue = true;
                // The receiver is registered before the task that broadcasts its result is queued.
                AutomatedCollection.registerDkCheckReceiver(context);
                // shouldBroadcast is true, so RegistrationRunnable sends "tusdk_12" with the
                // outcome.
                startRegistrationTask(context, AppConfig.getDeploymentKey(), true, false, false);
            }
        } else {
            // Also reached when a check is already pending, which clears the flag, so the next
            // call after expiration can queue another check.
            checkPending = false;
        }
        return returnValue;
    }

    /**
     * Converts the stored seconds to milliseconds for comparison with System.currentTimeMillis.
     */
    static long getExpirationMillis(Context context) {
        return getExpirationTime(context) * 1000;
    }


    /**
     * A key has three hyphen-separated parts, and the middle one must equal, ignoring case,
     * DeviceIdEncryption.hashDeviceId of the first and third with this app's package name.
     * Example: "a-b-c" compares "b" with hashDeviceId("a", "c", package).
     */
    private static boolean checkOfflineKey(Context cont, String Deploymentkey) {
        boolean rVal = false;
        try {
            if (Deploymentkey != null) {
                String[] parts = Deploymentkey.split("-");
                // String.split drops trailing empty parts, so "a-b-" yields two parts and fails
                // here, as does "a-b-c-d".
                if (parts.length != 3) {
                    recordError(errorCode + "6851");
                } else {
                    String checksum = parts[1];

                    String calculate = DeviceIdEncryption.hashDeviceId(parts[0], parts[2], cont.getPackageName());
                    if (calculate != null && checksum.toLowerCase().equals(calculate.toLowerCase())) {
                        rVal = true;
                    }
                }
            } else {
                // A null key returns here, so "6757" is not appended.
                recordError(errorCode + "6951" + " DK is null");
                return rVal;
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TURegistration", "Offline_DK_Check failed: " + e.getMessage(), e);
        }

        // Every other failed or thrown check also records "6757", e.g. errorCode becomes "6851
        // 6757" after a wrong part count.
        if (!rVal) {
            recordError(errorCode + " " + "6757");
        }

        return rVal;
    }


    /**
     * Returns true for a cached key still within its expiration. Otherwise it needs a 200 response
     * whose expiration header, clock, signature and "pass" body all check out, and that path also
     * saves priority ids, the new expiration and the check time.
     */
    private static boolean checkOnlineKey(Context thisContext, String deploymentKey) {
        boolean returnRight = false;
        boolean refreshKey = true;
        // Seconds, to match the server's expiration value and its Date header.
        long time = System.currentTimeMillis() / 1000;

        // This local shadows the static field and is later overwritten with the server's
        // expiration before it is saved.
        long expirationTime = DeploymentKeyRegistration.getExpirationTime(thisContext);
        if (cachedDeploymentKey.equals(deploymentKey) && expirationTime >= time) {
            return true;
        }

        HttpURLConnection httpURLConnection = null;
        BufferedReader br = null;

        try {
            String formatString = "deploymentKey=%s&credentialVersion=%d&algorithmVersion=%d&appVersion=%d&os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d";
            // Query parameters of the GET request; Locale.ENGLISH keeps the numbers in ASCII
            // digits whatever the device locale.
            String urlString = String.format(
                    Locale.ENGLISH,
                    formatString,
                    deploymentKey,
                    4,
                    1,
                    UtilityFunctions.getVersionCode(thisContext, (PackageInfo) null),
                    Build.VERSION.RELEASE,
                    BuildInfo.getSdkVersion(),
                    Build.VERSION.SDK_INT
            );

            DscConfiguration dscConfig = DscConfiguration.getInstance(thisContext);
            URL url = new URL(dscConfig.getDeploymentCheckUrl() + "?" + urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(true);
            httpURLConnection.setRequestProperty("Authorization", "AUTHORIZATION_TOKEN_PLACEHOLDER");

            int responseCode;
            if (httpURLConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) httpURLConnection).setRequestMethod("GET");
                responseCode = ((HttpsURLConnection) httpURLConnection).getResponseCode();
            } else {
                httpURLConnection.setRequestMethod("GET");
                responseCode = httpURLConnection.getResponseCode();
            }

            if (responseCode == 200) {
                // The Date header in ms, converted to seconds, is the server clock for the
                // tolerance check.
                Long serverTime = httpURLConnection.getDate() / 1000;
                String salt = httpURLConnection.getHeaderField("uTimeSecondsSalt");
                boolean clientTimeExpired = false;
                boolean clientTimeCorrect = false;
                // Without this header clientTimeCorrect stays false, so the response is handled as
                // a clock error.
                if (null != salt) {
                    // A value that does not parse throws NumberFormatException, which reaches the
                    // generic catch below with no error code.
                    expirationTime = Long.parseLong(StringUtils.decode(salt));
                    time = System.currentTimeMillis() / 1000;
                    clientTimeExpired = expirationTime < time;
                    // The device clock must be within validTimeTolerance seconds of the server
                    // clock; with a tolerance of 300, a device 301 s ahead is rejected.
                    clientTimeCorrect = Math.abs(time - serverTime) < AppConfig.getConfig().validTimeTolerance;
                }
                if (!clientTimeCorrect) {
                    recordError(errorCode + "5197");
                    // The tolerance failure is persisted only when DkRetryManager's attempt count
                    // equals the number of retry delays.
                    if (DkRetryManager.getRetryAttempts(AppConfig.getContext()) == DkRetryManager.getRetryDelays().length) {
                        SdkRegistry.log(LogLevel.INFO.highCode, "TURegistration", "Deployment Key Check Delta Timestamp Error", null);
                        setTimeToleranceFailure(thisContext, true);
                    }
                } else if (clientTimeExpired) {
                    SdkRegistry.log(LogLevel.INFO.highCode, "TURegistration", "Deployment Key Check Timestamp Expired", null);
                    recordError(errorCode + "4896");
                } else {
                    InputStream in = httpURLConnection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(in, "UTF-8");
                    br = new BufferedReader(isr);
                    String returnString = "";
                    String rawString = "";
                    // Lines are joined without separators, and the signature check sees exactly
                    // this text.
                    while ((returnString = br.readLine()) != null) {
                        rawString += returnString;
                    }
                    // the body has to carry a valid signature and a passing result
                    if (!SignatureVerifier.verify(rawString, deploymentKey, salt, httpURLConnection.getHeaderField("Signature"))) {
                        SdkRegistry.log(LogLevel.INFO.highCode, "TURegistration", "DK check signature mismatch", null);
                        recordError(errorCode + "9518");
                    } else if (!rawString.contains("pass")) {
                        recordError(errorCode + "9508");
                    } else {
                        String sdkPrioIds = "";

                        try {
                            JSONObject jsonObject = new JSONObject(rawString);
                            // A missing or non-array field throws, and the stored initialization
                            // id list is used instead.
                            JSONArray jsonArray = (JSONArray) jsonObject.get("prioritizedSdkIds");
                            sdkPrioIds = jsonArray.toString();
                            // Strips the brackets from the JSON text, e.g. ["a","b"] becomes
                            // "a","b" with the quotes kept.
                            sdkPrioIds = sdkPrioIds.substring(1, sdkPrioIds.length() - 1);


                        } catch (Exception e) {
                            sdkPrioIds = PreferenceStore2.getStringFrom(thisContext, PreferenceStore2.getMultiSdkPrefsName(thisContext),
                                    "InitializationSDKIdList");
                        }

                        // The id list is written to the multi-SDK preferences and re-sorted, and
                        // the last SDK fail time is cleared.
                        PreferenceStore2.putStringIn(thisContext, PreferenceStore2.getMultiSdkPrefsName(thisContext), "PrioritySDKIdList", sdkPrioIds);
                        PreferenceStore2.sortPriorityIds(thisContext);
                        PreferenceStore2.setLastSdkFailTime(thisContext, "");

                        cachedDeploymentKey = deploymentKey;
                        errorCode = "";
                        returnRight = true;
                        refreshKey = false;
                        // Persisting the server expiration lets later calls for this key take the
                        // cache path above until it passes.
                        DeploymentKeyRegistration.setExpirationTime(thisContext, expirationTime);
                        DeploymentKeyRegistration.setDKExpired(thisContext, false);
                        try {
                            // Stored in seconds; getLastCheckTime reads it back.
                            PreferenceStore2.putLong(thisContext, "DK_LAST_TIME", time);
                        } catch (Exception e) {
                            SdkRegistry.log(LogLevel.ERROR.lowCode, "TURegistration", e.getMessage(), e);
                        }
                    }
                }
            }
            // only client errors leave the key marked for a refresh
            if (responseCode == 403) {
                SdkRegistry.log(LogLevel.INFO.highCode, "TURegistration", "DK Check Server Error 403", null);
                recordError(errorCode + "5112");
            } else if (responseCode == 400) {
                SdkRegistry.log(LogLevel.INFO.highCode, "TURegistration", "DK Check Error - incorrect param", null);
                recordError(errorCode + "5113");
            } else if (responseCode > 400 && responseCode < 500) {
                SdkRegistry.log(LogLevel.INFO.highCode, "TURegistration", "DK Check Error - server error", null);
                recordError(errorCode + "5114");
            } else {
                // A 200 response of any outcome, 5xx and other codes end here and do not mark the
                // key expired.
                refreshKey = false;
            }
        } catch (MalformedURLException e) {
            // Every exception clears refreshKey, so network failures never mark the key expired.
            refreshKey = false;
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TURegistration", "Deployment Key Check Error: " + e.getMessage(), e);
            recordError(errorCode + "5636");
        } catch (UnknownHostException e) {
            refreshKey = false;
            SdkRegistry.log(LogLevel.INFO.highCode, "TURegistration", "Deployment Key Check Error: " + e.getMessage(), e);
            recordError(errorCode + "5651");
        } catch (IOException e) {
            refreshKey = false;
            SdkRegistry.log(LogLevel.INFO.highCode, "TURegistration", "Deployment Key Check Unknown Server Error: " + e.getMessage(), e);
            recordError(errorCode + "5668");
        } catch (TUException e) {
            refreshKey = false;
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TURegistration", "Deployment Key Check Error: " + e.getMessage(), e);
            recordError(errorCode + "5686");
        } catch (Exception e) {
            refreshKey = false;
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TURegistration", "Exception in DK Check: " + e.getMessage(), e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TURegistration", "DK Check Error while closing BR: " + e.getMessage(), e);
                }
            }
        }
        // Only 4xx responses reach here with refreshKey still true. The key is then marked
        // expired, and when more than one initialization SDK id is stored the fail time is
        // recorded and the id list is emptied and re-sorted.
        if (refreshKey) {
            DeploymentKeyRegistration.setDKExpired(thisContext, true);
            if(PreferenceStore2.getInitSdkIds(thisContext).size() > 1) {
                PreferenceStore2.setLastSdkFailTime(thisContext, String.valueOf(System.currentTimeMillis()));
                PreferenceStore2.setInitSdkIds(thisContext, new ArrayList<String>());
                PreferenceStore2.sortPriorityIds(thisContext);
            }
        }

        return returnRight;
    }

    /**
     * Runs checkDeploymentKey for startRegistrationTask and writes the outcome into the
     * StartRequest it carries.
     */
    static final class RegistrationRunnable implements Runnable {
        private StartRequest registrationParams;

        RegistrationRunnable(StartRequest data) {
            this.registrationParams = data;
        }

        @Override
        public final void run() {


            boolean success = checkDeploymentKey(registrationParams.getContext(), registrationParams.getDeploymentKey(), registrationParams.isFromInit());
            // Set before broadcasting, so receivers of the request see the outcome.
            registrationParams.setSuccess(success);

            try {
                if (registrationParams.shouldBroadcast()) {
                    // The StartRequest itself travels as the "tusdk_13" extra.
                    Intent intent = new Intent("tusdk_12");
                    intent.putExtra("tusdk_13", registrationParams);
                    LocalBroadcaster.getInstance(registrationParams.getContext()).sendBroadcast(intent);
                }
            } catch (Exception ex) {
                // a failed broadcast is ignored
            }

        }
    }

    /**
     * Fetches a key on the calling thread and broadcasts the request as "tusdk_14", with its
     * success flag and, on success, the key. Every exception, including one from the broadcast, is
     * swallowed.
     */
    private static void registerInternal(Context context, String registrationKey, String referrer) {
        StartRequest registrationParams = new StartRequest(context, null, registrationKey, false, referrer, true, false);
        try {
            String deploymentKey = fetchDeploymentKey(context, registrationParams.getRegistrationKey(), registrationParams.getReferrer());


            // fetchDeploymentKey signals failure with this sentinel string instead of null.
            if (deploymentKey.equals(SdkConfig.getLowSentinelString())) {
                registrationParams.setSuccess(Boolean.FALSE);
            } else {
                registrationParams.setSuccess(Boolean.TRUE);
                registrationParams.setDeploymentKey(deploymentKey);
            }

            sendResultBroadcast(registrationParams);
        } catch (Exception e){
            // registration failures are dropped silently
        }
    }

    /**
     * POSTs the registration parameters as the form body and returns the key from a response
     * header. Any failure returns the low sentinel string, and errorCode is cleared only on
     * success. Connect and read timeouts of 10 s bound the wait.
     */
    private static String fetchDeploymentKey(Context cont, String registrationKey, String referrer) {
        boolean rVal = false;
        HttpURLConnection httpURLConnection = null;
        OutputStream os = null;
        BufferedWriter bw = null;
        String s = "";

        try {
            String formatString = "%s?os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d";

            String urlString = String.format(Locale.ENGLISH,
                    formatString,
                    DscConfiguration.getInstance(cont).getRegistrationUrl(),
                    Build.VERSION.RELEASE,
                    BuildInfo.getSdkVersion(),
                    Build.VERSION.SDK_INT
            );


            URL url = new URL(urlString);

            //Open connection to URL
            if (url.getProtocol().toLowerCase().equals("https")) {
                httpURLConnection = (HttpsURLConnection) url.openConnection();
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }

            //Use the URL connection for input/output
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);

            //Connect timeout of 10000 ms
            httpURLConnection.setConnectTimeout(10000);
            //Read timeout of 10000 ms
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setRequestProperty("Authorization", "AUTHORIZATION_TOKEN_PLACEHOLDER");

            /*
             * Specify the request method, but don't connect yet
             */
            httpURLConnection.setRequestMethod("POST");

            //Query string for the POST parameters

            String query = "";
            // A referrer selects the apiKey/packageName/referrer form; otherwise only
            // registrationKey is sent. Values are inserted as given.
            if (referrer != null) {
                String packageName = cont.getPackageName();
                String parametersString = "apiKey=%s&packageName=%s&referrer=%s";
                query = String.format(Locale.ENGLISH, parametersString, registrationKey, packageName, referrer);
            } else {
                String parametersString = "registrationKey=%s";
                query = String.format(Locale.ENGLISH, parametersString, registrationKey);
            }

            // Both forms get the same suffix, e.g.
            // "registrationKey=k&appVersion=12&os=android&osVersion=…&sdkVersion=…".
            query = String.format(Locale.ENGLISH, "%s&appVersion=%d&os=android&osVersion=%s&sdkVersion=%s",
                    query,
                    UtilityFunctions.getVersionCode(cont, (PackageInfo) null),
                    Build.VERSION.RELEASE,
                    BuildInfo.getSdkVersion());


            // The body has to be written before connect and getResponseCode, and closing the
            // writer flushes it.
            os = httpURLConnection.getOutputStream();
            bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            bw.write(query);
            bw.close();
            os.close();

            httpURLConnection.connect();

            int code = httpURLConnection.getResponseCode();
            if (code == 200) {

                // When the header is missing, dk is null, and the resulting exception is caught
                // below and recorded as "1869".
                String dk = httpURLConnection.getHeaderField(StringUtils.decode("VFVURUxBLURFUExPWU1FTlRLRVk="));
                // Three alphanumeric groups joined by two hyphens. Groups may be empty, so "--"
                // also matches and is left for checkOfflineKey to reject.
                if (dk.matches("[0-9a-zA-Z]*-[0-9a-zA-Z]*-[0-9a-zA-Z]*")) {
                    s = dk;
                    rVal = true;
                    errorCode = "";
                } else {
                    recordError(errorCode + "1808");
                }
                // The body is not read; the stream is only closed.
                InputStream is = httpURLConnection.getInputStream();
                is.close();
            } else if (code == 403) {
                recordError(errorCode + "5103");
                InputStream is = httpURLConnection.getErrorStream();
                is.close();
            } else {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TURegistration", "Registration Error Unknown server error:" + code, null);
                recordError(errorCode + "5177");
                InputStream is = httpURLConnection.getErrorStream();
                is.close();
            }
        } catch (MalformedURLException e) {
            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TURegistration", "Registration Error: " + e.getMessage(), e);
            recordError(errorCode + "1836");
        } catch (UnknownHostException e) {
            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TURegistration", "Registration Error: " + e.getMessage(), e);
            recordError(errorCode + "1851");
        } catch (IOException e) {
            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TURegistration", "Registration Error: " + e.getMessage(), e);
            recordError(errorCode + "1868");
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TURegistration", "Registration Error: " + e.getMessage(), e);
            recordError(errorCode + "1869");
        } finally {
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TURegistration", e.getMessage(), e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TURegistration", e.getMessage(), e);
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TURegistration", "Error while retrieving DK: " + e.getMessage(), e);
                }
            }
        }
        // Callers tell failure apart from a key by comparing against
        // SdkConfig.getLowSentinelString.
        if (rVal) {
            return s;
        } else {
            return SdkConfig.getLowSentinelString();
        }
    }

    /**
     * Sends the StartRequest as the "tusdk_15" extra through LocalBroadcaster.
     */
    private static void sendResultBroadcast(StartRequest registrationParams) {

        Intent intent = new Intent("tusdk_14");
        intent.putExtra("tusdk_15", registrationParams);

        LocalBroadcaster m_LocalBroadcastManager = LocalBroadcaster.getInstance(registrationParams.getContext());
        m_LocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Logs every code but stores it only while the current errorCode is at most 41 characters.
     * Example: a 40-character value still accepts one more code, which may push it past 41, and
     * after that new codes are only logged.
     */
    private static void recordError(String callingFunction) {
        SdkRegistry.log(LogLevel.WARNING.lowCode, "TURegistration", "Token check failed with errorCode " + callingFunction, null);
        if (errorCode.length() <= maxErrorCodeLength) {
            errorCode = callingFunction;
        }
    }

    static void clearErrorCode() {
        errorCode = "";
    }

    /**
     * Persisted as "true" or "false" for isTimeToleranceFailure to read back.
     */
    static void setTimeToleranceFailure(Context cont, boolean timeFail) {
            try {
                PreferenceStore2.putString(cont, "TimeToleranceFailure", String.valueOf(timeFail));
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.highCode, "TURegistration", e.getMessage(), e);
            }
        }

    /**
     * A missing or unreadable preference counts as no failure.
     */
    static boolean isTimeToleranceFailure(Context cont) {
            boolean returnValue = false;
            try {
                String s = PreferenceStore2.getString3(cont, "TimeToleranceFailure");
                if (s != null) {
                    returnValue = Boolean.valueOf(s);
                }

            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.highCode, "TURegistration", e.getMessage(), e);
            }

            return returnValue;
        }


}
