/*
 * Turns the asynchronous cell-info request of Android API level 29 and later into a blocking call
 * with a one-second limit. getCellInfos starts the request. A FutureCellInfoCallback receives the
 * result and passes it to setCellInfo, which stores the list and completes this task so the
 * waiting get returns. The task's own result is always null, so the list travels through the
 * cellInfoList field instead.
 */
package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class FutureCellInfo extends FutureTask {
    private List<CellInfo> cellInfoList = null;

    FutureCellInfo() {
        // The callable exists only so that run() can mark the task done. getCellInfos ignores its
        // null return.
        super(new Callable() {
            @Override
            public final Object call() {
                return null;
            }
        });
    }

    /**
     * @param telephonyManager this is the TelephonyManager from which we can get the latest CellInfo
     * @return a List of CellInfo object or NULL if unable to process the request
     */
    @SuppressLint("MissingPermission")
    static List<CellInfo> getCellInfos(TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                FutureCellInfo futureTask = new FutureCellInfo();
                // Runs the callback inline on whichever thread the telephony service uses to
                // deliver it, with no hop to another thread.
                Executor executor = new Executor() {
                    public void execute(Runnable cellInfoCallbackCallable) {
                        cellInfoCallbackCallable.run();
                    }
                };
                TelephonyManager.CellInfoCallback cicb = new FutureCellInfoCallback(futureTask);
                telephonyManager.requestCellInfoUpdate(executor, cicb);
                // Blocks for at most one second. On timeout, the TimeoutException handler below
                // logs a warning and the method falls through to return null.
                futureTask.get(1L, TimeUnit.SECONDS);
                return futureTask.cellInfoList;
            } catch (TimeoutException toex) {
                SdkRegistry.log(
                        LogLevel.WARNING.lowCode,
                        "TUFutureCellInfo",
                        "TimeoutEx thrown in get cell: " + toex.getMessage(), toex);
            } catch (Exception ex) {
                SdkRegistry.log(
                        LogLevel.ERROR.lowCode,
                        "TUFutureCellInfo",
                        "Ex thrown in get cell infos #2: " + ex.getMessage(), ex);
            }
        }
        // Reached on API levels below 29, or after a timeout or any other exception.
        return null;
    }

    final void setCellInfo(List<CellInfo> cellInfo) {
        cellInfoList = cellInfo;
        // Must come after the assignment, because run() completes the future and releases get(),
        // and the caller then reads cellInfoList.
        super.run();
    }
}
