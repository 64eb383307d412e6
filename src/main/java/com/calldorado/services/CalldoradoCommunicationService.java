/*
 * Sends one encrypted request per enqueued intent to a server and passes the outcome to a
 * follow-up WorkManager job. onHandleWork turns the intent extras into a JSON "command" object
 * (config, target names, stored events, search or manual-contact data, settings, changelist,
 * host-app data), encrypts it with a fresh IV and posts it as a URL-encoded form, retrying with
 * one-second pauses until a configured count or 30 seconds is exceeded. On HTTP 200 it deletes the
 * sent events and keeps the text inside the reply's body tags. The reply is then stored in default
 * preferences and CommunicationEndWorker is enqueued; search progress reaches ManualSearchManager
 * only when error reporting is enabled.
 */
package com.calldorado.services;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import core.AppLog;
import app.core.ManualSearchManager;
import app.core.PrefsUtil;
import app.core.StatsDispatcher;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.receivers.chain.CommunicationEndWorker;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventRepository;
import com.calldorado.util.Base64Util;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.JsonUtil;
import com.calldorado.util.UpgradeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalldoradoCommunicationService extends JobIntentService {

    private static final String logTag = CalldoradoCommunicationService.class.getSimpleName();
    /**
     * Per-request result state held in fields; onHandleWork resets both at its start because
     * fields outlive a single call.
     */
    private boolean hasError = false;
    private String responseBody;
    private Configs configs;
    private CalldoradoApplication application;

    /**
     * Renders a throwable's stack trace between dashed lines for a single log entry, with a fixed
     * fallback text if writing fails.
     */
    private static String stackTraceToString(Throwable e) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            return "------\r\n" + writer.toString() + "------\r\n";
        } catch (Exception ex) {

        }
        return "bad stack2string";

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached once per service instance and used for error-reporting checks and host-app data
        // during every request.
        application = CalldoradoApplication.getInstance(getApplicationContext());
        configs = application.getConfigs();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        hasError = false;
        responseBody = null;
        AppLog.logDebug(logTag, "onHandleWork: " + intent);
        // An optional "from" extra is stored as the sync trigger in the shared communication
        // config before anything is sent.
        String getsync = intent.getStringExtra("from");
        AppLog.logDebug(logTag, "getSyncTrigger = " + getsync);

        if (getsync != null) {
            CalldoradoApplication.getInstance(this.getApplicationContext()).getConfigs()
                    .getCommunicationConfig().setSyncTrigger(getsync);
        }

        AppLog.logTiming(logTag);
        // Number of retries allowed after the first failed attempt; the give-up check in the retry
        // loop shows a worked count.
        int maxRetries = application.getConfigs().getCommunicationConfig().getCommunicationRetryCount();


        AppLog.logDebug(logTag, "SEND SPAM");
        Bundle bndl = intent.getExtras();

        // A missing bundle becomes empty, so each lookup below returns its default and the request
        // is still built and sent.
        if (bndl == null) {
            bndl = new Bundle();

        }

        AppLog.logDebug(logTag, "onHandleWork: service bundle = " + bndl.toString());
        String command = bndl.getString("command", null);
        String id = bndl.getString("indentifier", null);
        String method = bndl.getString("method", null);
        String path;
        boolean is3bands;

        // A "method" extra replaces the default "/client" path and marks the request as a custom
        // method, which later skips chunked streaming.
        if (method != null) {
            path = method;
            is3bands = true;
        } else {
            path = "/client";
            is3bands = false;
        }

        String serverUrl = bndl.getString("host", null);
        String packageName = bndl.getString("package", null);
        String am = bndl.getString("am", null);
        String av = bndl.getString("av", null);
        String name = bndl.getString("name", null);
        String pkid = bndl.getString("pkid", null);
        String setting = bndl.getString("setting", null);
        String diid = bndl.getString("diid", null);
        String fuid = bndl.getString("fuid", null);
        String acid = bndl.getString("acid", null);
        String said = bndl.getString("said", null);
        String sdks = bndl.getString("sdks", null);
        String suid = bndl.getString("suid", null);
        String clid = bndl.getString("clid", null);
        String bnid = bndl.getString("bnid", null);
        String apid = bndl.getString("apid", null);
        String rseq = bndl.getString("rseq", null);
        String adid = bndl.getString("adid", null);
        String advid = bndl.getString("advid", null);
        String bpid = bndl.getString("bpid", null);
        String taid = bndl.getString("taid", null);
        boolean premium = bndl.getBoolean("premium", false);
        String mcc = bndl.getString("mcc", null);
        String mnc = bndl.getString("mnc", null);
        String spid = bndl.getString("spid", null);
        Boolean addt = bndl.getBoolean("addt", false);
        String contactManualData = bndl.getString("contact-manual-data", null);
        String xlid = bndl.getString("xlid", null);
        String changelist = bndl.getString("changelist", null);
        String googleReferral = bndl.getString("google_referral");
        String externalAdUnitId = bndl.getString("externalAdUnitId");
        String distributionPartnerId = bndl.getString("distributionPartnerId");
        String storeId = bndl.getString("store_id");
        // Missing int extras read as 0, while api-level falls back to the application's own level.
        int flag = bndl.getInt("flag");
        String tenjinCampaignId = bndl.getString("tenjinCampaignId");
        String appVersionName = bndl.getString("appVersionName");
        int appVersionCode = bndl.getInt("appVersionCode");
        int apiLevel = bndl.getInt("api-level", application.getApiLevel());

        AppLog.logDebug(logTag, "appVersionName=" + appVersionName + ", appVersionCode=" + appVersionCode);
        String customSearchNumber = bndl.getString("phone", null);

        ArrayList<String> namelist = bndl.getStringArrayList("list_names");
        ArrayList<String> versionlist = bndl.getStringArrayList("list_vers");

        AppLog.logDebug(logTag, "processing command:" + command);

        try {
            JSONObject commandObject = new JSONObject();

            commandObject.put("config", JsonUtil.createConfigCommand(name, pkid, fuid, diid
                    , acid, bnid, apid, suid, clid, mcc, mnc, adid, advid, bpid, spid, said, taid
                    , packageName, addt, flag, premium, am,
                    av, xlid, sdks, googleReferral, storeId, externalAdUnitId, distributionPartnerId,
                    tenjinCampaignId, appVersionName, appVersionCode, apiLevel, getApplicationContext()));

            // Each name gets the version at the same index when that entry is non-null; e.g. names
            // [a, b] with versions [1, null] give [{name:a, version:1}, {name:b}].
            if (namelist != null && !namelist.isEmpty()) {
                JSONArray namelistArray = new JSONArray();
                for (int i = 0; i < namelist.size(); i++) {

                    JSONObject listObjJson = new JSONObject();
                    listObjJson.put("name", namelist.get(i));

                    if (versionlist != null && versionlist.get(i) != null) {
                        listObjJson.put("version", versionlist.get(i));
                    }

                    namelistArray.put(listObjJson);
                }
                commandObject.put("targeting-namelist", namelistArray);
            }

            // All pending events are attached here; they are removed from the repository only
            // after an HTTP 200, so a failed send keeps them for the next request.
            JSONArray eventArray = EventRepository.getInstance(getApplicationContext()).getAllEventsAsJSON();
            AppLog.logInfo(getClass().getName(), "EVENTS_LENGTH:" + eventArray.length());

            if (eventArray.length() > 0) {
                AppLog.logInfo(getClass().getName(), "Events: " + eventArray.toString());
                commandObject.put("event", eventArray);
            } else {
                AppLog.logDebug(getClass().getName(), "No events for now ...");
            }


            if (command != null) {
                // The manual-contact data is parsed from its JSON string; a malformed string
                // throws and the outer catch turns it into a communication error.
                if (command.equals("contact-manual")) {
                    if (contactManualData != null) {
                        JSONObject jsonContactManual = new JSONObject(contactManualData);
                        AppLog.logDebug(logTag, "jsonContactManual = " + jsonContactManual);
                        commandObject.put("contact-manual", jsonContactManual);
                    } else {
                        commandObject.put("contact-manuel", "");
                    }

                }
                if (command.equals("search")) {
                    commandObject.put("search", JsonUtil.createSearchCommand(customSearchNumber,
                            bndl.getBoolean("isAb"), bndl.getBoolean("manualSearch")));
                    // The search is reported as sent before any network call, and only when error
                    // reporting is enabled.
                    if (configs.getCommunicationConfig().isErrorReportingEnabled()) {
                        ManualSearchManager.getInstance(getApplicationContext()).notifySearchSent();
                    }
                }
            }

            // The single settings object is wrapped in a one-element array.
            if (setting != null) {
                JSONArray settingsArray = new JSONArray();
                JSONObject jSetting = new JSONObject(setting);
                settingsArray.put(jSetting);
                commandObject.put("settings", settingsArray);
                AppLog.logDebug(logTag, jSetting.toString());
            }

            if (changelist != null) {
                JSONObject jChangeList = new JSONObject(changelist);
                commandObject.put("changelist", jChangeList);
                AppLog.logDebug(logTag, jChangeList.toString());
            }

            // Temporary host-app data, when present, is sent under dynamic-config-put.
            HostAppDataConfig hostAppDataConfig = this.configs.getHostAppConfig().getTempHostAppDataConfig();
            if (hostAppDataConfig != null) {
                JSONObject data = HostAppDataConfig.toJson(hostAppDataConfig);
                commandObject.put("dynamic-config-put", data);
                AppLog.logDebug(logTag, "dynamic-config-put " + data.toString());
            }
            JSONObject bodyObject = new JSONObject();
            bodyObject.put("command", commandObject);
            String postDataString = bodyObject.toString();

            // The pretty-printed body is logged before it is encrypted.
            AppLog.logInfo(logTag + "req", bodyObject.toString(4));

            // A new IV is generated per request and sent base64-encoded in the iv field next to
            // the ciphertext.
            byte[] iv = EncryptionUtil.generateIv();


            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] encrypted = EncryptionUtil.encrypt(postDataString.getBytes(), iv);


            // Only non-null ids travel in the clear next to iv and req; because this is a HashMap,
            // the order of fields in the form body is not fixed.
            Map<String, String> params = new HashMap<>();
            if (clid != null) {
                params.put("clid", clid);
            }
            if (bnid != null) {
                params.put("bnid", bnid);
            }
            if (apid != null) {
                params.put("apid", apid);
            }
            if (rseq != null) {
                params.put("rseq", rseq);
            }

            params.put("iv", Base64Util.encodeBytes(iv));
            params.put("req", Base64Util.encodeBytes(encrypted));

            // Joins URL-encoded key=value pairs with &, e.g. {clid: x, iv: y} gives clid=x&iv=y or
            // iv=y&clid=x.
            final StringBuilder postData = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> pair : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    postData.append("&");
                }

                postData.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                postData.append("=");
                if(pair.getValue() != null) {
                    postData.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                } else {
                    AppLog.logError(logTag, "URLEncoder  pair.getValue() is null!");
                }
            }

            // success only means the loop should stop: it is set after a status code is read and
            // also when retries run out.
            boolean success = false;
            HttpURLConnection urlConnection = null;
            int responseCode = 0;
            int networkErrorCounter = 0;

            // Start time for the 30-second limit on all attempts together, pauses included.
            long startRequestTime = System.currentTimeMillis();
            PrefsUtil.markInvestigationTime(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_START");

            while (!success) {
                try {
                    // Any exception from building the URL, connecting, writing the body or reading
                    // the status counts as one failed attempt.
                    String todayURL = serverUrl + path;
                    AppLog.logDebug(logTag, "url = " + todayURL);
                    final URL url = new URI(todayURL).toURL();

                    urlConnection = (HttpURLConnection) url.openConnection();
                    // 10-second connect and read timeouts apply per attempt; the 30-second total
                    // is checked only after an attempt fails.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    // Chunk length 0 selects the default chunk size for the default path;
                    // custom-method requests are buffered so their length is known before sending.
                    if (!is3bands) {
                        urlConnection.setChunkedStreamingMode(0);
                    }

                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    final OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());

                    final BufferedWriter writer =
                            new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

                    // The body has to be fully written and closed before getResponseCode reads the
                    // status.
                    writer.write(postData.toString());
                    writer.flush();
                    writer.close();
                    out.close();

                    urlConnection.connect();

                    AppLog.logDebug(logTag, "Con timeout " + urlConnection.getConnectTimeout() + ", getReadTimeout " + urlConnection.getReadTimeout() + "");
                    // Any status, errors included, ends the loop; only the 200 check below
                    // separates success from failure.
                    responseCode = urlConnection.getResponseCode();
                    success = true;
                } catch (Exception e) {
                    AppLog.logError(logTag, "Exception message " + e.getMessage());
                    e.printStackTrace();

                    networkErrorCounter++;

                    // Every failed attempt, including ones that are then retried, reports
                    // ERROR_SERVER_COMM_FAILED when error reporting is enabled.
                    if (configs.getCommunicationConfig().isErrorReportingEnabled()) {
                        ManualSearchManager.getInstance(this).handleSearchFailed("ERROR_SERVER_COMM_FAILED");
                    }

                    long current = System.currentTimeMillis();
                    long diff = current - startRequestTime;

                    long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff);
                    AppLog.logWarning(logTag, "RetryCount = " + networkErrorCounter + " diffInSec = " + diffInSec);

                    // Worked count: with maxRetries 2, failures 1 and 2 pause and retry and
                    // failure 3 gives up, so at most three attempts are made, fewer if 30 seconds
                    // pass first. Giving up leaves responseCode at 0, so the request ends in the
                    // error branch.
                    if (networkErrorCounter > maxRetries || diffInSec >= 30) {
                        // Retry count exceeded or 30 seconds passed, give up

                        AppLog.logError(logTag, "Retry limit reached.");
                        success = true;
                        // The end mark is stored as -1 when no status was received.
                        PrefsUtil.setInvestigationTime(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_END", -1);
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    } else {

                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        // Wait before retrying again
                        Thread.sleep(1000L);
                    }
                }
            }

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The end time is marked only for a 200; the give-up branch stores -1 instead.
                PrefsUtil.markInvestigationTime(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_END");

                if (eventArray.length() > 0) {
                    int rows = EventRepository.getInstance(getApplicationContext()).removeAllEvents();
                    AppLog.logDebug(getClass().getName(), "Events removed:" + rows);
                }

                StringBuilder stringBuffer = new StringBuilder();
                AppLog.logDebug(logTag, "continueProc=" + success);

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                Reader responseRreader = null;

                responseRreader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));

                // The \A delimiter makes next() return the whole stream as one token, and an empty
                // stream yields "".
                Scanner scanner = new Scanner(responseRreader).useDelimiter("\\A");
                stringBuffer.append(scanner.hasNext() ? scanner.next() : "");
                responseBody = stringBuffer.toString();
                inputStream.close();
                responseRreader.close();
                scanner.close();
                urlConnection.disconnect();

                if (stringBuffer != null && !responseBody.isEmpty()) {
                    // Keeps only the text between <body> and </body>; e.g.
                    // "<html><body>abc</body>" gives start 6+6=12, end 15 and the result "abc".
                    int  startIndex = responseBody.indexOf("<body>")+6;
                    int endIndex = responseBody.indexOf("</body>", startIndex);
                    responseBody = responseBody.substring(startIndex, endIndex);
                    hasError = false;

                    // Only a 200 with a non-empty reply records the sent command as successful
                    // through UpgradeUtil.
                    UpgradeUtil.setValuesForSuccessfullResponse(this, commandObject);
                }

            } else {
                AppLog.logDebug(logTag, "ERROR http response code: " + responseCode);
                hasError = true;
            }

        } catch (Throwable e) {
            hasError = true;
            AppLog.logError(logTag, stackTraceToString(e));
        }

        // One ERROR_NETWORK report covers non-200 statuses, exhausted retries and thrown errors,
        // on top of any per-attempt reports made in the loop.
        if (hasError) {
            if (configs.getCommunicationConfig().isErrorReportingEnabled()) {
                ManualSearchManager.getInstance(this).handleSearchFailed("ERROR_NETWORK");
            }
        }

        try {
            Intent dataIntent = new Intent();

            // The worker reads the reply from default preferences under "cdo_server_reply_" plus
            // replyIdx. responseBody stays null unless a 200 with a body was read.
            int replyIdx = new Random().nextInt();
            // apply() writes to disk in the background, but the in-memory value is visible at once
            // to readers in the same process.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("cdo_server_reply_" + replyIdx, responseBody).apply();
            dataIntent.putExtra("replyIdx", String.valueOf(replyIdx));
            // errorString is null on success and a fixed text on any failure.
            dataIntent.putExtra("errorString", hasError ? "communication error" : null);
            // The request bundle, with every extra read above, goes to the worker as well.
            dataIntent.putExtra("requestBundle", bndl);
            dataIntent.putExtra("senderClidInit", application.getConfigs().getClientConfig().getGuidInit());
            // searchFromWic is forwarded only for search commands.
            if (command != null && command.equals("search")) {
                dataIntent.putExtra("searchFromWic", intent.getBooleanExtra("searchFromWic", false));
            }
            OneTimeWorkRequest.Builder oneTimeRequestBuilder = new OneTimeWorkRequest.Builder(CommunicationEndWorker.class)
                    .setInputData(StatsDispatcher.intentToData(dataIntent));

            // ExistingWorkPolicy.APPEND queues this worker after any pending work
            // with the same unique work name.
            WorkManager.getInstance(getApplicationContext()).beginUniqueWork("cdo_comm_end_worker",
                    ExistingWorkPolicy.APPEND, oneTimeRequestBuilder.build()).enqueue();
        } catch (Throwable e) {
            AppLog.logError(logTag, stackTraceToString(e));
            // A failure to store the reply or enqueue the worker is reported separately as
            // ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE.
            if (configs.getCommunicationConfig().isErrorReportingEnabled()) {
                ManualSearchManager.getInstance(this).handleSearchFailed("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE");
            }
        }
    }
}
