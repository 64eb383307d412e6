/*
 * A list of ad reports with batch helpers. It prints each report on its own line, collects the
 * report ids, and tests whether any report is still AVAILABLE. It can also set one status on every
 * report and write the batch back through CustomReportingUtils.saveAll.
 */
package com.calldorado.network.db;

import android.content.Context;

import app.core.CustomAdReport;
import app.core.ReportStatus;

import java.util.ArrayList;
import java.util.List;

public class CustomReportingList extends ArrayList<CustomAdReport> {

    public CustomReportingList() {
        super();
    }

    public CustomReportingList(List<CustomAdReport> list) {
        super();
        addAll(list);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (CustomAdReport customAdReport : this) {
            sb.append("-  ").append(customAdReport.toString()).append("\n");
        }
        return "CustomReporingList size = " + size() + " {\n" + sb.toString() + '}';
    }

    /**
     * Each status is changed in memory first, and then the whole batch is written in a single
     * update call.
     */
    public void setStatusAndSave(Context con, ReportStatus status) {
        for (CustomAdReport customAdReport : this) {
            customAdReport.setEventStatus(status);
        }
        CustomReportingUtils.saveAll(con, this);
    }

    public List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        for (CustomAdReport adReport : this) {
            ids.add(adReport.getReportId());
        }
        return ids;
    }

    /**
     * Returns true for an empty list. Statuses are compared by their string form, so any report
     * whose status prints as AVAILABLE makes the result false.
     */
    public boolean isNoneAvailable() {
        boolean noneAvailable = true;
        for (CustomAdReport adReport : this) {
            if ((adReport.getEventStatus().toString()).equals(ReportStatus.AVAILABLE.toString())) {
                noneAvailable = false;
            }
        }
        return noneAvailable;
    }
}
