/*
 * Declares a Room database whose only entity is CustomAdReport at schema version 2, registers
 * CustomReportingConverter for type conversion, and exposes the report DAO.
 */
package com.calldorado.network.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.core.CustomAdReport;

@Database(entities = CustomAdReport.class, version = 2)
@TypeConverters(CustomReportingConverter.class)
public abstract class CustomReportingDataBase extends RoomDatabase {
    public static final String DB_NAME = "custom_report.db";

    public abstract CustomReportingDAO customReportDAO();
}
