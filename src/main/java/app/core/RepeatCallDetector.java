/*
 * Decides whether to show a card when one number's recent call history shows a repeated two-way
 * pattern under the same cached contact name. shouldShow is the entry point: it first applies a
 * cooldown and a suppression counter kept in the aftercall config. It then reloads the last seven
 * days of calls for the number into incoming and outgoing lists and, when not suppressed, runs
 * checkRepeatedCalls over them. A positive check stores the matching call for getMatchedCall and
 * persists a timestamp and a higher count, which later shouldShow calls read back.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RepeatCallDetector {
    private static final String logTag = "dXh";
    private Context context;
    /**
     * Both lists are rebuilt on each shouldShow call and hold the newest call first.
     */
    private ArrayList<CallLogHolder> outgoingCalls = new ArrayList<CallLogHolder>();
    private ArrayList<CallLogHolder> incomingCalls = new ArrayList<CallLogHolder>();
    private String number = "";
    private Configs configs;
    /**
     * Null until checkRepeatedCalls finds a match, and not cleared afterwards, so it keeps the
     * last match across later calls.
     */
    private CallLogHolder matchedCall;
    /**
     * Read from config in shouldShow and incremented in checkRepeatedCalls, so the check must run
     * after shouldShow has loaded it.
     */
    private int shownCount;
    public RepeatCallDetector(Context context, String phoneNumber, boolean isContactFlag) {
        this.context = context;
        this.number = phoneNumber;
        configs = CalldoradoApplication.getInstance(context).getConfigs();
    }

    private void loadCallLog() {
        if (outgoingCalls != null) {
            outgoingCalls.clear();
        }

        if (incomingCalls != null) {
            incomingCalls.clear();
        }
        // NUMBER is not in the projection because the selection already fixes it; each holder
        // takes the detector's number instead.
        String[] projection = {
                CallLog.Calls._ID,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE
        };
        Calendar weekAgoCal = Calendar.getInstance();
        String nowDate = "";
        String weekAgoDate = "";
        ContentResolver cr = context.getContentResolver();
        Calendar nowCal = Calendar.getInstance();
        long nowTime = nowCal.getTimeInMillis();
        nowDate = String.valueOf(nowTime);

        // weekAgoCal moves back seven days to become the lower bound. The BETWEEN arguments are
        // therefore (now minus 7 days, now).
        weekAgoCal.add(Calendar.DAY_OF_YEAR, -7);
        long weekAgoTime = weekAgoCal.getTimeInMillis();
        weekAgoDate = String.valueOf(weekAgoTime);

        AppLog.logDebug(logTag, "fromDate = " + nowDate + "toDate = " + weekAgoDate);
        Cursor cur;

        // The number must equal the stored value exactly, so a differently formatted copy of the
        // same number does not match. DESC puts the newest call first.
        cur = cr.query(
                CallLog.Calls.CONTENT_URI,
                projection,
                CallLog.Calls.DATE + " BETWEEN ? AND ? AND " + CallLog.Calls.NUMBER + " = ?",
                new String[]{weekAgoDate, nowDate, number},
                CallLog.Calls.DATE + " DESC");

        if (cur != null) {

            AppLog.logDebug(logTag, "Cursor not null");
            int dateColumn = cur.getColumnIndex(CallLog.Calls.DATE);
            int nameColumn = cur.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int typeColumn = cur.getColumnIndex(CallLog.Calls.TYPE);

            if (cur.moveToFirst()) {
                CallLogHolder cardCallLogHolder;
                do {
                    // Call types other than the four listed keep type 0 and go into neither list.
                    int type = 0;
                    switch (cur.getInt(typeColumn)) {
                        case CallLog.Calls.INCOMING_TYPE:
                            type = 1;
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            type = 2;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                        case CallLog.Calls.REJECTED_TYPE:
                            type = 3;
                            break;
                    }

                    String name = cur.getString(nameColumn);
                    // A missing cached name becomes an empty string, which the counting in
                    // checkRepeatedCalls skips.
                    if (name == null) {
                        name = "";
                    }

                    cardCallLogHolder = new CallLogHolder();
                    cardCallLogHolder.setName(name);
                    cardCallLogHolder.setNumber(number);
                    cardCallLogHolder.setLongDate(cur.getLong(dateColumn));
                    AppLog.logInfo(logTag, "cardCallLogHolder=" + cardCallLogHolder.toString());
                    // missed and rejected calls are grouped with the outgoing ones
                    if (type == 2 || type == 3) {
                        outgoingCalls.add(cardCallLogHolder);
                    } else if (type == 1) {
                        incomingCalls.add(cardCallLogHolder);
                    }

                } while (cur.moveToNext());
            }
            cur.close();
        }

        AppLog.logDebug(logTag, "outgoingCalls size = " + outgoingCalls.size());
        AppLog.logDebug(logTag, "incomingCalls size = " + incomingCalls.size());
    }

    /**
     * Returns true once a name reaches five outgoing calls older than an hour and then five
     * incoming calls, and only if the window holds at least five calls of each kind. Example: name
     * A with six outgoing calls from two days ago and five incoming calls reaches 5 in the
     * outgoing map and joins the repeated list. The fifth incoming A then sets the result, stores
     * that call and raises the shown count.
     */
    private boolean checkRepeatedCalls() {
        HashMap<String, Integer> outgoingHashMap = new HashMap<>();
        HashMap<String, Integer> incomingHashMap = new HashMap<>();
        List<String> repeatedOutgoingList = new ArrayList<>();
        List<String> bannedOutgoingList = new ArrayList<>();
        boolean isRepeated = false;

        if (incomingCalls.size() >= 5 && outgoingCalls.size() >= 5) {
            for (CallLogHolder callLogHolder : outgoingCalls) {
                // An outgoing call from the last 60 minutes bans its name for the rest of this
                // check and drops any count it had. Because the list is newest first, such calls
                // are met before older calls with that name.
                if (callLogHolder.getLongDate() > 0 && isWithinMinutes(Calendar.getInstance().getTimeInMillis(), callLogHolder.getLongDate(), 60)) {
                    AppLog.logDebug(logTag, " Banned = " + callLogHolder.getName());
                    if (!bannedOutgoingList.contains(callLogHolder.getName())) {
                        if (repeatedOutgoingList.contains(callLogHolder.getName())) {
                            repeatedOutgoingList.remove(callLogHolder.getName());
                        }
                        if (outgoingHashMap.containsKey(callLogHolder.getName())) {
                            outgoingHashMap.remove(callLogHolder.getName());
                        }
                        bannedOutgoingList.add(callLogHolder.getName());
                    }
                } else {
                    if (callLogHolder.getName() != null && !callLogHolder.getName().isEmpty() && !bannedOutgoingList.contains(callLogHolder.getName())) {
                        if (outgoingHashMap.containsKey(callLogHolder.getName())) {
                            int nameCount = outgoingHashMap.get(callLogHolder.getName());
                            outgoingHashMap.put(callLogHolder.getName(), ++nameCount);
                            // The first call stores 1 and each later one pre-increments, so the
                            // fifth call with a name reaches 5 and adds the name once.
                            if (nameCount == 5) {
                                repeatedOutgoingList.add(callLogHolder.getName());
                            }
                        } else {
                            outgoingHashMap.put(callLogHolder.getName(), 1);
                        }
                    }
                }
            }

            if (repeatedOutgoingList.size() > 0) {

                for (CallLogHolder callLogHolder : incomingCalls) {
                    if (callLogHolder.getName() != null && !callLogHolder.getName().isEmpty()) {

                        if (repeatedOutgoingList.contains(callLogHolder.getName())) {
                            if (incomingHashMap.containsKey(callLogHolder.getName())) {
                                int nameCount = incomingHashMap.get(callLogHolder.getName());
                                incomingHashMap.put(callLogHolder.getName(), ++nameCount);
                                // Only the first name to reach five incoming calls is recorded;
                                // later ones are still counted but change nothing.
                                if (!isRepeated && nameCount == 5) {
                                    isRepeated = true;
                                    matchedCall = callLogHolder;
                                    configs.getAftercallConfig().setFavouriteTimestamp(Calendar.getInstance().getTimeInMillis());
                                    configs.getAftercallConfig().setFavouriteCount(++shownCount);
                                }
                            } else {
                                incomingHashMap.put(callLogHolder.getName(), 1);
                            }
                        }
                    }
                }
            }
        }
        return isRepeated;
    }

    /**
     * Integer division drops the remainder, so a difference of 60 min 59.9 s counts as 60 and is
     * within a 60-minute limit. A negative difference, from a timestamp in the future, is always
     * within.
     */
    private boolean isWithinMinutes(long mTime, long timeFrom, int minutes) {
        boolean isWithinLimit = false;
        Calendar.getInstance().getTimeInMillis();
        long diff = mTime - timeFrom;
        long elapsedMinutes = (diff / (60 * 1000));
        if (elapsedMinutes <= minutes) {
            isWithinLimit = true;
        }
        return isWithinLimit;
    }

    public CallLogHolder getMatchedCall() {
        return matchedCall;
    }

    public boolean shouldShow() {
        long lastConsumeTime = configs.getAftercallConfig().getFavouriteTimestamp();
        // 5 * 60 minutes blocks any check for five hours after the last positive result, and the
        // call log is not read in that case.
        if (lastConsumeTime > 0 && isWithinMinutes(Calendar.getInstance().getTimeInMillis(), lastConsumeTime, 5 * 60)) {
            return false;
        }

        loadCallLog();
        shownCount = configs.getAftercallConfig().getFavouriteCount();
        AppLog.logDebug(logTag, "shownCount = " + shownCount);
        // Trace from a count of 2: the timeout is set, the count drops to 1 and false is returned.
        // The next call drops it to 0, clears the timeout and returns false. Only the call after
        // that reaches checkRepeatedCalls.
        if (shownCount >= 2) {
            configs.getAftercallConfig().setFavoriteTimeout(true);
        }
        if (configs.getAftercallConfig().isFavoriteTimeout()) {
            AppLog.logDebug(logTag, "Timeout ");
            shownCount--;
            AppLog.logDebug(logTag, "shownCount in timeout = " + shownCount);
            if (shownCount == 0) {
                configs.getAftercallConfig().setFavoriteTimeout(false);
            }
            configs.getAftercallConfig().setFavouriteCount(shownCount);
            return false;
        } else {
            return checkRepeatedCalls();
        }

    }
}
