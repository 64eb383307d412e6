/*
 * Decides whether an incoming call should be blocked, and carries out the block. block() reads
 * feature flags from the app's Configs and works out the local dialing prefix from the network
 * country or the locale. It then runs the hidden-number check, the international check and one
 * list check, which is either the whitelist database in one of three modes or the block database.
 * Each of these checks may call applyBlock(). The static phoneState and numberPrefix are written
 * at the start of block() and read by applyBlock(), prefixVariants() and the list checks, so
 * determineNumberPrefix() must run before them. More than one check can fire for the same call, so
 * applyBlock() can run several times.
 */
package app.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.blocking.BlockDbHandler;
import com.calldorado.configs.Configs;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.constants.PhoneCountryCodeHolder;

import java.util.ArrayList;
import java.util.Map;

public class CallBlocker {

    private static final String logTag = "siu";
    /**
     * Static and overwritten on every block call, so calls that overlap share this phone state and
     * the prefix.
     */
    private static PhoneState phoneState;
    /**
     * Dialing prefix for the current country, as TelephonyUtil.getPhonePrefix returns it; the
     * international check also tries it with + and 00 in front, and it keeps its previous value
     * until determineNumberPrefix() runs again.
     */
    private static String numberPrefix;

    /**
     * Resets the blocked flag, then applies each enabled rule in turn; a null number gets only the
     * hidden-number check.
     */
    public static void block(Context context, PhoneState phoneState, String number) {

        CallBlocker.phoneState = phoneState;
        // The reset comes before the early return below, so a state left blocked by an earlier
        // call does not stay blocked when blocking is switched off.
        phoneState.setBlocked(false);

        Configs configs;
        configs = CalldoradoApplication.getInstance(context).getConfigs();

        // A server block control of 0 turns the whole feature off; nothing after this runs,
        // including the prefix lookup.
        if (configs.getFeaturesConfig().getServerBlockControl() == 0) {
            return;
        }

        boolean blockHidden = configs.getFeaturesConfig().isWillBlockHidden();
        boolean blockInternationals = configs.getFeaturesConfig().isWillBlockInternationals();
        String blockMethod = configs.getFeaturesConfig().getHowToBlock();

        AppLog.logDebug(logTag, "CDO Blocking activated  -number: " + number + ",    blockHidden: " + blockHidden + ",    blockInternationals: " + blockInternationals + ",     blockMethod: " + blockMethod);
        // Must come before the checks below, which read numberPrefix through prefixVariants() and
        // the list lookups.
        determineNumberPrefix(context);

        if (blockHidden) {
            AppLog.logDebug(logTag, "BLOCK Hidden 1");
            // This runs even when number is null, because the null test comes after it;
            // TelephonyUtil.isHiddenPhone decides what counts as hidden.
            if (TelephonyUtil.isHiddenPhone(number)) {
                AppLog.logDebug(logTag, "BLOCK Hidden 2");
                applyBlock(context, "HangUp".equals(blockMethod));
            }
        }

        // #2 - Block international numbers (leave only the numbers from your own country)
        if (number != null) {
            if (blockInternationals) {
                // Starts true and is cleared by any prefix variant that shows the number is local
                // or not written in international form.
                boolean shouldBlock = true;

                for (String ownCountryPrefix : prefixVariants()) {
                    AppLog.logDebug(logTag, "ownCountryPrefix " + ownCountryPrefix + ", number " + number);

                    // A number that starts with neither + nor 00 is treated as national and is
                    // never blocked here; otherwise it must start with a variant. With
                    // numberPrefix "45", "+4520000000" matches "+45" and passes, while
                    // "+4420000000" matches no variant and is blocked.
                    if ((!number.startsWith("+") && !number.startsWith("00")) ||
                            (ownCountryPrefix != null && number.startsWith(ownCountryPrefix))) {
                        shouldBlock = false;
                        break;
                    }
                }

                if (shouldBlock) {
                    applyBlock(context, "HangUp".equals(blockMethod));
                    AppLog.logDebug(logTag, "BLOCK International shouldBlock" + shouldBlock);
                }
                AppLog.logDebug(logTag, "BLOCK International");
            }


            boolean blockAllButWhitelistActivated = configs.getFeaturesConfig().isBlockAllButWhitelistActivated();

            boolean blockAllButContactsAndWhitelistActivated = configs.getFeaturesConfig().isBlockAllButContactsAndWhitelistActivated();

            boolean whitelistBlockingActivated = configs.getFeaturesConfig().isWhiteBlacklistBlockingActivated();
            AppLog.logDebug(logTag, "blockAllButWhitelistActivated = " + blockAllButWhitelistActivated + ",    blockAllButContactsAndWhitelistActivated = " + blockAllButContactsAndWhitelistActivated + ",     whitelistBlockingActivated = " + whitelistBlockingActivated);

            // Whitelist mode comes first, and the block database below is used only when it is
            // off. The flags then pick one of three modes in order: contacts plus whitelist,
            // whitelist only, or a blacklist kept in the whitelist database.
            if (whitelistBlockingActivated) {
                WhitelistDbHandler whitelistDbHandler = WhitelistDbHandler.getInstance(context);

                if (blockAllButContactsAndWhitelistActivated) {
                    AppLog.logDebug(logTag, "Blocking: Whitelist or contact       numberPrefix = "
                            + numberPrefix + ",     number = " + number + ",      cleanNumber = " + cleanPhoneNumber(number));
                    // The number goes through cleanPhoneNumber(), which returns null for numbers
                    // with an unknown country code or of one character; the local prefix is passed
                    // separately.
                    if (whitelistDbHandler.shouldBlockNumber(context, numberPrefix, cleanPhoneNumber(number), true)) {
                        //If number is not in whitelist, we check for contact
                        AppLog.logDebug(logTag, "Blocking number not in whitelist, checking for contact");
                        // A number outside the whitelist is still spared if it belongs to a
                        // contact.
                        boolean wouldBlock = true;
                        Contact contact = null;
                        try {
                            // Element 0 of the split is the number without its country code. A
                            // NullPointerException from the split or the lookup is swallowed and
                            // contact stays null, so the second lookup below still runs.
                            String cleanNumber = TelephonyUtil.splitPhoneNumber(context, number)[0];
                            AppLog.logDebug(logTag, "cleanNumber = " + cleanNumber);
                            contact = ContactApi.getApi().getContact(context,cleanNumber);
                        } catch (NullPointerException ignored) {

                        }
                        // A contact counts only if it has a non-empty lookup key. If the lookup by
                        // the split number fails, the raw number is tried, and the assignment
                        // inside the condition keeps that second result.
                        if ((contact != null && contact.getLookupKey() != null && !contact.getLookupKey().isEmpty()) ||
                                (contact = ContactApi.getApi().getContact(context,number)) != null
                                        && contact.getLookupKey() != null && !contact.getLookupKey().isEmpty()) {
                            wouldBlock = false;

                        }
                        if (wouldBlock) {
                            AppLog.logDebug(logTag, "Blocking number not whitelisted and not contact");
                            applyBlock(context, "HangUp".equals(blockMethod));
                        } else {
                            AppLog.logDebug(logTag, "Not blocking contact");
                        }
                    } else {
                        AppLog.logDebug(logTag, "Not blocking as number is in whitelist");
                    }
                } else if (blockAllButWhitelistActivated) {

                    AppLog.logDebug(logTag, "Blocking: Whitelist     numberPrefix = "
                            + numberPrefix + ",     number = " + number + ",      cleanNumber = " + cleanPhoneNumber(number));
                    if (whitelistDbHandler.shouldBlockNumber(context, numberPrefix, cleanPhoneNumber(number), true)) {
                        AppLog.logDebug(logTag, "Blocking number as not whitelisted");
                        applyBlock(context, "HangUp".equals(blockMethod));
                    }

                } else {
                    AppLog.logDebug(logTag, "Blocking: Blacklist with white activated    numberPrefix = "
                            + numberPrefix + ",     number = " + number + ",      cleanNumber = " + cleanPhoneNumber(number));
                    if (whitelistDbHandler.shouldBlockNumber(context, numberPrefix, cleanPhoneNumber(number), false)) {
                        AppLog.logDebug(logTag, "Blocking number as blacklisted in whiteDb");
                        applyBlock(context, "HangUp".equals(blockMethod));
                    }
                }

            } else {
                // Without whitelist mode, the block database decides, keyed by country code and
                // national number.
                BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(context);

                AppLog.logDebug(logTag, "checkForBlockedNumbers: number to block = " + number);
                // Index 1 holds the country code and index 0 the national number.
                String[] splitString = Calldorado.getSplitNumber(context, number);
                String countryCode = splitString[1];
                String phoneNumber = splitString[0];

                // A number with no country code of its own is looked up under the local prefix, so
                // a national number matches entries stored with the home code.
                if (countryCode.isEmpty()) {
                    countryCode = numberPrefix;
                }
                if (blockDbHandler.shouldBlockNumber(countryCode, phoneNumber)) {
                    AppLog.logDebug(logTag, "Blocking: Number based on DB entry       numberPrefix = "
                            + countryCode + ",     number = " + phoneNumber + ",      cleanNumber = " + cleanPhoneNumber(number));
                    applyBlock(context, "HangUp".equals(blockMethod));
                }
            }
        }

    }

    /**
     * "HangUp" ends the call and marks the phone state blocked. Any other method mutes the call and
     * records the block as a mute, without setBlocked(true).
     */
    private static void applyBlock(final Context context, boolean blockTypeHangup) {
        AppLog.logDebug(logTag, "Blocking,     blockTypeHangup=" + blockTypeHangup);
        CallController call = CallController.getInstance(context);
        if (blockTypeHangup) {

            // Set before the hang-up attempt, so it holds whether or not ignoreCall() succeeds.
            CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setPhoneNumberBlocked(true);

            // The result is only logged. The phone state is marked blocked even if the hang-up
            // reports failure.
            boolean hungUp = call.ignoreCall();
            AppLog.logDebug(logTag, "determineBlockMethod()    test hangup = " + hungUp);
            // Reads the static phoneState written by block(), so applyBlock() depends on being
            // called from within block().
            phoneState.setBlocked(true);
        } else {

            // The mute path writes to the application's own phone state, not to the PhoneState
            // passed to block(), and it leaves that state's blocked flag false.
            CalldoradoApplication.getInstance(context).getPhoneState().setMutePressed(true);
            call.muteCall(true);
        }
    }

    /**
     * Takes an ISO country code from the mobile network, then from the configured locale, then
     * "US", and stores its dialing prefix in numberPrefix. For example, a network ISO of "dk"
     * becomes "DK", is lowercased back to "dk" and is passed to getPhonePrefix.
     */
    private static void determineNumberPrefix(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeTmp = null;
        if (telephonyManager != null && telephonyManager.getNetworkCountryIso() != null
                && !telephonyManager.getNetworkCountryIso().isEmpty()) {
            countryCodeTmp = telephonyManager.getNetworkCountryIso().toUpperCase();
        }

        if (countryCodeTmp == null) {
            countryCodeTmp = context.getResources().getConfiguration().locale.getCountry().toUpperCase();

            if (countryCodeTmp.isEmpty()) {
                countryCodeTmp = "US";
            }
        }

        // The upper-casing above only affects logging and the "US" default; the lookup always
        // receives lower case.
        numberPrefix = TelephonyUtil.getPhonePrefix(countryCodeTmp.toLowerCase());
        AppLog.logDebug(logTag, "numberPrefix = " + numberPrefix);
    }

    /**
     * Returns the prefix in three written forms, bare, with + and with 00; for "45" these are
     * "45", "+45" and "0045".
     */
    private static ArrayList<String> prefixVariants() {
        ArrayList<String> variants = new ArrayList<>();
        variants.add(numberPrefix);
        variants.add("+" + numberPrefix);
        variants.add("00" + numberPrefix);
        return variants;
    }


    /**
     * Strips the country code from a number written with +, 00 or a parenthesized code, using
     * PhoneCountryCodeHolder's table, and returns a number in any other form unchanged. Returns
     * null for null input, a single character, or input that matches no table entry.
     */
    private static String cleanPhoneNumber(String phone) {
        if (phone != null && phone.length() > 1) {
            // substring(0, 2) depends on the length check above, which guarantees at least two
            // characters.
            if (phone.charAt(0) != '+' && !phone.substring(0, 2).equals("00") && phone.charAt(0) != '(') {
                return phone;
            }

            PhoneCountryCodeHolder phoneCountryCodeHolder = new PhoneCountryCodeHolder();

            // The first entry in the map's iteration order that matches wins, so the result can
            // depend on that order when one code is a prefix of another.
            for (Map.Entry entry : phoneCountryCodeHolder.getCountryCodeTable().entrySet()) {
                String value = entry.getValue() + "";
                // With table value 45, "+4512345678" compares "45" against characters 1 and 2 and
                // returns "12345678"; the 00 form "004512345678" gives the same result through the
                // next branch.
                if (phone.charAt(0) == '+' && phone.length() > value.length() && phone.substring(1, value.length() + 1).equals(value)) {
                    return phone.substring(value.length() + 1);
                } else if (phone.substring(0, 2).equals("00") && phone.length() > value.length() + 1
                        && phone.substring(2, value.length() + 2).equals(value)) {
                    return phone.substring(value.length() + 2);
                } else if (phone.charAt(0) == '(' && phone.contains(")") && phone.length() > phone.indexOf(')')
                        && phone.substring(0, phone.indexOf(')')).contains(value)) {
                    return phone.substring(phone.indexOf(')') + 1);
                }
            }
        }
        AppLog.logDebug(logTag, "getCleanPhoneNo()   phone = " + phone);
        return null;
    }
}
