/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for BearerAllocationStatus, the NR bearer allocation of a report, read with get().
 */
package org.codeaurora.internal;

public class BearerAllocationStatus {
    private final int value;

    public BearerAllocationStatus(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
