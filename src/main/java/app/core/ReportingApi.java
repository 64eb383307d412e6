/*
 * Declares a Retrofit POST to /v1 that sends a CustomReportingList as the request body.
 */
package app.core;

import com.calldorado.network.db.CustomReportingList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReportingApi {
    @POST("/v1")
    Call<JSONObject> postReport(@Body CustomReportingList customReportingList);
}
