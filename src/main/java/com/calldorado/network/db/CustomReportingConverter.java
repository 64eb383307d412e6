package com.calldorado.network.db;

import androidx.room.TypeConverter;

import app.core.ReportStatus;

/**
 * Room type converter of CustomReportingDataBase: stores a report's ReportStatus as its name.
 */
public class CustomReportingConverter {

    @TypeConverter
    public static String fromReportStatus(ReportStatus status) {
        return status == null ? null : status.name();
    }

    @TypeConverter
    public static ReportStatus toReportStatus(String status) {
        return status == null ? null : ReportStatus.valueOf(status);
    }
}
