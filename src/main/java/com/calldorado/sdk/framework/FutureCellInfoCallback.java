/*
 * Receives the result of a cell-info update request and forwards the list to the FutureCellInfo it
 * was built with, which completes that task.
 */
package com.calldorado.sdk.framework;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

final class FutureCellInfoCallback extends TelephonyManager.CellInfoCallback {
    private FutureCellInfo owner = null;

    FutureCellInfoCallback(FutureCellInfo owner) {
        this.owner = owner;
    }

    public final void onCellInfo(List<CellInfo> cellInfos) {
        owner.setCellInfo(cellInfos);
    }
}
