/*
 * Runs once a day under WorkManager and uses the same reporting pattern as the Tutela worker,
 * reusing its sendInitStats for the shared events. Partner events are sent only when
 * communicationConfig.isUmlautEnabled and both consent checks pass. On those runs it also checks
 * whether InsightCore is initialized. If it is not and the library's shouldRun allows it, the
 * worker starts initialisation and reports a failure event.
 */
package com.calldorado.stats

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.core.Logger
import app.core.PermissionHelper
import com.calldorado.CalldoradoApplication
import com.calldorado.DeveloperFeatureHelper
import com.jalralin.InsightCore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PeriodicDauUmlautWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val retval = Result.success()
        Logger.logDebug(TAG, "doWork")

        // Both workers call this helper, so each run of either one sends "daily_init_data" and a
        // config request.
        PeriodicDauTutelaWorker.Scheduler.sendInitStats(applicationContext)

        val repo = CalldoradoApplication.getInstance(applicationContext)
        val config = repo.configs

        val umlautActive =  config.communicationConfig.isUmlautEnabled()

        val userHasAccepted = DeveloperFeatureHelper.hasAcceptedConditions(
            applicationContext
        ) && config.permissionsConfig.areConditionsAccepted()

        // Unlike the Tutela worker, this gate has no API-level or target-SDK condition.
        if (umlautActive && userHasAccepted) {
            Logger.logDebug(TAG, "Umlaut dau reporting")
            StatsReceiver.broadcastStats(applicationContext, "daily_init_data_partner_p3", null)

            if ((PermissionHelper.hasPermission(
                    applicationContext,
                    "android.permission.ACCESS_COARSE_LOCATION"
                ))
                || (PermissionHelper.hasPermission(
                    applicationContext,
                    "android.permission.ACCESS_FINE_LOCATION"
                ))
            ) {
                StatsReceiver.broadcastStats(applicationContext, "dau_p3_location", null)
            }

            // The !! throws if clientConfig is null, so reportPartnerFailure is not reached on
            // that run.
            if (config.clientConfig!!.isOptInAccepted()) {
                StatsReceiver.broadcastStats(applicationContext, "dau_p3_consent", null)
            }

            // This is reached only when the gate passed, so a failure is never reported for users
            // who have not consented.
            reportPartnerFailure()
        }
        else {
            Logger.logDebug(TAG,
                "No DAU sent - Umlaut enabled $umlautActive, "
                        + "Umlaut conditions accepted $userHasAccepted"
            )
        }

        return retval
    }

    companion object Scheduler {
        fun schedule(context: Context) {
            val workRequest = PeriodicWorkRequest.Builder(
                PeriodicDauUmlautWorker::class.java,
                24, TimeUnit.HOURS
            )
                .addTag(TAG)
                .setInitialDelay(2, TimeUnit.MINUTES)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                TAG, ExistingPeriodicWorkPolicy.KEEP, workRequest
            )
        }
    }

    /**
     * The failure event is sent only when InsightCore is uninitialized and shouldRun is true; in
     * every other case this method does nothing.
     */
    private fun reportPartnerFailure() {
        if(!InsightCore.isInitialized()) {
            val repo = CalldoradoApplication.getInstance(applicationContext)
            val umlautLibrary = repo.thirdPartyLibraries
            if (umlautLibrary.shouldRun()) {
                // The launch is fire-and-forget on a scope that the worker does not own. The
                // broadcast below is sent without waiting for initUmlaut to finish.
                CoroutineScope(Dispatchers.Main).launch {
                    umlautLibrary.initUmlaut()
                }
                StatsReceiver.broadcastStats(applicationContext, "daily_init_data_partner_p3_failed", null)
            }
        }
    }
}

/**
 * This is file-private and separate from the Tutela worker's TAG, so the two unique periodic works
 * do not replace each other.
 */
private const val TAG = "dau_umlaut_worker_tag"
