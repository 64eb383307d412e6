/*
 * Holds one cell's identity and radio readings as plain fields, each starting at a sentinel from
 * SdkConfig and changed only through setters. The constructor fixes cell type, LAC, operator code
 * and name and registration status, passing cid and LAC through CellTower validators and swapping
 * any operator string that fails its CellTower check for the low sentinel string. Most setters
 * follow one pattern: a value outside the accepted range, or Integer.MAX_VALUE, is replaced by
 * SdkConfig's low sentinel before it is stored. A field therefore holds a real reading, the low
 * sentinel after a rejected set, or its initial value if its setter was never called.
 */
package com.calldorado.sdk.framework;

import android.os.Build;

import java.util.Set;

final class CellRecord {
    private final ResultCodes.CellType cellType;
    private long cid;
    private int cellBandwidth = SdkConfig.getMidSentinel();
    private String cellBands = SdkConfig.getEmptyArrayString();
    /**
     * Starts at the NOT_PERFORMED code; setCellConnectionStatus later stores any int as given,
     * with no check against the ConnectionStatus codes.
     */
    private int cellConnectionStatus = ResultCodes.ConnectionStatus.NOT_PERFORMED.getCode();
    private int antennaCount = SdkConfig.getMidSentinel();
    private int channelNumber = SdkConfig.getMidSentinel();
    private int cpid = SdkConfig.getMidSentinel();
    private String csgHnbName = SdkConfig.getMidSentinelString();
    private int csgIdentity = SdkConfig.getMidSentinel();
    /**
     * Only setCsgRestricted changes this, and only to RESTRICTED or NOT_RESTRICTED, so the
     * NOT_PERFORMED code means that setter was never called.
     */
    private int csgStatus = ResultCodes.CsgRestriction.CSG_NOT_PERFORMED.getCode();
    private String csiCqiReport = SdkConfig.getEmptyArrayString();
    private int ecno = SdkConfig.getMidSentinel();
    private int evdoSnr = SdkConfig.getMidSentinel();
    private int frequency = SdkConfig.getMidSentinel();
    private final int lac;
    private int linkBandwidth = SdkConfig.getMidSentinel();
    private final String operatorCode;
    private final String operatorName;
    private String plmnList = SdkConfig.getEmptyArrayString();
    private int primaryBand = SdkConfig.getMidSentinel();
    private int pci = SdkConfig.getMidSentinel();
    private int psc = SdkConfig.getMidSentinel();
    private int bsic = SdkConfig.getMidSentinel();
    private int cqiTableIndex = SdkConfig.getMidSentinel();
    private int csiCqiTableIndex = SdkConfig.getMidSentinel();
    private int rsrp = SdkConfig.getMidSentinel();
    private int rsrq = SdkConfig.getMidSentinel();
    /**
     * Unlike the other numeric readings this starts at the low sentinel, so an RSCP that was never
     * set reads the same as one rejected by setRscp.
     */
    private int rscp = SdkConfig.getLowSentinel();
    private int rssi = SdkConfig.getMidSentinel();
    private int rssnr = SdkConfig.getMidSentinel();
    private int secondaryBand = SdkConfig.getMidSentinel();
    private int sector = SdkConfig.getMidSentinel();
    private int sigLevel = SdkConfig.getMidSentinel();
    private int signalQuality = SdkConfig.getMidSentinel();
    private int tac = SdkConfig.getMidSentinel();
    private int throughput = SdkConfig.getMidSentinel();
    private int uarfcn = SdkConfig.getMidSentinel();
    private int nodeId = SdkConfig.getMidSentinel();
    private final int registrationStatus;
    private int technology;
    private String cellIdentityString = SdkConfig.getMidSentinelString();

    CellRecord(ResultCodes.CellType cellType, long cid, int lac, String operatorCode, String operatorName, int registrationStatus) {
        this.cellType = cellType;
        // The values returned by the CellTower validators are stored as they come back; they
        // depend on the cell type passed in.
        this.cid = CellTower.validateCid(cid, cellType);
        this.lac = CellTower.validateLac(lac, cellType);
        // An operator string failing its check is not kept: the low sentinel string is stored in
        // its place.
        this.operatorCode = CellTower.isValidMcc(operatorCode) ? operatorCode : SdkConfig.getLowSentinelString();
        this.operatorName = CellTower.isValidMnc(operatorName, cellType) ? operatorName : SdkConfig.getLowSentinelString();
        this.registrationStatus = registrationStatus;
        this.technology = cellType.getCode();
    }

    /**
     * Inclusive range 0 to 511; setPsc turns 512 or -1 into the low sentinel and stores 0 or 511
     * unchanged.
     */
    static boolean isValidPsc(int num) {
        return num >= 0 && num <= 511;
    }

    final int getRegistrationStatus() {
        return this.registrationStatus;
    }

    final int getTechnology() {
        return this.technology;
    }

    /**
     * Stored without a check; until this is called the code of the constructor's cell type is
     * kept.
     */
    final void setTechnology(int technology) {
        this.technology = technology;
    }

    final long getCid() {
        return this.cid;
    }

    /**
     * Stored without a check, unlike the constructor's value.
     */
    final void setCid(long cid) {
        this.cid = cid;
    }

    /**
     * Inclusive range 0 to 127, used by setCpid.
     */
    static boolean isValidCpid(int cpid) {
        return cpid >= 0 && cpid <= 127;
    }

    final int getLac() {
        return this.lac;
    }

    final String getOperatorCode() {
        return this.operatorCode;
    }

    final String getOperatorName() {
        return this.operatorName;
    }

    final int getPci() {
        return this.pci;
    }

    final int getFrequency() {
        return this.frequency;
    }

    final int getBsic() {
        return this.bsic;
    }

    final int getPsc() {
        return this.psc;
    }

    final int getUarfcn() {
        return this.uarfcn;
    }

    final int getCpid() {
        return this.cpid;
    }

    final int getRscp() {
        return this.rscp;
    }

    final int getEcno() {
        return this.ecno;
    }

    final int getSigLevel() {
        return this.sigLevel;
    }

    final int getEvdoSnr() {
        return this.evdoSnr;
    }

    final int getRsrp() {
        return this.rsrp;
    }

    final int getRsrq() {
        return this.rsrq;
    }

    final int getRssnr() {
        return this.rssnr;
    }

    final int getRssi() {
        return this.rssi;
    }

    final int getSignalQuality() {
        return this.signalQuality;
    }

    final int getTac() {
        return this.tac;
    }

    final int getChannelNumber() {
        return this.channelNumber;
    }

    final int getBandwidth() {
        return this.cellBandwidth;
    }

    final int getThroughput() {
        return this.throughput;
    }

    final int getLteBand() {
        return this.primaryBand;
    }

    final int getDlBand() {
        return this.secondaryBand;
    }

    final int getUlBand() {
        return this.linkBandwidth;
    }

    /**
     * The range depends on the cell type given here, not the one passed to the constructor; for
     * example 600 is rejected for _4G but kept for any other type.
     */
    final void setPci(int pci, ResultCodes.CellType cellType) {
        if (!isValidPci(pci, cellType)) {
            pci = SdkConfig.getLowSentinel();
        }
        this.pci = pci;
    }

    final void setFrequency(int frequency) {
        // Only Integer.MAX_VALUE is rejected; every other value, negatives included, is stored
        // unchanged. setUarfcn follows the same rule.
        if (frequency == Integer.MAX_VALUE) {
            frequency = SdkConfig.getLowSentinel();
        }
        this.frequency = frequency;
    }

    final void setBsic(int bsic) {
        if (!isValidBsic(bsic)) {
            bsic = SdkConfig.getLowSentinel();
        }
        this.bsic = bsic;
    }

    final void setPsc(int psc) {
        if (!isValidPsc(psc)) {
            psc = SdkConfig.getLowSentinel();
        }
        this.psc = psc;
    }

    final void setUarfcn(int uarfcn) {
        if (uarfcn == Integer.MAX_VALUE) {
            uarfcn = SdkConfig.getLowSentinel();
        }
        this.uarfcn = uarfcn;
    }

    final void setCpid(int cpid) {
        if (!isValidCpid(cpid)) {
            cpid = SdkConfig.getLowSentinel();
        }
        this.cpid = cpid;
    }

    final void setRscp(int rscp) {
        if (!SignalInfo.isValidRscp(rscp)) {
            rscp = SdkConfig.getLowSentinel();
        }
        this.rscp = rscp;
    }

    final void setEcno(int ecno) {
        if (!SignalInfo.isValidEcno(ecno)) {
            ecno = SdkConfig.getLowSentinel();
        }
        this.ecno = ecno;
    }

    final void setSigLevel(int mLevel) {
        // Out-of-range levels become 0 instead of the low sentinel, so a level of 7 is stored as 0
        // and cannot be told apart from a real level 0.
        if (mLevel < 0 || mLevel > 4) {
            mLevel = 0;
        }
        this.sigLevel = mLevel;
    }

    final void setEvdoSnr(int evdoSnr) {
        // Stored with no check, so Integer.MAX_VALUE or any other value passes straight through.
        this.evdoSnr = evdoSnr;
    }

    final void setRsrp(int rsrpValue) {
        // Accepted range is -160 to 0 inclusive; for example -161 or 5 is stored as the low
        // sentinel, while -95 is kept.
        if (!(rsrpValue >= -160 && rsrpValue <= 0)) {
            rsrpValue = SdkConfig.getLowSentinel();
        }
        this.rsrp = rsrpValue;
    }

    final void setRsrq(int rsrqValue) {
        if (!ConnectionInformation.isValidBer(rsrqValue)) {
            rsrqValue = SdkConfig.getLowSentinel();
        }
        this.rsrq = rsrqValue;
    }

    final void setRssnr(int rssnrValue) {
        if (!SignalInfo.isValidRssnr(rssnrValue)) {
            rssnrValue = SdkConfig.getLowSentinel();
        }
        this.rssnr = rssnrValue;
    }

    final void setRssi(int rssiValue) {
        if (!SignalInfo.isValidCqi(rssiValue)) {
            rssiValue = SdkConfig.getLowSentinel();
        }
        this.rssi = rssiValue;
    }

    final void setSignalQuality(int signalQuality, ResultCodes.CellType cellType) {
        // Whether a value passes depends on the cell type argument given to SignalInfo.isValidTa,
        // so the same number may be kept for one type and rejected for another.
        if (!SignalInfo.isValidTa(signalQuality, cellType)) {
            signalQuality = SdkConfig.getLowSentinel();
        }
        this.signalQuality = signalQuality;
    }

    final void setTac(int tac) {
        if (!SignalInfo.isValidRsrp(tac)) {
            tac = SdkConfig.getLowSentinel();
        }
        this.tac = tac;
    }

    final void setChannelNumber(int channelNumber) {
        if (!SignalInfo.isValidRsrq(channelNumber)) {
            channelNumber = SdkConfig.getLowSentinel();
        }
        this.channelNumber = channelNumber;
    }

    final void setBandwidth(int bandwidth) {
        // Not recorded on Exynos hardware
        if (Build.HARDWARE.toLowerCase().contains("exynos")) {
            // On such devices the argument is ignored and the range check below is never reached.
            this.cellBandwidth = SdkConfig.getLowSentinel();
            return;
        }
        if (!SignalInfo.isValidBandwidth(bandwidth)) {
            bandwidth = SdkConfig.getLowSentinel();
        }
        this.cellBandwidth = bandwidth;
    }

    final void setThroughput(int throughput) {
        if (!SignalInfo.isValidLteRsrp(throughput)) {
            throughput = SdkConfig.getLowSentinel();
        }
        this.throughput = throughput;
    }

    final void setLteBand(int lteBand) {
        if (!SignalInfo.isValidRsrq(lteBand)) {
            lteBand = SdkConfig.getLowSentinel();
        }
        this.primaryBand = lteBand;
    }

    final void setDlBand(int dlBand) {
        if (!SignalInfo.isValidCsiSinr(dlBand)) {
            dlBand = SdkConfig.getLowSentinel();
        }
        this.secondaryBand = dlBand;
    }

    final void setUlBand(int ulBand) {
        if (!SignalInfo.isValidSsRsrp(ulBand)) {
            ulBand = SdkConfig.getLowSentinel();
        }
        this.linkBandwidth = ulBand;
    }

    /**
     * For _4G the accepted range is 0 to 503 inclusive; for every other type it is 0 to 1007. For
     * example, 700 fails for _4G and passes otherwise, and -1 fails for all types.
     */
    static boolean isValidPci(int pci, ResultCodes.CellType cellType) {
        if (cellType == ResultCodes.CellType._4G) {
            if (pci < 0 || pci > 503) {
                return false;
            }
        } else if (pci < 0 || pci > 1007) {
            return false;
        }
        return true;
    }

    final void setSector(int sector) {
        if (!SignalInfo.isValidSsRsrq(sector)) {
            sector = SdkConfig.getLowSentinel();
        }
        this.sector = sector;
    }

    final int getSector() {
        return this.sector;
    }

    final void setAntennaCount(int antennaCount) {
        if (!SignalInfo.isValidSsSinr(antennaCount)) {
            antennaCount = SdkConfig.getLowSentinel();
        }
        this.antennaCount = antennaCount;
    }

    final int getAntennaCount() {
        return this.antennaCount;
    }

    /**
     * Inclusive range 0 to 63, used by setBsic.
     */
    static boolean isValidBsic(int num) {
        return num >= 0 && num <= 63;
    }

    final String getCellBands() {
        return this.cellBands;
    }

    final void setCellBands(int[] bandsArray) {
        // Replaces the SdkConfig empty-array string held since construction with the string
        // UtilityFunctions.intArrayToString builds; no range check is made.
        this.cellBands = UtilityFunctions.intArrayToString(bandsArray);
    }

    final String getPlmnList() {
        return this.plmnList;
    }

    final void setPlmnList(Set<String> plmnStringSet) {
        // The set is turned into one string by UtilityFunctions.setToString; until this is called
        // the SdkConfig empty-array string is kept.
        this.plmnList = UtilityFunctions.setToString(plmnStringSet);
    }

    final int getNodeId() {
        return this.nodeId;
    }

    final void setNodeId(int aNodeId) {
        if (!SignalInfo.isValidAsu(aNodeId)) {
            aNodeId = SdkConfig.getLowSentinel();
        }
        this.nodeId = aNodeId;
    }

    final int getCsgIdentity() {
        return this.csgIdentity;
    }

    final void setCsgIdentity(int csgId) {
        // Accepted range is 0 to 134217727 inclusive; anything outside it, negatives included,
        // becomes the low sentinel.
        if (csgId < 0 || csgId > 134217727) {
            this.csgIdentity = SdkConfig.getLowSentinel();
        } else {
            this.csgIdentity = csgId;
        }
    }

    final int getCsgStatus() {
        return this.csgStatus;
    }

    final void setCsgRestricted(boolean csgRestricted) {
        int statusCode;
        // No call can return the status to its NOT_PERFORMED code once this has run.
        if (csgRestricted) {
            statusCode = ResultCodes.CsgRestriction.CSG_RESTRICTED.getCode();
        } else {
            statusCode = ResultCodes.CsgRestriction.CSG_NOT_RESTRICTED.getCode();
        }
        this.csgStatus = statusCode;
    }

    final String getCsgHnbName() {
        return this.csgHnbName;
    }

    final void setCsgHnbName(String csgHnbName) {
        // Both null and an empty name are stored as the low sentinel string, so the getter never
        // returns null or an empty string.
        if (csgHnbName == null || csgHnbName.length() == 0) {
            csgHnbName = SdkConfig.getLowSentinelString();
        }
        this.csgHnbName = csgHnbName;
    }

    final int getCqiTableIndex() {
        return this.cqiTableIndex;
    }

    final void setCqiTableIndex(int cqiTableIndex) {
        // Passed through UtilityFunctions.nullIfMaxInt rather than a range check;
        // setCsiCqiTableIndex does the same.
        this.cqiTableIndex = UtilityFunctions.nullIfMaxInt(cqiTableIndex);
    }

    final int getCsiCqiTableIndex() {
        return this.csiCqiTableIndex;
    }

    final void setCsiCqiTableIndex(int csiCqiTableIndex) {
        this.csiCqiTableIndex = UtilityFunctions.nullIfMaxInt(csiCqiTableIndex);
    }

    final String getCsiCqiReport() {
        return this.csiCqiReport;
    }

    final void setCsiCqiReport(String csiCqiReport) {
        // Stored exactly as given, null included, so the getter can return null after this call.
        this.csiCqiReport = csiCqiReport;
    }

    /**
     * Stored without a check, unlike setSignalQuality.
     */
    final void setSignalQualityValue(int signalQuality) {
        this.signalQuality = signalQuality;
    }

    final String getCellIdentityString() {
        return this.cellIdentityString;
    }

    final void setCellIdentityString(String cellIdentityString) {
        // Stored exactly as given, null included, replacing the mid sentinel string the field
        // starts with.
        this.cellIdentityString = cellIdentityString;
    }

    final int getCellConnectionStatus() {
        return this.cellConnectionStatus;
    }

    final void setCellConnectionStatus(int cellConnectionStatus) {
        this.cellConnectionStatus = cellConnectionStatus;
    }
}
