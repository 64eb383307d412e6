/*
 * Exercises the rules the waterfall rests on at two levels. Some tests drive single units on
 * profiles parsed from JSON strings: AdResultSetQueue, WaterfallUtil, WaterfallLoader and
 * AdLoadingService. Others start the SDK against the stub backend and open the after-call screen.
 * The ad stubs' state is cleared before every test, and a test that wants a no-fill puts the unit
 * id into AdStubConfig.noFillUnitIds. Outcomes are read from the queue's order, profile request
 * statuses, pending scheduler jobs and the after-call screen's views.
 */
package com.calldorado.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.core.AdResultSetQueue;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdLoadingJobService;
import com.calldorado.ad.AdLoadingService;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.WaterfallLoader;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.android.R;
import com.calldorado.configs.AdConfig;
import com.calldorado.testing.BackendTest;
import com.calldorado.testing.Views;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.WaterfallUtil;
import com.calldorado.testing.SdkTestEnv;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.JsonPrimitive;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.ads.AdStubConfig;

/** The rules the waterfall rests on: the ad queue, no-fill to the end of a zone, the click limit. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallRulesTest extends BackendTest {
    @Before
    public void setUp() throws Exception {
        // Clearing the stubs matters here because two tests add no-fill unit ids that would
        // otherwise leak into later tests.
        AdTestSupport.resetAdStandIns();
    }

    /**
     * A result with no loader is enough for the queue rules: only fill, time, priority and profile
     * are used, and the source is always CALL.
     */
    private static AdResultSet result(AdProfileModel profile, boolean fill, long time, int priority) {
        return new AdResultSet(null, fill, time, priority, profile, AdResultSet.LoadedFrom.CALL);
    }

    /**
     * Shows the queue as its priorities in order, with a no-fill marked "x". For example, a
     * no-fill at 50 and a fill at 1 read "[1, 50x]".
     */
    private static String priorities(AdResultSetQueue queue) {
        return queue.stream().map(r -> r.getPriority() + (r.isFillResultSuccess() ? "" : "x"))
                .collect(Collectors.toList()).toString();
    }

    /** Best (lowest) priority first, at most maxSize ads, no-fills and expired ads give way. */
    @Test
    public void queueKeepsTheBestAdsUpToItsCapAndDropsExpiredOnes() throws Exception {
        // "ad-timeout":60000 gives each result a one-minute lifetime, which the stale cases below
        // exceed by one millisecond.
        AdProfileModel profile = AdProfileList.parseProfiles(new JSONArray("[{\"name\":\"p\",\"sdk-provider\":\"dfp\","
                + "\"ad-timeout\":60000,\"config\":\"adunitid=/stub/unit;adsize=BANNER\"}]")).get(0);
        long now = System.currentTimeMillis();
        AdResultSetQueue queue = new AdResultSetQueue();
        // With a cap of 2: 50x then 1 gives [1, 50x]. Adding 2 evicts the no-fill, giving [1, 2].
        // Adding 0 pushes 2 out, giving [0, 1]. Adding 3 is refused as worse than both.
        queue.setMaxSize(2);

        queue.addSorted(app, result(profile, false, now, 50));
        queue.addSorted(app, result(profile, true, now, 1));
        assertEquals("[1, 50x]", priorities(queue));
        queue.addSorted(app, result(profile, true, now, 2));
        assertEquals("no-fill gives way first", "[1, 2]", priorities(queue));
        AdResultSet best = result(profile, true, now, 0);
        queue.addSorted(app, best);
        assertEquals("[0, 1]", priorities(queue));
        queue.addSorted(app, result(profile, true, now, 3));
        assertEquals("a worse ad is dropped when full", "[0, 1]", priorities(queue));
        // consumeAd hands out the head, which holds the lowest priority, and removes it, leaving
        // [1].
        assertSame(best, queue.consumeAd(app));
        assertEquals("[1]", priorities(queue));

        // A fresh queue without setMaxSize, so these cases run under its default cap.
        AdResultSetQueue stale = new AdResultSetQueue();
        // Stamped 60,001 ms ago, this result is one millisecond past its 60,000 ms timeout.
        stale.addSorted(app, result(profile, true, now - 60_001, 0));
        stale.addSorted(app, result(profile, true, now, 4));
        // Adding the newer result drops the expired one, even though its priority 0 is better, so
        // only 4 remains.
        assertEquals("an expired ad frees its slot", "[4]", priorities(stale));
        stale.clearQueue();
        // The queue is emptied so the expired result is alone when consumeAd runs.
        stale.addSorted(app, result(profile, true, now - 60_001, 0));
        // An expired head isn't handed out, and it is removed rather than left behind, so the
        // queue ends empty.
        assertNull("an expired ad is not shown", stale.consumeAd(app));
        assertTrue(stale.isEmpty());
    }

    /** A link of exactly 1024 kbps pads a provider's timeout as the links just above it do. */
    @Test
    public void linkOf1024KbpsPadsTheEntryTimeout() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The shadow connectivity manager's active network is given capabilities reporting exactly
        // 1024 kbps downstream, the boundary value.
        NetworkCapabilities link = ShadowNetworkCapabilities.newInstance();
        shadowOf(link).setLinkDownstreamBandwidthKbps(1024);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), link);
        // At the boundary the padding must be 500 ms.
        assertEquals(500, WaterfallUtil.getMillisBasedOnBandwidth(app));
    }

    /** Every provider of the zone answers no-fill: the waterfall ends empty and the ad area hides. */
    @Test
    public void noFillToTheEndOfTheZoneHidesTheAdArea() throws Exception {
        // Only the DFP unit is added. The Facebook profile ahead of it in the zone already answers
        // no-fill in the first ads test, so now every provider fails.
        AdStubConfig.noFillUnitIds.add("/stub/aftercall_mrec");
        SdkTestEnv.startAccepted();
        CalldoradoApplication sdk = CalldoradoApplication.getInstance(app);
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class,
                new Intent(app, CallerIdActivity.class)).setup().get();
        AdProfileList profiles = sdk.getAdContainer().getAdZoneList().getById(AdsTest.AFTERCALL_ZONE).getProfileList();
        // The wait is on the second and last profile, which is asked only after the first has
        // failed.
        SdkTestEnv.await("both no-fills", () -> profiles.get(1).getRequestStatus().startsWith("FAILED"));
        SdkTestEnv.await("the ad area hidden", () -> screen.findViewById(R.id.ad_container_ll).getVisibility() == View.GONE);
        assertTrue(profiles.get(0).getRequestStatus().startsWith("FAILED"));
        // Once the zone ends empty, the waterfall no longer reports itself running and the queue
        // holds no valid ad.
        assertFalse(sdk.isWaterfallRunning());
        assertFalse(sdk.getAdPriorityQueue().hasValidAd());
    }

    /** Ad clicks up to the server's daily limit cover the ad and stop further ad loading. */
    @Test
    public void clickLimitCoversTheAdAndStopsLoading() throws Exception {
        // The server allows 2 clicks per 24 hours, so the second click reaches the limit.
        backend.setConfig("max-clicks-per-24h", new JsonPrimitive(2));
        backend.setConfig("ad-click-behaviour", new JsonPrimitive(1));
        SdkTestEnv.startAccepted();
        CalldoradoApplication sdk = CalldoradoApplication.getInstance(app);
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class,
                new Intent(app, CallerIdActivity.class)).setup().get();
        ViewGroup area = screen.findViewById(R.id.ad_container_ll);
        SdkTestEnv.await("the ad on screen", () -> Views.find(area, v -> v instanceof AdManagerAdView) != null);
        ViewGroup ad = (ViewGroup) Views.find(area, v -> v instanceof AdManagerAdView);
        // The limit overlay is added to the ad view's parent, so that parent's child count before
        // any click is the baseline.
        ViewGroup container = (ViewGroup) ad.getParent();
        int children = container.getChildCount();

        // Clicks go to the ad view's first child. After the first of two, the limit is not yet
        // reached.
        ad.getChildAt(0).performClick();
        assertFalse(sdk.getConfigs().getClientConfig().isAdClickLimitReached());
        // Idling lets the overlay be added; one more child than the baseline means the ad is
        // covered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("the limit overlay", children + 1, container.getChildCount());
        ad.getChildAt(0).performClick();
        assertTrue(sdk.getConfigs().getClientConfig().isAdClickLimitReached());

        // Asking for a TIMER job once the limit is reached leaves no pending job with id 4000, the
        // id the timer test below looks for.
        AdLoadingJobService.scheduleAdLoadingJob(app, "TIMER_INTENT");
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .noneMatch(job -> job.getId() == 4000));
    }

    /** In loading mode 4 a result or a debug delay sets the timer: a TIMER job of the ad loading job service. */
    @Test
    public void loadingMode4TimerSchedulesTheTimerJob() throws Exception {
        // The load type is set on AdConfig directly; no backend is started in this test.
        CalldoradoApplication.getInstance(app).getConfigs().getAdConfig().setLoadType(4);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Constructing the loading service and setting a debug time is enough to put the timer job
        // into the scheduler.
        new AdLoadingService(app, "END_CALL_INTENT").setDebugTime(60_000);
        JobInfo timer = jobs.getPendingJob(4000);
        assertNotNull("the timer from the call's loader", timer);
        assertEquals(AdLoadingJobService.class.getName(), timer.getService().getClassName());

        // The first timer is cancelled so the next check can only see a job scheduled by
        // onAdLoadingFinished.
        jobs.cancel(4000);
        AdProfileModel profile = AdProfileList.parseProfiles(new JSONArray("[{\"name\":\"p\",\"sdk-provider\":\"dfp\","
                + "\"ad-timeout\":60000,\"config\":\"adunitid=/stub/unit;adsize=BANNER\"}]")).get(0);
        // A finished result, here a no-fill from INIT_SDK, makes the job service schedule the
        // timer again.
        Robolectric.buildService(AdLoadingJobService.class).create().get().onAdLoadingFinished(
                new AdResultSet(null, false, System.currentTimeMillis(), 0, profile, AdResultSet.LoadedFrom.INIT_SDK));
        assertNotNull("the timer from the job service", jobs.getPendingJob(4000));
    }

    /** In sprint mode, with a context that is not an Activity, the timer moves a no-fill on to the next profile. */
    @Test
    public void sprintTimerMovesOnWithoutAnActivity() throws Exception {
        AdConfig adConfig = CalldoradoApplication.getInstance(app).getConfigs().getAdConfig();
        // Sprint must be both enabled and switched on; the DFP sprint timeout is 1000 ms.
        adConfig.setWaterfallSprintEnabled(true);
        adConfig.setWaterfallSprintSwitchedOn(true);
        adConfig.setWaterfallSprintTimeoutDfp(1000);
        AdStubConfig.noFillUnitIds.add("/stub/first");
        AdProfileList profiles = AdProfileList.parseProfiles(new JSONArray("["
                + "{\"name\":\"first\",\"sdk-provider\":\"dfp\",\"config\":\"adunitid=/stub/first;adsize=BANNER\"},"
                + "{\"name\":\"second\",\"sdk-provider\":\"dfp\",\"config\":\"adunitid=/stub/second;adsize=BANNER\"}]"));
        List<Object> results = new ArrayList<>();
        // The waterfall gets the application context, not an Activity. Its observer records every
        // result it reports.
        WaterfallLoader waterfall = new WaterfallLoader(app, profiles, AdResultSet.LoadedFrom.RECOVERED);
        waterfall.addObserver((o, result) -> results.add(result));
        // Loading starts at "first", which answers no-fill. The test expects the first reported
        // result to be a fill from "second".
        waterfall.loadNextProfile();
        SdkTestEnv.await("the waterfall's result", () -> !results.isEmpty());
        assertTrue(((AdResultSet) results.get(0)).isFillResultSuccess());
        assertEquals("/stub/second", ((AdResultSet) results.get(0)).getProfileModel().getAdunitId());
    }
}
