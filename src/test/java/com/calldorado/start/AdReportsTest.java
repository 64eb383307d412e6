/*
 * Checks the custom ad-report path against the stub backend: reports are kept in the database
 * table that stored() reads, posted to the ad-reporting endpoint, and removed once the server
 * takes them. One test starts it from an app-upgrade broadcast, whose report carries the stored
 * stat count; the other has the server refuse a post and checks that the row stays AVAILABLE until
 * a later dispatch succeeds. Waits go through HostRun.await with polled conditions, because
 * dispatch runs off the test thread.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.core.AdInfo;
import app.core.CustomAdReport;
import app.core.ReportStatus;
import app.core.ReportingClient;

import com.calldorado.CalldoradoApplication;
import com.calldorado.network.db.CustomReportingDAO;
import com.calldorado.testing.BackendTest;
import com.calldorado.testing.SdkTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Custom ad reports are stored in the Room database, sent to the ad-reporting server, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class AdReportsTest extends BackendTest {
    private List<CustomAdReport> stored() {
        CustomReportingDAO reports = CalldoradoApplication.getInstance(app).getDatabase().customReportDAO();
        // The "%" pattern stands for any status; the tests treat an empty result as every report
        // deleted.
        return reports.queryByEventStatus("%");
    }

    @Test
    public void appUpgradeReportsTheStoredStatCountAndTheRowIsDeletedAfterDispatch() throws Exception {
        SdkTestEnv.startAccepted();
        // Raising the installed version code to 2 makes the replace broadcast look like a real
        // upgrade.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;

        // setPackage restricts the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));

        HostRun.await("the ad report", () -> !backend.adReports().isEmpty());
        assertTrue(backend.adReports().get(0).contains("local_db_event_count"));
        HostRun.await("the deletion", () -> stored().isEmpty());
    }

    @Test
    public void reportsTheServerRefusedStayAvailableForTheNextDispatch() throws Exception {
        CustomAdReport report = new CustomAdReport("guid", "6.4.25", "1.0",
                new AdInfo("dfp", "ad_shown", null, null, "unit", 1), 238, app.getPackageName());
        // The backend answers 503 to ad reports until this is set back to 200.
        backend.setAdReportStatus(503);

        ReportingClient.saveAndDispatch(app, report);
        // A refused post keeps the row and leaves it AVAILABLE, so it can be sent again.
        HostRun.await("the refused dispatch", () -> stored().size() == 1
                && stored().get(0).getEventStatus() == ReportStatus.AVAILABLE);

        backend.setAdReportStatus(200);
        // With the server accepting, an explicit dispatch sends the pending row and deletes it.
        ReportingClient.dispatchPending(app);
        HostRun.await("the deletion", () -> stored().isEmpty());
        assertEquals(1, backend.adReports().size());
        assertTrue(backend.adReports().get(0).contains("ad_shown"));
    }
}
