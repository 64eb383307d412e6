/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for Status, the outcome carried by each report.
 */
package org.codeaurora.internal;

public class Status {
}
