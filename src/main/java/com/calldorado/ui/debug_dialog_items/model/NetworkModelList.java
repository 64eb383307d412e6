/*
 * Stores NetworkModel records as a list and turns them into and out of a single string. parse
 * splits a string on the literal word "NetworkModel", pulls each field out with a key='value'
 * regex, builds records and sorts them by timestamp, oldest first. toString joins the records' own
 * toString output, so its result can be fed back into parse. Both string methods render only the
 * first 100 entries.
 */
package com.calldorado.ui.debug_dialog_items.model;

import android.text.TextUtils;

import app.core.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkModelList extends ArrayList<NetworkModel> {
    private static final String TAG = NetworkModelList.class.getSimpleName();


    /**
     * Returns the text between the quotes after key=, matched lazily so it stops at the next
     * single quote, or null when the key is absent. For "id='7', callbackType='x'" and key "id" it
     * returns "7"; a value that itself holds a single quote is cut at that quote.
     */
    private String extractValue(String key, String networkModelString) {
        Pattern p = Pattern.compile(key + "='(.*?)'");
        Matcher m = p.matcher(networkModelString);

        if (m.find()) {
            String id = m.group(1);
            return id;
        } else {
            return null;
        }
    }

    /**
     * Builds and returns a new list and leaves this one unchanged; a null input gives an empty
     * list.
     */
    public NetworkModelList parse(String value) {

        NetworkModelList mmodelNetworkmodelList = new NetworkModelList();

        if (value != null) {
            // A string that starts with "NetworkModel" leaves an empty first piece, which the
            // isEmpty check skips; a field value containing that word would split one record into
            // two pieces.
            String[] totalNetworkModels = value.split("NetworkModel");
            Logger.logDebug(TAG, "totalNetworkModels= " + Arrays.toString(totalNetworkModels));

            for (int i = 0; i < totalNetworkModels.length; i++) {
                String networkmodel = totalNetworkModels[i];

                Logger.logDebug(TAG, "Networkmodel before= " + networkmodel);
                if (!TextUtils.isEmpty(networkmodel)) {

                    String id = extractValue("id", networkmodel);
                    Logger.logDebug(TAG, "id=" + id);
                    String callbackType = extractValue("callbackType", networkmodel);
                    Logger.logDebug(TAG, "callbackType=" + callbackType);
                    String networkInfo = extractValue("networkInfo", networkmodel);
                    Logger.logDebug(TAG, "networkInfo=" + networkInfo);

                    String additionalInfo = extractValue("additionalInfo", networkmodel);
                    Logger.logDebug(TAG, "additionalInfo=" + additionalInfo);

                    String timestampString = extractValue("timestamp", networkmodel);
                    // A missing timestamp becomes 0, which formatTime and formatDate show as "-";
                    // text that is not a number throws NumberFormatException.
                    long timestamp = timestampString == null ? 0 : Long.valueOf(timestampString);
                    Logger.logDebug(TAG, "timestamp=" + timestamp);

                    // The text "null" that toString writes for a null field is turned back into
                    // null for networkInfo and additionalInfo, while id and callbackType keep the
                    // string "null"; both of the former must be present in every piece, since
                    // their extracted values are dereferenced here.
                    NetworkModel tmpNetworkModel = new NetworkModel(id,
                            callbackType,
                            networkInfo.equalsIgnoreCase("null") ? null: networkInfo,
                            additionalInfo.equalsIgnoreCase("null") ? null: additionalInfo,
                            timestamp);
                    Logger.logDebug(TAG, "Networkmodel after= " + tmpNetworkModel.toString());

                    mmodelNetworkmodelList.add(tmpNetworkModel);
                }
            }
        }
        // Sorts oldest first, so records whose timestamp became 0 come first; Collections.sort is
        // stable, so equal timestamps keep their input order.
        Collections.sort(mmodelNetworkmodelList, new Comparator<NetworkModel>() {
            @Override
            public int compare(NetworkModel networkModel, NetworkModel t1) {
                return Long.compare(networkModel.getTimestamp(), t1.getTimestamp());
            }
        });

        return mmodelNetworkmodelList;
    }

    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();


        // Appends at most the first 100 entries with no separator between them, relying on each
        // entry's "NetworkModel" prefix for parse to split them. With 3 entries, indexes 0 to 2
        // are appended and the warning is logged at index 3.
        for (int i = 0; i < 100; i++) {
            if (super.size() > i) {
                stringBuilder.append(super.get(i).toString());
            } else {
                Logger.logWarning(TAG, "Less than 100 items. Size is " + super.size());
                break;
            }
        }
        Logger.logDebug(TAG, "toStringed=" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    public String toFormattedString() {
        StringBuilder stringBuilder = new StringBuilder();


        for (int i = 0; i < 100; i++) {
            if (super.size() > i) {
                // Same 100-entry cap as toString, but each entry is followed by a blank line,
                // giving display text that parse cannot read back.
                stringBuilder.append(super.get(i).toFormattedString()).append("\n").append("\n");
            } else {
                Logger.logWarning(TAG, "Less than 100 items. Size is " + super.size());
                break;
            }
        }
        Logger.logDebug(TAG, "toFormattedString=" + stringBuilder.toString());
        return stringBuilder.toString();
    }
}
