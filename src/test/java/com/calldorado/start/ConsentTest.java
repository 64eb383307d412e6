/*
 * Feeds the host's consent choices through the public API and reads each one back. conditions()
 * builds the EULA and privacy-policy map used both to accept and as the expected value, so
 * getAcceptedConditions must return exactly those two entries. The second test changes the same
 * state step by step and checks after each step the gates that depend on it: the SDK's accepted
 * state, the CCPA flag, the ad library's do-not-sell flag and the support-email setting.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.calldorado.Calldorado;
import com.calldorado.Calldorado.Condition;
import com.calldorado.CalldoradoApplication;
import com.calldorado.DeveloperFeatureHelper;
import com.calldorado.configs.InAppConfig;
import com.calldorado.testing.BackendTest;
import com.calldorado.util.PermissionsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The host passes the user's consent choices through the public API. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends BackendTest {
    /**
     * Map equality compares entries, so the stored conditions must hold exactly these two keys
     * with these values.
     */
    private static Map<Condition, Boolean> conditions(boolean eula, boolean privacy) {
        Map<Condition, Boolean> map = new HashMap<>();
        map.put(Condition.EULA, eula);
        map.put(Condition.PRIVACY_POLICY, privacy);
        return map;
    }

    @Test
    public void hostConsentIsStoredAndReadBack() {
        // The test environment starts in EEA mode.
        assertTrue(Calldorado.isEEAMode(app));
        Calldorado.acceptConditions(app, conditions(true, true));
        // Allowing data sale turns CCPA acceptance on and leaves the ad library's do-not-sell flag
        // off.
        Calldorado.enableDataSell(app, true);
        Calldorado.enableSettingsSupport(app, true, "help@host.example");

        assertEquals(conditions(true, true), Calldorado.getAcceptedConditions(app));
        assertTrue(PermissionsUtil.isCalldoradoAccepted(app));
        assertTrue(Calldorado.isCcpaAccepted(app));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(app));
        InAppConfig hostConfig = CalldoradoApplication.getInstance(app).getConfigs().getHostAppConfig();
        assertTrue(hostConfig.isSupportEmailPublisherEnabled());
        assertEquals("help@host.example", hostConfig.getSupportEmailAddress());
    }

    /** Partner SDKs need both conditions and data sell; a decline in EEA mode withdraws them. */
    @Test
    public void consentGates() {
        // EULA accepted without the privacy policy is not enough for either gate.
        Calldorado.acceptConditions(app, conditions(true, false));
        assertFalse(DeveloperFeatureHelper.hasAcceptedConditions(app));
        assertFalse(PermissionsUtil.isCalldoradoAccepted(app));

        Calldorado.acceptConditions(app, conditions(true, true));
        // Refusing data sale flips the ad library to do-not-sell even with both conditions
        // accepted.
        Calldorado.enableDataSell(app, false);
        assertTrue(DeveloperFeatureHelper.hasAcceptedConditions(app));
        assertFalse(Calldorado.isCcpaAccepted(app));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(app));

        // Declining the EULA after full acceptance closes both gates again, and the stored map
        // reflects the decline.
        Calldorado.acceptConditions(app, conditions(false, true));
        assertEquals(conditions(false, true), Calldorado.getAcceptedConditions(app));
        assertFalse(DeveloperFeatureHelper.hasAcceptedConditions(app));
        assertFalse(PermissionsUtil.isCalldoradoAccepted(app));

        // A malformed address switches publisher support off and is not stored.
        Calldorado.enableSettingsSupport(app, true, "not an address");
        InAppConfig hostConfig = CalldoradoApplication.getInstance(app).getConfigs().getHostAppConfig();
        assertFalse(hostConfig.isSupportEmailPublisherEnabled());
        assertEquals("", hostConfig.getSupportEmailAddress());
    }
}
