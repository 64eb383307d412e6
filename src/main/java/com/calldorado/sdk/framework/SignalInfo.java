/*
 * Holds one set of radio signal readings, with every field starting at a sentinel so an unmeasured
 * value can be told from a real one. Static range checks define the accepted bounds for each
 * metric. The csi, ss, ecno and rscp setters replace out-of-range input with the low sentinel. The
 * other int setters store whatever they are given. The two CQI table indexes pass through
 * nullIfMaxInt, and the CSI CQI report is stored as text produced from a list.
 */
package com.calldorado.sdk.framework;

import java.util.List;

/**
 * Class that stores signal strength values
 */
@SuppressWarnings({"unused", "SameParameterValue"})
final class SignalInfo {

    private int rssi;
    private int rxLinkSpeed;
    private int txLinkSpeed;
    private int rsrp;
    private int rsrq;
    private int rssnr;
    private int cqi;
    private int ta;
    private int ecio;
    private int evdoSnr;
    private int gsmBer;
    private int asu;
    private int level;
    private int csiRsrp;
    private int csiRsrq;
    private int csiSinr;
    private int ssRsrp;
    private int ssRsrq;
    private int ssSinr;
    private int ecno;
    private String signalRaw;
    private int rscp;
    private int cqiTableIndex;
    private int csiCqiTableIndex;
    // Held as a string, not a list. It starts as the empty-array string until setCsiCqiReport
    // converts a list.
    private String csiCqiReport;
    /**
     * Constructor - initializes parameters with sentinel values
     **/
    SignalInfo() {
        // Unset ints take the mid sentinel, while input rejected by the validating setters takes
        // the low sentinel instead, so the two cases are stored through different SdkConfig
        // values.
        this.rssi = SdkConfig.getMidSentinel();
        this.rxLinkSpeed = SdkConfig.getMidSentinel();
        this.txLinkSpeed = SdkConfig.getMidSentinel();
        this.rsrp = SdkConfig.getMidSentinel();
        this.rsrq = SdkConfig.getMidSentinel();
        this.rssnr = SdkConfig.getMidSentinel();
        this.cqi = SdkConfig.getMidSentinel();
        this.ta = SdkConfig.getMidSentinel();
        this.ecio = SdkConfig.getMidSentinel();
        this.evdoSnr = SdkConfig.getMidSentinel();
        this.gsmBer = SdkConfig.getMidSentinel();
        this.asu = SdkConfig.getMidSentinel();
        this.level = SdkConfig.getMidSentinel();
        this.csiRsrp = SdkConfig.getMidSentinel();
        this.csiRsrq = SdkConfig.getMidSentinel();
        this.csiSinr = SdkConfig.getMidSentinel();
        this.ssRsrp = SdkConfig.getMidSentinel();
        this.ssRsrq = SdkConfig.getMidSentinel();
        this.ssSinr = SdkConfig.getMidSentinel();
        this.ecno = SdkConfig.getMidSentinel();
        this.signalRaw = SdkConfig.getMidSentinelString();
        this.rscp = SdkConfig.getMidSentinel();
        this.cqiTableIndex = SdkConfig.getMidSentinel();
        this.csiCqiTableIndex = SdkConfig.getMidSentinel();
        this.csiCqiReport = SdkConfig.getEmptyArrayString();
    }
    /**
     * Validation methods
     **/
    static boolean isValidAsu(int asu) {
        // Both bounds are inclusive: 0 and 99 pass, 100 fails.
        return asu >= 0 && asu <= 99;
    }

    static boolean isValidCqi(int cqi) {
        return cqi >= 0 && cqi <= 15;
    }

    static boolean isValidTa(int ta, ResultCodes.CellType networkClass) {
        // 2G allows 0..219, while every other class, null included, allows 0..1282. For example,
        // 500 passes for LTE but fails for 2G.
        if (networkClass == ResultCodes.CellType._2G) {
            return ta >= 0 && ta <= 219;
        } else {
            return ta >= 0 && ta <= 1282;
        }
    }

    static boolean isValidDbm(int rssi) {
        // The upper bound is exclusive: -160 and -1 pass, 0 fails.
        return rssi >= -160 && rssi < 0;
    }

    static boolean isValidRsrp(int rsrp) {
        // Narrower than isValidLteRsrp (-156..-31). -150 fails here but passes there.
        return rsrp >= -140 && rsrp <= -44;
    }

    static boolean isValidRsrq(int rsrq) {
        // Also used by setCsiRsrq, so CSI RSRQ shares this -20..-3 range.
        return rsrq >= -20 && rsrq <= -3;
    }

    static boolean isValidRssnr(int rssnr) {
        return rssnr >= -200 && rssnr <= 300;
    }

    static boolean isValidEvdoSnr(int evdoSnr) {
        return evdoSnr >= 0 && evdoSnr <= 8;
    }

    static boolean isValidLteRsrp(int rsrp) {
        // Used by setCsiRsrp, not isValidRsrp, so CSI RSRP accepts the wider -156..-31 range.
        return rsrp >= -156 && rsrp <= -31;
    }

    static boolean isValidCsiSinr(int csisinr) {
        return csisinr >= -23 && csisinr <= 23;
    }

    static boolean isValidSsRsrp(int rsrp) {
        return rsrp >= -156 && rsrp <= -31;
    }

    static boolean isValidSsRsrq(int ssRsrq) {
        // The only RSRQ check with a positive upper bound. 10 passes here but fails isValidRsrq.
        return ssRsrq >= -43 && ssRsrq <= 20;
    }

    static boolean isValidSsSinr(int ssSinr) {
        return ssSinr >= -23 && ssSinr <= 40;
    }

    static boolean isValidRscp(int rscp) {
        return rscp >= -120 && rscp <= -24;
    }

    static boolean isValidBandwidth(int bandwidth) {
        // LTE channel bandwidth in kHz, from 1.4 MHz to 20 MHz.
        return bandwidth >= 1400 && bandwidth <= 20000;
    }

    static boolean isValidEcno(int ecno) {
        // The range reaches slightly above zero: 1 passes, 2 fails.
        return ecno >= -24 && ecno <= 1;
    }
//----------------------- Getters and Setters ------------------------

    final int getRssi() {
        return rssi;
    }

    final void setRssi(int rssi) {
        // Stored as given with no range check. The same holds for every setter up to setLevel.
        this.rssi = rssi;
    }

    final int getRxLinkSpeed() {
        return rxLinkSpeed;
    }

    final void setRxLinkSpeed(int rxLinkSpeed) {
        this.rxLinkSpeed = rxLinkSpeed;
    }

    final int getTxLinkSpeed() {
        return txLinkSpeed;
    }

    final void setTxLinkSpeed(int txLinkSpeed) {
        this.txLinkSpeed = txLinkSpeed;
    }

    final int getRsrp() {
        return rsrp;
    }

    final void setRsrp(int rsrp) {
        this.rsrp = rsrp;
    }

    final int getRsrq() {
        return rsrq;
    }

    final void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    final int getRssnr() {
        return rssnr;
    }

    final void setRssnr(int rssnr) {
        this.rssnr = rssnr;
    }

    final int getCqi() {
        return cqi;
    }

    final void setCqi(int cqi) {
        this.cqi = cqi;
    }

    final int getTa() {
        return ta;
    }

    final void setTa(int ta) {
        this.ta = ta;
    }

    final int getEcio() {
        return ecio;
    }

    final void setEcio(int ecio) {
        this.ecio = ecio;
    }

    final int getEvdoSnr() {
        return evdoSnr;
    }

    final void setEvdoSnr(int evdoSnr) {
        this.evdoSnr = evdoSnr;
    }

    final int getGsmBer() {
        return gsmBer;
    }

    final void setGsmBer(int gsmBer) {
        this.gsmBer = gsmBer;
    }

    final int getAsu() {
        return asu;
    }

    final void setAsu(int asu) {
        this.asu = asu;
    }

    final int getLevel() {
        return level;
    }

    final void setLevel(int level) {
        this.level = level;
    }

    final int getCsiRsrp() {
        return csiRsrp;
    }

    final void setCsiRsrp(int csiRsrp) {
        // Out-of-range input is replaced, not rejected. -30 becomes the low sentinel, while -150
        // is kept because the LTE range is used.
        if (!isValidLteRsrp(csiRsrp)) {
            csiRsrp = SdkConfig.getLowSentinel();
        }
        this.csiRsrp = csiRsrp;
    }

    final int getCsiRsrq() {
        return csiRsrq;
    }

    final void setCsiRsrq(int csiRsrq) {
        // -25 is below -20, so the low sentinel is stored instead.
        if (!isValidRsrq(csiRsrq)) {
            csiRsrq = SdkConfig.getLowSentinel();
        }
        this.csiRsrq = csiRsrq;
    }

    final int getCsiSinr() {
        return csiSinr;
    }

    final void setCsiSinr(int csiSinr) {
        // Symmetric range: -23 and 23 are kept, 24 becomes the low sentinel.
        if (!isValidCsiSinr(csiSinr)) {
            csiSinr = SdkConfig.getLowSentinel();
        }
        this.csiSinr = csiSinr;
    }

    final int getSsRsrp() {
        return ssRsrp;
    }

    final void setSsRsrp(int ssRsrp) {
        // -160 is below -156 and becomes the low sentinel. -100 is stored unchanged.
        if (!isValidSsRsrp(ssRsrp)) {
            ssRsrp = SdkConfig.getLowSentinel();
        }
        this.ssRsrp = ssRsrp;
    }

    final int getSsRsrq() {
        return ssRsrq;
    }

    final void setSsRsrq(int ssRsrq) {
        // 20 is kept, 21 becomes the low sentinel.
        if (!isValidSsRsrq(ssRsrq)) {
            ssRsrq = SdkConfig.getLowSentinel();
        }
        this.ssRsrq = ssRsrq;
    }

    final int getSsSinr() {
        return ssSinr;
    }

    final void setSsSinr(int ssSinr) {
        // The upper bound is 40, wider than CSI SINR's 23, so 30 is kept here.
        if (!isValidSsSinr(ssSinr)) {
            ssSinr = SdkConfig.getLowSentinel();
        }
        this.ssSinr = ssSinr;
    }

    final int getEcno() {
        return ecno;
    }

    final void setEcno(int ecno) {
        // 2 becomes the low sentinel, -24 is kept.
        if (!isValidEcno(ecno)) {
            ecno = SdkConfig.getLowSentinel();
        }
        this.ecno = ecno;
    }    final String getSignalRaw() {
        return signalRaw;
    }



    final void setSignalRaw(String signalRaw) {
        // Stored as given, null included, replacing the mid-sentinel string.
        this.signalRaw = signalRaw;
    }    final int getRscp() {
        return rscp;
    }

    final void setRscp(int rscp) {
        // -121 is below -120 and becomes the low sentinel. -24 is the highest value kept.
        if (!isValidRscp(rscp)) {
            rscp = SdkConfig.getLowSentinel();
        }
        this.rscp = rscp;
    }

    final int getCqiTableIndex() {
        return cqiTableIndex;
    }

    final void setCqiTableIndex(int cqiTableindex) {
        // The input goes through nullIfMaxInt before storage, as in setCsiCqiTableIndex. No range
        // check is applied.
        this.cqiTableIndex = UtilityFunctions.nullIfMaxInt(cqiTableindex);
    }

    final int getCsiCqiTableIndex() {
        return csiCqiTableIndex;
    }

    final void setCsiCqiTableIndex(int csiCqiTableIndex) {
        this.csiCqiTableIndex = UtilityFunctions.nullIfMaxInt(csiCqiTableIndex);
    }

    final String getCsiCqiReport() {
        return csiCqiReport;
    }

    final void setCsiCqiReport(List<Integer> csiCqiReport) {
        // The list is turned into text by listToString when set, so getCsiCqiReport returns that
        // string, not the list.
        this.csiCqiReport = UtilityFunctions.listToString(csiCqiReport);
    }

}
