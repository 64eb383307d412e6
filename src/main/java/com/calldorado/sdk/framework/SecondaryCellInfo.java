package com.calldorado.sdk.framework;

import java.util.Set;

/**
 * Values describing one secondary cell. Unset numbers hold the mid sentinel, list fields the
 * empty-array string, and status and type NOT_PERFORMED. createError switches these to the low
 * sentinel, ERROR and UNKNOWN.
 */
final class SecondaryCellInfo {

    private long secondaryCellCID = SdkConfig.getMidSentinel();

    private int secondaryCellLAC = SdkConfig.getMidSentinel();

    private int secondaryCellPCI = SdkConfig.getMidSentinel();

    private int secondaryCellRfcn = SdkConfig.getMidSentinel();

    private String secondaryCellBands = SdkConfig.getEmptyArrayString();

    private String secondaryCellAdditionalPLMNs = SdkConfig.getEmptyArrayString();

    private ResultCodes.ConnectionStatus secondaryCellConnectionStatus = ResultCodes.ConnectionStatus.NOT_PERFORMED;

    private ResultCodes.CellType secondaryCellType = ResultCodes.CellType.NOT_PERFORMED;

    private String secondaryCellMcc = SdkConfig.getMidSentinelString();

    private String secondaryCellNci = SdkConfig.getMidSentinelString();

    SecondaryCellInfo() {
    }

    /**
     * Factory for creating SecondaryCellInfo instances which contain error values for cid, lac, band and cell connection status
     * @return Error Secondary Cell Info
     */
    static SecondaryCellInfo createError(){
        // Bands and additional PLMNs keep the empty-array string even here, so only the scalar
        // fields, status and type carry the error marker.
        SecondaryCellInfo errorTcellinfo = new SecondaryCellInfo();
        errorTcellinfo.secondaryCellCID = SdkConfig.getLowSentinel();
        errorTcellinfo.secondaryCellLAC = SdkConfig.getLowSentinel();
        errorTcellinfo.secondaryCellPCI = SdkConfig.getLowSentinel();
        errorTcellinfo.secondaryCellRfcn = SdkConfig.getLowSentinel();
        errorTcellinfo.secondaryCellBands = SdkConfig.getEmptyArrayString();
        errorTcellinfo.secondaryCellAdditionalPLMNs = SdkConfig.getEmptyArrayString();
        errorTcellinfo.secondaryCellConnectionStatus = ResultCodes.ConnectionStatus.ERROR;
        errorTcellinfo.secondaryCellType = ResultCodes.CellType.UNKNOWN;
        errorTcellinfo.secondaryCellMcc = SdkConfig.getLowSentinelString();
        errorTcellinfo.secondaryCellNci = SdkConfig.getLowSentinelString();
        return errorTcellinfo;
    }

    final long getSecondaryCellCID() {
        return this.secondaryCellCID;
    }

    /**
     * Sets the given cellID after validating its correctness with CellTower.validateCid(long, CellType)
     * @param cellID Cell tower ID
     * @param cellType Cell tower Type
     */
    final void setSecondaryCellCID(long cellID, ResultCodes.CellType cellType) {
        // Validation uses the cellType argument, not the stored secondaryCellType, so pass the
        // type this CID belongs to. The field receives whatever validateCid returns, which need
        // not equal cellID.
        this.secondaryCellCID = CellTower.validateCid(cellID, cellType);
    }

    final int getSecondaryCellLAC() {
        return this.secondaryCellLAC;
    }

    /**
     * Sets the given locationAreaCode after validating its correctness with CellTower.validateLac(int, CellType)
     * @param locationAreaCode location area code
     * @param cellType Cell tower type
     */
    final void setSecondaryCellLAC(int locationAreaCode, ResultCodes.CellType cellType) {
        // Same rule as for the CID: the passed cellType drives validation, and the field stores
        // validateLac's result.
        this.secondaryCellLAC = CellTower.validateLac(locationAreaCode, cellType);
    }

    final int getSecondaryCellPCI(){
        return this.secondaryCellPCI;
    }

    /**
     * Sets the given physicalCellId after sanitizing it with UtilityFunctions.sanitizeIntValue(int)
     * @param physicalCellId physical cell ID
     */
    final void setSecondaryCellPCI(int physicalCellId) {
        this.secondaryCellPCI = UtilityFunctions.sanitizeIntValue(physicalCellId);
    }

    final int getSecondaryCellRfcn(){
        return this.secondaryCellRfcn;
    }

    /**
     * Sets the given Rfcn after sanitizing it with UtilityFunctions.sanitizeIntValue(int)
     * @param rfcn radio frequency channel number
     */
    final void setSecondaryCellRfcn(int rfcn){
        this.secondaryCellRfcn = UtilityFunctions.sanitizeIntValue(rfcn);
    }

    final String getSecondaryCellBands() {
        return this.secondaryCellBands;
    }

    final void setSecondaryCellBands(int[] secondaryBands) {
        // Only the string form is stored, so later changes to the array do not affect this field.
        this.secondaryCellBands = UtilityFunctions.intArrayToString(secondaryBands);
    }

    final String getSecondaryCellAdditionalPLMNs() {
        return this.secondaryCellAdditionalPLMNs;
    }

    /**
     * Sets the given additionalPLMNs after converting it with UtilityFunctions.setToString(Set<String>)
     * @param additionalPLMNS set of additional PLMNs
     */
    final void setSecondaryCellAdditionalPLMNs(Set<String> additionalPLMNS) {
        this.secondaryCellAdditionalPLMNs = UtilityFunctions.setToString(additionalPLMNS);
    }

    final ResultCodes.ConnectionStatus getSecondaryCellConnectionStatus() {
        return this.secondaryCellConnectionStatus;
    }

    final void setSecondaryCellConnectionStatus(ResultCodes.ConnectionStatus connectionStatus) {
        this.secondaryCellConnectionStatus = connectionStatus;
    }

    final ResultCodes.CellType getSecondaryCellType() {
        return this.secondaryCellType;
    }

    final void setSecondaryCellType(ResultCodes.CellType cellType) {
        this.secondaryCellType = cellType;
    }

    final String getSecondaryCellMcc() {
        return this.secondaryCellMcc;
    }

    /**
     * Sets the given mobileCountryCode if it is valid, otherwise the error value
     * @param mobileCountryCode mobile country code
     */
    final void setSecondaryCellMcc(String mobileCountryCode) {
        // An invalid code is replaced by the low sentinel string, so this field never holds a
        // value that isValidMcc rejected.
        if(!CellTower.isValidMcc(mobileCountryCode)){
            mobileCountryCode = SdkConfig.getLowSentinelString();
        }
        this.secondaryCellMcc = mobileCountryCode;
    }

    final String getSecondaryCellNci() {
        return this.secondaryCellNci;
    }

    /**
     * Sets the given mobileNetworkCode if it is valid for 5G, otherwise the error value
     * @param mobileNetworkCode mobile network code
     */
    final void setSecondaryCellNci(String mobileNetworkCode) {
        // Always checked as a 5G code, whatever secondaryCellType holds. A rejected value becomes
        // the low sentinel string.
        if(!CellTower.isValidMnc(mobileNetworkCode, ResultCodes.CellType._5G)){
            mobileNetworkCode = SdkConfig.getLowSentinelString();
        }
        this.secondaryCellNci = mobileNetworkCode;
    }

}
