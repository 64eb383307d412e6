/*
 * Runs once a day under WorkManager to broadcast daily-active statistics. Each run first sends the
 * shared "daily_init_data" event and a config request through the companion's sendInitStats. It
 * then sends the partner events only when the server flag, both consent checks, the device API
 * level and the app's target SDK all pass. The companion's schedule must be called for any run to
 * happen, and every run reports success whatever was sent.
 */
package com.calldorado.stats

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.core.Logger
import app.core.PermissionHelper
import com.calldorado.CalldoradoApplication
import com.calldorado.DeveloperFeatureHelper
import com.calldorado.ThirdPartyLibraries
import com.calldorado.sdk.framework.SDKFactory
import com.calldorado.util.UpgradeUtil
import java.util.concurrent.TimeUnit

class PeriodicDauTutelaWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * The result is fixed before any work, so a run is never retried or failed, even when nothing
     * is sent.
     */
    override suspend fun doWork(): Result {
        val retval = Result.success()
        Logger.logDebug(TAG, "doWork")

        // This runs before any gate is checked, so "daily_init_data" goes out even on runs that
        // send no partner events.
        Scheduler.sendInitStats(applicationContext)

        val repo = CalldoradoApplication.getInstance(applicationContext)
        val config = repo.configs

        val tutelaAccepted =  config.permissionsConfig.getTutelaEnabled()

        // Both consent sources must agree; if either reports false, the partner events are
        // skipped.
        val userHasAccepted = DeveloperFeatureHelper.hasAcceptedConditions(
                applicationContext
            ) && config.permissionsConfig.areConditionsAccepted()

        if (SDKFactory.getTheSDK() != null) {
            ThirdPartyLibraries.isTutelaRunning(applicationContext)
        }

        // No tutela prior to Android 4.2
        val tutelaMinSdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

        // Check app's target sdk
        val tutelaMaxTargetSdk = applicationContext.applicationInfo.targetSdkVersion <= Build.VERSION_CODES.TIRAMISU

        if (tutelaAccepted &&
            userHasAccepted &&
            tutelaMinSdk &&
            tutelaMaxTargetSdk
        ) {
            Logger.logDebug(TAG, "onReceive: tut dau")
            StatsReceiver.broadcastStats(applicationContext, "daily_init_data_partner_tu", null)

            // Either location permission is enough; holding only coarse location still sends
            // "dau_tu_location".
            if ((PermissionHelper.hasPermission(
                    applicationContext,
                    "android.permission.ACCESS_COARSE_LOCATION"
                ))
                || (PermissionHelper.hasPermission(
                    applicationContext,
                    "android.permission.ACCESS_FINE_LOCATION"
                ))
            ) {
                StatsReceiver.broadcastStats(applicationContext, "dau_tu_location", null)
            }

            // The !! throws if clientConfig is null, and that ends this run after the earlier
            // broadcasts have already been sent.
            if (config.clientConfig!!.isOptInAccepted()) {
                StatsReceiver.broadcastStats(applicationContext, "dau_tu_consent", null)
            }
        }
        else {
            Logger.logDebug(TAG,
                "No DAU sent - Tutela accepted from server $tutelaAccepted, "
                        + "Tutela conditions accepted $userHasAccepted, "
                        + "Tutela max target SDK valid = $tutelaMaxTargetSdk"
            )
        }

        return retval
    }

    companion object Scheduler {
        /**
         * The work runs every 24 hours, with the first run two minutes after enqueueing. KEEP
         * leaves any existing work under this name untouched, so repeated calls do not reset the
         * schedule.
         */
        fun schedule(context: Context) {
            val workRequest = PeriodicWorkRequest.Builder(
                PeriodicDauTutelaWorker::class.java,
                24, TimeUnit.HOURS
                )
                .addTag(TAG)
                .setInitialDelay(2, TimeUnit.MINUTES)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                TAG, ExistingPeriodicWorkPolicy.KEEP, workRequest
            )
        }

        fun sendInitStats(context: Context) {
            StatsReceiver.broadcastStats(
                context,
                "daily_init_data",
                null
            )
            UpgradeUtil.configRequest(context, TAG)
        }
    }
}

/**
 * This constant is file-private, so it is the log tag, work tag and unique work name for this
 * worker only.
 */
private const val TAG = "dau_tutela_worker_tag"
