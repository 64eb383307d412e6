/*
 * Builds the text for an after-call card about the latest relevant call with one phone number in
 * the last three days. The constructor rejects hidden numbers, then init and createCallLogViews
 * run the whole pipeline: getCallLogList queries the system call log, getCallLogToShow picks at
 * most one entry and updates the CallLogDbHelper record for the number, and the chosen entry
 * becomes a header and a multi-line summary. getCallLogList must run before selection because it
 * fills completedCalls, which hasNumberBeenCalledBack reads. When getCreateLog returns false, the
 * header and summary were never set.
 */
package com.calldorado.ui.aftercall.card_views;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import app.core.CallLogDbHelper;
import app.core.CallLogHolder;
import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.android.R;
import com.calldorado.util.TelephonyUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class CardCallLog extends LinearLayout {

    private static final String TAG = CardCallLog.class.getSimpleName();

    private Context context;
    /**
     * Starts true and is cleared for a hidden number, an empty query result, or a selection that
     * yields nothing.
     */
    private boolean createLog = true;
    private String headerString;
    private String summaryString;
    /**
     * Holds the number passed in while the log is queried and entries are selected;
     * createCallLogViews then overwrites it with the chosen entry's number.
     */
    private String number;
    /**
     * Caller-supplied name; getCallLogToShow may replace it with the localized unknown label
     * stripped of punctuation.
     */
    private String name;
    /**
     * Incoming and outgoing entries from the latest query, used to tell whether a call was
     * followed by a later connected call.
     */
    private ArrayList<CallLogHolder> completedCalls = new ArrayList<>();

    public CardCallLog(Context context, String number, String name) {
        super(context);
        this.context = context;
        this.number = number;
        this.name = name;
        if(isHiddenPhone(number)){
            Logger.logWarning(TAG, "Private number, not creating calllogs");
            createLog = false;
        }else{
            init();
        }
    }

    private void init() {
        // The layout is inflated before the strings are built and added afterwards, so the view is
        // attached even when createLog ends up false.
        View view = View.inflate(context, R.layout.cdo_call_log_view, null);
        createCallLogViews();
        addView(view);
    }

    /**
     * Sets headerString and summaryString from the first selected entry, e.g. cached name "jOHN
     * smith" and number 555 give "John Smith\n555\n<date> <time>"; with an empty name the summary
     * is "555\n<date> <time>".
     */
    private void createCallLogViews() {
        Logger.logDebug(TAG, "createCallLogViews()");
        ArrayList<CallLogHolder> logList = getCallLogList();
        if (!logList.isEmpty()) {
            Logger.logDebug(TAG, "createCallLogViews() 1");
            ArrayList<CallLogHolder> checkedList = getCallLogToShow(logList);
            if (!checkedList.isEmpty()) {
                CallLogHolder shownCall = checkedList.get(0);
                if (shownCall != null) {
                    Logger.logDebug(TAG, "createCallLogViews() 2");
                    summaryString = toTitleCase(shownCall.getName());

                    // Selection only returns incoming or missed entries, and rejected calls were
                    // already mapped to missed, so this choice covers every case.
                    if (shownCall.getCallState() == CallLog.Calls.MISSED_TYPE) {
                        headerString = LocalizedStrings.getInstance(context).missedHeader;
                    } else {
                        headerString = LocalizedStrings.getInstance(context).incomingHeader;
                    }

                    if (summaryString != null && !summaryString.isEmpty()) {
                        summaryString += "\n" + shownCall.getNumber();
                    } else {
                        summaryString = shownCall.getNumber();
                    }
                    number = shownCall.getNumber();

                    if (summaryString != null && !summaryString.isEmpty()) {
                        summaryString += "\n" + shownCall.formatDate(context) + " "
                                + shownCall.formatTime(context);
                    }

                }
            }
        } else {
            Logger.logDebug(TAG, "noCallLogs");
            createLog = false;
        }

    }

    /**
     * Capitalises an ASCII lowercase letter at the start or after a space and lowercases every
     * other ASCII capital, so "jOHN  mcDONALD" becomes "John  Mcdonald"; non-ASCII letters are
     * left alone. A null argument would throw.
     */
    static String toTitleCase(String str) {
        char[] ch = str.toCharArray();
        for (int i = 0; i < str.length(); i++) {
            // When index 0 is a space, the second test stops at ch[i] != ' ', so ch[i - 1] is
            // never read out of range.
            if ((i == 0 && ch[i] != ' ') || (ch[i] != ' ' && ch[i - 1] == ' ')) {
                if (ch[i] >= 'a' && ch[i] <= 'z') {
                    ch[i] = (char) (ch[i] - 'a' + 'A');
                }
            } else {
                if (ch[i] >= 'A' && ch[i] <= 'Z')
                    ch[i] = (char) (ch[i] + 'a' - 'A');
            }
        }
        return new String(ch);
    }

    /**
     * Returns every call-log row for the number in the last three days, newest first, and refills
     * completedCalls on each call so repeated runs do not pile up entries.
     */
    private ArrayList<CallLogHolder> getCallLogList() {
        if(completedCalls != null){
            completedCalls.clear();
        }
        ArrayList<CallLogHolder> logHolders = new ArrayList<CallLogHolder>();
        String[] projection = new String[]{CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DURATION};
        String fromDate = String.valueOf(System.currentTimeMillis());
        // Show latest 3 days
        String toDate = String.valueOf(System.currentTimeMillis() - 259200000);
        Logger.logDebug(TAG, "fromDate = " + fromDate + ", toDate = " + toDate);

        String where = CallLog.Calls.NUMBER + " = ? AND " + CallLog.Calls.DATE + " BETWEEN ? AND ? ";
        // Despite the names, toDate is the lower bound and fromDate the upper, matching the
        // BETWEEN order.
        String[] where_params = new String[]{number, toDate, fromDate};
        String sortOrder = CallLog.Calls.DATE + " DESC";
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, where, where_params, sortOrder);
        if (cursor != null) {
            Logger.logDebug(TAG, "Cursor count " + cursor.getCount());
            int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
            int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int durIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(typeIndex);
                    // Rejected calls are treated as missed; any other unlisted type becomes 0,
                    // which is kept in the list but never selected later.
                    switch (type) {
                        case CallLog.Calls.INCOMING_TYPE:
                            type = CallLog.Calls.INCOMING_TYPE;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            type = CallLog.Calls.MISSED_TYPE;
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            type = CallLog.Calls.OUTGOING_TYPE;
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            type = CallLog.Calls.MISSED_TYPE;
                            break;
                        default:
                            type = 0;
                    }
                    // This local shadows the name field, so the caller's name is untouched here.
                    String name = cursor.getString(nameIndex);
                    if (name == null) name = "";
                    // Every holder gets the queried number, as NUMBER is not in the projection;
                    // the where clause makes all rows match it.
                    CallLogHolder logHolder = new CallLogHolder(
                            name, type, number, cursor.getLong(dateIndex), cursor.getString(durIndex));
                    if (type == CallLog.Calls.OUTGOING_TYPE || type == CallLog.Calls.INCOMING_TYPE) {
                        completedCalls.add(logHolder);
                    }
                    // Cursor technically loops in descending order, so no need to sort
                    logHolders.add(logHolder);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Logger.logDebug(TAG, "CallLogList size = " + logHolders.size());
        return logHolders;
    }

    /**
     * Walks the newest-first list and returns at most one entry. An entry is eligible outright
     * unless the stored shown count is 3 or more or a later connected call exists; in that case it
     * is taken only when isOlderThanDay reports true, which also stamps the current time. Example
     * newest first: outgoing 10:05, missed 10:00; the missed call was called back, so it is chosen
     * only if the stored timestamp is older than a day.
     */
    private ArrayList<CallLogHolder> getCallLogToShow(ArrayList<CallLogHolder> cardList) {
        Logger.logDebug(TAG, "getCallLogToShow()    cardList.size() = " + cardList.size());
        CallLogDbHelper instance = CallLogDbHelper.getInstance(context);
        ArrayList<CallLogHolder> newList = new ArrayList<>();
        for (int i = 0; cardList.size() > i; i++) {
            if (cardList.get(i).getCallState() == CallLog.Calls.INCOMING_TYPE && cardList.get(i).getNumber() != null && !cardList.get(i).getNumber().isEmpty()) {
                // Only the first eligible incoming call is kept, and the loop continues looking
                // for a missed call.
                if (newList.size() == 0) {
                    Logger.logDebug(TAG, "incoming call");
                    if ((instance.numberExists(cardList.get(i).getNumber()) && instance.getShownCount(cardList.get(i).getNumber()) >= 3) || hasNumberBeenCalledBack(cardList.get(i).getNumber(), cardList.get(i).getLongDate())) {
                        Logger.logDebug(TAG, "Incoming call shown 3 times");
                        if (instance.isOlderThanDay(cardList.get(i).getNumber(), Calendar.getInstance().getTimeInMillis())) {
                            Logger.logDebug(TAG, "Incoming call new time stamp");
                            instance.updateTimeStamp(cardList.get(i).getNumber(), Calendar.getInstance().getTimeInMillis(), 1);
                            Logger.logDebug(TAG, "adding1");
                            newList.add(cardList.get(i));
                        }
                    } else {
                        Logger.logDebug(TAG, "adding2");
                        newList.add(cardList.get(i));
                    }

                }
            }
            if (cardList.get(i).getCallState() == CallLog.Calls.MISSED_TYPE && cardList.get(i).getNumber() != null && !cardList.get(i).getNumber().isEmpty()) {

                Logger.logDebug(TAG, "Missed call");

                if ((instance.numberExists(cardList.get(i).getNumber()) && instance.getShownCount(cardList.get(i).getNumber()) >= 3) || hasNumberBeenCalledBack(cardList.get(i).getNumber(), cardList.get(i).getLongDate())) {
                    Logger.logDebug(TAG, "Missed call shown 3 times or been called back");
                    if (instance.isOlderThanDay(cardList.get(i).getNumber(), Calendar.getInstance().getTimeInMillis())) {
                        Logger.logDebug(TAG, "Missed call new time stamp");
                        instance.updateTimeStamp(cardList.get(i).getNumber(), Calendar.getInstance().getTimeInMillis(), 1);
                        Logger.logDebug(TAG, "clearing1");
                        // A missed call replaces any incoming call found earlier, even a newer
                        // one, and ends the search.
                        newList.clear();
                        newList.add(cardList.get(i));
                        break;
                    }
                } else {
                    Logger.logDebug(TAG, "clearing2");
                    newList.clear();
                    newList.add(cardList.get(i));
                    break;
                }
            }
        }
        // Once an entry is chosen, the stored record for its number is updated or created; an
        // empty result switches the card off.
        if (!newList.isEmpty()) {
            String number = newList.get(0).getNumber();
            if (instance.numberExists(number)) {
                String oldName = instance.getCallLogName(number);
                // A stored name that is empty or equals the private label without punctuation is
                // replaced by the caller's name, but only when the numbers match and that name is
                // not empty, unknown or private.
                if (oldName.isEmpty() || oldName.equals(LocalizedStrings.getInstance(context).privateName.replaceAll("\\p{P}", ""))) {
                    if (isNumbersEqual(newList.get(0).getNumber()) && !TextUtils.isEmpty(name) && !name.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownName) && !name.equalsIgnoreCase(LocalizedStrings.getInstance(context).privateName)) {

                        instance.updateName(number, name);
                        newList.get(0).setName(name);
                    }
                }
                // A blank cached name falls back to the stored one.
                if(newList.get(0).getName().isEmpty() && !oldName.isEmpty()){
                    newList.get(0).setName(oldName);
                }
                Logger.logDebug(TAG, "Number exists");
                // The shown count is raised only when the last display is outside the range
                // checked by isShownOnAfterCallInRange, so repeated displays inside it count once.
                if (!instance.isShownOnAfterCallInRange(number, Calendar.getInstance().getTimeInMillis())) {
                    int count = instance.getShownCount(number);
                    Logger.logDebug(TAG, "timeShown = " + count);
                    instance.updateShownCount(number, count + 1);
                    instance.updateShownOnAfterCall(number, Calendar.getInstance().getTimeInMillis());
                }
            } else {
                Logger.logDebug(TAG, "Number doesn't exists");
                // A new record takes the caller's name when the numbers match, otherwise the
                // unknown label; an empty, unknown or private caller name also becomes the unknown
                // label.
                if(newList.get(0).getName().isEmpty()){
                    if (isNumbersEqual(newList.get(0).getNumber())) {
                        if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownName) || name.equalsIgnoreCase(LocalizedStrings.getInstance(context).privateName)) {
                            name = LocalizedStrings.getInstance(context).unknownName.replaceAll("\\p{P}", "");
                        }
                        newList.get(0).setName(name);
                    } else {
                        newList.get(0).setName(LocalizedStrings.getInstance(context).unknownName.replaceAll("\\p{P}", ""));
                    }
                }
                // A new record starts with a shown count of 1 and the current time in both time
                // fields.
                instance.insertCallLog(number, 1, Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), newList.get(0).getName());
            }
            Logger.logDebug(TAG, "number in list = " + newList.get(0).getNumber());
        } else {
            Logger.logDebug(TAG, "CallLogList empty 2");
            createLog = false;
        }
        return newList;
    }

    /**
     * True only when a connected call to the same number happened strictly after longDate, so an
     * incoming call never counts as its own call-back.
     */
    private boolean hasNumberBeenCalledBack(String number, long longDate) {
        for(int i = 0; completedCalls.size() > i; i++){
            if(completedCalls.get(i).getNumber().equals(number)){
                if(longDate < completedCalls.get(i).getLongDate()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares cleaned forms of the given number and the number field; any exception while
     * cleaning yields false.
     */
    private boolean isNumbersEqual(String number) {
        boolean equal = false;
        try {
            String clean1 = TelephonyUtil.getCleanPhoneNo(context, number);
            String clean2 = TelephonyUtil.getCleanPhoneNo(context, this.number);
            equal = clean1.equals(clean2);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
        return equal;
    }

    /**
     * Null, empty, "-1", "(-1)", "-2" and "(-2)" count as hidden; anything else does not.
     */
    private static boolean isHiddenPhone(String phone) {
        if (phone != null && phone.length() != 0
                && phone.compareTo("-1") != 0 && phone.compareTo("(-1)") != 0
                && phone.compareTo("-2") != 0 && phone.compareTo("(-2)") != 0) {
            Logger.logDebug(TAG, "phone is not hidden, it's = " + phone);
            return false;
        }
        Logger.logDebug(TAG, "phone is hidden");
        return true;
    }

    public String getHeaderString() {
        return headerString;
    }

    public String getsummaryString() {
        return summaryString;
    }

    /**
     * Callers should check this before using the header and summary, which are null whenever it is
     * false.
     */
    public boolean getCreateLog() {
        return createLog;
    }

}
