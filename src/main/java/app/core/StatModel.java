/*
 * Holds one recorded event: its name, its timestamp, an ad unit and a version string, along with a
 * row id. The object is read-only, and toString prints every field for logging.
 */
package app.core;

public class StatModel {

    /**
     * Set to -1 by the constructor that takes no row id.
     */
    private long rowId;
    private String event;
    private long timestamp;
    private String adUnit;
    private String cdoVersion;

    /**
     * Leaves the row id at -1, to be used when no row id is known yet.
     */
    public StatModel(String event, long timestamp, String adUnit, String cdoVersion) {
        this(
                -1,
                event,
                timestamp,
                adUnit,
                cdoVersion);
    }

    public StatModel(long rowId, String event, long timestamp, String adUnit, String cdoVersion) {
        this.rowId = rowId;
        this.event = event;
        this.timestamp = timestamp;
        this.adUnit = adUnit;
        this.cdoVersion = cdoVersion;
    }

    public long getRowId() {
        return rowId;
    }

    public String getEvent() {
        return event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getCdoVersion() {
        return cdoVersion;
    }

    @Override
    public String toString() {
        return "StatModel{" +
                "rowId=" + rowId +
                ", event='" + event + '\'' +
                ", timestamp=" + timestamp +
                ", adUnit='" + adUnit + '\'' +
                ", cdoVersion='" + cdoVersion + '\'' +
                '}';
    }
}
