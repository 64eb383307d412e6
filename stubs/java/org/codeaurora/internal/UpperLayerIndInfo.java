/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for UpperLayerIndInfo, the NR upper-layer indication of
 * a report (not read by the callers).
 */
package org.codeaurora.internal;

public class UpperLayerIndInfo {
}
