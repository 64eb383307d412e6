/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for SignalStrength, the NR signal of a report (RSRP
 * and SNR).
 */
package org.codeaurora.internal;

public class SignalStrength {
    private final int rsrp;
    private final int snr;

    public SignalStrength(int rsrp, int snr) {
        this.rsrp = rsrp;
        this.snr = snr;
    }

    public int getRsrp() {
        return rsrp;
    }

    public int getSnr() {
        return snr;
    }
}
