/*
 * Declares the Room operations on the custom_tb table: insert skips rows that conflict with stored
 * ones, delete and update match stored rows by id, and queryByEventStatus selects rows whose
 * event_status matches a LIKE pattern.
 */
package com.calldorado.network.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.core.CustomAdReport;

import java.util.List;

@Dao
public interface CustomReportingDAO {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(CustomAdReport... customReports);


    @Delete
    void delete(CustomReportingList customReports);

    @Update
    void update(CustomReportingList customReports);


    @Query("SELECT * FROM custom_tb WHERE event_status LIKE :status")
    List<CustomAdReport> queryByEventStatus(String status);


}
