/*
 * Persists per-technology history for throttling checks in two SharedPreferences files, both keyed
 * by the technology number as a string. "TUBytesHistoricalsV2" maps each technology to a JSON
 * array of per-date byte totals, fed by addTransceivedBytes. "TUTPHistoricalsV2" holds a JSON
 * array of throughput records appended by addThroughputRecord, which also snapshots the recent
 * byte totals into each record. getRecentThroughput reads back the newest records in rounded form,
 * and purgeOldHistory trims both stores by age and count. Every public entry passes the technology
 * through adjustTech first, so reads and writes for the same connection land under the same key.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ThrottlingHistory
{
    private static final String TAG = "TTQOSThrottlingDetectionSummary";

    /**
     * Chooses the storage key. Only the pair LTE plus a secondary state equal to
     * DataConnectionState.CONNECTED is remapped; any other pair keeps the technology number
     * unchanged.
     */
    private static int adjustTech(int tech, int secTech)
    {
        if (tech == NetworkTechnology.LTE.getRepNumber() && secTech == ResultCodes.DataConnectionState.CONNECTED.getValue())
        {
            tech = 199; // LTE with a connected NR state is kept under its own key
        }
        return tech;
    }

    static void addTransceivedBytes(int tech, int secTech, long currentDateUTCinMillis, long deltaTxBytes, long deltaRxBytes)
    {
        tech = adjustTech(tech, secTech);
        // A null map means the context was missing or the stored JSON failed to parse. The new
        // bytes are then dropped instead of overwriting the stored history.
        Map<Long, Long> transceivedDataMap = loadBytesHistory(tech);
        if (transceivedDataMap == null)
        {
            return;
        }

        long bytes = 0;
        // Bytes accumulate per date key: two calls for the same date, one with 100 + 50 and one
        // with 30 + 20 bytes, leave 200 stored for that date.
        if (transceivedDataMap.get(currentDateUTCinMillis) != null)
        {
            bytes = transceivedDataMap.get(currentDateUTCinMillis);
        }
        bytes += deltaTxBytes + deltaRxBytes;
        transceivedDataMap.put(currentDateUTCinMillis, bytes);

        Context context = AppConfig.getContext();
        if (context == null)
        {
            return;
        }
        try
        {
            // Only this technology's key is rewritten, and commit writes synchronously before
            // returning.
            JSONArray transBArr = bytesHistoryToJson(transceivedDataMap);
            SharedPreferences prefs = context.getSharedPreferences(
                    "TUBytesHistoricalsV2", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(String.valueOf(tech), transBArr.toString());
            editor.commit();
        }
        catch (JSONException e)
        {
            Logger.log(TAG, "Error in setBytesHistoricalsStringPreference: " + e.getMessage());
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error in setBytesHistoricalsStringPreference: " + e.getMessage());
        }
    }

    private static Map<Long, Long> loadBytesHistory(int tech)
    {
        Map<Long, Long> transceivedDataMap = null;
        try
        {
            // With no stored value, the default from SdkConfig.getEmptyArrayString() is parsed
            // like any stored value. Null comes back only when there is no context or parsing
            // throws.
            String mDataStr = getBytesHistoryString(AppConfig.getContext(), tech);
            if (mDataStr == null)
            {
                return transceivedDataMap;
            }
            JSONArray bytesHistoricalDataArray = new JSONArray(mDataStr);
            transceivedDataMap = bytesHistoryFromJson(bytesHistoricalDataArray);
        }
        catch (JSONException e)
        {
            Logger.log(TAG, "Error in loadTransceivedBytesData: " + e.getMessage());
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error in loadTransceivedBytesData: " + e.getMessage());
        }
        return transceivedDataMap;
    }

    private static Map<Integer, Map<Long, Long>> loadAllBytesHistory()
    {
        Context context = AppConfig.getContext();
        SharedPreferences prefs = context.getSharedPreferences(
                "TUBytesHistoricalsV2", Context.MODE_PRIVATE);

        Map<String, ?> allEntries = prefs.getAll();

        Map<Integer, Map<Long, Long>> allDataMap = new HashMap<>();

        try
        {
            // A malformed entry or a non-numeric key throws out of the loop, so technologies read
            // before it are returned and the rest are skipped.
            for (Map.Entry<String, ?> entry : allEntries.entrySet())
            {
                int tech = Integer.parseInt(entry.getKey());
                String mDataStr = SdkConfig.getEmptyArrayString();
                if (entry.getValue() != null)
                {
                    mDataStr = (String) entry.getValue();
                }
                Map<Long, Long> transceivedDataMap = bytesHistoryFromJson(new JSONArray(mDataStr));
                allDataMap.put(tech, transceivedDataMap);
            }
        }
        catch (JSONException e)
        {
            Logger.log(TAG, "Error in loadTransceivedBytesData: " + e.getMessage());
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error in loadTransceivedBytesData: " + e.getMessage());
        }
        return allDataMap;
    }

    private static Map<Long, Long> bytesHistoryFromJson(JSONArray bytesHistoricalDataArray) throws JSONException
    {
        Map<Long, Long> transceivedDataMap = new HashMap<>();

        for (int i = 0; i < bytesHistoricalDataArray.length(); i++)
        {
            // Each element must be an object holding both dateInSecs and transBytes. A missing
            // field or a non-object element throws JSONException to the caller.
            JSONObject tempJSON = (JSONObject) bytesHistoricalDataArray.get(i);
            long dateInSecs = tempJSON.getLong("dateInSecs");
            // Dates are stored in whole seconds and rebuilt as milliseconds, so a key survives a
            // save and load only if it is a multiple of 1000. For example, 1500 ms is written as 1
            // and read back as 1000.
            long dateInMillis = dateInSecs * 1000;
            long transBytes = tempJSON.getLong("transBytes");

            transceivedDataMap.put(dateInMillis, transBytes);
        }
        return transceivedDataMap;
    }

    private static void saveAllBytesHistory(final Context context, Map<Integer, Map<Long, Long>> transceivedBytesDataMapByTech)
    {
        if (context == null)
        {
            return;
        }
        try
        {
            SharedPreferences prefs = context.getSharedPreferences(
                    "TUBytesHistoricalsV2", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // All technologies are staged in one editor and committed together, so a JSON failure
            // on any of them discards the whole batch.
            for (Integer tech : transceivedBytesDataMapByTech.keySet())
            {
                JSONArray transBArr = bytesHistoryToJson(transceivedBytesDataMapByTech.get(tech));
                editor.putString(String.valueOf(tech), transBArr.toString());
            }
            editor.commit();
        }
        catch (JSONException e)
        {
            Logger.log(TAG, "Error in setBytesHistoricalsStringPreference: " + e.getMessage());
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error in setBytesHistoricalsStringPreference: " + e.getMessage());
        }
    }


    private static JSONArray bytesHistoryToJson(Map<Long, Long> dateBytesHistoryMap) throws JSONException
    {
        JSONArray bytesHistoricalArray = new JSONArray();

        // A null or empty map serializes to an empty array, which still overwrites the stored
        // value for that key.
        if (dateBytesHistoryMap == null || dateBytesHistoryMap.size() <= 0)
        {
            return bytesHistoricalArray;
        }

        for (Map.Entry<Long, Long> entry : dateBytesHistoryMap.entrySet())
        {
            JSONObject bytesJsonObject = new JSONObject();
            long dateInMillis = entry.getKey();
            long dateInSecs = dateInMillis / 1000;
            Long transBytes = entry.getValue();

            bytesJsonObject.put("dateInSecs", dateInSecs);
            bytesJsonObject.put("transBytes", transBytes);
            bytesHistoricalArray.put(bytesJsonObject);
        }

        return bytesHistoricalArray;
    }

    private static String getBytesHistoryString(final Context context, int key)
    {
        if (context == null)
        {
            return null;
        }
        String mDataStr;
        try
        {
            SharedPreferences prefs = context.getSharedPreferences("TUBytesHistoricalsV2", Context.MODE_PRIVATE);
            // A missing key yields the SdkConfig.getEmptyArrayString() default instead of null, so
            // null from this method signals only a missing context or a failing read.
            mDataStr = prefs.getString(String.valueOf(key), SdkConfig.getEmptyArrayString());
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error getting the " + key + " preference.");
            return null;
        }
        return mDataStr;
    }


    static void addThroughputRecord(int tech, int nrState, long currentDateUTCinMillis, double downloadThroughput, double uploadThroughput, long qosTimeStamp)
    {
        tech = adjustTech(tech, nrState);
        // get transceived bytes data map
        Map<Long, Long> transceivedDataMap = loadBytesHistory(tech);

        // Compute transBytesSum and numOfActiveDays
        int numOfActiveDays = 0;
        long transBytesSum = 0;
        if (transceivedDataMap != null)
        {
            // The counting window runs from samplingPeriod + 1 days before the given date up to,
            // but not including, that date. With samplingPeriod 7 and a date of day 10 at
            // midnight, entries for days 2 to 9 count and day 10 itself does not.
            long nDaysBackInMillis = currentDateUTCinMillis - UtilityFunctions.daysToMillis(AppConfig.getConfig().samplingPeriod + 1);
            // The two counters live in a boxed Object array: slot 0 is an Integer count of dates
            // in the window and slot 1 a Long byte sum. Each update unboxes, adds and reboxes.
            final Object[] loopResultObjArr = new Object[2];
            loopResultObjArr[0] = 0;
            loopResultObjArr[1] = 0L;
            Iterator<Long> iterator = transceivedDataMap.keySet().iterator();
            while (iterator.hasNext())
            {

                Long dateInMillis = iterator.next();

                if (dateInMillis >= nDaysBackInMillis && dateInMillis < currentDateUTCinMillis)
                {
                    // A date counts as active whenever it has an entry in the window, even if its
                    // stored total is zero.
                    loopResultObjArr[0] = (int) loopResultObjArr[0] + 1;
                    if (transceivedDataMap.get(dateInMillis) != null)
                    {
                        loopResultObjArr[1] = (long) loopResultObjArr[1] + transceivedDataMap.get(dateInMillis);
                    }
                }
            }
            numOfActiveDays = Integer.parseInt(String.valueOf(loopResultObjArr[0]));
            transBytesSum = (long) loopResultObjArr[1];
        }

        // Compute DL TP status
        int dlToUlCompareStatus;
        // Any negative upload value selects status 0, and equal rates select status 2.
        if (uploadThroughput < 0)
        {
            dlToUlCompareStatus = 0; // no upload value
        }
        else if (uploadThroughput > downloadThroughput)
        {
            dlToUlCompareStatus = 1; // upload higher than download
        }
        else
        {
            dlToUlCompareStatus = 2; // upload not higher than download
        }

		// get historical TP records and save
        List<ThrottlingHistoricalEntry> mRecordList = loadThroughputHistory(AppConfig.getContext(), tech);
        // Without a context, or with unparseable stored records, the new record is not saved, so
        // an existing unreadable history is not replaced here.
        if (mRecordList == null)
        {
            return;
        }
        // Records are appended at the end, keeping each list oldest-first in insertion order.
        // getRecentThroughput takes the tail as newest, and savePurgedThroughput reverses on that
        // basis.
        mRecordList.add(new ThrottlingHistoricalEntry(qosTimeStamp, downloadThroughput, transBytesSum, numOfActiveDays, dlToUlCompareStatus));
        saveThroughputHistory(tech, mRecordList);
    }

    private static void saveThroughputHistory(final int tech, final List<ThrottlingHistoricalEntry> historicalTPDataList)
    {
        try
        {
            final JSONArray TPJsonArr = throughputListToJson(historicalTPDataList);
            // A null context makes this call throw; the broad catch logs it and nothing is
            // written.
            final SharedPreferences prefs = AppConfig.getContext().getSharedPreferences(
                    "TUTPHistoricalsV2", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(String.valueOf(tech), TPJsonArr.toString());
            editor.commit();
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error setting the " + tech + " Preference");
        }
    }

    private static JSONArray throughputListToJson(List<ThrottlingHistoricalEntry> throttlingData) throws JSONException
    {
        JSONArray throtArray = new JSONArray();
        for (ThrottlingHistoricalEntry tempHistory : throttlingData)
        {
            JSONObject tempObj = new JSONObject();
            // These five keys must stay in step with parseThroughputJson, which reads the same
            // names back and fails on any that are missing.
            tempObj.put("timeStamp", tempHistory.getTimestamp());
            tempObj.put("dltp", tempHistory.getDownloadThroughput());
            tempObj.put("transBytesSum", tempHistory.getTransceivedBytesSum());
            tempObj.put("numOfActiveDays", tempHistory.getNumberOfActiveDays());
            tempObj.put("dltpStatus", tempHistory.getDlToUlCompareStatus());
            throtArray.put(tempObj);
        }
        return throtArray;
    }

    private static List<ThrottlingHistoricalEntry> loadThroughputHistory(final Context context, int tech)
    {
        List<ThrottlingHistoricalEntry> mRecordList = null;
        final String mDataStr = getThroughputHistoryString(context, tech);
        if (mDataStr == null)
        {
            return mRecordList;
        }
        try
        {
            mRecordList = parseThroughputJson(mDataStr);
        }
        catch (JSONException e)
        {
            Logger.log(TAG, "Error in getHistoricalTPData: " + e.getMessage());
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error in getHistoricalTPData: " + e.getMessage());
        }
        return mRecordList;
    }

    private static Map<Integer, List<ThrottlingHistoricalEntry>> loadAllThroughputHistory()
    {
        Map<Integer, List<ThrottlingHistoricalEntry>> mRecordMap = new HashMap<>();
        SharedPreferences prefs = AppConfig.getContext().getSharedPreferences(
                "TUTPHistoricalsV2", Context.MODE_PRIVATE);

        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet())
        {
            List<ThrottlingHistoricalEntry> mRecordList = new ArrayList<>();
            try
            {
                if (entry.getValue() != null)
                {
                    // Each entry is parsed on its own. A failing one is kept as an empty list,
                    // which savePurgedThroughput later writes back as an empty array.
                    mRecordList = parseThroughputJson(String.valueOf(entry.getValue()));
                }
            }
            catch (JSONException e)
            {
                Logger.log(TAG, "Error in getHistoricalTPData: " + e.getMessage());
            }
            catch (Exception e)
            {
                Logger.log(TAG, "Error in getHistoricalTPData: " + e.getMessage());
            }
            // Keys must be integer strings; a non-numeric key throws NumberFormatException out of
            // this method.
            mRecordMap.put(Integer.parseInt(entry.getKey()), mRecordList);
        }

        return mRecordMap;
    }

    private static List<ThrottlingHistoricalEntry> parseThroughputJson(String historicalTpData) throws JSONException
    {
        List<ThrottlingHistoricalEntry> mRecordList = new ArrayList<>();
        if (historicalTpData == null)
        {
            return mRecordList;
        }
        JSONArray mRecordArray = new JSONArray(historicalTpData);
        for (int index = 0; index < mRecordArray.length(); index++)
        {
            JSONObject tempObj = mRecordArray.getJSONObject(index);
            // Field types are fixed per key: timeStamp and transBytesSum are long, dltp is double,
            // and numOfActiveDays and dltpStatus are int.
            mRecordList.add(new ThrottlingHistoricalEntry(tempObj.getLong("timeStamp"), tempObj.getDouble("dltp"), tempObj.getLong("transBytesSum"), tempObj.getInt("numOfActiveDays"), tempObj.getInt("dltpStatus")));
        }
        return mRecordList;
    }


    private static String getThroughputHistoryString(final Context context, int key)
    {
        if (context == null)
        {
            return null;
        }
        String mDataStr;
        try
        {
            final SharedPreferences prefs = context.getSharedPreferences(
                    "TUTPHistoricalsV2", Context.MODE_PRIVATE);
            mDataStr = prefs.getString(String.valueOf(key), SdkConfig.getEmptyArrayString());
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error getting the " + key + " preference. ");
            return null;
        }
        return mDataStr;
    }

    static List<ThrottlingHistoricalEntry> getRecentThroughput(int tech, int nrState)
    {
        List<ThrottlingHistoricalEntry> NRecords = null;
        try
        {
            tech = adjustTech(tech, nrState);
            List<ThrottlingHistoricalEntry> mThrottlingHistoricalEntryList = loadThroughputHistory(AppConfig.getContext(), tech);

            if (mThrottlingHistoricalEntryList == null)
            {
                return NRecords;
            }

            if (mThrottlingHistoricalEntryList.size() <= 0)
            {
                return NRecords;
            }

            NRecords = new ArrayList<>();
            // N comes from AppConfig's numberOfEntriesPerTechnology and caps how many of the
            // newest records are returned.
            int N = AppConfig.getConfig().numberOfEntriesPerTechnology;
            // A single stored record is returned whatever N is.
            if (mThrottlingHistoricalEntryList.size() == 1)
            {
                NRecords.add(roundRecord(mThrottlingHistoricalEntryList.get(0)));
                return NRecords;
            }

            int startingIndex;
            if (mThrottlingHistoricalEntryList.size() <= N)
            {
                startingIndex = 0;
            }
            else
            {
                // Example: 12 stored records with N = 5 give a starting index of 7, so records 7
                // to 11, the five newest, are returned in oldest-first order.
                startingIndex = mThrottlingHistoricalEntryList.size() - N;
            }

            for (int index = startingIndex; index < mThrottlingHistoricalEntryList.size(); index++)
            {
                NRecords.add(roundRecord(mThrottlingHistoricalEntryList.get(index)));
            }
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error fetching TP historical records for Qos " + e.getMessage());
        }

        return NRecords;
    }

    private static ThrottlingHistoricalEntry roundRecord(ThrottlingHistoricalEntry tpThrottlingData)
    {
        // Rounding changes the record objects in place. They were freshly parsed, so the stored
        // history stays unrounded.
        tpThrottlingData.setDownloadThroughput(roundToFactor(tpThrottlingData.getDownloadThroughput(), AppConfig.getConfig().downloadThroughputRoundToKbps));
        tpThrottlingData.setTransceivedBytesSum(roundToFactor(tpThrottlingData.getTransceivedBytesSum(), AppConfig.getConfig().transceivedBytesRoundToBytes));
        tpThrottlingData.setTimestamp(roundToFactor(tpThrottlingData.getTimestamp(), AppConfig.getConfig().timestampRoundToSeconds));

        return tpThrottlingData;
    }

    private static double roundToFactor(Double dltp, long factor)
    {
        // A factor of zero leaves the value unrounded instead of dividing by zero; the long
        // overload below does the same.
        if (factor == 0)
        {
            return dltp;
        }
        else
        {
            // Rounds to the nearest multiple: 1234.0 with factor 100 gives round(12.34) = 12, so
            // the result is 1200.0.
            return (Math.round(dltp / factor)) * factor;
        }
    }

    private static long roundToFactor(long data, long factor)
    {
        if (factor == 0)
        {
            return data;
        }
        else
        {
            // Division is done in double so that halves round up. 1250 with factor 100 gives
            // round(12.5) = 13, so the result is 1300; integer division would give 1200.
            return (Math.round(data / (double) factor)) * factor;
        }
    }


    static void purgeOldHistory()
    {
        try
        {
            long mDateInMillis = System.currentTimeMillis();
            long utcDateInMillis = UtilityFunctions.toUtcDateMillis(mDateInMillis);
            double mNumOfDays = AppConfig.getConfig().samplingPeriod;
            // The purge horizon is 1.5 times the sampling period, cut to whole days.
            // samplingPeriod 7 gives 10.5, truncated to 10 days before today's UTC date.
            mNumOfDays = mNumOfDays + mNumOfDays * 0.5; //add half the number of days
            long purgeTillDateInMillis = utcDateInMillis - UtilityFunctions.daysToMillis((int) mNumOfDays);

            Map<Integer, Map<Long, Long>> allTransceivedDataMap = loadAllBytesHistory();
            if (allTransceivedDataMap != null)
            {
                Map<Long, Long> tempMap = null;
                for (Integer tech : allTransceivedDataMap.keySet())
                {
                    if (allTransceivedDataMap.get(tech) != null)
                    {
                        // Removals go to a copy while the original key set is iterated, so the map
                        // being walked is never modified during the loop.
                        tempMap = new HashMap<>(allTransceivedDataMap.get(tech));
                        for (Long dateInMillis : allTransceivedDataMap.get(tech).keySet())
                        {
                            if (dateInMillis < purgeTillDateInMillis)
                            {
                                tempMap.remove(dateInMillis);
                            }
                        }
                    }
                    allTransceivedDataMap.put(tech, tempMap);
                }

                // Save back to shared prefs
                saveAllBytesHistory(AppConfig.getContext(), allTransceivedDataMap);
            }
			
			// purge throughput records
            Map<Integer, List<ThrottlingHistoricalEntry>> historicalTPDataMap = loadAllThroughputHistory();
            // The throughput purge runs after the byte store has been saved, so a failure here
            // leaves the byte purge in effect.
            savePurgedThroughput(purgeTillDateInMillis, historicalTPDataMap);
        }
        catch (Exception e)
        {
            Logger.log(TAG, "Error purging old historicals " + e.getMessage());
        }
    }

    private static void savePurgedThroughput(long purgeTillDateInMillis, Map<Integer, List<ThrottlingHistoricalEntry>> historicalTPDataMap)
    {
        if (historicalTPDataMap != null)
        {
            // cut records by the N3 capping factor -- N3
            int N3 = 3 * AppConfig.getConfig().numberOfEntriesPerTechnology;
            for (Integer tech : historicalTPDataMap.keySet())
            {
                List<ThrottlingHistoricalEntry> historicalTPRecordsList;
                if (historicalTPDataMap.get(tech) != null)
                {
                    historicalTPRecordsList = historicalTPDataMap.get(tech);
                    if (historicalTPRecordsList != null)
                    {
                        // Reversing puts the newest record first, so the cap below keeps the
                        // newest N3 records and the oldest end sits at the back of the list.
                        Collections.reverse(historicalTPRecordsList);
                        if (historicalTPRecordsList.size() > N3)
                        {
                            // subList returns a view, so later removals and the second reverse act
                            // on the retained part of the backing list. Example: N = 5 gives N3 =
                            // 15, and 20 records shrink to the 15 newest.
                            historicalTPRecordsList = historicalTPRecordsList.subList(0, N3);
                        }
                        // purge from the oldest end until a record within range is found
                        for (int index = historicalTPRecordsList.size() - 1; index >= 0; index--)
                        {
                            // Record timestamps are read as seconds, scaled to milliseconds and
                            // reduced to their UTC date before being compared with the cutoff.
                            long timeStampInMillis = historicalTPRecordsList.get(index).getTimestamp() * 1000;
                            timeStampInMillis = UtilityFunctions.toUtcDateMillis(timeStampInMillis);
                            if (timeStampInMillis < purgeTillDateInMillis)
                            {
                                historicalTPRecordsList.remove(index);
                            }
                            else
                            {
                                // Stopping at the first record inside the range relies on
                                // timestamps growing with list position; an old record sitting
                                // behind a newer one is kept.
                                break;
                            }
                        }

                        // Restores oldest-first order before storing.
                        Collections.reverse(historicalTPRecordsList);
                        historicalTPDataMap.put(tech, historicalTPRecordsList);
                    }
                }
            }
            // save to shared prefs
            JSONArray jsonArray;
            final SharedPreferences prefs = AppConfig.getContext().getSharedPreferences(
                    "TUTPHistoricalsV2", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // Every technology is rewritten, trimmed or not. A JSON failure on one is logged, and
            // the others are still committed together.
            for (final Integer tech : historicalTPDataMap.keySet())
            {
                try
                {
                    jsonArray = throughputListToJson(historicalTPDataMap.get(tech));
                    editor.putString(String.valueOf(tech), jsonArray.toString());
                }
                catch (JSONException e)
                {
                    Logger.log(TAG, "Error in setTPHistoricalStringPreference: " + e.getMessage());
                }
                catch (Exception e)
                {
                    Logger.log(TAG, "Error in setTPHistoricalStringPreference: " + e.getMessage());
                }
            }
            editor.commit();
        }
    }

}
