/*
 * Static helpers that clean, compare and check phone number strings, turn call-state broadcasts
 * into TelephonyManager CALL_STATE values, map numbers and SIM, network or locale data to
 * countries, and start a call or the dialer from an activity. The country lookups share lazily
 * filled static tables. countryCodeTableMap, countryNameTableMap and mccCodeTable come from
 * PhoneCountryCodeHolder, isoCountryNameMap comes from the JVM's ISO country list, and
 * allCountries caches the Country list built from them. A number reaches a country through
 * getCleanPhoneNo, which yields "number;dialCode", then splitPhoneNumber, whose second slot the
 * country methods parse. The call-state helpers compare a previous state with the current one, so
 * callers must keep the last state themselves.
 */
package com.calldorado.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.core.PermissionHelper;
import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.data.Country;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.search.Search;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.constants.EmergencyNumbers;
import com.calldorado.util.constants.PhoneCountryCodeHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TelephonyUtil {

    private static final String TAG = "TelephonyUtil";
    /**
     * Maps country codes to integer dial codes. getPhonePrefix looks it up by ISO code,
     * getAllCountries looks it up by the codes held in countryNameTableMap, and getCleanPhoneNo
     * scans its values as dial-code prefixes. It is public and filled lazily by whichever method
     * first needs it.
     */
    public static HashMap<String, Integer> countryCodeTableMap;
    /**
     * Only its values are read: each one is a country code that getAllCountries turns into a
     * Country. initPhoneMaps loads it together with countryCodeTableMap.
     */
    private static HashMap<String, String> countryNameTableMap;
    /**
     * Keyed by the integer dial code parsed from a number, and yields a country code.
     * getPhoneNumberISO, isPhoneNumberInEEA or getForeignCountryName builds it, whichever runs
     * first.
     */
    private static HashMap<Integer, String> mccCodeTable;
    /**
     * Maps country codes to display names in the default locale. createIsoCountryNameMap rebuilds
     * it on every getAllCountries call that misses the cache.
     */
    private static HashMap<String, String> isoCountryNameMap;
    private static final String HUAWEI_MANUFACTURE = "HUAWEI";

    /**
     * Caches the list getAllCountries builds. Once set, every later call returns this same list
     * instance, so any change a caller makes to it is seen by all other callers.
     */
    private static List<Country> allCountries;

    /**
     * Removes spaces, dashes and parentheses, cuts everything from the last '*' onward, and turns
     * a leading "000" into "0". Trace: "(+45) 12-34*99" becomes "+451234*99", and the star at
     * index 6 cuts it to "+451234". Null comes back as null.
     */
    public static String normalizePhone(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // The removals run before the star search, so the star index is measured in the stripped
        // string.
        String normalized = phoneNumber.replace(" ", "")
                .replace("-", "").replace("(", "").replace(")", "");
        int starIndex = normalized.lastIndexOf("*");
        // A '*' at index 0 is not cut, so a number that starts with a star keeps it along with
        // everything after it.
        if (starIndex > 0) {
            normalized = normalized.substring(0, starIndex);
        }
        // substring(2) drops two of the three zeros, so "000123" becomes "0123".
        if (normalized.startsWith("000")) {
            normalized = normalized.substring(2);
        }
        return normalized;
    }

    /**
     * Runs the same steps as normalizePhone but keeps spaces, so "12 34-56*7" becomes "12 3456".
     */
    public static String normalizePhoneForWic(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String normalized = phoneNumber
                .replace("-", "").replace("(", "").replace(")", "");
        int starIndex = normalized.lastIndexOf("*");
        if (starIndex > 0) {
            normalized = normalized.substring(0, starIndex);
        }
        if (normalized.startsWith("000")) {
            normalized = normalized.substring(2);
        }
        return normalized;
    }

    /**
     * Strips a leading prefix together with everything up to the next separator. Trace for
     * "0#31#12345": dropping "0#" leaves "31#12345", and the '#' at index 2 leaves "12345". Trace
     * for "*31#5551234": the first character goes, then everything up to the '#', leaving
     * "5551234". If no second separator follows, only the first strip applies. Null comes back as
     * null.
     */
    public static String trimHiddenNumber(String phoneNumber) {
        if (phoneNumber != null) {
            if (phoneNumber.startsWith("0#")) {
                phoneNumber = phoneNumber.substring(2);
                int hashIndex = phoneNumber.indexOf("#");
                if (hashIndex != -1) {
                    if (hashIndex == phoneNumber.length()) {
                        phoneNumber = "";
                    } else {
                        phoneNumber =
                                phoneNumber.substring(hashIndex + 1);
                    }
                }
            } else if (phoneNumber.startsWith("*") || phoneNumber.startsWith("#")) {
                phoneNumber = phoneNumber.substring(1);
                // After a leading '*' or '#', the next '#' is used first, and the next '*' only
                // when no '#' remains.
                int hashIndex = phoneNumber.indexOf("#");
                if (hashIndex == -1) {
                    hashIndex = phoneNumber.indexOf("*");
                }
                if (hashIndex != -1) {
                    if (hashIndex == phoneNumber.length()) {
                        phoneNumber = "";
                    } else {
                        phoneNumber =
                                phoneNumber.substring(hashIndex + 1);
                    }
                }
            }
        }
        return phoneNumber;
    }

    /**
     * True for null, for empty input, and for exactly one of "-1", "(-1)", "-2" or "(-2)".
     * compareTo(...) == 0 is an exact, case-sensitive equality test, so "-1 " with a trailing
     * space is not hidden.
     */
    public static boolean isHiddenPhone(String number) {

        boolean hidden =
                (number == null || number.length() == 0) || number.compareTo("-1") == 0 ||
                        number.compareTo("(-1)") == 0 || number.compareTo("-2") == 0 || number.compareTo("(-2)") == 0;

        return hidden;
    }

    /**
     * Matches two numbers by their last six characters after normalizePhone. A normalized number
     * shorter than six characters must equal the other exactly. Otherwise its six-character tail
     * must occur somewhere in the other number. The test runs first one way, then the other.
     * Trace: "+45 12 34 56 78" and "12345678" normalize to "+4512345678" and "12345678", and the
     * first tail "345678" is contained in the second, so the result is true. Null on either side
     * gives false.
     */
    public static boolean comparePhones(String number1, String number2) {
        if (number1 != null && number2 != null) {
            number1 = normalizePhone(number1);
            number2 = normalizePhone(number2);
            String testNumber1 = number1;
            // Numbers of exactly six characters keep their full text and take the contains branch
            // below.
            if (number1.length() > 6) {
                testNumber1 = number1.substring(number1.length() - 6);
            }
            if (testNumber1.length() < 6 && number2.compareTo(testNumber1) == 0) {
                return true;
            } else if (testNumber1.length() >= 6 && number2.contains(testNumber1)) {
                return true;
            } else {
                String testNumber2 = number2;
                if (testNumber2.length() > 6) {
                    testNumber2 = number2.substring(number2.length() - 6);
                }
                if (testNumber2.length() < 6 && number1.compareTo(testNumber2) == 0) {
                    return true;
                } else if (testNumber2.length() >= 6 && number1.contains(testNumber2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any character is an ASCII digit, so "abc1" passes while "" and null
     * fail. Length and the other characters are not checked.
     */
    public static boolean isValidPhoneNumber(String number) {
        if (number != null) {
            for (int i = 0; i < number.length(); i++) {
                char ch = number.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts anything Double.parseDouble parses, including "1e3", "-2.5" and text with
     * surrounding whitespace. Only NumberFormatException is caught.
     */
    public static boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * True for null, for empty input, and for 128 or more characters. A 127-character number still
     * passes.
     */
    public static boolean isIncorrectLength(String phoneNumber) {
        if (phoneNumber == null || TextUtils.isEmpty(phoneNumber) || (phoneNumber.length() >= 128)) {
            return true;
        }
        return false;
    }

    public static boolean hasIllegalChars(String phoneNumber) {
        // With limit 2 the split yields a second part as soon as one character from the set : ! "
        // ; < > = | & ? appears, even at the end. For example, "123;" splits into "123" and "",
        // which counts as illegal because a positive limit keeps trailing empty parts.
        String[] parts = phoneNumber.split("[:!\";<>=|&?]", 2);
        if (parts.length > 1) {
            return true;
        }
        return false;
    }

    /**
     * Runs three checks in order: null, then length, then illegal characters. The first failure
     * sends its error code to the listener, if there is one, and returns true. A false result
     * means the number passed every check.
     */
    public static boolean hasInputErrors(CDOPhoneNumber cdoPhoneNumber, CDOSearchProcessListener listener) {
        if (cdoPhoneNumber != null && cdoPhoneNumber.getPhoneNumber() != null) {
            if (isIncorrectLength(cdoPhoneNumber.getPhoneNumber())) {
                try {
                    // The exception is thrown and caught at once only to print a stack trace; the
                    // listener call and the return value carry the outcome.
                    throw new Exception("Phonenumber is not correct length");
                } catch (Exception e) {
                    e.printStackTrace();
                    if(listener != null) {
                        listener.onSearchFailed("ERROR_PHONENUMBER_INCORRECT_LENGTH");
                    }
                    return true;
                }
            } else {
                if (hasIllegalChars(cdoPhoneNumber.getPhoneNumber())) {
                    try {
                        throw new Exception("Phonenumber contains illegal characters");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(listener != null) {
                            listener.onSearchFailed("ERROR_PHONENUMBER_CONTAINS_ILLEGAL_CHARS");
                        }
                        return true;
                    }
                }
            }
        } else {
            if(listener != null) {
                listener.onSearchFailed("ERROR_PHONENUMBER_NULL");
            }
            return true;
        }
        return false;
    }

    /**
     * Answers false whatever the grant state when Build.MANUFACTURER equals HUAWEI_MANUFACTURE,
     * using an exact, case-sensitive compare. For any other manufacturer it checks READ_CALL_LOG
     * through the application context.
     */
    public static boolean hasReadCallLogPermission(Context context) {
        String manufacturer = Build.MANUFACTURER;
        Logger.logDebug(TAG, "model is = " + manufacturer);
        if (manufacturer.equals(HUAWEI_MANUFACTURE)) {
            return false;
        }
        int permissionReadLog = context.getApplicationContext()
                .checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG);
        Logger.logDebug(TAG, "Permission to read from log: " + permissionReadLog);
        if (permissionReadLog == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the emergency numbers listed under the given mcc string and compares each one with
     * targetNumber by exact equality. Spacing or punctuation therefore prevents a match, so "1 12"
     * does not match "112". An unknown mcc or any null argument gives false.
     */
    public static boolean isEmergenzyNumber(String mcc, String targetNumber) {
        Logger.logDebug(TAG, "mcc = " + mcc + " : number = " + targetNumber);

        boolean isEmergenzyNumber = false;
        if (targetNumber == null || mcc == null) {
            return false;
        }
        String[] emergencyNumbersArray = EmergencyNumbers.emergencyMap.get(mcc);
        if (emergencyNumbersArray == null) {
            return false;
        } else {
            // The loop keeps going after a hit; the flag can only turn true.
            for (String number : emergencyNumbersArray) {
                if (number.equals(targetNumber)) {
                    isEmergenzyNumber = true;
                }
            }
        }
        return isEmergenzyNumber;
    }

    /**
     * Builds "key=value,key=value" with no trailing comma: the counter i is compared with the
     * extras size so that the comma after the last entry is skipped. The result is an empty string
     * when the intent has no extras.
     */
    public static String printIntentExtra(Intent intent) {
        StringBuilder sb = new StringBuilder();
        if (intent.getExtras() != null) {
            int i = 0;
            for (String key : intent.getExtras().keySet()) {
                sb.append(key).append("=").append(intent.getExtras().get(key));
                if (i != (intent.getExtras().size() - 1)) {
                    sb.append(",");
                }
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Translates the EXTRA_STATE string of a phone-state broadcast into the matching CALL_STATE
     * int. A missing extra or an unrecognized value yields CALL_STATE_IDLE.
     */
    public static int getPhoneState(Intent intent) {
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (intent.getExtras() != null && intent.getExtras().getString(TelephonyManager.EXTRA_STATE) != null) {
            String phoneState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            Logger.logDebug(TAG, "TelephonyManager.EXTRA_STATE: " + phoneState);
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }
        }
        return state;
    }

    /**
     * Reverses getPhoneState, mapping a CALL_STATE int back to its EXTRA_STATE string.
     */
    public static String getPhoneStateString(int phoneState) {
        String stateString = TelephonyManager.EXTRA_STATE_IDLE;
        // Any other value maps to the idle string.
        switch (phoneState) {
            case TelephonyManager.CALL_STATE_IDLE:
                stateString = TelephonyManager.EXTRA_STATE_IDLE;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                stateString = TelephonyManager.EXTRA_STATE_RINGING;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                stateString = TelephonyManager.EXTRA_STATE_OFFHOOK;
                break;
        }
        return stateString;
    }

    /**
     * True when the state moves into RINGING or OFFHOOK from any other state, for example IDLE to
     * RINGING or RINGING to OFFHOOK. A repeated RINGING gives false.
     */
    public static boolean isNotIdleState(int lastState, int currentState) {
        if (currentState != TelephonyManager.CALL_STATE_IDLE && isFirstStateChange(lastState, currentState)) {
            return true;
        }
        return false;
    }

    /**
     * True only on a move into IDLE, such as OFFHOOK to IDLE. Repeated IDLE broadcasts give false.
     */
    public static boolean isIdleState(int lastState, int currentState) {
        if (currentState == TelephonyManager.CALL_STATE_IDLE && isFirstStateChange(lastState, currentState)) {
            return true;
        }
        return false;
    }

    /**
     * True for any pair of differing states, not only the first change of a call.
     */
    public static boolean isFirstStateChange(int lastState, int currentState) {
        if (lastState != currentState) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats the device as locked when the keyguard restricts input, or otherwise when the screen
     * is not interactive. A missing system service leaves its check at false.
     */
    public static boolean isDeviceLocked(Context context) {

        boolean isLocked = false;

        // First we check the locked state
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
            isLocked = true;
        } else {
            // If password is not set in the settings, the inKeyguardRestrictedInputMode() returns false, so we need to check if screen on for this case
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from API 20 (KITKAT_WATCH) onward; older releases fall back to
            // isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                if (powerManager != null && !powerManager.isInteractive()) {
                    isLocked = true;
                }
            } else {
                if (powerManager != null && !powerManager.isScreenOn()) {
                    isLocked = true;
                }
            }
        }
        return isLocked;
    }

    /**
     * True for a move into RINGING or OFFHOOK that does not start from RINGING. Traces: IDLE to
     * RINGING gives true, IDLE to OFFHOOK gives true, RINGING to OFFHOOK gives false because the
     * last state was ringing, and OFFHOOK to IDLE gives false.
     */
    public static boolean isFirstBroadcast(int lastState, int currentState) {
        if (isNotIdleState(lastState,
                currentState)
                && lastState != TelephonyManager.CALL_STATE_RINGING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the country code behind a number's dial code. splitPhoneNumber returns {number,
     * dialCode}, slot 1 is parsed as an int, and that int is looked up in mccCodeTable. A null
     * split, an empty dial code or non-numeric text throws inside the try and yields "". A dial
     * code missing from the table also yields "".
     */
    public static String getPhoneNumberISO(Context context, String phoneNumber) {
        Integer phoneZipCode;
        try {
            phoneZipCode = Integer.parseInt(splitPhoneNumber(context, phoneNumber)[1]);
        } catch (Exception e) {
            return "";
        }
        String phoneIso = "";
        // The only way to reach -1 is for the dial-code text itself to have been "-1".
        if (phoneZipCode != -1) {
            if (mccCodeTable == null) {
                mccCodeTable = new PhoneCountryCodeHolder().getMccCodeTable();
            }
            if (mccCodeTable.containsKey(phoneZipCode)) {
                phoneIso = mccCodeTable.get(phoneZipCode);
            }
        }
        return phoneIso;
    }

    /**
     * Follows the same dial-code path as getPhoneNumberISO, then upper-cases the country code and
     * tests it against a fixed list of 31 codes. isCountryInEEA holds the same list, so a change
     * to one should be made in the other too. A failed parse or an unknown dial code gives false.
     */
    public static boolean isPhoneNumberInEEA(Context context, String phoneNumber) {
        Integer numberPrefix;
        try {
            numberPrefix = Integer.parseInt(splitPhoneNumber(context, phoneNumber)[1]);
        } catch (Exception e) {
            return false;
        }
        Logger.logDebug(Util.TAG, "isPhoneNumberInEEA()     numberPrefix = " + numberPrefix);

        String cc = "";
        if (numberPrefix != -1) {
            if (mccCodeTable == null) {
                mccCodeTable = new PhoneCountryCodeHolder().getMccCodeTable();
            }
            if (mccCodeTable.containsKey(numberPrefix)) {
                cc = mccCodeTable.get(numberPrefix);
                Logger.logDebug(Util.TAG, "isPhoneNumberInEEA()    cc = " + cc);
                if (cc != null && !cc.isEmpty()) {
                    cc = cc.toUpperCase();
                    if (cc.equals("AT") || cc.equals("BE") || cc.equals("BG") || cc.equals("HR")
                            || cc.equals("CY") || cc.equals("CZ") || cc.equals("DK") || cc.equals("EE")
                            || cc.equals("FI") || cc.equals("FR") || cc.equals("DE") || cc.equals("GR")
                            || cc.equals("HU") || cc.equals("IE") || cc.equals("IT") || cc.equals("LV")
                            || cc.equals("LT") || cc.equals("LU") || cc.equals("MT") || cc.equals("NL")
                            || cc.equals("PL") || cc.equals("PT") || cc.equals("RO") || cc.equals("SK")
                            || cc.equals("SI") || cc.equals("ES") || cc.equals("SE") || cc.equals("GB") || cc.equals("IS") || cc.equals("LI") || cc.equals("NO")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Takes the SIM's ISO country, or the configuration locale's country when that is empty, and
     * returns the first entry of getAllCountries with that code, compared case-insensitively. The
     * result is null when context or the telephony service is missing, when nothing matches, or
     * when any exception is thrown.
     */
    public static Country getSimCountry(Context context) {
        Country simCountry = null;
        if (context != null) {
            try {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                        .TELEPHONY_SERVICE);
                if (tm == null) {
                    return simCountry;
                }

                String iso = tm.getSimCountryIso();

                if (TextUtils.isEmpty(iso)) {
                    iso = context.getResources().getConfiguration().locale.getCountry();
                }

                // This may be the call that first builds and caches the full country list.
                for (Country c : getAllCountries()) {
                    if (c.getCountryCode().toLowerCase().equalsIgnoreCase(iso.toLowerCase())) {
                        simCountry = c;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return simCountry;
    }

    /**
     * Builds the Country list once from the static tables and caches it in allCountries. Later
     * calls return the cache, and the ArrayList created at the top is then discarded unused.
     */
    public static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();

        if (allCountries != null) {
            Logger.logDebug(Util.TAG, "getAllCountries()     reusing country list to reduce ANRs");
            return allCountries;
        } else {
            Logger.logDebug(Util.TAG, "getAllCountries()     failed reusing country list ");
        }

        createIsoCountryNameMap();
        // Both tables are reloaded if either one is missing. getPhonePrefix, getCleanPhoneNo or
        // getForeignCountryName can fill countryCodeTableMap on its own while countryNameTableMap
        // is still null.
        if (countryNameTableMap == null || countryCodeTableMap == null) {
            initPhoneMaps();
        }
        // Each non-empty code from countryNameTableMap becomes a Country with three parts: its
        // code, the display name found under the upper-cased code, and its dial code from
        // countryCodeTableMap. The list order follows HashMap iteration, which is unspecified.
        for (Map.Entry<String, String> mapEntry : countryNameTableMap.entrySet()) {
            String cc = mapEntry.getValue();
            if (!TextUtils.isEmpty(cc)) {
                Country currentCountry = new Country(cc,
                        getIsoCountryName(cc.toUpperCase()),
                        countryCodeTableMap.get(cc).toString());
                // Countries whose isComplete() is false, such as those without a display name, are
                // left out.
                if (currentCountry.isComplete()) {
                    countries.add(currentCountry);
                }
            }
        }

        allCountries = countries;
        return countries;
    }

    /**
     * Returns the dial code for a country code as a string; if the table maps the code to 45, the
     * result is "45". Empty input or a code missing from the table gives null. The key is looked
     * up exactly as given, so its case must match the table's keys.
     */
    public static String getPhonePrefix(String isoCode) {
        if (!TextUtils.isEmpty(isoCode)) {
            if (countryCodeTableMap == null) {
                countryCodeTableMap = new PhoneCountryCodeHolder().getCountryCodeTable();
            }
            if (countryCodeTableMap.containsKey(isoCode)) {
                return countryCodeTableMap.get(isoCode) + "";
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the map from scratch from Locale.getISOCountries(), naming each code in the current
     * default locale, so the names follow the device language at the time of the build.
     */
    private static void createIsoCountryNameMap() {
        isoCountryNameMap = new HashMap<>();
        String[] isoCountries = Locale.getISOCountries();
        for (String isoCountry : isoCountries) {
            String code = isoCountry;
            Locale locale = new Locale("", code);
            String countryName = locale.getDisplayCountry();

            if (code != null && countryName != null) {
                isoCountryNameMap.put(code, countryName);
            }
        }
    }

    /**
     * Loads both tables from a single PhoneCountryCodeHolder so they stay consistent with each
     * other.
     */
    private static void initPhoneMaps() {
        PhoneCountryCodeHolder codeHolder = new PhoneCountryCodeHolder();
        countryCodeTableMap = codeHolder.getCountryCodeTable();
        countryNameTableMap = codeHolder.getCountryNameTable();
    }

    /**
     * Builds the name map first if it has not been created yet.
     */
    private static String getIsoCountryName(String cc) {
        if (isoCountryNameMap != null) {
            return isoCountryNameMap.get(cc);
        } else {
            createIsoCountryNameMap();
            return isoCountryNameMap.get(cc);
        }
    }

    /**
     * Chooses the number string to show. Unless the call comes from a notification, a formatted
     * number that differs from the stored phone number wins outright. With a search, phoneNo is
     * returned as is when the first phone has no raw number or that raw number equals phoneNo;
     * otherwise the dial code is recomputed. Without a search, phoneNo is returned unchanged when
     * countryZipCode is null, or else prefixed with "+" and the zip.
     */
    public static String getPhoneNo(Context context, String phoneNo, Search search, String countryZipCode, boolean fromNotification) {

        if (!fromNotification && !CalldoradoApplication.getInstance(context).getPhoneState().
                getPhoneNumber().equals(CalldoradoApplication.getInstance(context).getPhoneState().getFormattedNumber())) {
            Logger.logDebug(Util.TAG, "getPhoneNo: Using formatted number from the server");
            return CalldoradoApplication.getInstance(context).getPhoneState().getFormattedNumber();
        }
        Logger.logDebug(Util.TAG, "getPhoneNo()    phoneNo = " + phoneNo);
        if (search != null) {
            String searchPhoneNo = null;
            // Each level is checked because the raw number is read only from the first phone of
            // the first search item.
            if (search.getItems() != null && !search.getItems().isEmpty() && search.getItems().get(0) != null && search.getItems().get(0).getPhones() != null && !search.getItems().get(0).getPhones().isEmpty() && search.getItems().get(0).getPhones().get(0) != null) {
                searchPhoneNo = search.getItems().get(0).getPhones().get(0).getRawNumber();
            }
            if (searchPhoneNo == null || searchPhoneNo.equals(phoneNo)) {
                return phoneNo;
            }

            // The countryZipCode passed in is replaced by one taken from the search address or
            // from the SIM country, and it is "" when neither yields one.
            countryZipCode = getCountryZipCode(phoneNo, search, context);
            Logger.logDebug(Util.TAG,
                    "search.phoneNo = " + search.getItems().get(0).getPhones() + ",        countryZipCode = " + countryZipCode);
        } else if (countryZipCode == null) {
            Logger.logDebug(Util.TAG, "returning number as defined by server");
            return phoneNo;
        } else {
            Logger.logDebug(Util.TAG, "prefix not null");
            // This prefixed number is returned without brackets below, since bracket formatting
            // runs only when search is non-null.
            phoneNo = '+' + countryZipCode + phoneNo;
        }
        if (phoneNo != null) {
            Logger.logDebug(Util.TAG, "phoneNo not null");
            if (search != null) {
                if (!phoneNo.isEmpty()) {
                    if (phoneNo.charAt(0) == '+') {
                        // The zip must follow the '+' directly, because the compared substring
                        // spans indexes 1 to zip length. The bracket is placed after zip length +
                        // 2 characters of the bracketed string, which covers "(", "+" and the
                        // code.
                        if (!countryZipCode.isEmpty() && phoneNo.substring(1, countryZipCode.length() + 1).equals(countryZipCode)) {
                            // Wraps "+<zip>" in brackets, e.g. "(+45)12345678"
                            String bracketed = "(" + phoneNo;
                            int space = countryZipCode.length() + 2;
                            String prefix = bracketed.substring(0, space);
                            String suffix = bracketed.substring(space);
                            prefix += ")";
                            return prefix + suffix;
                        }
                    } else if (phoneNo.length() > 3 && phoneNo.startsWith("00") && !countryZipCode.isEmpty() && phoneNo.substring(2,
                            countryZipCode.length() + 2).equals(countryZipCode)) {
                        // Wraps "00<zip>" in brackets followed by a space, e.g. "(0045) 12345678"
                        String prefix = "(" + phoneNo;
                        // For a "00" prefix the split index grows by one for the extra zero, and a
                        // space follows the closing bracket.
                        int space = countryZipCode.length() + 3;
                        Logger.logDebug(Util.TAG, "First space index: " + space);
                        String suffix = prefix.substring(space);
                        prefix = prefix.substring(0, space);
                        Logger.logDebug(Util.TAG, "Pre space string: " + prefix);
                        prefix += ")";
                        return prefix + " " + suffix;
                    }
                }
                // Numbers that match neither prefix form come back unchanged.
                return phoneNo;
            }
        }
        return phoneNo;
    }

    /**
     * Extracts the country zip code of the raw number using the search data or the sim card.
     */
    public static String getCountryZipCode(String number, Search search, Context context) {
        // First pass: the ISO country of the first search address is compared case-insensitively
        // with each country's code and name, and the first hit's dial code is returned at once.
        // Second pass: the SIM country's code is used instead. The result is "" when number is
        // null, is one character long, or nothing matches.
        String country = null;
        String zip = "";
        if (number != null && number.length() > 1) {
            if (search != null && Search.hasAddress(search) && search.getItems() != null && search.getItems().size() > 0 && search.getItems().get(0).getAddresses() != null && search.getItems().get(0).getAddresses().size() > 0) {
                country = search.getItems().get(0).getAddresses().get(0).getCountryIso();

                Logger.logDebug(Util.TAG, "getCountryZipCode()     country = " + country);
            }
            for (Country c : getAllCountries()) {
                if ((country != null && c != null && c.getCountryCode() != null
                        && c.getCountryCode().toLowerCase().equals(country.toLowerCase()))
                        || (country != null && c != null && c.getName() != null
                        && c.getName().toLowerCase().equals(country.toLowerCase()))) {
                    String zipCode = c.getDialCode();
                    zip = zipCode;
                    Logger.logDebug(Util.TAG, "getCountryZipCode()    zipCode found in loop1    zip = " + zip);
                    return zipCode;
                }
            }
            // Stays "" when getSimCountry finds no country.
            String simCountryCode = "";
            Country simCountry = getSimCountry(context);
            if (simCountry != null) {
                simCountryCode = simCountry.getCountryCode();
            }
            // This loop has no break, so if several countries match, zip ends up with the last
            // one's dial code.
            for (Country c : getAllCountries()) {
                if ((c != null && c.getCountryCode() != null
                        && c.getCountryCode().toLowerCase().equals(simCountryCode.toLowerCase()))
                        || (c != null && c.getName() != null
                        && c.getName().toLowerCase().equals(simCountryCode.toLowerCase()))) {
                    zip = c.getDialCode();
                    Logger.logDebug(Util.TAG, "getCountryZipCode()    zipCode found in loop2    zip = " + zip);
                }
            }
        }
        return zip;
    }

    /**
     * Extracts the country from the search result, falling back to the sim card or locale country.
     */
    public static Country extractCountryFromNumber(Context context, Search search, String number) {
        // Numbers shorter than two characters give null right away.
        if (number != null && number.length() > 1) {
            String country = null;

            // This uses the address's country value from getCountry, not the ISO code used by
            // getCountryZipCode, and the value is matched against both codes and display names.
            if (search != null && Search.hasAddress(search)) {
                country = search.getItems().get(0).getAddresses().get(0).getCountry();
            }

            // The candidate list is rebuilt from Locale.getISOCountries() on every call, with
            // names in the default locale. Each entry comes from the two-argument Country
            // constructor, which takes no dial code.
            List<Country> localCountries = new ArrayList<>();
            for (String code : Locale.getISOCountries()) {
                Locale loc = new Locale("", code);
                localCountries.add(new Country(code, loc.getDisplayCountry()));
            }

            for (Country c : localCountries) {
                if ((country != null && c != null && c.getCountryCode() != null
                        && c.getCountryCode().toLowerCase().equals(country.toLowerCase()))
                        || (country != null && c != null && c.getName() != null
                        && c.getName().toLowerCase().equals(country.toLowerCase()))) {

                    Logger.logDebug(Util.TAG, "returning country for scraping: " + c.getName());
                    return c;
                }
            }

            Logger.logDebug(Util.TAG, "failed to extract country first loop");
            Country matchedCountry = null;

            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            // A non-empty SIM ISO is matched against the list, and an empty one falls back to the
            // locale country. When getSimCountryIso returns null, neither branch runs and the
            // method ends with null. Any exception here, including one caused by a missing
            // telephony service, returns null.
            try {
                String iso = "";
                if (telMgr.getSimCountryIso() != null) {
                    iso = telMgr.getSimCountryIso();
                    if (iso != null && !TextUtils.isEmpty(iso)) {
                        for (Country c : localCountries) {
                            if (c.getCountryCode().toLowerCase().equalsIgnoreCase(iso.toLowerCase())) {
                                matchedCountry = c;
                                break;
                            }
                        }
                    } else {
                        String localCountry = context.getResources().getConfiguration()
                                .locale.getCountry();
                        for (Country c : localCountries) {
                            if (c.getCountryCode().toLowerCase().equalsIgnoreCase(localCountry.toLowerCase())) {
                                matchedCountry = c;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return null;
            }

            if (matchedCountry != null) {
                return matchedCountry;
            }
        }
        return null;
    }

    /**
     * Turns getCleanPhoneNo's "number;dialCode" into {number, dialCode}. "12345678;45" gives
     * {"12345678","45"}. Text without ';' gives {"", text}. A null clean number returns null,
     * which getForeignCountryName checks and the other callers catch.
     */
    public static String[] splitPhoneNumber(Context context, String number) {
        String fullNumber = getCleanPhoneNo(context, number);
        Logger.logDebug(Util.TAG, "fullNumber = " + fullNumber);
        String[] splitPhoneNumber = new String[2];
        if (fullNumber != null && fullNumber.contains(";")) {
            splitPhoneNumber = fullNumber.split(";");
            // "12345678;" splits into a single element because split drops trailing empty strings,
            // so it is padded to {"12345678",""} and slot 1 always exists.
            if (splitPhoneNumber.length == 1) {
                splitPhoneNumber = new String[]{splitPhoneNumber[0], ""};
            }
        } else if (fullNumber != null) {
            splitPhoneNumber[0] = "";
            splitPhoneNumber[1] = fullNumber;

        } else {
            return null;
        }

        return splitPhoneNumber;
    }

    /**
     * Returns the phone number in the format phoneNo;countryZipCode.
     */
    public static String getCleanPhoneNo(Context context, String rawPhone) {
        // Whitespace is removed from the raw input and a leading '+' is kept; null or empty input
        // leaves phone null, which gives a null result.
        String phone = null;
        Logger.logDebug(Util.TAG, "getCleanPhoneNo()    phone1 = " + rawPhone);
        if (rawPhone != null && !rawPhone.isEmpty()) {
            if (rawPhone.charAt(0) == '+') {
                rawPhone = rawPhone.substring(1);
                rawPhone = rawPhone.replaceAll("\\s+", "");
                phone = '+' + rawPhone;
            } else {
                phone = rawPhone.replaceAll("\\s+", "");
            }
        }

        // Only this table is loaded here; countryNameTableMap is left untouched.
        if (countryCodeTableMap == null) {
            countryCodeTableMap = new PhoneCountryCodeHolder().getCountryCodeTable();
        }

        Logger.logDebug(Util.TAG, "getCleanPhoneNo()    phone = " + phone);
        if (phone != null) {

            // A number of at most one character gets the SIM country's dial code appended, or an
            // empty code when there is no SIM country. For example, "5" becomes "5;45" when the
            // SIM country dials 45.
            if (phone.length() <= 1) {
                String countryZipCode = "";
                if (getSimCountry(context) != null) {
                    try {
                        countryZipCode = getSimCountry(context).getDialCode();
                    } catch (NullPointerException e) {
                        Logger.logDebug(Util.TAG, "getCleanNo()   phone = " + phone);
                        return phone;
                    }
                }
                return phone + ";" + countryZipCode;
            } else {
                String countryZipCode = "";
                // The length is at least two here, so substring(0, 2) is in range. A national
                // number, one that starts with none of '+', "00" or '(', gets the SIM dial code
                // appended: "12345678" becomes "12345678;45" when the SIM country dials 45.
                if (phone.charAt(0) != '+' && !phone.substring(0, 2).equals("00") && phone.charAt(0) != '(') {
                    Logger.logDebug(Util.TAG, "getCleanPhoneNo()    phone3 = ");
                    if (getSimCountry(context) != null) {
                        try {
                            countryZipCode = getSimCountry(context).getDialCode();
                        } catch (NullPointerException e) {
                            Logger.logDebug(Util.TAG, "getCleanNo()   phone = " + phone);
                            return phone;
                        }
                    }
                    Logger.logDebug(Util.TAG, "getCleanNo()   phone + \";\" + countryZipCode = " + phone + ";" + countryZipCode);
                    return phone + ";" + countryZipCode;
                }
                // International forms are matched against every dial code in the table in HashMap
                // order, and the first hit returns. If 45 is in the table, "+4512345678",
                // "004512345678" and "(+45)12345678" all become "12345678;45". The bracket form
                // needs the code only to appear somewhere before ')'. If no code matches, the
                // method returns null.
                for (Map.Entry<String, Integer> mapEntry : countryCodeTableMap.entrySet()) {
                    String cc = mapEntry.getValue() + "";
                    if (phone.charAt(0) == '+' && phone.length() > cc.length() &&
                            phone.substring(1, cc.length() + 1).equals(cc)) {
                        return phone.substring(cc.length() + 1) + ";" + cc;
                    } else if (phone.substring(0, 2).equals("00") && phone.length() > cc.length() + 1 &&
                            phone.substring(2, cc.length() + 2).equals(cc)) {
                        return phone.substring(cc.length() + 2) + ";" + cc;
                    } else if (phone.charAt(0) == '(' && phone.contains(")") && phone.length() > phone.indexOf(')')) {
                        String zipcodePart = phone.substring(0, phone.indexOf(')'));
                        if (zipcodePart.contains(cc)) {
                            Logger.logDebug(Util.TAG, "getCleanNo()   phone.substring(phone.indexOf(')') + 1) + \";\" + countryZipCode = " + phone.substring(phone.indexOf(')') + 1) + ";" + cc);
                            return phone.substring(phone.indexOf(')') + 1) + ";" + cc;
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Names the country behind a number's dial code in the default locale. With checkSimCountry
     * set, a missing dial code or one equal to the SIM country's gives null. The dial code is
     * parsed and looked up in mccCodeTable. When it is not numeric or not found, countryCode stays
     * null, new Locale("", null) throws, and the outer catch returns null.
     */
    public static String getForeignCountryName(Context context, String phoneNumber, boolean checkSimCountry) {
        String countryName = null;
        try {
            String[] splitNumber = splitPhoneNumber(context, phoneNumber);
            String zip = splitNumber != null ? splitNumber[1] : null;
            Logger.logDebug(Util.TAG, "getForeignCountryName()    phoneNumber = " + phoneNumber + ",      prefix = " + zip);

            if (checkSimCountry) {
                if (zip == null) {
                    return null;
                } else if (zip.equals(getSimCountry(context).getDialCode())) {
                    return null;
                }
            }

            String zipOk = "";
            if (countryCodeTableMap == null) {
                countryCodeTableMap = new PhoneCountryCodeHolder().getCountryCodeTable();
            }
            if (mccCodeTable == null) {
                mccCodeTable = new PhoneCountryCodeHolder().getMccCodeTable();
            }
            zipOk = zip;
            Logger.logDebug(Util.TAG, "zipOk: " + zipOk);
            if (zipOk != null) {
                String countryCode = null;
                Integer phoneZipCode = null;
                try {
                    // A non-numeric dial code is ignored here, leaving phoneZipCode null and
                    // countryCode unset.
                    phoneZipCode = Integer.parseInt(zipOk);
                } catch (NumberFormatException e) {
                }
                if (phoneZipCode != null) {
                    if (mccCodeTable.containsKey(phoneZipCode)) {
                        countryCode = mccCodeTable.get(phoneZipCode);
                    }
                }
                Locale loc = new Locale("", countryCode);
                countryName = loc.getDisplayCountry();
                Logger.logDebug(Util.TAG, "extracted countryCode: " + zip +
                        ",     countryName: " + countryName + ",      phoneZipCode = " + phoneZipCode);
            }
        } catch (Exception e) {
            return countryName;
        }
        return countryName;
    }

    /**
     * Takes the region from the SIM ISO, then the network ISO, then the configuration locale,
     * moving on only when the previous step is empty or threw. The result is upper-cased and
     * checked against the same 31 codes as isPhoneNumberInEEA. No region at all gives false.
     */
    public static boolean isCountryInEEA(Context context) {
        String cc = "";
        try {
            cc = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cc)) {
            try {
                cc = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(cc)) {
            try {
                cc = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.logDebug(Util.TAG, "isCountryInEEA code " + cc);
        if (!TextUtils.isEmpty(cc)) {
            cc = cc.toUpperCase();
            if (cc.equals("AT") || cc.equals("BE") || cc.equals("BG") || cc.equals("HR")
                    || cc.equals("CY") || cc.equals("CZ") || cc.equals("DK") || cc.equals("EE")
                    || cc.equals("FI") || cc.equals("FR") || cc.equals("DE") || cc.equals("GR")
                    || cc.equals("HU") || cc.equals("IE") || cc.equals("IT") || cc.equals("LV")
                    || cc.equals("LT") || cc.equals("LU") || cc.equals("MT") || cc.equals("NL")
                    || cc.equals("PL") || cc.equals("PT") || cc.equals("RO") || cc.equals("SK")
                    || cc.equals("SI") || cc.equals("ES") || cc.equals("SE") || cc.equals("GB") || cc.equals("IS") || cc.equals("LI") || cc.equals("NO")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same SIM, network, locale fallback chain as isCountryInEEA, and is true only for
     * "US" after upper-casing.
     */
    public static boolean isUserInUSA(Context context) {
        String cc = "";
        try {
            cc = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cc)) {
            try {
                cc = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(cc)) {
            try {
                cc = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.logDebug(Util.TAG, "isUserInUSA: cc:" + cc);
        if (!TextUtils.isEmpty(cc)) {
            cc = cc.toUpperCase();
            if (cc.equals("US")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the translated country name for the given country zipcode, or null if it is the sim country's.
     */
    public static String getCountryLocaleTranslated(Context context, String number, boolean checkSimCountry) {
        // The same string is compared with the SIM dial code and then used as the Locale region.
        // When there is no SIM country, the name is returned without that comparison. Null or
        // empty input gives null.
        if (number != null && !number.isEmpty()) {
            String zip = number;
            Country simCountry = getSimCountry(context);
            if (simCountry == null || !zip.equals(simCountry.getDialCode())) {
                Locale loc = new Locale("", zip);
                String countryName = loc.getDisplayCountry();
                Logger.logDebug(Util.TAG, "Translated countryName: " + countryName);
                return countryName;
            }
        }
        return null;
    }

    /**
     * With a number, it places the call once READ_PHONE_STATE is held, and otherwise asks for that
     * permission or sends the user to the app's settings. Without a number, it may ask for
     * READ_CALL_LOG on API 28 and later, and otherwise opens the empty dialer.
     */
    public static void handleCallClick(Activity context, String phoneNumber) {
        Logger.logDebug(CallerIdActivity.TAG, "oncall clicked phoneNumber=" + phoneNumber);
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            // 23 is kept when the package lookup fails, so the runtime-permission branch then
            // applies on M and later devices.
            int targetSdkVersion = 23;
            try {
                final PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logDebug(CallerIdActivity.TAG, "NameNotFoundException: " + e.getMessage());
            }
            // Runtime permission handling applies only when both the device and the app's target
            // SDK are M or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
                Logger.logDebug(CallerIdActivity.TAG, "On android M");
                if (PermissionHelper.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                    Logger.logDebug(CallerIdActivity.TAG, "On android M - On has permissions");
                    // The toast shows when IntentUtil reports completion, and the activity is
                    // finished right after the call intent is issued.
                    IntentUtil.callIntent(context, phoneNumber, new GenericCompletedListener() {
                        @Override
                        public void onComplete(Object response) {
                            Toast.makeText(context, LocalizedStrings.getInstance(context).toastText, Toast.LENGTH_SHORT).show();
                        }
                    });
                    context.finish();
                } else {
                    // The rationale flag is false before the first request and after "don't ask
                    // again", so the stored do-not-ask-again status tells the two apart. First-time
                    // users get the system prompt, while users who declined once or for good are
                    // sent to settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE)
                            || CalldoradoPermissionHandler.permissionGrantedOrMayNotAskAgain(context, Manifest.permission.READ_PHONE_STATE)) {
                        IntentUtil.goToSettings(context);
                    } else {
                        Logger.logDebug(CallerIdActivity.TAG, "On android M - On needs permissions");
                        ArrayList<String> permissions = new ArrayList<>();
                        permissions.add(Manifest.permission.READ_PHONE_STATE);
                        // The request goes to CallerIdActivity.getInstance() rather than to
                        // context, with request code 68, so that activity's
                        // onRequestPermissionsResult receives the answer.
                        ActivityCompat.requestPermissions(CallerIdActivity.getInstance(), permissions.toArray(
                                new String[1]), 68);
                    }
                }
            } else {
                Logger.logDebug(CallerIdActivity.TAG, "Under android M");
                if (PermissionHelper.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                    Logger.logDebug(CallerIdActivity.TAG, "Under android M - has permission, phone=" + phoneNumber + " targetSdkVersion=" + targetSdkVersion + ", Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                    IntentUtil.callIntent(context, phoneNumber, new GenericCompletedListener() {
                        @Override
                        public void onComplete(Object response) {
                            Toast.makeText(context, LocalizedStrings.getInstance(context).toastText, Toast.LENGTH_SHORT).show();
                        }
                    });
                    context.finish();
                } else {
                    // Unlike the M branch, only the rationale flag decides here between the
                    // settings screen and the system request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE)) {
                        IntentUtil.goToSettings(context);
                    } else {
                        Logger.logDebug(CallerIdActivity.TAG, "Under android M - needs permission");
                        ArrayList<String> permissions = new ArrayList<>();
                        permissions.add(Manifest.permission.READ_PHONE_STATE);
                        ActivityCompat
                                .requestPermissions(CallerIdActivity.getInstance(), permissions.toArray(
                                        new String[1]), 68);
                    }
                }
            }

        } else {
            Logger.logDebug(CallerIdActivity.TAG, "onCall()   number is empty     device = " + Build.VERSION.SDK_INT);
           // This applies on API 28 (P) and later when READ_CALL_LOG is declared in the manifest
           // but not granted.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    PermissionsUtil.isPermissionOnManifest(context, Manifest.permission.READ_CALL_LOG) && !PermissionHelper.hasPermission(
                   context, Manifest.permission.READ_CALL_LOG)) {
                Logger.logDebug(CallerIdActivity.TAG, "onCall() 1");
                // A true rationale flag means a request is still allowed, so the system prompt is
                // shown with request code 70; otherwise a dialog offers the app's details screen
                // in Settings.
                if (context.shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG)) {
                    Logger.logDebug(CallerIdActivity.TAG, "onCall() 2");
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG}, 70);
                } else {
                    Logger.logDebug(CallerIdActivity.TAG, "onCall() 3");
                    CustomizationUtil.getMaterialDesignDialog(context,
                            "",
                            LocalizedStrings.getInstance(context).dialogTitle,
                            LocalizedStrings.getInstance(context).dialogMessage,
                            LocalizedStrings.getInstance(context).positiveButtonText,
                            new CustomizationUtil.MaterialDialogListener() {
                                @Override
                                public void onButtonYes(final Dialog dialog) {
                                    final Intent settingsIntent = new Intent();
                                    // The package URI points the details screen at this app, where
                                    // the user can grant the permission by hand.
                                    settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    context.startActivity(settingsIntent);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onButtonNo(final Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
            } else {
                Logger.logDebug(CallerIdActivity.TAG, "onCall() 4");
                // ACTION_DIAL without data opens the dialer with no number filled in and needs no
                // permission.
                context.startActivity(new Intent(Intent.ACTION_DIAL));
            }
        }
    }
}
