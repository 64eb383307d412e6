/*
 * Exercises the host-facing configuration calls and checks what the SDK stores from each. The
 * first test runs them in order on one app: extras bundle, key-value config with getConfig reading
 * it back, the version string, log-level gating of host stats in the local stats database, and the
 * dark-theme switch with its local broadcast. The second shows that two setTargetingOptions calls
 * with different keys merge into the "developer" section that TargetingHelper reads.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.SettingsHandler;
import app.core.StatsDatabase;
import app.core.TargetingHelper;

import com.calldorado.Calldorado;
import com.calldorado.Calldorado.TargetingOption;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.testing.BackendTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** The host's configuration calls and what the SDK makes of them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigApiTest extends BackendTest {
    @Test
    public void hostConfigurationIsApplied() throws Exception {
        // The same Configs object is read after setBundle, so the host's values must land in the
        // live configuration rather than a copy.
        Configs configs = CalldoradoApplication.getInstance(app).getConfigs();
        Bundle extras = new Bundle();
        extras.putString("adUnitId", "host-unit");
        extras.putString("distributionPartnerId", "partner-7");
        extras.putString("language", "da");
        Calldorado.setBundle(app, extras);
        assertEquals("host-unit", configs.getAdConfig().getExternalAdUnitId());
        assertEquals("partner-7", configs.getCommunicationConfig().getDistributionPartnerId());
        assertEquals("da", configs.getClientConfig().getLanguage());

        Bundle settings = new Bundle();
        settings.putBoolean("hostFlag", true);
        settings.putInt("hostCount", 3);
        Calldorado.setConfig(app, settings, false);
        // The asked bundle names the keys; stored values replace the defaults given, so false and
        // 0 come back as true and 3.
        Bundle asked = new Bundle();
        asked.putBoolean("hostFlag", false);
        asked.putInt("hostCount", 0);
        asked.putString("neverSet", null);
        Bundle answer = Calldorado.getConfig(app, asked);
        assertTrue(answer.getBoolean("hostFlag"));
        assertEquals(3, answer.getInt("hostCount"));
        // A key that was never stored and has a null default is left out of the answer entirely.
        assertFalse(answer.containsKey("neverSet"));

        // Digits with at least one dotted part, so "6.4.25" passes and a bare "6" does not.
        assertTrue(Calldorado.getVersion(app).matches("\\d+(\\.\\d+)+"));
        assertFalse(Calldorado.getIsForceTestAd(app)); // until the server forces test ads (StartTest)

        // "inapp" stats are sent only once the log level names them
        Calldorado.sendStat(app, "host_before_level");
        Calldorado.setLogLevelConfig(app, "logLevelString", "inapp");
        Calldorado.sendStat(app, "host_after_level");
        HostRun.await("the stat row", () -> StatsDatabase.getInstance(app).getEventCount() > 0);
        // The extra half second lets a late write of the first stat appear before the count is
        // checked.
        HostRun.idle(500);
        assertEquals(1, StatsDatabase.getInstance(app).getEventCount());
        assertEquals("host_after_level", StatsDatabase.getInstance(app).getAllEvents().get(0).getEvent());

        // An AtomicBoolean lets the anonymous receiver set a flag the test reads afterwards.
        AtomicBoolean darkModeEvent = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                darkModeEvent.set(true);
            }
        }, new IntentFilter("DARK_MODE_EVENT"));
        Calldorado.setDarkTheme(app, true);
        // The local broadcast is delivered on the main looper, so it has to be idled before
        // checking.
        HostRun.idle(100);
        assertTrue(darkModeEvent.get());
        assertTrue(SettingsHandler.getInstance(app).isDarkModeEnabled());
    }

    /** Targeting options merge into the "developer" profile that ad requests read as keywords. */
    @Test
    public void targetingOptionsReachTheAdKeywords() {
        HashMap<TargetingOption, String> first = new HashMap<>();
        first.put(TargetingOption.Gender, "female");
        first.put(TargetingOption.Interests, "cooking,travel");
        Calldorado.setTargetingOptions(app, first);
        HashMap<TargetingOption, String> second = new HashMap<>();
        second.put(TargetingOption.Education, "master");
        // The second call carries only education, yet gender and interests from the first call
        // must survive it.
        Calldorado.setTargetingOptions(app, second);

        // Choosing "developer" as the priority makes the merge use the section the host's options
        // went into.
        CalldoradoApplication.getInstance(app).getConfigs().getAdConfig().setTargetingPriority("developer");
        TargetingHelper.mergeConfigSections(app);
        // Only the interests reach the all-in-one text; gender and education stay as separate
        // fields of the section.
        assertEquals("cooking,travel", TargetingHelper.getAllInOneText(app));
        assertEquals("female", TargetingHelper.findConfigSection(app, "developer").gender);
        assertEquals("master", TargetingHelper.findConfigSection(app, "developer").education);
    }
}
