package app.core;

import androidx.room.ColumnInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * General Info intended to provide an overview of how and with which ad provider a given ad got
 * loaded
 */
public class AdInfo implements Serializable {

    @SerializedName("provider")
    @Expose
    @ColumnInfo(name = "provider")
    private String provider;

    @SerializedName("status")
    @Expose
    @ColumnInfo(name = "status")
    private String status;

    /**
     * Numeric fields are boxed so that null can stand for no value, e.g. no error code for a
     * filled ad.
     */
    @SerializedName("error-code")
    @Expose
    @ColumnInfo(name = "error_code")
    private Integer errorCode;

    @SerializedName("error-message")
    @Expose
    @ColumnInfo(name = "error_message")
    private String errorMessage;

    @SerializedName("ad-unit-id")
    @Expose
    @ColumnInfo(name = "ad_unit_id")
    private String adUnitId;

    @SerializedName("ad-id")
    @Expose
    @ColumnInfo(name = "ad_id")
    private Integer adId;

    /**
     * Not set by the constructor. It stays null until setCustomNumber is called.
     */
    @SerializedName("custom-number")
    @Expose
    @ColumnInfo(name = "custom_number")
    private Integer customNumber;

    /**
     * Use this constructor to create a new instance.
     *
     * @param provider ad load network or provider
     * @param status final ad fill status
     * @param errorCode if ad not filled reason as error code
     * @param errorMessage if ad not filled reason as error message
     * @param adUnitId resolved ad unit-id for the ad load
     * @param adId if info belongs to a ad log entry, then same ad-id goes in here
     */
    public AdInfo(String provider, String status, Integer errorCode, String errorMessage, String adUnitId, Integer adId) {
        this.provider = provider;
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.adUnitId = adUnitId;
        this.adId = adId;
    }

    public String getProvider() {
        return provider;
    }

    public String getStatus() {
        return status;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Integer getAdId() {
        return adId;
    }

    public Integer getCustomNumber() {
        return customNumber;
    }

    public void setCustomNumber(Integer customNumber) {
        this.customNumber = customNumber;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and quoted ones as 'null'.
        return "Ad{" +
                "provider='" + provider + '\'' +
                ", status='" + status + '\'' +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", adId=" + adId +
                ", customNumber=" + customNumber +
                '}';
    }
}
