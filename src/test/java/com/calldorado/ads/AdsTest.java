/*
 * Each test either starts the SDK against the stub backend through the inherited backend and app,
 * or builds ad profiles straight from JSON. It then drives the ad code through Robolectric: the
 * job scheduler, built services and activities, and the main looper. setUp clears the ad stubs'
 * static state before every test, so no-fill unit ids and the Facebook SDK's started flag from one
 * test don't carry into the next. Results are read back through the SDK's singletons
 * (CalldoradoApplication's ad container and priority queue, InterstitialController,
 * StatsDatabase). Loading finishes asynchronously, so every wait goes through SdkTestEnv.await.
 */
package com.calldorado.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import app.core.AdCallback;
import app.core.AdLoaderFactory;
import app.core.AdRequestFactory;
import app.core.AdZone;
import app.core.BaseAdProvider;
import app.core.DfpAdLoader;
import app.core.InterstitialController;
import app.core.StatsDatabase;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdContainer;
import com.calldorado.ad.AdLoadingJobService;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.AdScreenObserver;
import com.calldorado.ad.AdStats;
import com.calldorado.ad.ProviderAdLoader;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.configs.AdConfig;
import com.calldorado.configs.Configs;
import com.calldorado.testing.BackendTest;
import com.calldorado.testing.SdkTestEnv;
import com.calldorado.testing.Views;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.settings.SettingsActivity;
import com.facebook.ads.AudienceNetworkAds;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.JsonPrimitive;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The ad waterfall, the ad zones of the config, interstitials and the ad SDKs' start. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends BackendTest {
    /**
     * The after-call zone's id comes from the incoming call direction. WaterfallRulesTest reads
     * this constant as well, so both classes look up the same zone's profile list.
     */
    static final String AFTERCALL_ZONE = AdStats.getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING);

    @Before
    public void setUp() throws Exception {
        // The stubs keep static state across tests, so without this a no-fill unit or an
        // already-started Facebook SDK from an earlier test would change this test's waterfall.
        AdTestSupport.resetAdStandIns();
    }

    /** The job the config reply schedules runs the waterfall; the after-call screen shows its ad. */
    @Test
    public void waterfallJobQueuesTheAdTheAftercallScreenShows() throws Exception {
        // The load type is set before the SDK starts, so the config reply carries it. The test
        // then waits for a pending job with id 2000.
        backend.setConfig("load-type", new JsonPrimitive(4));
        SdkTestEnv.startAccepted();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        SdkTestEnv.await("the ad loading job", () -> jobs.getPendingJob(2000) != null);

        // The job runs by calling onStartJob on a built service with matching parameters. The
        // scheduler only holds the job as pending.
        Robolectric.buildService(AdLoadingJobService.class).create().get()
                .onStartJob(SdkTestEnv.jobParameters(2000));
        CalldoradoApplication sdk = CalldoradoApplication.getInstance(app);
        // Loading is asynchronous, so the test polls until the priority queue holds a valid ad
        // before it reads any profile status.
        SdkTestEnv.await("a queued ad", () -> sdk.getAdPriorityQueue().hasValidAd());

        // Facebook, first in the zone, answered no-fill; the waterfall went on to DFP.
        AdProfileList profiles = sdk.getAdContainer().getAdZoneList().getById(AFTERCALL_ZONE).getProfileList();
        // Only the "FAILED" prefix is checked, so any failed status passes. The message argument
        // prints the actual status when it doesn't match.
        assertTrue(profiles.get(0).getRequestStatus(), profiles.get(0).getRequestStatus().startsWith("FAILED"));
        assertEquals("SUCCESS", profiles.get(1).getRequestStatus());
        AdResultSet queued = sdk.getAdPriorityQueue().get(0);
        // The queued result records where it was loaded from; the job's waterfall tags it
        // INIT_SDK.
        assertEquals(AdResultSet.LoadedFrom.INIT_SDK, queued.getLoadedFrom());

        // Opening the after-call screen takes the queued ad. The same loader's view is then
        // asserted on screen and the queue asserted empty.
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class,
                new Intent(app, CallerIdActivity.class)).setup().get();
        SdkTestEnv.await("the ad on screen", () -> Views.find(
                screen.findViewById(R.id.ad_container_ll), v -> v instanceof AdManagerAdView) != null);
        AdManagerAdView shown = (AdManagerAdView) Views.find(
                screen.findViewById(R.id.ad_container_ll), v -> v instanceof AdManagerAdView);
        // assertSame checks object identity, so the screen must show the view already loaded, not
        // a newly made one.
        assertSame(queued.getAdLoader().getAdView(), shown);
        // This is the adunitid of the zone's second profile, the dfp one, which answered SUCCESS
        // above.
        assertEquals("/stub/aftercall_mrec", shown.getAdUnitId());
        assertTrue(sdk.getAdPriorityQueue().isEmpty());
        // Visibility tracking: once laid out, the ad is reported rendered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The rendered flag is asserted only after idleFor has let layout and visibility tracking
        // run on the main looper.
        assertTrue(sdk.getConfigs().getAdConfig().hasAftercallAdRendered());
    }

    /** The config reply's zones and profiles are parsed, stored and read back after a restart. */
    @Test
    public void adZonesAndProfilesComeFromTheConfigReply() throws Exception {
        SdkTestEnv.startAccepted();
        AdContainer stored = CalldoradoApplication.getInstance(app).getAdContainer();
        // A second AdContainer built from the context reads the stored copy, as after a restart.
        // The loop runs the same assertions on the live container and on the reread one.
        AdContainer reread = new AdContainer(app);
        for (AdZoneList zones : new AdZoneList[]{stored.getAdZoneList(), reread.getAdZoneList()}) {
            // The zone names are compared as one list string, so both the names and their order
            // must match.
            assertEquals("[completed_in_phonebook_business_bottom, aftercall_enter_interstitial, aftercall_exit_interstitial,"
                    + " settings_enter_interstitial, settings_exit_interstitial]",
                    zones.stream().map(AdZone::getName).collect(Collectors.toList()).toString());
            // Profiles keep their config order inside the zone: facebook at index 0, dfp at 1.
            // Each profile also knows which zone it belongs to.
            AdProfileList profiles = zones.getById(AFTERCALL_ZONE).getProfileList();
            assertEquals("facebook", profiles.get(0).getProvider());
            assertEquals("dfp", profiles.get(1).getProvider());
            assertEquals("/stub/aftercall_mrec", profiles.get(1).getAdunitId());
            assertEquals("MEDIUM_RECTANGLE", profiles.get(1).getAdsize());
            assertTrue(profiles.get(0).isValid() && profiles.get(1).isValid());
            assertEquals(AFTERCALL_ZONE, profiles.get(1).getZone());
        }
        // The reread container gives back the bpid "1" that the stored config carries.
        assertEquals("1", reread.getBpid());
        // The serialised container must include the last zone of the list, checked by its name.
        assertTrue(stored.toJson().toString().contains("settings_exit_interstitial"));
    }

    /** The settings screen's enter interstitial opens and closes; the exit one shows on back. */
    @Test
    public void settingsInterstitialsOpenAndClose() throws Exception {
        SdkTestEnv.startAccepted();
        // A plain host activity is needed because createSettingsActivity starts the settings
        // screen through it. Robolectric doesn't launch activities itself, so the recorded intent
        // is built into SettingsActivity by hand.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Calldorado.createSettingsActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        // The interstitial is drawn over the settings window, so its close control is searched for
        // from the decor view, not the content view.
        SdkTestEnv.await("the enter interstitial", () -> AdTestSupport.interstitialClose(root) != null);

        AdTestSupport.interstitialClose(root).performClick();
        // Idling the main looper lets the close finish before the test checks that the control is
        // gone and the loader is no longer kept by name.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AdTestSupport.interstitialClose(root));
        InterstitialController interstitials = InterstitialController.getInstance(app);
        assertNull("closed loader kept", interstitials.getInterstitials().findByName("settings_enter_interstitial"));

        // The test waits until the exit interstitial's result is ready before pressing back, so
        // the show on back has a loaded ad.
        SdkTestEnv.await("the exit interstitial loaded", () ->
                interstitials.findInterstitial("settings_exit_interstitial") != null
                        && interstitials.findInterstitial("settings_exit_interstitial").isInterstitialResultReady());
        controller.get().onBackPressed();
        SdkTestEnv.await("the exit interstitial", () -> AdTestSupport.interstitialClose(root) != null);
    }

    /**
     * The ad SDKs start when the config reply changes the server tag, the waterfall's debug
     * broadcasts reach a listening receiver, and the host's ad-personalisation calls answer.
     */
    @Test
    public void adSdkInitDebugBroadcastsAndPersonalisation() throws Exception {
        // The receiver is registered with the package manager under the waterfall-log action, so
        // the SDK's broadcast can resolve to it. The test later finds that broadcast by this
        // component among the sent intents.
        ComponentName debugReceiver = new ComponentName(app.getPackageName(), "debug.WaterfallLogReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(debugReceiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(debugReceiver,
                new IntentFilter("com.cdo.rapporting.waterfall_facebook_logs"));
        // Both values are set before the SDK starts, so the first config reply already carries the
        // changed server tag.
        backend.setConfig("server-tag", new JsonPrimitive(1));
        backend.setConfig("load-type", new JsonPrimitive(4));
        Configs configs = SdkTestEnv.startAccepted();

        SdkTestEnv.await("the ad SDKs' start", () -> AudienceNetworkAds.isInitialized(app));
        // The ad loading job is run by hand, as in the first test, to get the waterfall whose
        // Facebook no-fill produces the debug broadcast.
        Robolectric.buildService(AdLoadingJobService.class).create().get()
                .onStartJob(SdkTestEnv.jobParameters(2000));
        SdkTestEnv.await("the facebook no-fill log", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> debugReceiver.equals(i.getComponent())));
        SdkTestEnv.await("a queued ad", () -> CalldoradoApplication.getInstance(app).getAdPriorityQueue().hasValidAd());

        // Personalisation reads as enabled while ads are shown. Turning showAds off makes the same
        // call answer false straight away.
        assertTrue(Calldorado.isAdPersonalizationEnabled(app));
        configs.getAdConfig().setShowAds(false);
        assertFalse(Calldorado.isAdPersonalizationEnabled(app));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Calldorado.takeUserToGoogleAdSettings(host);
        // The host activity starts the Google Play services ad-privacy settings screen, matched by
        // its intent action.
        assertEquals("com.google.android.gms.settings.ADS_PRIVACY", shadowOf(host).getNextStartedActivity().getAction());
        assertFalse(CalldoradoApplication.getInstance(app).getConfigs().getClientConfig().isAdClickLimitReached());
    }

    /** A user who refused personalised ads gets ad requests flagged "npa"; one who agreed does not. */
    @Test
    public void adRequestsFollowTheAdPersonalisationChoice() throws Exception {
        // The profile is built straight from JSON. Its config string packs adunitid and adsize as
        // key=value pairs separated by ";".
        AdProfileModel profile = AdProfileList.parseProfiles(new JSONArray("[{\"name\":\"p\",\"sdk-provider\":\"dfp\","
                + "\"config\":\"adunitid=/stub/unit;adsize=BANNER\"}]")).get(0);
        AdConfig adConfig = CalldoradoApplication.getInstance(app).getConfigs().getAdConfig();
        // Advertising is switched on first. Each request's npa flag is then read from the AdMob
        // adapter's network extras of the built request.
        adConfig.setAdvertisingOn(true);
        adConfig.setPersonalizedAds(false);
        // With personalised ads refused, npa is "1"; after agreeing, the key is absent and reads
        // as null.
        assertEquals("1", ((AdManagerAdRequest.Builder) DfpAdLoader.createAdRequest(app, profile, 0)).build()
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        adConfig.setPersonalizedAds(true);
        assertNull(((AdManagerAdRequest.Builder) DfpAdLoader.createAdRequest(app, profile, 0)).build()
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // With personalised ads on, the request from AdRequestFactory carries no AdMob extras
        // bundle at all.
        assertNull(AdRequestFactory.INSTANCE.createAdRequest(app, profile).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    /** An interstitial provider made first in the process, before any other SDK call, loads its ad. */
    @Test
    public void interstitialProviderMadeFirstLoads() throws Exception {
        // A one-element array lets the anonymous callback store its answer. null means no answer
        // yet, so the await ends on success or failure alike.
        String[] result = new String[1];
        // No startAccepted or other SDK call runs before this in the test, so the provider is the
        // first thing made.
        BaseAdProvider provider = AdLoaderFactory.createAdProvider(app, interstitialProfile(), new AdCallback() {
            @Override
            public void onSuccess(ProviderAdLoader loader) {
                result[0] = "loaded";
            }

            @Override
            public void onFailure(String reason) {
                // A failure stores its reason, so a failed load shows that reason in the
                // assertEquals message.
                result[0] = reason;
            }
        });
        provider.initialize(app);
        SdkTestEnv.await("the interstitial's load", () -> result[0] != null);
        assertEquals("loaded", result[0]);
    }

    /** A loaded DFP interstitial reports its impression once shown, not while it waits unshown. */
    @Test
    public void interstitialImpressionIsReportedOnlyOnceShown() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Built on an Activity with a null callback, the provider's progress is seen only through
        // the stats events it stores.
        BaseAdProvider provider = AdLoaderFactory.createAdProvider(host, interstitialProfile(), null);
        provider.initialize(host);
        SdkTestEnv.await("the loaded event", () -> storedAdEvents().contains("ad_interstitial_loaded_dfp"));
        // Two seconds of looper time plus finished background work give an early impression event
        // time to be stored before the negative check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SdkTestEnv.awaitWorkDone();
        assertFalse(storedAdEvents().contains("ad_interstitial_impression_dfp"));

        // isReady is called between the two checks; only after it and more looper time is the
        // impression event expected.
        assertTrue(provider.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SdkTestEnv.await("the impression event", () -> storedAdEvents().contains("ad_interstitial_impression_dfp"));
    }

    /**
     * A dfp profile with adsize INTERSTITIAL, shared by both interstitial tests.
     */
    private static AdProfileModel interstitialProfile() throws Exception {
        return AdProfileList.parseProfiles(new JSONArray("[{\"name\":\"p\",\"sdk-provider\":\"dfp\","
                + "\"config\":\"adunitid=/stub/interstitial;adsize=INTERSTITIAL\"}]")).get(0);
    }

    /** The stored stats events' names, without their zone. */
    private List<String> storedAdEvents() {
        // Each stored event string is split on ";" and only the first part kept, so "a;b" compares
        // as "a".
        return StatsDatabase.getInstance(app).getAllEvents().stream()
                .map(event -> event.getEvent().split(";")[0]).collect(Collectors.toList());
    }
}
