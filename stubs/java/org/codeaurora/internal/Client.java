/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for Client, the handle IExtTelephony.registerCallback
 * returns for later queries.
 */
package org.codeaurora.internal;

public class Client {
}
