/*
 * Stores ad reports locally and posts them to the reporting server through a Retrofit API.
 * saveAndDispatch() inserts a report, then sends every report that CustomReportingUtils hands out
 * for dispatch. dispatch() marks that batch IN_DISPATCH, posts it asynchronously, and on the reply
 * sets it to DISPATCHED or puts it back to AVAILABLE. dispatchPending() deletes the batch from
 * local storage only after a successful reply. The Retrofit client is built lazily, once, and then
 * shared.
 */
package app.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calldorado.network.db.CustomReportingList;
import com.calldorado.network.db.CustomReportingUtils;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReportingClient {

    /**
     * Built together with api on the first getApi() call and kept in this static field from then
     * on.
     */
    private static Retrofit retrofit;
    /**
     * Declared volatile so the double-checked locking in getApi() hands other threads a fully
     * built instance.
     */
    private static volatile ReportingApi api;
    private static final String logTag = "uO1";
    /**
     * The ad-reporting server; a host app or test sets it before the first report is sent.
     */
    public static String reportingUrl = "https://adreporting-api.example";


    private ReportingClient() {}

    /**
     * Builds the client only once, capturing reportingUrl and the interceptor's context at that
     * moment; a later change to reportingUrl does not reach an instance that already exists.
     */
    public static ReportingApi getApi(Context context) {
        if (api == null) {
            synchronized (ReportingClient.class) {
                if (api == null) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .addInterceptor(new LoggingInterceptor(context))
                            .build();

                    retrofit = new Retrofit.Builder()
                            .baseUrl(reportingUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(okHttpClient)
                            .build();
                    api = retrofit.create(ReportingApi.class);
                }
            }
        }
        return api;
    }

    public static void saveAndDispatch(Context context,CustomAdReport customAdReport) {
        try {
            // If the insert fails, dispatch is skipped; any exception here is printed and not
            // thrown.
            CustomReportingUtils.insertReport(context, customAdReport);
            dispatchPending(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchPending(Context context)
    {
        // Only the success path deletes; on failure the reports are just logged and stay in
        // storage.
        dispatch(context,CustomReportingUtils.getAllForDispatch(context), new ReportCallback() {
            @Override
            public void onSuccess(CustomReportingList customAdReport) {
                try {
                    CustomReportingUtils.deleteAfterDispatch(context, customAdReport);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int responseCode, String message) {
                AppLog.logError(logTag, "onFail: response code = " + responseCode + ", message = " + message);
            }
        });
    }


    private static void dispatch(Context context,@NonNull CustomReportingList customAdReport, ReportCallback callback) {
        // Saved before the request goes out; every outcome below saves a final status over it.
        customAdReport.setStatusAndSave(context, ReportStatus.IN_DISPATCH);
        Call<JSONObject> call = getApi(context).postReport(customAdReport);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    customAdReport.setStatusAndSave(context, ReportStatus.DISPATCHED);

                    if (callback != null) {
                        callback.onSuccess(customAdReport);
                    }
                } else {
                    // A reply outside the 2xx range puts the batch back to AVAILABLE and passes
                    // the HTTP code to the callback.
                    customAdReport.setStatusAndSave(context, ReportStatus.AVAILABLE);

                    if (callback != null) {
                        callback.onFail(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

                // A transport failure also puts the batch back to AVAILABLE and reports code 0,
                // since there is no HTTP status.
                customAdReport.setStatusAndSave(context, ReportStatus.AVAILABLE);

                if (callback != null) {
                    callback.onFail(0, "Failed to reach servers");
                }
                AppLog.logError(logTag, "onFailure: " + t.toString());
            }
        });
    }

    private interface ReportCallback {
        void onSuccess(CustomReportingList customAdReport);
        void onFail(int responseCode, String message);
    }
}
