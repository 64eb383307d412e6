/*
 * Asks the SDK whether the user is organic and checks the stored referral, the stat it records and
 * that a stored referral decides later answers. askIsOrganic passes a callback that sets an
 * AtomicReference and polls with HostRun.await until it is set, so an answer delivered from a
 * worker is still seen. The last test calls CampaignUtil.checkReferrer directly, first with a
 * throwing listener and then from a new thread.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.configs.StatsConfig;
import com.calldorado.testing.BackendTest;
import com.calldorado.testing.SdkTestEnv;
import com.calldorado.util.CampaignUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The install referrer the Play Store gives decides whether the user is organic. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest extends BackendTest {
    /**
     * HostRun.await keeps the main looper and jobs running while the answer is pending, and fails
     * after 30 seconds if none comes.
     */
    private Boolean askIsOrganic() throws Exception {
        AtomicReference<Boolean> organic = new AtomicReference<>();
        Calldorado.isOrganicUser(app, organic::set);
        HostRun.await("the organic answer", () -> organic.get() != null);
        return organic.get();
    }

    @Test
    public void organicInstallIsReportedToTheHost() throws Exception {
        // With no referrer added, the answer is organic and the organic referral is the one
        // stored.
        assertTrue(askIsOrganic());

        StatsConfig stored = CalldoradoApplication.getInstance(app).getConfigs().getCommunicationConfig();
        assertEquals("utm_source=google-play&utm_medium=organic", stored.getGooglePlayReferral());
        HostRun.await("the organic stat", () -> StartHelp.statRecorded(backend, "user_organic"));
    }

    @Test
    public void campaignInstallIsNotOrganicAndIsAskedForOnlyOnce() throws Exception {
        // Adds a campaign referrer for the Play Store to hand out.
        SdkTestEnv.addPlayStoreReferrer(app, "utm_source=ads&gclid=abc123");

        assertFalse(askIsOrganic());
        assertFalse(CampaignUtil.isInvalidReferrer(app));
        HostRun.await("the campaign stat", () -> StartHelp.statRecorded(backend, "user_campaign"));

        // The stored referral answers from now on, whatever the Play Store says later.
        SdkTestEnv.addPlayStoreReferrer(app, "utm_source=google-play&utm_medium=organic");
        // Still not organic, although the Play Store now reports an organic referrer.
        assertFalse(askIsOrganic());
    }

    /** A host listener that throws leaves no lock held: a later check on another thread answers. */
    @Test
    public void checkAnswersAfterAListenerThrew() throws Exception {
        Configs cfg = CalldoradoApplication.getInstance(app).getConfigs();
        // Presets the advertising id and a stored referral; the second call is expected to hand
        // back that referral.
        cfg.getAdConfig().setAdvertisingId("ad-id");
        cfg.getCommunicationConfig().setGooglePlayReferral("utm_medium=organic");
        try {
            CampaignUtil.checkReferrer(app, referral -> { throw new IllegalStateException("host"); });
        } catch (IllegalStateException expected) {
        }
        AtomicReference<String> answer = new AtomicReference<>();
        Thread other = new Thread(() -> CampaignUtil.checkReferrer(app, answer::set));
        // A daemon thread and a 5 second join keep a blocked check from hanging the test; if the
        // check never answers, answer stays null and the assert fails.
        other.setDaemon(true);
        other.start();
        other.join(5000);
        assertEquals("utm_medium=organic", answer.get());
    }
}
