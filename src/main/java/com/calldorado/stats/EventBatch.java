/*
 * A list of stat records that also carries a send status, with helpers that render every record as
 * one log string, collect the records' row ids in list order, and test whether any record has a
 * given event name.
 */
package com.calldorado.stats;

import app.core.StatModel;

import java.util.ArrayList;

public class EventBatch extends ArrayList<StatModel> {
    /**
     * Null until setStatus is called, and nothing in this class sets it.
     */
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public enum Status {STATUS_FAIL, STATUS_SUCCESS}

    public String toLogString() {
        StringBuilder retString = new StringBuilder();

        for (StatModel model : this) {
            // Each record's built string is appended with no separator, in list order, so an empty
            // batch yields an empty string.
            retString.append(StatsUtils.buildStatString(model.getEvent(), model.getTimestamp(), model.getAdUnit(), model.getCdoVersion()));
        }
        return retString.toString();
    }

    public ArrayList<Long> getRowIds() {
        ArrayList<Long> rowIdList = new ArrayList<>();
        for (StatModel model : this) {
            rowIdList.add(model.getRowId());
        }
        return rowIdList;
    }


    public boolean containsEvent(String searchString) {
        for (StatModel model : this) {
            // A record with a null event never matches, even when searchString is null. The first
            // exact, case-sensitive match returns true.
            if (model.getEvent() != null && model.getEvent().equals(searchString)) {
                return true;
            }
        }
        return false;
    }
}
