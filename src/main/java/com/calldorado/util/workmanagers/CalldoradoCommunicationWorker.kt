/*
 * Sends one encrypted request to the server as a background job and passes the reply on to a
 * follow-up job. startWorker turns an Intent into WorkManager input and appends the job to the
 * unique chain "cdo_comm_worker". The job builds a JSON command from that input plus stored events
 * and config, encrypts it and posts it as a form body, either through a shared Volley queue or
 * through HttpURLConnection with retries. Either path stores the reply in default
 * SharedPreferences under a random key and appends a CommunicationEndWorker carrying that key,
 * with the fields response and commFailed holding the outcome until then.
 */
package com.calldorado.util.workmanagers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.AppLog
import app.core.PrefsUtil
import app.core.ManualSearchManager
import app.core.StatsDispatcher
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.Configs
import com.calldorado.configs.in_app.HostAppDataConfig
import com.calldorado.receivers.chain.CommunicationEndWorker
import com.calldorado.ui.aftercall.reengagement.database.dao.EventRepository
import com.calldorado.util.Base64Util
import com.calldorado.util.EncryptionUtil
import com.calldorado.util.JsonUtil
import com.calldorado.util.UpgradeUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.HashMap
import java.util.Random
import java.util.Scanner
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

/**
 * WorkManager builds a new instance for each run, so response and commFailed start as null and
 * false on every run, while the Volley queue lives in the companion and is shared between runs.
 */
class CalldoradoCommunicationWorker(val context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * Set at the start of doCalldoradoCommunicationWork; finishWork and the error paths
     * dereference it with !!, so they depend on that method having run first.
     */
    private var clientConfig: Configs? = null
    /**
     * Outcome flag read by both hand-off paths to fill errorString. It is set true on a non-200
     * status, on exhausted retries or on any throwable, and reset to false only when a non-empty
     * reply body was parsed.
     */
    private var commFailed = false

    /**
     * Reply text, written by parseNetworkResponse or by the stream read and then cut down to the
     * part between <body> and </body>. It is stored unchanged, possibly null, for the end worker.
     */
    var response: String? = null
    /**
     * Copied from the input key "indentifier".
     */
    var indentifierPhoneState: String? = null
    /**
     * Cached application singleton; the hand-off enqueues the end worker only when this is
     * non-null.
     */
    private var calldoradoApplication: CalldoradoApplication? = null

    /**
     * Created lazily, once and shared by all worker instances. Null means Volley could not be set up, and
     * the caller then falls back to HttpURLConnection.
     */
    private val requestQueue: RequestQueue?
        get() {
            try {
                // mObjRequestQueue lives in the companion, so the first call in the process
                // creates and starts the queue and later workers reuse it. The queue is built on
                // the application context rather than on a context tied to a single run.
                if (mObjRequestQueue == null) {
                    mObjRequestQueue = Volley.newRequestQueue(applicationContext)
                    mObjRequestQueue!!.start()
                }
                return mObjRequestQueue
            } catch (obje: Exception) {
                return null
            }
        }


    /**
     * Does the whole exchange on the worker thread: it reads the input, builds and encrypts the
     * command, sends it and, on the HttpURLConnection path, hands the reply to the end worker
     * itself. On the Volley path it returns right after queueing the request, and finishWork does
     * the hand-off from the Volley callbacks. A non-null getSyncTrigger is recorded in the
     * communication config before anything is sent.
     */
    private fun doCalldoradoCommunicationWork(getSyncTrigger: String?) {
        calldoradoApplication = CalldoradoApplication.getInstance(applicationContext)
        clientConfig = calldoradoApplication!!.configs
        AppLog.logDebug("CalldoradoCommunication", "onHandleWork: $inputData")
        AppLog.logDebug("CalldoradoCommunication", "getSyncTrigger = $getSyncTrigger")
        if (getSyncTrigger != null) {
            CalldoradoApplication.getInstance(applicationContext).configs.communicationConfig.setSyncTrigger(getSyncTrigger)
        }

        AppLog.logTiming("CalldoradoCommunication")

        // Bound for the retry loop below. With a value of 2 and fast failures, failed attempts 1
        // and 2 are retried and the third ends the loop, so at most three sends are made. The loop
        // also stops once 30 seconds have passed.
        val maxRetryCount = calldoradoApplication!!.configs.communicationConfig.communicationRetryCount

        AppLog.logDebug("CalldoradoCommunication", "SEND SPAM")
        AppLog.logDebug("CalldoradoCommunication", "onHandleWork: service bundle = $inputData")
        // Chooses Volley (asynchronous) over HttpURLConnection. It is switched off later in this
        // run if the queue can't be created or if a throwable reaches the outer catch.
        var volleyEnabled = CalldoradoApplication.getInstance(context).configs.communicationConfig.isCommAsync
        val command = inputData.getString("command")
        indentifierPhoneState = inputData.getString("indentifier")
        // Path appended to host. hasParamMethod records whether the caller supplied one, and that
        // decides chunked streaming in the HttpURLConnection branch.
        var urlPath = inputData.getString("method")
        val hasParamMethod = urlPath != null
        if (urlPath == null) {
            urlPath = "/client"
        }
        val host = inputData.getString("host")
        val packageName = inputData.getString("package")
        val am = inputData.getString("am")
        val av = inputData.getString("av")
        val name = inputData.getString("name")
        val pkid = inputData.getString("pkid")
        val setting = inputData.getString("setting")
        val diid = inputData.getString("diid")
        val fuid = inputData.getString("fuid")
        val acid = inputData.getString("acid")
        val said = inputData.getString("said")
        val sdks = inputData.getString("sdks")
        val suid = inputData.getString("suid")
        val clid = inputData.getString("clid")
        val bnid = inputData.getString("bnid")
        val apid = inputData.getString("apid")
        val rseq = inputData.getString("rseq")
        val adid = inputData.getString("adid")
        val advid = inputData.getString("advid")
        val bpid = inputData.getString("bpid")
        val taid = inputData.getString("taid")
        val premium = inputData.getBoolean("premium", false)
        val mcc = inputData.getString("mcc")
        val mnc = inputData.getString("mnc")
        val spid = inputData.getString("spid")
        val addt = inputData.getBoolean("addt", false)
        val manualData = inputData.getString("contact-manual-data")
        val xlid = inputData.getString("xlid")
        val changelist = inputData.getString("changelist")
        val googleReferral = inputData.getString("google_referral")
        val externalAdUnitId = inputData.getString("externalAdUnitId")
        val distributionPartnerId = inputData.getString("distributionPartnerId")
        val storeId = inputData.getString("store_id")
        val flag = inputData.getInt("flag", 0)
        val tenjinCampaignId = inputData.getString("tenjinCampaignId")
        val appVersionName = inputData.getString("appVersionName")
        val appVersionCode = inputData.getInt("appVersionCode", 0)
        // Falls back to the application's own API level when the input doesn't carry one.
        val apiLevel = inputData.getInt("api-level", calldoradoApplication!!.apiLevel)
        AppLog.logDebug("CalldoradoCommunication", "appVersionName=$appVersionName, appVersionCode=$appVersionCode")

        val phone = inputData.getString("phone")
        // list_names and list_vers are parallel arrays: the version at index i belongs to the name
        // at index i.
        val listNames = inputData.getStringArray("list_names")
        val listVers = inputData.getStringArray("list_vers")
        AppLog.logDebug("CalldoradoCommunication", "processing command:$command")

        try {
            val rootObj = JSONObject()
            val commandJSONObj = JSONObject()

            // All identifiers and flags go into one config object. Keys missing from the input
            // arrive here as null, false or 0, the defaults of the getters above.
            val jsonConfig = JsonUtil.createConfigCommand(name, pkid, fuid, diid, acid, bnid, apid, suid,
                    clid, mcc, mnc, adid, advid, bpid, spid, said, taid, packageName, addt, flag,
                    premium, am, av, xlid, sdks, googleReferral, storeId, externalAdUnitId,
                    distributionPartnerId, tenjinCampaignId, appVersionName, appVersionCode, apiLevel, applicationContext)
            commandJSONObj.put("config", jsonConfig)

            // Add namelist info to json
            if (listNames != null && listNames.isNotEmpty()) {
                val lists = JSONArray()
                for (i in listNames.indices) {
                    val nameObject = JSONObject()
                    nameObject.put("name", listNames[i])
                    if (listVers != null && listVers[i] != null) {
                        nameObject.put("version", listVers[i])
                    }
                    lists.put(nameObject)
                }

                commandJSONObj.put("targeting-namelist", lists)
            }

            // Stored events are read once here and sent with the request. They are deleted only
            // after a 200 reply, so events from a failed send stay in the repository and go out
            // with a later request.
            val eventRepository = EventRepository.getInstance(applicationContext)
            val allEventsAsJSON: JSONArray = eventRepository.allEventsAsJSON
            AppLog.logInfo(this@CalldoradoCommunicationWorker.javaClass.name, "EVENTS_LENGTH:" + allEventsAsJSON.length())
            if (allEventsAsJSON.length() > 0) {
                AppLog.logInfo(this@CalldoradoCommunicationWorker.javaClass.name, "Events: $allEventsAsJSON")
                commandJSONObj.put("event", allEventsAsJSON)
            } else {
                AppLog.logDebug(this@CalldoradoCommunicationWorker.javaClass.name, "No events for now ...")
            }

            // Manual contact data must be a JSON object string; if it can't be parsed, JSONObject
            // throws and the outer catch marks the run as failed.
            if (command == "contact-manual") {
                if (manualData != null) {
                    val jsonContactManual = JSONObject(manualData)
                    AppLog.logDebug("CalldoradoCommunication", "jsonContactManual = $jsonContactManual")
                    commandJSONObj.put("contact-manual", jsonContactManual)
                } else {
                    commandJSONObj.put("contact-manuel", "")
                }
            }
            // The search block is built from the phone number and the isAb and manualSearch flags.
            // When error reporting is on, the search tracker is told that the search went out.
            if (command == "search") {
                val jSearch = JsonUtil.createSearchCommand(phone, inputData.getBoolean("isAb", false), inputData.getBoolean("manualSearch", false))
                commandJSONObj.put("search", jSearch)
                if (clientConfig!!.communicationConfig.isErrorReportingEnabled) {
                    ManualSearchManager.getInstance(applicationContext).notifySearchSent()
                }
            }

            // The settings string is parsed as one JSON object and sent as a one-element array
            // under "settings"; text that doesn't parse ends in the outer catch.
            if (setting != null) {

                val settings = JSONArray()
                val jSettings = JSONObject(setting)
                settings.put(jSettings)
                commandJSONObj.put("settings", settings)
                AppLog.logDebug("CalldoradoCommunication", jSettings.toString())
            }

            if (changelist != null) {
                val changelistObject = JSONObject(changelist)
                commandJSONObj.put("changelist", changelistObject)
                AppLog.logDebug("CalldoradoCommunication", changelistObject.toString())
            }


            // Pending host app config, if any, goes out under dynamic-config-put. The same
            // commandJSONObj is later passed to UpgradeUtil when a non-empty reply arrives.
            val hostAppDataConfig = clientConfig!!.hostAppConfig.tempHostAppDataConfig
            if (hostAppDataConfig != null) {
                val hostAppDataConfigJSON = HostAppDataConfig.toJson(hostAppDataConfig)
                commandJSONObj.put("dynamic-config-put", hostAppDataConfigJSON)
                AppLog.logDebug("CalldoradoCommunication", "dynamic-config-put $hostAppDataConfigJSON")
            }
            rootObj.put("command", commandJSONObj)

            // Only this compact string is encrypted and sent; the indented form built on the next
            // line is only logged.
            val rootObjString = rootObj.toString()
            AppLog.logInfo("CalldoradoCommunicationreq", rootObj.toString(4))

            /**
             *  Encryption
             */
            val iv = EncryptionUtil.generateIv()
            // A fresh IV is made for each request and sent in clear beside the ciphertext, both
            // Base64-encoded, so the receiver can decrypt with that same IV.
            val encryptedReq = EncryptionUtil.encrypt(rootObjString.toByteArray(Charsets.UTF_8), iv)

            // Form fields: the four routing ids are added only when present, while iv and req are
            // always added.
            val params: MutableMap<String, String?> = HashMap()

            clid?.let {params["clid"] = it}
            bnid?.let {params["bnid"] = it}
            apid?.let {params["apid"] = it}
            rseq?.let {params["rseq"] = it}
            params["iv"] = Base64Util.encodeBytes(iv)
            params["req"] = Base64Util.encodeBytes(encryptedReq)


            // Joins params as key=value pairs separated by &, with each side URL-encoded as UTF-8;
            // for example clid "a b" becomes clid=a+b. Pair order follows HashMap iteration. A
            // null value still leaves "key=" in the body and logs an error.
            val postData = StringBuilder()
            var first = true
            for ((key, value) in params) {
                if (first) {
                    first = false
                } else {
                    postData.append("&")
                }
                postData.append(URLEncoder.encode(key, "UTF-8"))
                postData.append("=")
                if (value != null) {
                    postData.append(URLEncoder.encode(value, "UTF-8"))
                    continue
                }
                AppLog.logError("CalldoradoCommunication", "URLEncoder  pair.getValue() is null!")
            }

            // State for the send loop: continueProc ends the inner loop once a request has been
            // handed off, responseCode keeps the HttpURLConnection status (0 until a status is
            // read), and retryCount counts failed attempts.
            var urlConnection: HttpURLConnection? = null
            var continueProc = false
            var responseCode = 0
            var retryCount = 0
            // Start time for the 30-second cap on retries.
            val startRequestTimestamp = System.currentTimeMillis()
            PrefsUtil.markInvestigationTime(context, "INVESTIGATION_KEY_NETWORK_COMM_START")

            // Retries the request until it is sent, the retry limit is reached or 30 seconds have passed
            while (true) {
                var sendError: Exception? = null
                // Makes one send attempt per outer pass. An exception leaves continueProc false
                // and breaks out with sendError set, so the outer loop decides whether to retry.
                while (!continueProc) {
                    try {
                        val url = host + urlPath
                        AppLog.logDebug("CalldoradoCommunication", "url = $url")
                        if (volleyEnabled) {
                            val vRequestQueue = this.requestQueue
                            // Queue creation failed: volleyEnabled turns false, and the check
                            // further down sends this same attempt over HttpURLConnection.
                            if (vRequestQueue == null) {
                                volleyEnabled = false
                            } else {
                                // The value given to the success listener is the HTTP status code
                                // as a string. parseNetworkResponse produces it and also stores
                                // the body in response.
                                val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, url,
                                        Response.Listener<String> { strVolleyResponse ->
                                            try {
                                                AppLog.logDebug("CalldoradoCommunication", "Volley Response")
                                                AppLog.logDebug("CalldoradoCommunication", strVolleyResponse)
                                                // Only status 200 counts as success. Volley sends
                                                // statuses outside 200-299 to the error listener, so
                                                // other 2xx codes such as 204 arrive here and take
                                                // the else branch, marking failure.
                                                if (strVolleyResponse.toInt() == 200) {

                                                    PrefsUtil.markInvestigationTime(context, "INVESTIGATION_KEY_NETWORK_COMM_END")

                                                    if (allEventsAsJSON.length() > 0) {
                                                        val eventRepository1 = EventRepository.getInstance(applicationContext)
                                                        val success = eventRepository1.removeAllEvents()
                                                        AppLog.logDebug(this@CalldoradoCommunicationWorker.javaClass.name, "Events removed:$success")
                                                    }
                                                    AppLog.logDebug("CalldoradoCommunication", "continueProc=$continueProc")

                                                    if (response != null && response!!.isNotEmpty()) {
                                                        // Keeps only the text between <body> and </body>.
                                                        // For "<html><body>abc</body></html>", start is 6 +
                                                        // 6 = 12, end is 15, and response becomes "abc".
                                                        val start = response!!.indexOf("<body>") + 6
                                                        val end = response!!.indexOf("</body>", start)
                                                        response = response!!.substring(start, end)
                                                        commFailed = false
                                                        UpgradeUtil.setValuesForSuccessfullResponse(context, commandJSONObj)
                                                    }
                                                } else {
                                                    AppLog.logDebug("CalldoradoCommunication", "ERROR http response code: $strVolleyResponse")
                                                    commFailed = true
                                                }
                                                // Every outcome of the Volley request, the exception
                                                // path below included, ends in finishWork.
                                                // finishWork does the hand-off that the tail of
                                                // doCalldoradoCommunicationWork skips while
                                                // volleyEnabled is true.
                                                finishWork()
                                            } catch (e: Exception) {
                                                AppLog.logDebug("CalldoradoCommunication", e.message)
                                                commFailed = true
                                                finishWork()
                                            }
                                        }, Response.ErrorListener { error ->
                                    AppLog.logDebug("CalldoradoCommunication", "Volley Error")
                                    AppLog.logDebug("CalldoradoCommunication", error.toString())
                                    commFailed = true
                                    finishWork()
                                }) {
                                    override fun getBodyContentType(): String {
                                        return "text/plain; charset=utf-8"
                                    }

                                    // The body is the same form string that the HttpURLConnection
                                    // branch writes.
                                    override fun getBody(): ByteArray? {
                                        return try {
                                            postData.toString().toByteArray(Charsets.UTF_8)
                                        } catch (uee: UnsupportedEncodingException) {
                                            null
                                        }
                                    }

                                    // Runs before the listener is called and writes the reply body
                                    // into the outer response field, where the listener then reads
                                    // it.
                                    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                                        val strResp = response.statusCode.toString()
                                        val d: ByteArray = response.data
                                        this@CalldoradoCommunicationWorker.response = String(d, Charsets.UTF_8)
                                        AppLog.logDebug("CalldoradoCommunication", "Volley HTTP response Code $strResp")
                                        return Response.success(strResp, HttpHeaderParser.parseCacheHeaders(response))
                                    }

                                    // Content-Length is the character count of postData. Every key
                                    // and value was URL-encoded, so the string is ASCII and that
                                    // count equals its UTF-8 byte count.
                                    override fun getHeaders(): Map<String, String> {
                                        val params: MutableMap<String, String> = HashMap()
                                        params["User-Agent"] = "Mozilla/5.0"
                                        params["Content-Type"] = "application/x-www-form-urlencoded"
                                        params["Content-Length"] = postData.length.toString()
                                        return params
                                    }
                                }

                                // Once queued, the request is handed off: continueProc ends the
                                // inner loop, and the outer loop breaks without touching
                                // responseCode.
                                vRequestQueue.add(stringRequest)
                                continueProc = true
                            }
                        }

                        // This branch is also taken in the same pass when Volley was just found
                        // unavailable.
                        if (!volleyEnabled) {
                            val connection = URI(host + urlPath).toURL().openConnection() as HttpURLConnection
                            urlConnection = connection
                            // A 10-second connect timeout and a 10-second read timeout bound each
                            // attempt. A timeout throws and is counted as a retry.
                            connection.connectTimeout = 10000
                            connection.readTimeout = 10000
                            connection.useCaches = false
                            connection.doOutput = true

                            connection.requestMethod = "POST"
                            //Setting proper header properties for POST
                            if (!hasParamMethod) {
                                connection.setChunkedStreamingMode(0)
                            }
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")

                            // The body is written and the stream closed before connect; reading
                            // responseCode then waits for the server's status.
                            val urlConnectionOS = BufferedOutputStream(connection.outputStream)
                            val writer = BufferedWriter(OutputStreamWriter(urlConnectionOS, "UTF-8"))
                            writer.write(postData.toString())
                            writer.flush()
                            writer.close()
                            urlConnectionOS.close()

                            connection.connect()

                            AppLog.logDebug("CalldoradoCommunication", "Con timeout " + connection.connectTimeout + ", getReadTimeout " + connection.readTimeout)
                            responseCode = connection.responseCode
                            continueProc = true
                        }
                    } catch (e: Exception) {
                        sendError = e
                        break
                    }
                }

                // No exception was raised: on the Volley path nothing is left to do here, and on
                // the HttpURLConnection path the status decides success.
                val error = sendError
                if (error == null) {
                    if (!volleyEnabled) {
                        if (responseCode == 200) {
                            PrefsUtil.markInvestigationTime(context, "INVESTIGATION_KEY_NETWORK_COMM_END")

                            if (allEventsAsJSON.length() > 0) {
                                val eventRepository1 = EventRepository.getInstance(applicationContext)
                                val success: Int = eventRepository1.removeAllEvents()

                                AppLog.logDebug(this@CalldoradoCommunicationWorker.javaClass.name, "Events removed:$success")
                            }

                            // A Scanner with the delimiter \A reads the whole stream as one token;
                            // an empty stream gives an empty string.
                            val sb = StringBuilder()
                            AppLog.logDebug("CalldoradoCommunication", "continueProc=$continueProc")
                            val `in` = BufferedInputStream(urlConnection!!.inputStream)
                            val reader = InputStreamReader(`in`, Charset.forName("UTF-8"))
                            val scanner = Scanner(reader).useDelimiter("\\A")
                            sb.append(if (scanner.hasNext()) scanner.next() else "")
                            response = sb.toString()
                            `in`.close()
                            reader.close()
                            scanner.close()
                            urlConnection!!.disconnect()
                            // Same <body> extraction as in the Volley listener. An empty reply
                            // leaves commFailed unchanged and skips UpgradeUtil.
                            if (response != null && response!!.isNotEmpty()) {
                                val start = response!!.indexOf("<body>") + 6
                                val end = response!!.indexOf("</body>", start)
                                response = response!!.substring(start, end)
                                commFailed = false
                                UpgradeUtil.setValuesForSuccessfullResponse(context, commandJSONObj)
                            }
                        } else {
                            // Any other status marks failure. That includes the 0 left in
                            // responseCode when every attempt threw before a status was read.
                            AppLog.logDebug("CalldoradoCommunication", "ERROR http response code: $responseCode")
                            commFailed = true
                        }
                    }
                    // Leaves the outer loop after a handed-off request or a handled status.
                    break
                }

                AppLog.logError("CalldoradoCommunication", "Exception message " + error.message)
                error.printStackTrace()
                // Each exception counts as one retry and, when error reporting is on, reports a
                // server communication failure to the search tracker.
                retryCount++
                if (clientConfig!!.communicationConfig.isErrorReportingEnabled) {
                    ManualSearchManager.getInstance(context).handleSearchFailed("ERROR_SERVER_COMM_FAILED")
                }
                val diffInSec = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startRequestTimestamp)
                AppLog.logWarning("CalldoradoCommunication", "RetryCount = $retryCount diffInSec = $diffInSec")
                // A retry waits 1 second after dropping the connection. Once the count passes
                // maxRetryCount or 30 seconds have gone by, the code falls through to the limit
                // handling.
                if (retryCount <= maxRetryCount && diffInSec < 30L) {
                    urlConnection?.disconnect()
                    Thread.sleep(1000L)
                    continue
                }
                AppLog.logError("CalldoradoCommunication", "Retry limit reached.")
                PrefsUtil.setInvestigationTime(context, "INVESTIGATION_KEY_NETWORK_COMM_END", -1L)
                urlConnection?.disconnect()
                // Setting continueProc makes the next outer pass skip sending. With no error, that
                // pass either reaches the non-200 branch, because responseCode is still 0, or just
                // breaks if volleyEnabled is still true.
                continueProc = true
            }
        } catch (e: Throwable) {
            commFailed = true
            volleyEnabled = false
            AppLog.logError("CalldoradoCommunication", stack2string(e))
        }

        // Hand-off for the synchronous path. The reply string goes into default SharedPreferences
        // under cdo_server_reply_<random int>, and only that number travels in the Data. This
        // keeps the reply out of the Data payload, whose size WorkManager limits.
        if (!volleyEnabled) {
            var workdata = inputData
            if (commFailed) {
                if (clientConfig!!.communicationConfig.isErrorReportingEnabled) {
                    ManualSearchManager.getInstance(context).handleSearchFailed("ERROR_NETWORK")
                }
            }
            try {
                val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                // nextInt() can return any int, negative ones included, so a key can look like
                // cdo_server_reply_-42.
                val v = Random().nextInt()
                preferences.edit()
                        .putString("cdo_server_reply_$v", response)
                        .apply()
                // errorString stays null on success and reads "communication error" on failure;
                // searchFromWic is forwarded only for search commands.
                val databuilder = Data.Builder().putString("replyIdx", v.toString())
                        .putString("errorString", if (!commFailed) null else "communication error")
                        .putString("senderClidInit", calldoradoApplication!!.configs.clientConfig!!.guidInit)
                if (command == "search") databuilder.putBoolean("searchFromWic", workdata.getBoolean("searchFromWic", false))
                if (calldoradoApplication != null) {
                    // Appending to the unique chain cdo_comm_end_worker makes end workers run one
                    // after another, in enqueue order.
                    val worker = OneTimeWorkRequest.Builder(CommunicationEndWorker::class.java)
                            .setInputData(databuilder.build())
                            .build()
                    WorkManager.getInstance(applicationContext)
                            .beginUniqueWork("cdo_comm_end_worker", ExistingWorkPolicy.APPEND, worker)
                            .enqueue()
                }
            } catch (e: Throwable) {
                AppLog.logError("CalldoradoCommunication", stack2string(e))
                if (clientConfig!!.communicationConfig.isErrorReportingEnabled) {
                    ManualSearchManager.getInstance(context).handleSearchFailed("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE")
                }
            }
        }
    }

    /**
     * Runs the exchange only when the input has a "from" key; otherwise nothing is sent. When it
     * returns normally the result is success even after a failed send, and on the Volley path the
     * job finishes before the reply arrives.
     */
    override fun doWork(): Result {
        val data = inputData
        val syncTrigger = data.getString("from")

        if (syncTrigger != null) {
            doCalldoradoCommunicationWork(syncTrigger)
        }
        return Result.success()
    }

    /**
     * Formats a stack trace between two "------" lines with CRLF endings. If printing the trace
     * fails, a fixed text is returned instead.
     */
    private fun stack2string(e: Throwable): String {
        return try {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            "------\r\n$sw------\r\n"
        } catch (e2: Exception) {
            "bad stack2string"
        }
    }

    /**
     * Volley counterpart of the hand-off at the end of doCalldoradoCommunicationWork. The response
     * and error listeners call it after setting response and commFailed, and it repeats the same
     * preference write and end-worker enqueue.
     */
    fun finishWork() {
        try {
            val data = inputData
            val command = data.getString("command")
            if (commFailed) {
                if (clientConfig!!.communicationConfig.isErrorReportingEnabled) {
                    ManualSearchManager.getInstance(context).handleSearchFailed("ERROR_NETWORK")
                }
            }
            val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val v = Random().nextInt()
            preferences.edit()
                    .putString("cdo_server_reply_$v", response)
                    .apply()
            val databuilder = Data.Builder().putString("replyIdx", v.toString())
                    .putString("errorString", if (!commFailed) null else "communication error")
                    .putString("senderClidInit", calldoradoApplication!!.configs.clientConfig!!.guidInit)
            if (command == "search") databuilder.putBoolean("searchFromWic", data.getBoolean("searchFromWic", false))
            if (calldoradoApplication != null) {
                val worker = OneTimeWorkRequest.Builder(CommunicationEndWorker::class.java)
                        .setInputData(databuilder.build())
                        .build()
                WorkManager.getInstance(applicationContext)
                        .beginUniqueWork("cdo_comm_end_worker", ExistingWorkPolicy.APPEND, worker)
                        .enqueue()
            }
        } catch (e: Throwable) {
            AppLog.logError("CalldoradoCommunication", stack2string(e))
            if (clientConfig!!.communicationConfig.isErrorReportingEnabled) {
                ManualSearchManager.getInstance(context).handleSearchFailed("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE")
            }
        }
    }

    companion object {
        /**
         * Held in the companion, so one queue serves every worker instance in the process.
         */
        private var mObjRequestQueue: RequestQueue? = null

        /**
         * Entry point: converts the Intent into input Data and appends the job to the unique chain
         * cdo_comm_worker, so requests run one at a time in order. Under APPEND, a failed or
         * cancelled job in the chain also fails or cancels the jobs queued behind it.
         */
        fun startWorker(context: Context, intent: Intent) {
            val worker = OneTimeWorkRequest.Builder(CalldoradoCommunicationWorker::class.java)
                    .setInputData(StatsDispatcher.intentToData(intent))
                    .build()
            WorkManager.getInstance(context)
                    .beginUniqueWork("cdo_comm_worker", ExistingWorkPolicy.APPEND, worker)
                    .enqueue()
        }
    }
}
