/*
 * Runnable that stores one Bundle of Wi-Fi scan results through InsertDataHelper.insertWifiScans
 * and logs whether it succeeded. The insert is skipped while an export or archive runs, which also
 * stops tests, or when the size check returns true. Any exception is logged rather than thrown.
 */
package com.calldorado.sdk.framework;

import android.os.Bundle;

/*package*/ final class WifiInsertRunnable implements Runnable {

    private Bundle wifi;

    /*package*/ WifiInsertRunnable(Bundle wifi) {
        this.wifi = wifi;
    }

    @Override
    public final void run(){
        try {
            Logger.logInfo("TNAT_DB_WifiInsert", "*** DB INSERT - WIFI APs ***");

            boolean midExport = AppConfig.isMidExport();
            boolean midArchive = AppConfig.isMidArchive();

            // No insert happens during an export or an archive, and stopTests is called before
            // returning.
            if (midExport || midArchive) {
                Logger.logInfo("TNAT_DB_WifiInsert", "Mid export, not inserting WIFI APs record because of: midExport= " + midExport + " midArchive= " + midArchive);
                AutomatedCollection.stopTests();
                return;
            }

            // A true result from the size check ends the run silently, with nothing inserted and
            // no outcome logged.
            if (DatabaseUtilityFunctions.checkDatabaseSize(AppConfig.getContext(), "TNData")) {
                return;
            }

            boolean result = InsertDataHelper.insertWifiScans(wifi);

            Logger.logInfo("TNAT_DB_WifiInsert", "*** DB INSERT DONE: WIFI: " + (result ? "SUCCESS" : "FAIL") + " ***");

        } catch (Exception ex) {
            Logger.logError("TNAT_DB_WifiInsert", "Error during DB Insert.", ex);
        }

    }

}
