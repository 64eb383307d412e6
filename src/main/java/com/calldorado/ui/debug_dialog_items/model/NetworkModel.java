/*
 * Holds one network callback record as four strings plus a timestamp, and renders it two ways.
 * toString writes every field as key='value', the form that NetworkModelList.parse reads back;
 * toFormattedString shows a readable date and leaves the quotes unclosed, so it does not match the
 * parse format and serves for display only.
 */
package com.calldorado.ui.debug_dialog_items.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class NetworkModel implements Serializable {

    private String id;
    private String callbackType;
    private String networkInfo;
    private String additionalInfo;
    /**
     * Epoch milliseconds, passed straight to SimpleDateFormat.format; 0 is treated as absent by
     * both format methods.
     */
    private long timestamp;



    public NetworkModel(String id, String callbackType, String networkInfo, String additionalInfo, long timestamp) {
        this.id = id;
        this.callbackType = callbackType;
        this.networkInfo = networkInfo;
        this.additionalInfo = additionalInfo;
        this.timestamp = timestamp;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public String getNetworkInfo() {
        return networkInfo;
    }


    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String formatTime(){
        // Hours, minutes, seconds and milliseconds in the default time zone; a zero timestamp,
        // which parse stores when none was found, gives "-" instead.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
        if (timestamp == 0){
            return "-";
        }

        return dateFormat.format(timestamp);
    }

    public String formatDate(){
        // Full weekday and month names, year, time with milliseconds and zone offset; zero again
        // gives "-".
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEEE dd MMMMM yyyy HH:mm:ss.SSSZ");
        if (timestamp == 0){
            return "-";
        }

        return dateFormat.format(timestamp);
    }

    @Override
    public String toString() {
        // The timestamp is written as a quoted number so parse can read it back with Long.valueOf.
        return "NetworkModel{" +
                "id='" + id + '\'' +
                ", callbackType='" + callbackType + '\'' +
                ", networkInfo='" + networkInfo + '\'' +
                ", additionalInfo='" + additionalInfo + '\'' +
                ", timestamp='" + String.valueOf(timestamp) + '\'' +
                '}';
    }

    public String toFormattedString() {
        return "NetworkModel{" +
                "id='" + id +
                ", callbackType='" + callbackType +
                ", networkInfo='" + networkInfo +
                ", additionalInfo='" + additionalInfo +
                ", timestamp='" + formatDate() +
                '}';
    }
}
