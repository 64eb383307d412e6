/*
 * Reads the calling app's recorded process exits from the system ActivityManager and wraps each in
 * an ApplicationExitInfoRecord; if the query throws, it logs and returns whatever list was built
 * so far.
 */
package com.calldorado.sdk.framework;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;

final class ExitInfoProvider extends ActivityInfoProvider {
   @Override
   @RequiresApi(
      api = 30
   )
   final ArrayList<ApplicationExitInfoRecord> getProcessExitInfos() {
      ArrayList<ApplicationExitInfoRecord> exitInfos = new ArrayList<>();
      try {
         if (this.activityManager == null) {
            // The manager is fetched lazily and kept in the inherited field, so later calls reuse
            // it.
            this.activityManager = (ActivityManager)this.context.getSystemService("activity");
         }

         // A null package name with pid 0 and maxNum 0 asks for every stored exit of the caller's
         // own package.
         for (ApplicationExitInfo info : this.activityManager.getHistoricalProcessExitReasons(null, 0, 0)) {
            exitInfos.add(new ApplicationExitInfoRecord(info));
         }

         return exitInfos;
      } catch (IllegalArgumentException e) {
         SdkRegistry.log(LogLevel.WARNING.highCode, "TUActivityManager", "getApplicationExitInfo() failed " + e.getMessage(), e);
      } catch (Exception e) {
         SdkRegistry.log(LogLevel.WARNING.highCode, "TUActivityManager", "getApplicationExitInfo() failed with unknown Ex " + e.getMessage(), e);
      }

      return exitInfos;
   }
}
