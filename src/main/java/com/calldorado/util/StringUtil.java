package com.calldorado.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.AppLog;
import core.LocalizedStrings;
import app.core.LocationHelper;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.constants.PhoneCountryCodeHolder;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * The tag is the application class's simple name, so log entries from these helpers appear
     * under that tag rather than under StringUtil.
     */
    private static final String TAG = CalldoradoApplication.class.getSimpleName();

    /**
     * Wall-clock time with milliseconds, e.g. 14:03:07:045. A new SimpleDateFormat is built on
     * each call, so no formatter instance is shared between threads.
     */
    public static String getPrettyTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());

        return format.format(System.currentTimeMillis());
    }

    /**
     * Returns the digest as 32 lowercase hex characters, or "" if MD5 is unavailable. The input
     * bytes use the platform default charset, and a null input throws NullPointerException.
     */
    public static final String md5(String input) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF stops sign extension: byte -1 would otherwise give "ffffffff"
                // instead of "ff". The loop below pads single digits, e.g. 0x0A becomes "0a".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & digest[i]));
                while (h.length() < 2) {
                    h.insert(0, "0");
                }
                sb.append(h);
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Compares the date with today and with a calendar moved one day forward. Any other date is
     * formatted by DateUtils as an abbreviated weekday, day and month with no year.
     */
    public static String getPrettyDate(Context context, long date) {

        Calendar now = Calendar.getInstance();
        Calendar datetime = Calendar.getInstance();
        datetime.setTimeInMillis(date);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // Both year and day-of-year must match, since every year has a day with the same
        // day-of-year number.
        if (datetime.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && datetime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return LocalizedStrings.getInstance(context).todayText;
        } else if (datetime.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                && datetime.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
            return LocalizedStrings.getInstance(context).yesterdayText;
        } else {

            return DateUtils.formatDateTime(
                    context,
                    date,
                    DateUtils.FORMAT_SHOW_WEEKDAY |
                            DateUtils.FORMAT_NO_YEAR |
                            DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_24HOUR |
                            DateUtils.FORMAT_ABBREV_WEEKDAY |
                            DateUtils.FORMAT_ABBREV_MONTH);
        }
    }

    /**
     * True when each character is a digit in the given radix, with one optional leading '-'. ""
     * and "-" are false, and null throws. There is no length limit, so a digit string too large
     * for an int still passes. Example, radix 16: "-1f" is true and "1g" is false.
     */
    public static boolean isInteger(String str, int radix) {
        if (str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (i == 0 && str.charAt(i) == '-') {
                if (str.length() == 1) {
                    return false;
                } else {
                    continue;
                }
            }
            if (Character.digit(str.charAt(i), radix) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Default greeting for hours 0-11, afternoon for 12-16, evening for 17-23. The language comes
     * from the client config, or from the device locale when the config has none, and some
     * languages then shift the afternoon window. The result always ends in '!'.
     */
    public static String getGreeting(Context context) {
        String description;
        description = LocalizedStrings.getInstance(context).defaultGreeting;
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (currentHour >= 12 && currentHour < 17) {
            description = LocalizedStrings.getInstance(context).afternoonGreeting;
        } else if (currentHour >= 17 && currentHour < 24) {
            description = LocalizedStrings.getInstance(context).eveningGreeting;
        }

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        String language = "";
        if (configs.getClientConfig().getLanguage() == null)
            language = Locale.getDefault().getLanguage();
        else
            language = configs.getClientConfig().getLanguage();

        // For "hu", hours 10 and 11 switch from the default greeting to afternoon.
        if (language.equals("hu")) {
            if (currentHour >= 10 && currentHour < 17) {
                description = LocalizedStrings.getInstance(context).afternoonGreeting;
            }
        }
        // For "nl", hour 17 gives afternoon instead of evening, e.g. 17:30 returns the afternoon
        // greeting.
        if (language.equals("nl")) {
            if (currentHour >= 12 && currentHour < 18) {
                description = LocalizedStrings.getInstance(context).afternoonGreeting;
            }
        }

        // Spanish text also gets the inverted exclamation mark at the front, e.g. "¡...!".
        if (language.equals("es")) {
            description = "\u00a1" + description;
        }

        description += "!";

        return description;
    }

    /**
     * Receives the formatted sunrise/sunset text, or null when it could not be computed.
     */
    public interface CalculateSunTimeFinished {
        void calculateFinished(String result);
    }

    /**
     * The result comes back through the listener once the location helper delivers a location, not
     * as a return value. The listener gets null when the address is null, when either time is
     * null, or when fetchLocation throws inside the try.
     */
    public static void calculateSunTime(final Context context,
                                        final CalculateSunTimeFinished listener) {
        try {

            // Taken before the fetch starts, so the times are for the day and device time zone at
            // the moment of the request, even if the location arrives later.
            final Calendar now = Calendar.getInstance();

            CalldoradoApplication.getInstance(context).getLocationHelper().fetchLocation(context, new LocationHelper.LocationCallback() {
                @Override
                public void locationFetched(Address address, Location location) {
                    if (address != null) {
                        AppLog.logDebug(TAG, address.getCountryName());
                        Calendar sunrise = null;
                        // Uses the address's latitude and longitude; the Location argument is not
                        // read.
                        sunrise = SunriseSunsetCalculator.getSunrise(address.getLatitude(),
                                address.getLongitude(), now.getTimeZone(), now, 0.0);
                        Calendar sunset = null;
                        sunset = SunriseSunsetCalculator.getSunset(address.getLatitude(),
                                address.getLongitude(), now.getTimeZone(), now, 0.0);
                        if (sunrise == null || sunset == null) {
                            listener.calculateFinished(null);
                        } else {
                            // The localized template has "XX:XX" and "YY:YY" placeholders,
                            // replaced by sunrise and sunset in the device's 12- or 24-hour time
                            // format.
                            String suntimeString = LocalizedStrings.getInstance(context).sunTimeTemplate.replace("XX:XX", DateFormat.getTimeFormat(context).format(sunrise.getTime())).replace("YY:YY", DateFormat.getTimeFormat(context).format(sunset.getTime()));
                            listener.calculateFinished(suntimeString);
                        }
                    } else {
                        listener.calculateFinished(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.calculateFinished(null);
        }
    }

    /**
     * Strips an international prefix and country code from numbers that start with "+", "00" or
     * "(", and returns the rest. Any other input, including one with no matching code, gives null.
     * Example with code 45 in the table: "+4512345678" and "004512345678" both return "12345678".
     * When several codes match, the map's iteration order decides which one is removed.
     */
    public static String getCleanPhoneNo(String input) {
        String ret = null;
        String phoneNo = input;
        // The length check lets substring(0, 2) run without going out of range.
        if (phoneNo != null && phoneNo.length() > 1 && (phoneNo.charAt(0) == '+' || phoneNo.substring(
                0, 2).equals("00") || phoneNo.charAt(0) == '(')) {
            PhoneCountryCodeHolder pcch = new PhoneCountryCodeHolder();
            Map<String, Integer> m = pcch.getCountryCodeTable();
            for (Map.Entry<String, Integer> entry : m.entrySet()) {
                String phoneCode = entry.getValue() + "";
                if (phoneNo.charAt(0) == '+' && phoneNo.length() > phoneCode.length() && phoneNo.substring(
                        1,
                        phoneCode.length() + 1).equals(phoneCode)) {
                    return phoneNo.substring(phoneCode.length() + 1);
                }
                if (phoneNo.substring(0, 2).equals("00") && phoneNo.length() > phoneCode.length() + 1 && phoneNo.substring(
                        2,
                        phoneCode.length() + 2).equals(phoneCode)) {
                    return phoneNo.substring(phoneCode.length() + 2);
                }
                // For a bracketed prefix the code may appear anywhere before ')', and everything
                // after ')' is returned as it stands, e.g. "(+45) 1234" gives " 1234" with its
                // leading space.
                if (phoneNo.charAt(0) == '(' && phoneNo.contains(")") && phoneNo.length() > phoneNo.indexOf(
                        ')') && phoneNo.substring(0, phoneNo.indexOf(')')).contains(phoneCode)) {
                    return phoneNo.substring(phoneNo.indexOf(')') + 1);
                }
            }
        }
        // Reached only when no prefix was removed, so the method then returns null.
        AppLog.logDebug(CallerIdActivity.TAG, "getCleanPhoneNo()   phone = " + phoneNo);
        return ret;
    }

    /**
     * One exInfo pair. The key is fixed, and the value can be replaced, which lets
     * replaceExInfoKeyValue edit entries in place.
     */
    public static class StringUtilEntry {
        private String key;
        private String value;

        public StringUtilEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Splits "a=1;b=x%20y" into a -> "1" and b -> "x y". A segment is kept only if splitting on
     * '=' gives exactly two parts: "c" and "d=1=2" are skipped, "k=" is skipped because split
     * drops the trailing empty part, and "=v" is kept with an empty key. Null or empty input gives
     * an empty list, and duplicate keys are kept in order.
     */
    public static ArrayList<StringUtilEntry> exInfoToArray(String exInfo) {

        ArrayList<StringUtilEntry> ret = new ArrayList<StringUtilEntry>();

        if (exInfo != null && exInfo.length() > 0) {
            String[] exInfoPairsArray = exInfo.split(";");
            String[] newPair;
            for (int i = 0; i < exInfoPairsArray.length; i++) {
                newPair = exInfoPairsArray[i].split("=");
                if (newPair.length != 2) {
                    continue;
                }
                try {
                    // UTF-8 is always supported, so the catch does not run. A malformed escape
                    // such as "%zz" makes URLDecoder throw IllegalArgumentException, which is not
                    // caught here.
                    ret.add(new StringUtilEntry(newPair[0], URLDecoder.decode(newPair[1], "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        return ret;
    }

    /**
     * Inverse of exInfoToArray: joins key=value pairs with ';' and URL-encodes only the values, so
     * a ';' or '=' inside a value survives a round trip. A null or empty list gives null, not "".
     */
    public static String arrayToExeInfo(ArrayList<StringUtilEntry> in) {

        String ret = null;

        if (in != null && in.size() > 0) {
            ret = "";
            for (StringUtilEntry entry : in) {
                // Puts a separator before each entry once something has been written, so no ';'
                // appears at the start or end.
                if (ret.length() > 0) {
                    ret += ";";
                }
                try {
                    ret = ret + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        return ret;
    }

    /**
     * Returns the decoded value of the first entry whose key equals key exactly, or null when
     * there is none.
     */
    public static String getExInfoValue(String exInfo, String key) {

        String ret = null;

        ArrayList<StringUtilEntry> exInfoArray = exInfoToArray(exInfo);
        if (exInfoArray != null) {
            for (StringUtilEntry entry : exInfoArray) {
                if (entry.getKey() != null && entry.getKey().compareTo(key) == 0) {
                    ret = entry.getValue();
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Appends without removing an existing entry with the same key. For "a=1", adding a=2 gives
     * "a=1;a=2", and getExInfoValue still returns "1".
     */
    public static String addExInfoKeyValue(String exInfo, String key, String value) {
        ArrayList<StringUtilEntry> exInfoArray = exInfoToArray(exInfo);
        exInfoArray.add(new StringUtilEntry(key, value));
        return arrayToExeInfo(exInfoArray);
    }

    /**
     * Builds a string from the four big-endian bytes of a fixed int; generateString uses it as the
     * drawable resource name. Returns null only if UTF-8 were unsupported.
     */
    public static String getInfo() {
        byte[] array = intToByteArray(1818588019);
        try {
            return new String(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Most significant byte first, e.g. 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToByteArray(final int integer) {
        byte[] byteArray = new byte[4];

        byteArray[0] = (byte) (integer >> 8 * 3 & 0xFF);
        byteArray[1] = (byte) (integer >> 8 * 2 & 0xFF);
        byteArray[2] = (byte) (integer >> 8 * 1 & 0xFF);
        byteArray[3] = (byte) (integer >> 8 * 0 & 0xFF);


        return byteArray;


    }

    /**
     * Sets the value on every entry whose key matches. If none matches, the string is rebuilt
     * unchanged apart from re-encoding. Null or empty exInfo gives an empty list, so the result is
     * null.
     */
    public static String replaceExInfoKeyValue(String exInfo, String key, String value) {

        ArrayList<StringUtilEntry> exInfoArray = exInfoToArray(exInfo);
        if (exInfoArray != null) {
            for (StringUtilEntry entry : exInfoArray) {
                if (entry.getKey() != null && entry.getKey().compareTo(key) == 0) {
                    entry.setValue(value);
                }
            }
        }
        else {
            return  null;
        }

        return arrayToExeInfo(exInfoArray);
    }

    /**
     * True when each character lies in 32..126 (space to '~'). "" is true and null is false.
     */
    public static boolean isAsciiPrintable(String str) {
        if (str == null) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (isAsciiPrintable(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAsciiPrintable(char ch) {
        return ch >= 32 && ch < 127;
    }

    /**
     * Encodes to UTF-8 and decodes back, ignoring malformed input. Decoding writes into a fixed
     * 255-character buffer, so the result holds at most 255 characters.
     */
    public static String normalizeUTF8(String w) {
        Charset charset = Charset.forName("UTF-8");
        CharsetDecoder decoder = charset.newDecoder();
        byte[] seq = null;
        try {
            seq = w.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        CharBuffer cbuf = CharBuffer.allocate(255);
        decoder.onMalformedInput(CodingErrorAction.IGNORE);
        decoder.decode(ByteBuffer.wrap(seq, 0, seq.length), cbuf, true);
        decoder.flush(cbuf);
        return new String(cbuf.array(), 0, cbuf.position());
    }

    enum ParseState {
        NORMAL, ESCAPE, UNICODE_ESCAPE
    }

    public static String convertUnicodeEscape(String charSequence) {
        char[] in = charSequence.toCharArray();
        char[] out = new char[in.length];
        ParseState state = ParseState.NORMAL;
        int out_offset = 0;
        int hexCount = 0;
        int outChar = 0;
        char inChar = ' ';
        for (int in_offset = 0; in_offset < in.length; in_offset++) {
            inChar = in[in_offset];
            if (state == ParseState.ESCAPE) {
                if (inChar == 'u') {
                    state = ParseState.UNICODE_ESCAPE;
                    hexCount = 0;
                    outChar = 0;
                } else {
                    out[out_offset++] = '\\';
                    out[out_offset++] = inChar;
                    state = ParseState.NORMAL;
                }
            } else if (state == ParseState.UNICODE_ESCAPE) {
                if (inChar >= '0' && inChar <= '9') {
                    // Each hex digit moves the value up four bits, e.g. "00e9" builds 0xE9.
                    outChar = (outChar << 4) + inChar - '0';
                } else if (inChar >= 'a' && inChar <= 'f') {
                    outChar = (outChar << 4) + 10 + inChar - 'a';
                } else if (inChar >= 'A' && inChar <= 'F') {
                    outChar = (outChar << 4) + 10 + inChar - 'A';
                } else {
                    throw new IllegalArgumentException("Malformed unicode escape");
                }
                if (++hexCount == 4) {
                    out[out_offset++] = (char) outChar;
                    state = ParseState.NORMAL;
                }
            } else if (inChar == '\\') {
                state = ParseState.ESCAPE;
            } else {
                out[out_offset++] = inChar;
            }
        }
        if (state == ParseState.ESCAPE) {
            out[out_offset++] = inChar;

        }
        return new String(out, 0, out_offset);
    }


    /**
     * Loads the drawable named by getInfo(), reads the pixel at each listed (x, y) point and takes
     * its low byte, then reads those bytes as US-ASCII. If the drawable is missing, decodeResource
     * returns null and every byte is 0.
     */
    public static String generateString(Context context) {
        List<Byte> bytes = new ArrayList<>();
        // Flat x, y pairs: 24 points, x from 1 to 24, with y = 5 for the first six and y = 1 for
        // the rest.
        int[] XY_POINT_ARRAY = new int[]{1, 5, 2, 5, 3, 5, 4, 5, 5, 5, 6, 5, 7, 1, 8, 1, 9, 1, 10
                , 1, 11, 1, 12, 1, 13, 1, 14, 1, 15, 1, 16, 1, 17, 1, 18, 1, 19, 1, 20, 1, 21, 1, 22
                , 1, 23, 1, 24, 1,
        };
        String result = "";

        BitmapFactory.Options o = new BitmapFactory.Options();
        // Without scaling, pixel coordinates match the image file whatever the screen density.
        o.inScaled = false;
        Bitmap realImage;
        int identifier = context.getResources()
                .getIdentifier(getInfo(), "drawable", context.getPackageName());

        realImage = BitmapFactory.decodeResource(context.getResources(), identifier, o);

        int iterator = 0;
        while (iterator < XY_POINT_ARRAY.length) {
            int x = XY_POINT_ARRAY[iterator++];
            int y = XY_POINT_ARRAY[iterator++];
            int integer = 0;
            if (realImage != null) {
                integer = realImage.getPixel(x, y);
            }
            // getPixel returns ARGB, so the low 8 bits are the blue channel.
            byte b = (byte) (integer & 0xFF);//takes the last byte
            bytes.add(b);
        }
        byte[] array = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            array[i] = bytes.get(i);
            AppLog.logDebug("picture", "byte @ " + i + " = " + bytes.get(i));
        }

        try {
            result = new String(array, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppLog.logDebug("picture", "the result is" + result);
        return result;

    }

    /**
     * Wraps the whole text in one ClickableSpan that opens url and, when given, sends
     * clickEventToDispatch as a stat event. Empty text gives an empty SpannableString with no
     * span.
     */
    public static SpannableString highLightTextAndAddUrl(final Context context,
                                                         @NonNull
                                                         final String stringToHighlight,
                                                         @NonNull
                                                         final String url,
                                                         @Nullable
                                                         final String clickEventToDispatch) {
        SpannableString spannableString = new SpannableString(stringToHighlight);

        if (stringToHighlight.length() > 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    IntentUtil.launchUrl(context, url);
                    if (clickEventToDispatch != null) {
                        Calldorado.sendStat(context, clickEventToDispatch);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // super applies the default link colour and underline first, and the lines
                    // after it override them with bold, non-underlined stormy_blue text.
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.stormy_blue));
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }, 0, stringToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }



    /**
     * For each model, finds the first text between two copies of its marker and replaces marker
     * plus text with a clickable span, removing the markers. With marker "##", "Read ##terms##
     * now" becomes "Read terms now" with "terms" clickable. Models run in order on the already
     * edited builder, and only the first match per model is replaced.
     */
    public static SpannableStringBuilder highLightTextAndAddUrlPattern(Context context,
                                                                String inputString,
                                                                LinkifyModel... linkifyModels) {
        SpannableStringBuilder spannableStringBuilder = new
                SpannableStringBuilder(inputString);
        for (LinkifyModel currentModel:
             linkifyModels) {
            String patternStart = currentModel.getPatternToMatch();
            String patternEnd = currentModel.getPatternToMatch();
            // Quoting makes marker characters such as '*' match literally, and the lazy group
            // stops at the nearest closing marker.
            String regex = Pattern.quote(patternStart) + "(.*?)" + Pattern.quote(patternEnd);
            Matcher matcher = Pattern.compile(regex).matcher(spannableStringBuilder);
            if (matcher.find()) {
                String matchedTextToHighlight = matcher.group(1);
                if (matchedTextToHighlight != null) {
                    SpannableString spannableString = highLightTextAndAddUrl(context,
                            matchedTextToHighlight,
                            currentModel.getUrl(),
                            currentModel.getClickEventToDispatch());
                    // Inserting a SpannableString copies its click span into the builder at the
                    // match position.
                    spannableStringBuilder.replace(matcher.start(), matcher.end(), spannableString);
                    AppLog.logDebug(TAG, "highLightTextAndAddUrlPattern: success");
                } else {
                    AppLog.logDebug(TAG, "highLightTextAndAddUrlPattern: "
                            + "matchedTextToHighlight == null");
                }
            } else {
                AppLog.logDebug(TAG, "highLightTextAndAddUrlPattern: no match on " + regex + " "
                        + "found");
            }
        }

        return spannableStringBuilder;
    }

}
