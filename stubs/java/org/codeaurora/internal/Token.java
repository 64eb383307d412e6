/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for Token, which pairs a query with its report.
 */
package org.codeaurora.internal;

public class Token {
}
