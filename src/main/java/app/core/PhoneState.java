/*
 * Keeps the state of the current phone call in memory and mirrors each field into the "PhoneState"
 * shared preferences, so a new instance starts from the last saved values. Every setter writes its
 * key with a synchronous commit and then calls the single change listener with the whole object;
 * setPhoneState also notifies the call-state listeners, but only when the state really changes.
 * toString prints a fixed "PhoneStateData{...}" layout that fromString parses back by position.
 * setTimeAtHangup empties the call-state listener list, so those listeners have to be added again
 * afterwards.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calldorado.Calldorado;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the phone state information, persisted in shared preferences
 */
public class PhoneState {
    private static final String TAG = "E6d";
    /**
     * Only printed by toString; fromString skips its row.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private boolean incomingCall, lastCallCompleted, blocked;
    private int phoneState;
    private String phoneNumber, formattedNumber;

    private long currentCallLength;
    private long timeWhenCallWasInitiated, timeWhenPreviousCallWasInitiated;
    private boolean isMutePressed = false;
    private long timeAtHangup;
    private SharedPreferences phoneStateSharedPreference;
    /**
     * Filled only through addPhoneStateListener and emptied by setTimeAtHangup.
     */
    private List<CallStateListener> phoneStateListeners = new ArrayList<>();
    private PhoneStateChangeListener changeListener;
    private Calldorado.OnPhoneReadyCallback phoneReadyCallback;
    /**
     * Kept in memory only; it has no preference key, so a new instance starts inactive.
     */
    private boolean isActive;
    /**
     * Wall-clock time of the last change of phoneState, written only by setPhoneState.
     */
    private long phoneStateTime = 0;


    public PhoneState(Context context) {
        AppLog.logDebug(TAG, "new Phone state ... reading from shared preferences first ...");

        phoneStateSharedPreference = context.getSharedPreferences("PhoneState", Context.MODE_PRIVATE);

        incomingCall = phoneStateSharedPreference.getBoolean("mIsIncoming", false);
        // this will just make sure we don't carry over a blocked from last restart
        phoneStateSharedPreference.edit().putBoolean("blocked", false).apply();


        // Always reads false, because apply above updates the in-memory preferences at once,
        // before the disk write.
        blocked = phoneStateSharedPreference.getBoolean("blocked", false);
        phoneState = phoneStateSharedPreference.getInt("mPhoneState", 0);
        phoneNumber = phoneStateSharedPreference.getString("phoneNumber", "");
        // formattedNumber falls back to the stored phoneNumber, and the previous start time to the
        // current one, when their keys were never written.
        formattedNumber = phoneStateSharedPreference.getString("formattedNumber", phoneNumber);
        lastCallCompleted = phoneStateSharedPreference.getBoolean("mIsTheLastCallSuccessful", false);
        currentCallLength = phoneStateSharedPreference.getLong("mLastCallLength", 0);
        timeWhenCallWasInitiated = phoneStateSharedPreference.getLong("mTimeWhenCallWasInitiated", 0);
        timeWhenPreviousCallWasInitiated = phoneStateSharedPreference.getLong
                ("mPreviousTimeWhenCallWasInitiated", timeWhenCallWasInitiated);
        isMutePressed = phoneStateSharedPreference.getBoolean("isMutePressed", isMutePressed);
        timeAtHangup = phoneStateSharedPreference.getLong("timeAtHangup", timeAtHangup);
        phoneStateTime = phoneStateSharedPreference.getLong("phoneStateTime", phoneStateTime);
    }

    private void notifyListener() {
        if (changeListener != null) {
            changeListener.onPhoneStateDataChanged(this);
        }
    }

    /**
     * Values of any type other than Integer, String, Boolean, Long and Float are not written, yet
     * the commit still runs.
     */
    private void persist(String key, Object value) {
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor =
                phoneStateSharedPreference.edit();

        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // Commit synchronously on every change.
        editor.commit();
    }

    /**
     * Builds a PhoneState from toString output. It starts from the persisted values and overwrites
     * them field by field through the setters, so parsing also rewrites shared preferences. If
     * parsing throws partway, fields set before the failure keep their parsed values and the rest
     * keep the persisted ones.
     */
    public static PhoneState fromString(String data, Context context) {

        // Default state
        PhoneState phoneState = new PhoneState(context);

        AppLog.logDebug(TAG, " Before: " + data);
        try {
            // Drops the 14-character "PhoneStateData" prefix and the closing brace, so rows[0]
            // starts with "{sdf=" and is never read.
            data = data.substring(14, data.length() - 1);

            String[] rows = data.split(", ");
            // Each offset is the length of its label: "incomingCall=" is 13 characters, so
            // substring(13) leaves "true" or "false".
            phoneState.setIncomingCall(rows[1].substring(13).equals("true"));
            // Turns the printed names back into the call states; any other text becomes -1.
            phoneState.setPhoneState(rows[2].substring(11).equals("offhook")

                    ? TelephonyManager.CALL_STATE_OFFHOOK : rows[2].substring(11).equals("ringing")

                    ? TelephonyManager.CALL_STATE_RINGING : rows[2].substring(11).equals("idle")
                    ? TelephonyManager.CALL_STATE_IDLE : -1
            );
            // Skips "phoneNumber='" (13 characters) and the trailing quote.
            phoneState.setPhoneNumber(rows[3].substring(13, rows[3].length() - 1));
            phoneState.setLastCallCompleted(rows[4].substring(21).equals("true"));
            phoneState.setBlocked(rows[5].substring(8).equals("true"));
            // toString prints the length in seconds and setCurrentCallLength divides by 1000, so
            // "currentCallLength=42" becomes 42000 and is stored back as 42.
            phoneState.setCurrentCallLength(Long.valueOf(rows[6].substring(18)) * 1000L);
            // The setter shifts the persisted start time into the previous one, so the printed
            // previous start time in rows[8] is not read.
            phoneState.setTimeWhenCallWasInitiated(Long.valueOf(rows[7].substring(25)));
            phoneState.setMutePressed(rows[9].substring(14).equals("true"));
            phoneState.setTimeAtHangup(Long.valueOf(rows[10].substring(13)));
            // The final row, holding the preferences object, is not read.
            phoneState.setFormattedNumber(rows[11].substring(17, rows[11].length() - 1));
        } catch (Exception e) {
            AppLog.logDebug(TAG, "fromString: " + e);
        }

        AppLog.logDebug(TAG, " After: " + phoneState.toString());

        return phoneState;

    }

    public void setChangeListener(PhoneStateChangeListener phoneStateChangeListener) {
        changeListener = phoneStateChangeListener;
        // The new listener is called at once with the current state.
        notifyListener();
    }

    public void setActive(boolean active) {
        isActive = active;
        notifyListener();
    }

    public boolean isActive() {
        return isActive;
    }

    public synchronized boolean isLastCallCompleted() {
        return lastCallCompleted;
    }

    public synchronized void setLastCallCompleted(boolean lastCallCompleted) {
        this.lastCallCompleted = lastCallCompleted;
        persist("mIsTheLastCallSuccessful", lastCallCompleted);

        notifyListener();
    }

    public boolean isMutePressed() {
        return isMutePressed;
    }

    public void setMutePressed(boolean mutePressed) {
        isMutePressed = mutePressed;
        persist("isMutePressed", mutePressed);
        notifyListener();
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        AppLog.logDebug(TAG, "setBlocked()   blocked = " + blocked);

        this.blocked = blocked;
        persist("blocked", blocked);
        notifyListener();
    }

    public long getCurrentCallLength() {
        AppLog.logDebug(TAG, "getCurrentCallLength: " + currentCallLength);

        return currentCallLength;
    }

    /**
     * Takes milliseconds and stores whole seconds: 65400 becomes 65, and anything under 1000,
     * negatives included, becomes 0.
     */
    public void setCurrentCallLength(final long length) {

        long len = 0;

        if (length >= 1000L) {

            len = length / 1000L;
        }

        AppLog.logDebug(TAG, "setCurrentCallLength: " + length + ", in seconds " + len);
        this.currentCallLength = len;
        persist("mLastCallLength", len);
        notifyListener();

    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(boolean incoming) {
        AppLog.logDebug(TAG, "setIncomingCall()     mIsIncoming = " + incoming);
        this.incomingCall = incoming;
        persist("mIsIncoming", incoming);
        notifyListener();
    }

    public int getPhoneState() {
        return this.phoneState;
    }

    public long getPhoneStateTime() {
        return phoneStateTime;
    }

    public void setPhoneState(int newPhoneState) {
        // The state is written even when unchanged, but the timestamp and the call-state listeners
        // are touched only on a change; the change listener is called in both cases.
        persist("mPhoneState", newPhoneState);

        if (this.phoneState != newPhoneState) {
            phoneStateTime = System.currentTimeMillis();
            persist("phoneStateTime", phoneStateTime);
            this.phoneState = newPhoneState;

            for (CallStateListener phoneStateListener : phoneStateListeners) {
                AppLog.logDebug(TAG, "setPhoneState: notify");
                phoneStateListener.onPhoneStateChanged(newPhoneState);
            }
        }

        notifyListener();
    }

    public void addPhoneStateListener(CallStateListener phoneStateListener) {
        // The listener gets the current state before it is registered, so it sees the starting
        // value without waiting for a change.
        phoneStateListener.onPhoneStateChanged(phoneState);
        phoneStateListeners.add(phoneStateListener);
    }

    public long getTimeWhenCallWasInitiated() {
        return this.timeWhenCallWasInitiated;
    }

    public void setTimeWhenCallWasInitiated(long timeWhenCallWasInitiated) {
        AppLog.logDebug(TAG, "setTimeWhenCallWasInitiated()    mTimeWhenCallWasInitiated = " + timeWhenCallWasInitiated);

        // Keeps the old start time as the previous one: calls with 1000 and then 2000 leave
        // previous 1000 and current 2000.
        this.timeWhenPreviousCallWasInitiated = this.timeWhenCallWasInitiated;
        this.timeWhenCallWasInitiated = timeWhenCallWasInitiated;
        persist("mTimeWhenCallWasInitiated", timeWhenCallWasInitiated);
        persist("mPreviousTimeWhenCallWasInitiated", timeWhenPreviousCallWasInitiated);
        notifyListener();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * If a number is already known, the callback runs at once and is not kept. Otherwise it is
     * held until setPhoneNumber receives a non-empty number.
     */
    public void setPhoneReadyCallback(Calldorado.OnPhoneReadyCallback phoneReadyCallback) {
        if (phoneNumber != null && phoneNumber.length() > 0) {
            phoneReadyCallback.onPhoneReady(phoneNumber);
            this.phoneReadyCallback = null;
        } else {
            this.phoneReadyCallback = phoneReadyCallback;
        }
        notifyListener();
    }

    public void setPhoneNumber(String number) {


        AppLog.logDebug(TAG, "setPhoneNumber()    number = " + number);

        // Null becomes "" and surrounding whitespace is trimmed, so " 123 " is stored as "123".
        this.phoneNumber = (number == null ? "" : number).trim();


        // A waiting callback fires once, before the number is persisted, and is then dropped.
        if (this.phoneReadyCallback != null && this.phoneNumber.length() > 0) {
            phoneReadyCallback.onPhoneReady(this.phoneNumber);
            this.phoneReadyCallback = null;
        }
        persist("phoneNumber", this.phoneNumber);
        notifyListener();
    }

    public void setTimeAtHangup(long timeAtHangup) {
        this.timeAtHangup = timeAtHangup;
        persist("timeAtHangup", timeAtHangup);
        // After this only listeners added later receive call-state changes.
        phoneStateListeners.clear();
        notifyListener();
    }

    public long getTimeAtHangup() {
        return timeAtHangup;
    }

    public void setFormattedNumber(String fNumber) {
        AppLog.logDebug(TAG, "setFormattedNumber()     fNumber = " + fNumber);

        // TextUtils.isEmpty covers both null and "", so formattedNumber is never null after this.
        if (TextUtils.isEmpty(fNumber)) {
            fNumber = "";
        }
        this.formattedNumber = fNumber;
        persist("formattedNumber", this.formattedNumber);
        notifyListener();
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    @NonNull
    @Override
    public String toString() {
        // fromString splits this text on ", " and cuts each row by label length, so the order of
        // the fields and their labels must stay exactly as written.
        return "PhoneStateData{" +
                "sdf=" + sdf +
                ", incomingCall=" + incomingCall +
                ", phoneState=" + (phoneState == TelephonyManager.CALL_STATE_OFFHOOK ? "offhook" : phoneState == TelephonyManager.CALL_STATE_RINGING ? "ringing" : phoneState == TelephonyManager.CALL_STATE_IDLE ? "idle" : "unknown") +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", currentCallCompleted=" + lastCallCompleted +
                ", blocked=" + blocked +
                ", currentCallLength=" + currentCallLength +
                ", timeWhenCallWasInitiated=" + timeWhenCallWasInitiated +
                ", timeWhenPreviousCallWasInitiated=" + timeWhenPreviousCallWasInitiated +
                ", isMutePressed=" + isMutePressed +
                ", timeAtHangup=" + timeAtHangup +
                ", formattedNumber='" + formattedNumber + '\'' +
                ", phoneStateSharedPreference=" + phoneStateSharedPreference +
                '}';
    }

    /**
     * Receives raw call-state ints once on registration and afterwards only on a change.
     */
    public interface CallStateListener {
        void onPhoneStateChanged(int phoneState);
    }

    /**
     * Called with the whole object after every setter, setActive and setChangeListener.
     */
    public interface PhoneStateChangeListener {
        void onPhoneStateDataChanged(PhoneState phoneState);
    }
}
