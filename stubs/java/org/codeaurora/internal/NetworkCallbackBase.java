/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for NetworkCallbackBase, the callback a client registers
 * with IExtTelephony; every report does nothing unless overridden.
 */
package org.codeaurora.internal;

public class NetworkCallbackBase {

    public void onSignalStrength(int slotId, Token token, Status status, SignalStrength signalStrength) {
    }

    public void on5gConfigInfo(int slotId, Token token, Status status, NrConfigType nrConfigType) {
    }

    public void on5gStatus(int slotId, Token token, Status status, boolean enableStatus) {
    }

    public void onNrDcParam(int slotId, Token token, Status status, DcParam dcParam) {
    }

    public void onAnyNrBearerAllocation(int slotId, Token token, Status status, BearerAllocationStatus bearerStatus) {
    }

    public void onNrIconType(int slotId, Token token, Status status, NrIconType nrIconType) {
    }

    public void onUpperLayerIndInfo(int slotId, Token token, Status status, UpperLayerIndInfo upperLayerInfo) {
    }
}
