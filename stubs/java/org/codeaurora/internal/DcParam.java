/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for DcParam, the NR dual-connectivity state of a report
 * (ENDC available, DCNR restricted).
 */
package org.codeaurora.internal;

public class DcParam {
    private final int endc;
    private final int dcnr;

    public DcParam(int endc, int dcnr) {
        this.endc = endc;
        this.dcnr = dcnr;
    }

    public int getEndc() {
        return endc;
    }

    public int getDcnr() {
        return dcnr;
    }
}
