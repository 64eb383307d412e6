/*
 * Holds one call-log row: a name, a call state code, a number, a duration string and a timestamp.
 * The timestamp is kept both as raw milliseconds and as a java.sql.Date, which the two format
 * methods render using the device's date and time settings for the given Context.
 */
package app.core;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import java.sql.Date;

public class CallLogHolder {

    private String name;

    private int callState;

    private String number;

    private String duration;

    private boolean selected = false;

    /**
     * java.sql.Date extends java.util.Date, which is the type Android's DateFormat formatters
     * accept.
     */
    private Date date;

    private View viewHolder;

    private long longDate = 0;

    public CallLogHolder(String name, int callState, String number, long date, String duration) {
        this.name = name;
        this.callState = callState;
        this.number = number;
        // date and longDate come from the same millisecond value here; setLongDate later updates
        // only longDate, so formatDate and formatTime still show the constructor's timestamp.
        this.date = toDate(date);
        this.longDate = date;
        this.duration = duration;
    }

    /**
     * Leaves date null and longDate 0, and the format methods pass that null date straight to the
     * formatter.
     */
    public CallLogHolder() {
    }

    private Date toDate(long timestamp) {
        Date date = new Date( timestamp );
        return date;
    }

    public String formatDate(Context context) {
        String dateString = DateFormat.getDateFormat(context).format( date );
        return dateString;
    }

    public String formatTime(Context context) {
        return DateFormat.getTimeFormat(context).format( date );
    }

    public long getLongDate() {
        return longDate;
    }

    public void setLongDate(long longDate) {
        this.longDate = longDate;
    }

    public String getName() {
        return name;
    }

    public int getCallState() {
        return callState;
    }

    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "CardCallLogHolder{" +
                "name='" + name + '\'' +
                ", callState=" + callState +
                ", number='" + number + '\'' +
                ", duration='" + duration + '\'' +
                ", selected=" + selected +
                ", date=" + date +
                ", viewHolder=" + viewHolder +
                ", longDate=" + longDate +
                '}';
    }
}
