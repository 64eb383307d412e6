/*
 * Flattens one CellRecord into an Android ContentValues row whose keys run from CV0 to CV41, for
 * the table named by DbTables.sciTableName. The caller's qosID goes to CV0 and its timestamp to
 * CV30. Each other key takes one getter of the record in a fixed order.
 */
package com.calldorado.sdk.framework;

import android.content.ContentValues;

final class CellValuesMapper {

    static final String TABLE_NAME = DbTables.sciTableName;
    /**
     * Holds the same value as TABLE_NAME under a second name.
     */
    static final String DEFAULT_TABLE = TABLE_NAME;

    /**
     * The keys act as positional column names, so any table or reader of this row must agree on
     * which CV number holds which field, and renumbering one changes its meaning for stored rows.
     * Each call builds a new ContentValues that belongs to the caller.
     */
    static ContentValues toContentValues(CellRecord cell, int qosID, long timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("CV0", qosID);
        cv.put("CV1", cell.getRegistrationStatus());
        cv.put("CV2", cell.getTechnology());
        cv.put("CV3", cell.getCid());
        cv.put("CV4", cell.getLac());
        cv.put("CV5", cell.getOperatorCode());
        cv.put("CV6", cell.getOperatorName());
        cv.put("CV7", cell.getPci());
        cv.put("CV8", cell.getFrequency());
        cv.put("CV9", cell.getBsic());
        cv.put("CV10", cell.getPsc());
        cv.put("CV11", cell.getUarfcn());
        cv.put("CV12", cell.getCpid());
        cv.put("CV13", cell.getRscp());
        cv.put("CV14", cell.getEcno());
        cv.put("CV15", cell.getSigLevel());
        cv.put("CV16", cell.getEvdoSnr());
        cv.put("CV17", cell.getRsrp());
        cv.put("CV18", cell.getRsrq());
        cv.put("CV19", cell.getRssi());
        cv.put("CV20", cell.getSignalQuality());
        cv.put("CV21", cell.getTac());
        cv.put("CV22", cell.getChannelNumber());
        cv.put("CV23", cell.getBandwidth());
        cv.put("CV24", cell.getThroughput());
        cv.put("CV25", cell.getLteBand());
        cv.put("CV26", cell.getDlBand());
        cv.put("CV27", cell.getUlBand());
        cv.put("CV28", cell.getSector());
        cv.put("CV29", cell.getAntennaCount());
        // The timestamp comes from the argument, not the record, and sits in the middle of the key
        // sequence, between the antenna count and RSSNR.
        cv.put("CV30", timestamp);
        cv.put("CV31", cell.getRssnr());
        cv.put("CV32", cell.getCellBands());
        cv.put("CV33", cell.getPlmnList());
        cv.put("CV34", cell.getNodeId());

        // CV35 to CV41 hold the CSG, CQI table and connection-status fields, which follow the node
        // ID.
        cv.put("CV35", cell.getCsgIdentity());
        cv.put("CV36", cell.getCsgStatus());
        cv.put("CV37", cell.getCsgHnbName());
        cv.put("CV38", cell.getCqiTableIndex());
        cv.put("CV39", cell.getCsiCqiTableIndex());
        cv.put("CV40", cell.getCsiCqiReport());
        cv.put("CV41", cell.getCellConnectionStatus());
        return cv;
    }
}
