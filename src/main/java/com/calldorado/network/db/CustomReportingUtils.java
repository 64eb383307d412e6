/*
 * Static helpers that move ad reports between callers and the database through the DAO obtained
 * from the application's database. They read AVAILABLE reports for dispatch, insert a single
 * report, update a batch and delete a dispatched batch.
 */
package com.calldorado.network.db;

import android.content.Context;

import app.core.Logger;
import app.core.ReportStatus;
import app.core.CustomAdReport;

import com.calldorado.CalldoradoApplication;

import java.util.List;

public class CustomReportingUtils {
    private static final String TAG = "CustomReportingUtils";

    public static CustomReportingList getAllForDispatch(Context con) {
        // Fetches only the rows whose stored event status equals the AVAILABLE name.
        List<CustomAdReport> list = CalldoradoApplication.getInstance(con).getDatabase().customReportDAO().queryByEventStatus(ReportStatus.AVAILABLE.toString());
        CustomReportingList reportingList = new CustomReportingList(list);
        Logger.logDebug(TAG, "getAllCustomReportItemsForDispatch: ids of dispatched = " + reportingList.getIds().toString());
        return reportingList;
    }

    public static void insertReport(Context con, CustomAdReport report) {
        CalldoradoApplication.getInstance(con).getDatabase().customReportDAO().insert(report);
    }

    public static void deleteAfterDispatch(Context con, final CustomReportingList list) {
        // The batch is deleted only when no report in it is still AVAILABLE. A batch in which any
        // report kept that status stays in the table, and only a debug line is logged.
        if (list.isNoneAvailable()) {
            CalldoradoApplication.getInstance(con).getDatabase().customReportDAO().delete(list);
        } else {
            Logger.logDebug(TAG, "deleteCustomAdReportingsAfterDispatch: not deleting events");
        }
    }

    public static void saveAll(Context con, CustomReportingList list) {
        CalldoradoApplication.getInstance(con).getDatabase().customReportDAO().update(list);
    }
}
