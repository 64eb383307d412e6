package com.calldorado.sdk.framework;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * A server's reply as the SDK keeps it: status code, headers, body and the server's clock.
 */
interface ServerResponse extends Parcelable
{
    int getResponseCode();

    Map<String, List<String>> getHeaders();

    String getBodyString();

    long getServerTime();
}
