package com.calldorado.sdk.framework;

import com.calldorado.sdk.framework.ResultCodes.CellType;
import com.calldorado.sdk.framework.ResultCodes.ConnectionStatus;
import com.calldorado.sdk.framework.ResultCodes.NrBearerResult;

import java.util.Set;

/**
 * Used for storing cell tower related info
 * The "setter" methods are used to copy cell info into the CellTower object
 */
final class CellTower {

    // Assign an empty string by default
    private String cellBands;
    private String plmnList;

    private String mccString;
    private String mncString;

    private CellType technologyClass;
    private NetworkTechnology technology;
    private int connectionStatus;
    private int nrBearer;
    private long cid;
    private int rssi, lac;
    private int pci, earfcn, rfcn, signalLevel, bandwidth;

    private String mcc;
    private String mnc;

    /**
     * Constructor
     *
     * @param mcc                 Mobile Country Code
     * @param mnc                 Mobile Network Code
     * @param networkTechnologies Cell Technology
     */
    CellTower(String mcc, String mnc, NetworkTechnology networkTechnologies) {
        // These two sentinels are replaced by the constructor arguments further down, so mcc and
        // mnc always hold the values passed in.
        this.mcc = SdkConfig.getLowSentinelString();
        this.mnc = SdkConfig.getLowSentinelString();

        // Every field starts at a sentinel until its setter runs. For rssi, earfcn and
        // signalLevel, the mid sentinel remains only if the setter was never called. A value those
        // setters reject is stored as the low sentinel.
        cid = SdkConfig.getLowSentinel();
        lac = SdkConfig.getLowSentinel();
        pci = SdkConfig.getMidSentinel();
        earfcn = SdkConfig.getMidSentinel();
        rssi = SdkConfig.getMidSentinel();
        rfcn = SdkConfig.getMidSentinel();
        signalLevel = SdkConfig.getMidSentinel();
        bandwidth = SdkConfig.getMidSentinel();
        cellBands = SdkConfig.getEmptyArrayString();
        plmnList = SdkConfig.getEmptyArrayString();
        technologyClass = CellType.UNKNOWN;
        mccString = SdkConfig.getMidSentinelString();
        mncString = SdkConfig.getMidSentinelString();

        // Both codes read as NOT_PERFORMED until setConnectionStatus or setNrBearer is called.
        connectionStatus = ConnectionStatus.NOT_PERFORMED.getCode();
        nrBearer = NrBearerResult.NOT_PERFORMED.getCode();
        this.mcc = mcc;
        this.mnc = mnc;
        technology = networkTechnologies;
    }

    /**
     * Validates that cids are within the allowed range of their technology
     *
     * @param i_CID               Cell Id Extracted from Cell Tower
     * @param networkTechnologies Cell Technology
     * @return validated cid or low sentinel
     */
    static long validateCid(long i_CID, CellType networkTechnologies) {
        // Negative ids are always rejected. Upper bounds: 2G and CDMA allow 65535 (2^16-1). 3G,
        // 4G, TD_SCDMA and UNKNOWN allow 268435455 (2^28-1). 5G allows 68719476735 (2^36-1). Other
        // types are not range-checked. For example, 300000000 on 4G becomes the low sentinel.
        if (i_CID < 0) {
            i_CID = SdkConfig.getLowSentinel();
        } else if ((networkTechnologies == CellType._2G || networkTechnologies == CellType.CDMA)
                && (i_CID > 65535)) {
            i_CID = SdkConfig.getLowSentinel();
        } else if ((networkTechnologies == CellType._3G
                || networkTechnologies == CellType._4G
                || networkTechnologies == CellType.TD_SCDMA
                || networkTechnologies == CellType.UNKNOWN)
                && (i_CID > 268435455)) {
            i_CID = SdkConfig.getLowSentinel();
        } else if (networkTechnologies == CellType._5G
                && (i_CID > 68719476735L)) {
            i_CID = SdkConfig.getLowSentinel();
        }
        return i_CID;
    }

    /**
     * Validates that the LAC is within the allowed range (wider for 5G)
     *
     * @param i_LAC               lac to be validated
     * @param networkTechnologies networktechnology type
     * @return validated lac or low sentinel
     */
    static int validateLac(int i_LAC, CellType networkTechnologies) {
        // 65535 is 2^16-1 and 16777215 is 2^24-1. For example, 70000 is kept for 5G but becomes
        // the low sentinel for any other type.
        int maxLAC = 65535;
        if (networkTechnologies == CellType._5G) {
            maxLAC = 16777215;
        }
        if (i_LAC < 0 || i_LAC > maxLAC) {
            i_LAC = SdkConfig.getLowSentinel();
        }

        return i_LAC;
    }

    /**
     * Creates a new CellTower with the mcc, mnc and technology of another one
     *
     * @param i_cell Cell Tower to copy from
     * @return Cell Tower
     */
    static CellTower copy(CellTower i_cell) {
        // Only mcc, mnc and technology are carried over. Every measured field of the copy starts
        // again at its sentinel.
        return new CellTower(i_cell.mcc, i_cell.mnc, i_cell.technology);
    }

    /**
     * Checks to see if i_mcc is a valid string
     *
     * @param i_mccString
     * @return true, if i_mccString is valid, false otherwise
     */
    static boolean isValidMcc(String i_mccString) {
        // Null, "0" and the two unknown codes are rejected. Any other string passes, including
        // non-numeric ones.
        return i_mccString != null &&
                !i_mccString.equals("0") &&
                !i_mccString.equals(Constants.UNKNOWN_CODE) &&
                !i_mccString.equals(Constants.MISSING_CODE);
    }

    /**
     * Checks if the mnc string is valid
     *
     * @param i_mncString
     * @param cellType
     * @return true is string is a valid mnc, false otherwise
     */
    static boolean isValidMnc(String i_mncString, CellType cellType) {
        // Only CDMA gets a numeric check. The string must parse as an int in 0..32767, and
        // non-numeric input is caught and returns false.
        if (cellType == CellType.CDMA) {
            // checks to make sure there is a string and the mnc value range is good
            if (i_mncString == null) {
                return false;
            }
            int mncValue;
            try {
                if (i_mncString.isEmpty()) {
                    return false;
                }
                if (Integer.parseInt(i_mncString) < 0) {
                    return false;
                }
                mncValue = Integer.parseInt(i_mncString);
            } catch (Exception e) {
                return false;
            }
            return mncValue <= 32767;
        }
        // checks to make sure there is a string and it is not an unknown code
        return i_mncString != null
                && !i_mncString.equals(Constants.UNKNOWN_CODE)
                && !i_mncString.equals(Constants.MISSING_CODE);
    }

    /**
     * Getter Function for MCC
     *
     * @return Mobile Country Code
     */
    final String getMcc() {
        return this.mcc;
    }

    /**
     * Getter Function for MNC
     *
     * @return Mobile Network Code
     */
    final String getMnc() {
        return this.mnc;
    }

    /**
     * Getter Function for CID
     *
     * @return Cell Id
     */
    final long getCid() {
        return this.cid;
    }

    /**
     * Validates that cids are within the allowed range of their technology
     */
    final void setCid(long cid) {
        // The range check uses the type derived from technology, not technologyClass.
        // setTechnologyClass has no effect here.
        CellType networkTechnologies = CellType.fromTechnology(technology);
        // A negative cid leaves lac untouched. Only an id above its technology's maximum also
        // clears lac.
        if (cid < 0) {
            cid = SdkConfig.getLowSentinel();
            this.cid = cid;
        } else if ((networkTechnologies == CellType._2G || networkTechnologies == CellType.CDMA)
                && (cid > 65535)) {
            // Order matters: calling setLac after an out-of-range setCid restores a lac value.
            // Calling setCid after setLac can reset lac to the low sentinel.
            cid = SdkConfig.getLowSentinel();
            this.cid = cid;
            lac = SdkConfig.getLowSentinel();
        } else if ((networkTechnologies == CellType._3G
                || networkTechnologies == CellType._4G
                || networkTechnologies == CellType.TD_SCDMA
                || networkTechnologies == CellType.UNKNOWN)
                && (cid > 268435455)) {
            cid = SdkConfig.getLowSentinel();
            this.cid = cid;
            lac = SdkConfig.getLowSentinel();
        } else if (networkTechnologies == CellType._5G
                && (cid > 68719476735L)) {
            cid = SdkConfig.getLowSentinel();
            this.cid = cid;
            lac = SdkConfig.getLowSentinel();
        } else {
            this.cid = cid;
        }
    }

    /**
     * Getter Function for LAC
     *
     * @return location area code
     */
    final int getLac() {
        return this.lac;
    }

    /**
     * Setter Function for LAC, the value is validated against the technology
     */
    final void setLac(int i_LAC) {
        // Like setCid, this checks against the type derived from technology. The 5G bound of
        // 16777215 applies only when that mapping yields _5G.
        this.lac = validateLac(i_LAC, CellType.fromTechnology(technology));
    }

    /**
     * Getter Function for PCI
     *
     * @return LTE Physical Cell Id
     */
    final int getPci() {
        return this.pci;
    }

    /**
     * Setter For LTE Physical Cell Id
     */
    final void setPci(int i_value) {
        this.pci = UtilityFunctions.sanitizeIntValue(i_value);
    }

    /**
     * Getter Function for EARFCN
     *
     * @return LTE EARFCN
     */
    final int getEarfcn() {
        return this.earfcn;
    }

    /**
     * Getter function for mccString
     *
     * @return mccString
     */
    final String getMccString() {
        return this.mccString;
    }

    /**
     * Setter Function for mccString, validation for i_MccString is performed
     */
    final void setMccString(String i_MccString) {
        if (!isValidMcc(i_MccString)) {
            i_MccString = SdkConfig.getLowSentinelString();
        }

        this.mccString = i_MccString;
    }

    /**
     * Getter Function for mncString
     *
     * @return mncString
     */
    final String getMncString() {
        return this.mncString;
    }

    /**
     * Setter Function for mncString, validation for i_MncString is performed
     */
    final void setMncString(String i_MncString, CellType cellType) {
        if (!isValidMnc(i_MncString, cellType)) {
            i_MncString = SdkConfig.getLowSentinelString();
        }

        this.mncString = i_MncString;
    }

    /**
     * Getter Function for RSSI
     *
     * @return RSSI
     */
    final int getRssi() {
        return this.rssi;
    }

    /**
     * Setter Function for RSSI
     */
    final void setRssi(int i_value) {
        // The check is CellRecord.isValidCpid. A value that fails it is stored as the low
        // sentinel, never as the raw input.
        if (!CellRecord.isValidCpid(i_value)) {
            i_value = SdkConfig.getLowSentinel();
        }

        this.rssi = i_value;
    }

    /**
     * Setter Function for EARFCN
     */
    final void setEarfcn(int i_value) {
        // The check is CellRecord.isValidPsc. A value that fails it is stored as the low sentinel.
        if (!CellRecord.isValidPsc(i_value)) {
            i_value = SdkConfig.getLowSentinel();
        }

        this.earfcn = i_value;
    }

    /**
     * Getter Function for RFCN
     */
    final int getRfcn() {
        return this.rfcn;
    }

    /**
     * Setter Function for RFCN
     */
    final void setRfcn(int i_value) {
        this.rfcn = UtilityFunctions.sanitizeIntValue(i_value);
    }

    /**
     * Getter Function for SignalLevel
     */
    final int getSignalLevel() {
        return this.signalLevel;
    }

    /**
     * setter Function for SignalLevel
     */
    final void setSignalLevel(int i_value) {
        // The check is CellRecord.isValidBsic. A value that fails it is stored as the low
        // sentinel.
        if (!CellRecord.isValidBsic(i_value)) {
            i_value = SdkConfig.getLowSentinel();
        }

        this.signalLevel = i_value;
    }

    /**
     * Getter function for bandwidth
     *
     * @return returns sanitized bandwidth
     */
    protected final int getBandwidth() {
        return this.bandwidth;
    }

    /**
     * Setter function for bandwidth
     *
     * @param i_value
     */
    protected final void setBandwidth(int i_value) {
        this.bandwidth = UtilityFunctions.sanitizeIntValue(i_value);
    }

    /**
     * Getter Function for Technology Class
     *
     * @return Technology Classification (3G/4G)
     */
    final CellType getTechnologyClass() {
        return this.technologyClass;
    }

    /**
     * Setter Function for Technology Class
     */
    final void setTechnologyClass(CellType i_value) {
        // Stored without validation and independent of the technology given to the constructor.
        this.technologyClass = i_value;
    }

    /**
     * Getter Function for cellBands
     */
    final String getCellBands() {
        return this.cellBands;
    }

    /**
     * Setter Function for cellBands
     */
    final void setCellBands(int[] i_bands_int) {
        // Stored as a single string. Until this setter runs, the field holds the empty-array
        // string from the constructor.
        this.cellBands = UtilityFunctions.intArrayToString(i_bands_int);
    }

    /**
     * Getter Function for Plmn List
     */

    final String getPlmnList() {
        return this.plmnList;
    }

    /**
     * Setter Function for Plmn List
     */
    final void setPlmnList(Set<String> plmn_set) {
        // Stored as a single string. Until this setter runs, the field holds the empty-array
        // string from the constructor.
        this.plmnList = UtilityFunctions.setToString(plmn_set);
    }

    /**
     * Setter Function for connectionStatus
     */
    final void setConnectionStatus(int i_value) {
        this.connectionStatus = i_value;
    }

    /**
     * Getter Function for connectionStatus
     */
    final int getConnectionStatus() {
        return this.connectionStatus;
    }

    /**
     * Setter Function for nrBearer
     */
    final void setNrBearer(int i_value) {
        this.nrBearer = i_value;
    }

    /**
     * Getter Function for nrBearer
     */
    final int getNrBearer() {
        return this.nrBearer;
    }

}
