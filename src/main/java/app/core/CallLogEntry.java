/*
 * Holds one call's number, duration, type and date, together with that number's call counts and
 * total durations over a day, a week and a month. A caller picks the window with setTimeSpan;
 * after that, getCounter, getDuration, getSpanTitle and getSpanDescription all answer for that
 * window. The counters are filled in through setters and are not computed here. Until a span is
 * set, and for any value other than 0, 1 or 2, the numeric getters return 0 and the span texts
 * return null.
 */
package app.core;

import android.content.Context;

public class CallLogEntry {
    private int dailyCounter = 0;
    private int weeklyCounter = 0;
    private int monthlyCounter = 0;
    private int restCounter = 0;
    private int dailyDuration = 0;
    private int weeklyDuration = 0;
    private int monthlyDuration = 0;
    // 0 - month, 1 - week, 2 - day
    private int timeSpan = -1;
    private String number;
    /**
     * -1 marks call fields left unset when the no-argument constructor is used.
     */
    private int callDuration = -1;
    private int type = -1;
    private long date = -1;

    public CallLogEntry() {

    }

    /**
     * Only the raw call data is set; all counters and durations start at 0, and timeSpan stays -1
     * until setTimeSpan is called.
     */
    public CallLogEntry(String number, int callDuration, int type, long date) {
        this.number = number;
        this.callDuration = callDuration;
        this.type = type;
        this.date = date;
    }

    public void setDailyCounter(int dailyCounter) {
        this.dailyCounter = dailyCounter;
    }

    public void setMonthlyCounter(int monthlyCounter) {
        this.monthlyCounter = monthlyCounter;
    }

    /**
     * Example: after setTimeSpan(1) this returns weeklyDuration; with the default -1 it returns 0.
     */
    public int getDuration() {
        switch (timeSpan) {
            case 0:
                return monthlyDuration;
            case 1:
                return weeklyDuration;
            case 2:
                return dailyDuration;
        }
        return 0;
    }

    public int getCounter() {
        switch (timeSpan) {
            case 0:
                return monthlyCounter;
            case 1:
                return weeklyCounter;
            case 2:
                return dailyCounter;
        }
        return 0;
    }

    public void setDailyDuration(int dailyDuration) {
        this.dailyDuration = dailyDuration;
    }

    public void setWeeklyDuration(int weeklyDuration) {
        this.weeklyDuration = weeklyDuration;
    }

    public void setMonthlyDuration(int monthlyDuration) {
        this.monthlyDuration = monthlyDuration;
    }

    public void setWeeklyCounter(int weeklyCounter) {
        this.weeklyCounter = weeklyCounter;
    }

    public int getMonthlyDuration() {
        return monthlyDuration;
    }

    /**
     * Labels differ from field names: timeSpan prints as timeSpanIndicator and callDuration as
     * duration.
     */
    @Override
    public String toString() {
        return "CallLogObject{" +
                "dailyCounter=" + dailyCounter +
                ", weeklyCounter=" + weeklyCounter +
                ", monthlyCounter=" + monthlyCounter +
                ", restCounter=" + restCounter +
                ", dailyDuration=" + dailyDuration +
                ", weeklyDuration=" + weeklyDuration +
                ", monthlyDuration=" + monthlyDuration +
                ", timeSpanIndicator=" + timeSpan +
                ", number='" + number + '\'' +
                ", duration=" + callDuration +
                ", type=" + type +
                ", date=" + date +
                '}';
    }

    /**
     * Each call fetches the LocalizedStrings instance for the given Context and returns the text
     * for the current span, or null when no valid span is set.
     */
    public String getSpanDescription(Context context) {
        switch (timeSpan) {
            case 0:
                return LocalizedStrings.getInstance(context).monthSpanDescription;
            case 1:
                return LocalizedStrings.getInstance(context).weekSpanDescription;
            case 2:
                return LocalizedStrings.getInstance(context).daySpanDescription;
        }
        return null;
    }

    public String getSpanTitle(Context context) {
        switch (timeSpan) {
            case 0:
                return LocalizedStrings.getInstance(context).monthSpanTitle;
            case 1:
                return LocalizedStrings.getInstance(context).weekSpanTitle;
            case 2:
                return LocalizedStrings.getInstance(context).daySpanTitle;
        }
        return null;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public String getNumber() {
        return number;
    }

    public int getCallDuration() {
        return callDuration;
    }

    public int getType() {
        return type;
    }

    public long getDate() {
        return date;
    }
}
