package com.calldorado.sdk.framework;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a HTTP  response
 */
class HttpResponse implements ServerResponse {
    private final int responseCode;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private long serverTime;


    protected HttpResponse(int responseCodeIn, Map<String, List<String>> headersIn, byte[] bodyIn, long serverTime) {
        this.responseCode = responseCodeIn;
        // The header map is kept by reference, not copied.
        this.headers = headersIn;
        // The body is copied, so later writes to the caller's array do not change this response. A
        // null body throws NullPointerException here.
        this.body = bodyIn.clone();
        this.serverTime = serverTime;
    }

    /**
     * gets the response status code
     *
     * @return response code
     */
    @Override
    public final int getResponseCode() {
        return responseCode;
    }

    /**
     * Gets the response headers
     *
     * @return response headers
     */
    @Override
    public final Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * Gets the response body as a String
     *
     * @return Gets the response body as a String
     */
    @Override
    public final String getBodyString() {
        return StreamUtils.bytesToString(body);
    }

    @Override
    public final long getServerTime() {
        return serverTime;
    }

    // Parcel/Parcelable methods follow

    /**
     * Creates a response object based on the content of the parcel
     *
     * @param in Parcel with the data to be read
     **/
    private HttpResponse(Parcel in) {
        responseCode = in.readInt();

        Bundle headersBundle = in.readBundle(this.getClass().getClassLoader());
        headers = new HashMap<>();
        for (String key : headersBundle.keySet()) {
            headers.put(key, headersBundle.getStringArrayList(key));
        }

        // The length comes before the bytes. The read order here must match writeToParcel: code,
        // headers bundle, length, body, server time.
        body = new byte[in.readInt()];
        in.readByteArray(body);
        serverTime = in.readLong();
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    // Parcel creator
    public static final Parcelable.Creator<HttpResponse> CREATOR =
        new Parcelable.Creator<HttpResponse>() {
            public HttpResponse createFromParcel(Parcel source) {
                return new HttpResponse(source);
            }

            public HttpResponse[] newArray(int size) {
                return new HttpResponse[size];
            }
        };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes code, headers bundle, length, body and server time
        out.writeInt(responseCode);

        Bundle headersBundle = new Bundle();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // putStringArrayList needs an ArrayList, so each header list is copied. A null list
            // value would throw here.
            headersBundle.putStringArrayList(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        out.writeBundle(headersBundle);

        out.writeInt(body.length);
        out.writeByteArray(body);
        out.writeLong(serverTime);
    }
}
