/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for NrConfigType, the NR configuration (NSA/SA) of a report, read with get().
 */
package org.codeaurora.internal;

public class NrConfigType {
    private final int value;

    public NrConfigType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
