/*
 * Reaches the hidden debug screens from the settings screen, with a stub backend running, and
 * checks the network-details log, the stats tab and the waterfall editor. The first test removes
 * network connectivity during an ad-load job, restores it, and fires the registered network
 * callbacks, so that the network-details tab has an "onAvailable" line to show. It then removes a
 * zone in the waterfall editor and checks that the zone list stored under
 * "calldorado.banners"/"adZones" loses exactly that zone once the editor pauses. The second test
 * seeds two zones directly and checks that pausing the editor keeps both, even though it shows
 * only one.
 */
package com.calldorado.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdLoadingJobService;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.host.HostActivity;
import com.calldorado.testing.SdkTestEnv;
import com.calldorado.testing.Views;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.debug_dialog_items.debug_fragments.AdFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.NetworkDetailsFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.StatsFragment;
import com.calldorado.ui.debug_dialog_items.waterfall.WaterfallActivity;
import com.calldorado.ui.settings.SettingsActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import stubs.backend.StubBackend;

/** The hidden debug screens behind the settings screen, the ad page, waterfall editor and network log. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void debugScreenOpensFromSettingsWithItsTabsAndEditor() throws Exception {
        // The backend is stopped in the finally block, so a failed assertion does not leave it
        // running for later tests.
        StubBackend backend = SdkTestEnv.startBackend();
        try {
            Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            SdkTestEnv.awaitInit();
            // an ad load without network waits for one; the network coming back is logged
            ConnectivityManager connectivity = host.getSystemService(ConnectivityManager.class);
            // The active network is kept so it can be put back once the ad job has been started
            // with no network.
            NetworkInfo wifi = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Robolectric.buildService(AdLoadingJobService.class).create().get().onStartJob(SdkTestEnv.jobParameters(2000));
            shadowOf(connectivity).setActiveNetworkInfo(wifi);
            // Iterating a copy keeps the loop steady if a callback changes the registered set
            // while onAvailable runs.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
                callback.onAvailable(connectivity.getActiveNetwork());
            }
            Calldorado.createSettingsActivity(host);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            // Two taps on the header, then the version, then the logo: after this sequence the
            // next started activity is the debug screen.
            settings.findViewById(R.id.tv_header).performClick();
            settings.findViewById(R.id.tv_header).performClick();
            settings.findViewById(R.id.version).performClick();
            settings.findViewById(R.id.ic_logo).performClick();
            Intent debugIntent = shadowOf(settings).getNextStartedActivity();

            DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, debugIntent).setup().get();
            ActionBar tabs = debug.getSupportActionBar();
            // Eight navigation tabs; the indices used below are 7 for network details, 3 for stats
            // and 1 for ads.
            assertEquals(8, tabs.getNavigationItemCount());
            tabs.setSelectedNavigationItem(7);
            // Idling lets the fragment for the selected tab be attached before shown looks for it.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(Views.withText(shown(debug, NetworkDetailsFragment.class).getView(), "Callback: onAvailable"));
            tabs.setSelectedNavigationItem(3);
            shadowOf(Looper.getMainLooper()).idle();
            View statsPage = shown(debug, StatsFragment.class).getView();
            ViewGroup statsRows = (ViewGroup) SettingsScreenTest.findByText(statsPage, "Stats send size:");
            // The fourth child of the group found by that label is the label itself, and it reads
            // just "Stats send size:" before any send.
            TextView sendSize = (TextView) statsRows.getChildAt(3);
            assertEquals("Stats send size:", sendSize.getText().toString());
            SettingsScreenTest.findByText(statsPage, "Send Stats").performClick();
            // After "Send Stats" the same view has a value appended after the label.
            assertTrue(sendSize.getText().toString().startsWith("Stats send size: "));
            tabs.setSelectedNavigationItem(1);
            shadowOf(Looper.getMainLooper()).idle();

            SettingsScreenTest.findByText(shown(debug, AdFragment.class).getView(), "Set custom waterfall").performClick();
            Intent editorIntent = shadowOf(debug).getNextStartedActivity();
            assertEquals(WaterfallActivity.class.getName(), editorIntent.getComponent().getClassName());
            // The zones are read before the editor opens, so the count after removal can be
            // compared with them.
            String zonesBefore = zones(debug);
            ActivityController<WaterfallActivity> editor = Robolectric.buildActivity(WaterfallActivity.class, editorIntent).setup();
            ViewPager zonePages = editor.get().findViewById(R.id.activity_waterfall_vp);
            // The editor has one page for each stored zone.
            assertEquals(new JSONArray(zonesBefore).length(), zonePages.getAdapter().getCount());
            shadowOf(editor.get()).clickMenuItem(R.id.action_remove_zone);
            ListView zoneNames = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
            String removed = (String) zoneNames.getAdapter().getItem(0);
            // Tapping position 0 of the remove-zone dialog removes the zone whose name was
            // captured just above.
            zoneNames.performItemClick(null, 0, 0);
            // Pausing the editor writes the zone list back; the stored list has one zone fewer and
            // no longer holds the removed one.
            editor.pause();
            AdZoneList stored = AdZoneList.fromJsonArray(new JSONArray(zones(debug)));
            assertEquals(new JSONArray(zonesBefore).length() - 1, stored.size());
            assertFalse(stored.containsId(removed));
        } finally {
            backend.stop();
        }
    }

    /** Leaving the waterfall editor keeps the saved zones it does not show. */
    @Test
    public void waterfallEditorKeepsTheZonesItDoesNotShow() throws Exception {
        SdkTestEnv.forgetEarlierTests();
        Context app = RuntimeEnvironment.getApplication();
        // Two zones with empty profiles are written straight into storage, and reloadAdZoneList
        // makes the ad container pick them up.
        app.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE).edit().putString("adZones",
                "[{\"name\":\"aftercall_enter_interstitial\",\"profiles\":[]},"
                        + "{\"name\":\"missed_not_in_phonebook_unknown_bottom\",\"profiles\":[]}]").commit();
        CalldoradoApplication.getInstance(app).getAdContainer().reloadAdZoneList();
        ActivityController<WaterfallActivity> editor = Robolectric.buildActivity(WaterfallActivity.class).setup();
        ViewPager zonePages = editor.get().findViewById(R.id.activity_waterfall_vp);
        // Only one of the two zones gets a page in the editor.
        assertEquals(1, zonePages.getAdapter().getCount());
        // Pausing saves the zone list; the zone that had no page must still be there afterwards.
        editor.pause();
        AdZoneList stored = AdZoneList.fromJsonArray(new JSONArray(zones(app)));
        assertTrue(stored.containsId("aftercall_enter_interstitial"));
        assertTrue(stored.containsId("missed_not_in_phonebook_unknown_bottom"));
    }

    private static String zones(Context context) {
        // Returns "" when nothing is stored, and new JSONArray("") would throw on that.
        return context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE).getString("adZones", "");
    }

    /**
     * Returns the first attached fragment of the given type, and fails the test with an
     * AssertionError if the tab did not attach one.
     */
    private static Fragment shown(DebugActivity debug, Class<? extends Fragment> type) {
        for (Fragment fragment : debug.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
