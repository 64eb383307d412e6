/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for NrIconType, the 5G icon type of a report, read with get().
 */
package org.codeaurora.internal;

public class NrIconType {
    private final int value;

    public NrIconType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
