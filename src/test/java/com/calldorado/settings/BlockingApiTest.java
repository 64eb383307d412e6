/*
 * Exercises the host-facing blocking and whitelist calls through the Calldorado class and checks
 * what the stored rules then answer. Blocked entries are read back as "prefix;number;name"
 * strings, and whitelist entries as "prefix;number;name;flag;int;int". Each test builds its rules
 * from scratch and asserts the matches, the listings and the deletions in order. One test drives
 * the block options and the mute path: it changes the ringer only after call-screening blocking is
 * activated and the role is held.
 */
package com.calldorado.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.FeatureConfig;
import com.calldorado.testing.BackendTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The host's blocking and whitelist calls, and the answers the stored rules give. */
@RunWith(RobolectricTestRunner.class)
public class BlockingApiTest extends BackendTest {
    /**
     * A Danish SIM country is set before each test, so a number written without a country code,
     * such as "12345678", has a country to be read against.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("dk");
    }

    @Test
    public void blockedEntryIsListedAndMatchesEveryFormOfTheNumber() {
        // Two spellings of the same entry go in, one with "+" and spaces and one bare; the listing
        // below shows they collapse to a single stored "45;12345678;Shop".
        Calldorado.addBlockEntryIfNotPresent(app, "+45", "12 34 56 78", "Shop");
        Calldorado.addBlockEntryIfNotPresent(app, "45", "12345678", "Shop");

        assertEquals(Collections.singletonList("45;12345678;Shop"), Calldorado.getBlockEntries(app));
        // Each form has to match: "+45", "0045", spaced digits, and the local number alone.
        for (String number : Arrays.asList("+4512345678", "004512345678", "+45 12 34 56 78", "12345678")) {
            assertTrue(number, Calldorado.isNumberBlocked(app, number));
        }
        // The same digits under country code 46 are not blocked, so the match includes the dial
        // code and not just the trailing digits.
        assertFalse(Calldorado.isNumberBlocked(app, "+4612345678"));
        // The split result puts the national number first and the dial code second.
        assertArrayEquals(new String[]{"12345678", "45"}, Calldorado.getSplitNumber(app, "+4512345678"));

        // Deletion is keyed on dial code and number only, without the name, and it clears both the
        // match and the listing.
        Calldorado.deleteBlockEntryIfPresent(app, "45", "12345678");
        assertFalse(Calldorado.isNumberBlocked(app, "+4512345678"));
        assertTrue(Calldorado.getBlockEntries(app).isEmpty());
    }

    @Test
    public void startingWithRuleBlocksOnlyNumbersWithThatStart() {
        // A prefix rule: under dial code 45, any number whose national part starts with "7070".
        Calldorado.addBlockNumberStartingWith(app, "45", "7070");

        assertTrue(Calldorado.isNumberBlocked(app, "+4570701234"));
        // A national part starting "7170" falls outside the rule.
        assertFalse(Calldorado.isNumberBlocked(app, "+4571701234"));
        // A correct start under the wrong dial code (46) is also refused.
        assertFalse(Calldorado.isNumberBlocked(app, "+4670701234"));
    }

    @Test
    public void blockOptionsAreStoredAndMuteSilencesTheRinger() {
        // The features config is where the setters below store their values, and they are read
        // back from it.
        FeatureConfig features = CalldoradoApplication.getInstance(app).getConfigs().getFeaturesConfig();
        Calldorado.setBlockInternationalNumbers(app, true);
        Calldorado.setBlockPrivateNumbers(app, false);
        Calldorado.setBlockType(app, Calldorado.BlockType.Mute);
        assertTrue(features.isWillBlockInternationals());
        assertFalse(features.isWillBlockHidden());
        assertEquals("Mute", features.getHowToBlock());

        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Blocking has not been activated yet, so this call must leave the ring volume at 5.
        Calldorado.muteOrHangupCall(app);
        assertEquals("blocking not activated: the call is left alone", 5, audio.getStreamVolume(AudioManager.STREAM_RING));

        // The call-screening role is made available and then held, before blocking is activated.
        shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        Calldorado.activateCallBlocking(app, true, null);
        assertTrue(features.isCallScreeningBlockingActivated());
        Calldorado.muteOrHangupCall(app);
        // Once active, muting sets the ring stream to 0 and keeps the old volume (5) in the
        // features config.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, features.getRingerVolume());
    }

    @Test
    public void whitelistEntriesLiveInTheirProfile() {
        Calldorado.addWhitelistEntryIfNotPresent(app, "45", "11111111", "Mom", true, 1, 1);
        Calldorado.addWhitelistEntryIfNotPresent(app, "45", "22222222", "Work", true, 2, 1);
        Calldorado.addWhitelistEntryIfNotPresent(app, "45", "33333333", "Other", true, 1, 1);
        // The active profile is stored on its own and read back unchanged; it does not filter the
        // listing by profile shown below.
        Calldorado.setWhitelistActiveProfile(app, 2);

        assertEquals(2, Calldorado.getWhitelistActiveProfile(app));
        assertEquals(Collections.singletonList("45;11111111;Mom;true;1;1"), Calldorado.getBlockWhitelistEntries(app, 1));

        // Editing replaces the single profile-1 entry; the listing afterwards shows the new number
        // and name.
        Calldorado.editWhitelistEntry(app, "45", "44444444", "Dad", false, 1, 1);
        assertEquals(Collections.singletonList("45;44444444;Dad;true;1;1"), Calldorado.getBlockWhitelistEntries(app, 1));

        Calldorado.deleteWhitelistEntryIfPresent(app, "45", "44444444", true, 1, 1);
        assertTrue(Calldorado.getBlockWhitelistEntries(app, 1).isEmpty());
        // Deleting profile 2 leaves nothing listed for it.
        Calldorado.deleteWhitelistProfile(app, 2);
        assertTrue(Calldorado.getBlockWhitelistEntries(app, 2).isEmpty());
    }
}
