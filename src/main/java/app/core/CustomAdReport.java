/*
 * Holds one custom ad report that serves both as a Room row and as a Gson JSON object. Each field
 * carries a column name and a serialized name, and both names match. Room assigns the id when the
 * row is inserted. The constructor fills every other field and marks the report AVAILABLE. It also
 * stamps the report with the device's local time. Getters expose every field, but only the id, the
 * status and the timestamp can be changed afterwards.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One custom ad report: a row of custom_tb (CustomReportingDataBase) and an element of the JSON body
 * ReportingClient posts to the ad-reporting server. A new report is AVAILABLE for dispatch and
 * stamped with the local time it was made.
 */
@Entity(tableName = "custom_tb")
public class CustomAdReport implements Serializable {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Integer reportId;

    @SerializedName("clid")
    @Expose
    @ColumnInfo(name = "clid")
    private String clientId;

    @SerializedName("cdo_version")
    @Expose
    @ColumnInfo(name = "cdo_version")
    private String cdoVersion;

    @SerializedName("app_version")
    @Expose
    @ColumnInfo(name = "app_version")
    private String appVersion;

    @SerializedName("mcc")
    @Expose
    @ColumnInfo(name = "mcc")
    private Integer mobileCountryCode;

    @SerializedName("app_id")
    @Expose
    @ColumnInfo(name = "app_id")
    private String appId;

    @SerializedName("event_status")
    @Expose
    @ColumnInfo(name = "event_status")
    private ReportStatus eventStatus;

    @SerializedName("local_timestamp")
    @Expose
    @ColumnInfo(name = "local_timestamp")
    private String localTimestamp;

    @SerializedName("ad")
    @Expose
    @Embedded
    private AdInfo ad;

    public CustomAdReport(String clientId, String cdoVersion, String appVersion, AdInfo ad, Integer mobileCountryCode, String appId) {
        this.clientId = clientId;
        this.cdoVersion = cdoVersion;
        this.appVersion = appVersion;
        this.ad = ad;
        this.mobileCountryCode = mobileCountryCode;
        this.appId = appId;
        this.eventStatus = ReportStatus.AVAILABLE;
        // Locale.US keeps the digits ASCII on any device. The time zone is the device default, and
        // the string has no offset, so two devices can give different stamps for the same instant.
        this.localTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public Integer getReportId() {
        return reportId;
    }

    public void setReportId(Integer reportId) {
        this.reportId = reportId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCdoVersion() {
        return cdoVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Integer getMobileCountryCode() {
        return mobileCountryCode;
    }

    public String getAppId() {
        return appId;
    }

    public ReportStatus getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(ReportStatus eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getLocalTimestamp() {
        return localTimestamp;
    }

    /**
     * Lets a stored timestamp replace the current time that the constructor sets.
     */
    public void setLocalTimestamp(String localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public AdInfo getAd() {
        return ad;
    }

    @NonNull
    @Override
    public String toString() {
        return "CustomAdReport{" +
                "reportId=" + reportId +
                ", clientId='" + clientId + '\'' +
                ", cdoVersion='" + cdoVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", mobileCountryCode=" + mobileCountryCode +
                ", appId='" + appId + '\'' +
                ", eventStatus=" + eventStatus +
                ", localTimestamp='" + localTimestamp + '\'' +
                ", ad=" + ad +
                '}';
    }
}
