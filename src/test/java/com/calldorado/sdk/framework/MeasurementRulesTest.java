package com.calldorado.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** Rules the measurement SDK rests on that its other tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A test's location filter (latitude, longitude, radius in metres, margin) takes a device inside its radius. */
    @Test
    public void locationFilterTakesTheDeviceInsideItsRadius() throws Exception {
        MeasurementEnv.reset(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new GoogleLocationService().startLocationUpdates(app, 0, 1000, 1000,
                LocationRequestPriority.PRIORITY_HIGH_ACCURACY, false, 0);
        // the system delivers a fix in Copenhagen
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.6761);
        fix.setLongitude(12.5683);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        MeasurementEnv.pump(GoogleLocationService::hasLastKnownLocation, 2);

        assertTrue(UtilityFunctions.isInLocationFilter(
                UtilityFunctions.parseLocationFilters(new JSONArray("[[55.68, 12.57, 2000, 100]]")), true));
        assertFalse(UtilityFunctions.isInLocationFilter(
                UtilityFunctions.parseLocationFilters(new JSONArray("[[56.15, 10.20, 2000, 100]]")), true));
    }

    /** A database repair that fails keeps the failure flag, so the next start recreates the database. */
    @Test
    public void failedRepairOfALockedDatabaseKeepsTheFailureFlag() throws Exception {
        MeasurementEnv.reset(app);
        assertTrue(DatabaseUtilities.initializeDatabase(false));
        // a broken database: its tables are gone
        DatabaseUtilities.dropAllTables(AppConfig.getDatabase());

        assertFalse(DbErrorRepair.handleDbError(app, DbError.DB_LOCKED));
        assertTrue(PreferenceStorage.isDbFailure(app));
    }

    /** A dual-SIM device whose data SIM moves to the other slot still counts both SIMs. */
    @Test
    public void dataSimSwitchKeepsBothSims() throws Exception {
        MeasurementEnv.reset(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setActiveModemCount(2);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setMcc("238").setMnc("01").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setMcc("238").setMnc("02").buildSubscriptionInfo());
        ShadowSubscriptionManager.setActiveDataSubscriptionId(1);
        TelephonySimManager sims = new TelephonySimManager(app);
        assertEquals(2, sims.getValidSimCount());

        // the user makes the SIM in slot 1 the data SIM
        ShadowSubscriptionManager.setActiveDataSubscriptionId(2);
        sims.refreshSimInfo(tm);
        assertEquals(2, sims.getValidSimCount());
    }

    /** With mobile data active and a Wi-Fi network behind a captive portal, the check reads the Wi-Fi network. */
    @Test
    public void captivePortalIsReadFromTheWifiNetwork() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities portal = ShadowNetworkCapabilities.newInstance();
        shadowOf(portal).addCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        for (Network network : cm.getAllNetworks()) {
            boolean wifi = cm.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI;
            shadowOf(cm).setNetworkCapabilities(network, wifi ? portal : ShadowNetworkCapabilities.newInstance());
        }
        assertEquals(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo().getType());
        assertTrue(UtilityFunctions.isOnCaptivePortal(app, false));
    }
}
