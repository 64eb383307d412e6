package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/*
 * Stores the queue of unanswered calls in the default shared preferences as a single string.
 * Items are separated by "_;@" and each item holds these fields, separated by "_,@":
 * phone number, contact name, call timestamp, amount of calls,
 * the isIncoming flag and the areCallsUnanswered flag ("true" or "false").
 */

public class UnansweredCallQueue {

    private static UnansweredCallQueue instance;

    /**
     * @return a new queue bound to the given context, or null if the context is null
     */
    public static UnansweredCallQueue getInstance(Context context) {

        if (instance != null) {
            instance = null;
        }

        if (context != null) {
            synchronized (
                    UnansweredCallQueue.class) {
                instance = new UnansweredCallQueue(context);
            }
        }

        return (instance);
    }

    private String queueText;
    private Context context;
    private String itemSeparator = "_;@";
    private String fieldSeparator = "_,@";

    public static final String logTag = "OrA";

    private UnansweredCallQueue(Context context) {
        this.context = context;
        queueText =
                PreferenceManager.getDefaultSharedPreferences(context).getString("unanswered_calls_linked_list", "");
        AppLog.logDebug(logTag, "StringLinkedList: " + queueText);

        if (TextUtils.equals(itemSeparator, queueText)) {
            queueText = "";
        }
    }

    private String buildItemString(String phoneNumber, String contactName,
                                   long timestamp, boolean areAllCallsIncoming, boolean areAllCallsAnswered) {
        String item;
        AppLog.logDebug(logTag, "getNewItemString");
        item = phoneNumber + fieldSeparator + contactName + fieldSeparator + timestamp +
                fieldSeparator + 1 + fieldSeparator + areAllCallsIncoming + fieldSeparator +
                areAllCallsAnswered + itemSeparator;
        return item;
    }

    private void removeFirst() {
        try {
            AppLog.logDebug(logTag, "clearFirst");

            if (queueText.isEmpty()) return;

            String[] items = queueText.split(itemSeparator);
            String firstItem = items[0];

            if (queueText.contains(firstItem + itemSeparator)) {
                queueText = queueText.replace(firstItem + itemSeparator, "");
            }

            saveChanges();

        } catch (Exception e) {
            queueText = "";
            saveChanges();
            AppLog.logDebug(logTag, "clearFirst: " + e.getMessage());
        }
    }

    private void incrementAmount(String phoneNumber) {
        AppLog.logDebug(logTag, "addToAmount " + phoneNumber);
        int index = -1;
        for (int i = 0; i < getItemCount(); i++) {
            String number = getFieldForPosition(i, 0);

            if (number.equals(phoneNumber)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            AppLog.logDebug(logTag, "addToAmount: could not find the item");
            return;
        }

        int amount = Integer.valueOf(getFieldForPosition(index, 3));
        int newAmount = amount + 1;

        queueText = queueText.replace(getFieldForPosition(index, 2) + fieldSeparator + String.valueOf(amount),
                String.valueOf(System.currentTimeMillis()) + fieldSeparator +
                        String.valueOf(newAmount));

    }


    private String getFieldForPosition(int position, int fieldNum) {
        String[] items = queueText.split(itemSeparator);
        String[] fields = items[position].split(fieldSeparator);
        AppLog.logDebug(logTag, "getFieldForPosition " + items.length + ", " + fields.length);
        return fields[fieldNum];
    }

    private String getFieldValue(String item, int fieldNum) {
        AppLog.logDebug(logTag, "getFieldValue");
        String[] fields = item.split(fieldSeparator);
        return fields[fieldNum];
    }

    private int getItemCount() {
        AppLog.logDebug(logTag, "numberOfItems");
        if (queueText.isEmpty()) return 0;
        try {
            String[] items = queueText.split(itemSeparator);
            return (items.length);
        } catch (Exception e) {
            AppLog.logDebug(logTag, "numberOfItems: " + e.getMessage());
            return 0;
        }
    }

    private boolean containsNumber(String phoneNumber) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getFieldForPosition(i, 0).equals(phoneNumber)) return true;
        }
        return false;
    }

    private void sortList() {
        AppLog.logDebug(logTag, "sortList");
        String[] items = queueText.split(itemSeparator);

        // higher amount first, then the most recent timestamp first
        Arrays.sort(items, new Comparator<String>() {
            @Override
            public int compare(String itemLeft, String itemRight) {
                long timestampLeft = Long.parseLong(getFieldValue(itemLeft, 2));
                long timestampRight = Long.parseLong(getFieldValue(itemRight, 2));

                int amountLeft = Integer.parseInt(getFieldValue(itemLeft, 3));
                int amountRight = Integer.parseInt(getFieldValue(itemRight, 3));

                int result;
                if (amountLeft < amountRight) {
                    return 1;
                } else if (amountLeft > amountRight) {
                    return -1;
                }
                if (timestampLeft == timestampRight) {
                    result = 0;
                } else {
                    result = timestampLeft < timestampRight ? -1 : 1;
                }
                if (result > 0) {
                    return -1;
                } else if (result < 0) {
                    return 1;
                }
                return 0;
            }
        });
        queueText = "";
        for (String item : items) {
            queueText += item + itemSeparator;
        }

        saveChanges();
    }

    private void saveChanges() {
        AppLog.logDebug(logTag, "updateChanges");
        SharedPreferences defaultPrefs =
                PreferenceManager.getDefaultSharedPreferences(this.context);
        defaultPrefs.edit().putString("unanswered_calls_linked_list", queueText).apply();
        AppLog.logDebug(logTag, "StringLinkedList: " + queueText);
    }


    /**
     * adds the given call to the queue. If the phone number is already in the queue, its amount
     * of calls is increased and its timestamp set to now instead. The queue is sorted afterwards.
     *
     * @param phoneNumber        the phone number of the call
     * @param contactName        the contact name
     * @param timestamp          the time of the call
     * @param isIncoming         stored as the first flag of the item
     * @param areCallsUnanswered stored as the second flag of the item
     */
    public void addItem(String phoneNumber, String contactName, long timestamp,
                        boolean isIncoming, boolean areCallsUnanswered) {

        try {
            AppLog.logDebug(logTag, "addItem");
            if (containsNumber(phoneNumber)) {
                incrementAmount(phoneNumber);

            } else {
                queueText = buildItemString(phoneNumber, contactName, timestamp,
                        isIncoming, areCallsUnanswered) + queueText;
            }
            sortList();


        } catch (Exception e) {
            queueText = "";
            saveChanges();
            AppLog.logDebug(logTag, "addItem: " + e.getMessage());
        }
    }

    /**
     * removes the first item of the queue
     */
    public void clearFirst() {
        removeFirst();
    }

    public void notifyCallCompleted(String phoneNumber) {
        try {
            AppLog.logDebug(logTag, "notifyCallCompleted: " + queueText);

            if (queueText.contains(phoneNumber)) {
                String[] items = queueText.split(itemSeparator);
                ArrayList listOfItems = new ArrayList();
                for (int i = 0; i < items.length; i++) {
                    if (!getFieldForPosition(i, 0).contains(phoneNumber) &&
                            !phoneNumber.contains(getFieldForPosition(i, 0))) {
                        listOfItems.add(listOfItems.size(), items[i]);
                    }
                }

                // rebuild the queueText string, but all items except the item being removed
                queueText = "";
                for (Object item : listOfItems) {
                    String item_ = String.valueOf(item);

                    queueText += item_ + itemSeparator;
                }
                saveChanges();
            }
        } catch (Exception e) {
            queueText = "";
            saveChanges();
            AppLog.logDebug(logTag, "notifyCallCompleted: " + e.getMessage());
        }
    }

    /**
     * returns the first item of the queue that is younger than 24 hours and isn't the active call.
     * Items in front of it are removed from the queue.
     *
     * @param activePhoneNumber the phone number of the active call
     * @return the fields of the next item, or null if there is none
     */
    public String[] getNextCall(String activePhoneNumber) {
        try {
            AppLog.logDebug(logTag, "getNextCall: " + queueText);

            while (!queueText.isEmpty()) {
                String[] info = new String[]{getFieldForPosition(0, 0),
                        getFieldForPosition(0, 1),
                        getFieldForPosition(0, 2),
                        getFieldForPosition(0, 3),
                        getFieldForPosition(0, 4),
                        getFieldForPosition(0, 5)};

                long timestamp = Long.parseLong(info[2]);
                if (System.currentTimeMillis() - timestamp < 24 * 60 * 60 * 1000L
                        && !TextUtils.equals(activePhoneNumber, info[0])) {
                    return info;
                }
                removeFirst();
            }
        } catch (Exception e) {
            AppLog.logDebug(logTag, "getNextCall: " + e);
            queueText = "";
            saveChanges();
        }

        return null;
    }
}
