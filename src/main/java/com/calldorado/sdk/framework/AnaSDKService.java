/*
 * Runs the SDK start and health-check cycle as a scheduled job, and on API 25 and below also as a
 * started service. onStartJob posts work to SdkHandler that registers stateListener with
 * SdkRunningTracker, picks a jobState (start, export or nothing) and either finishes at once or
 * posts a StateCheckRunnable 30 s later; if the SDK is not initialized it retries through
 * StartRetryRunnable after 3 s. The listener callbacks and both receivers share jobState, sdkReady
 * and restartPending, and finishJob clears them and reports the job done without rescheduling.
 */
package com.calldorado.sdk.framework;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Job service that starts the SDK and checks on it after a delay; before API 26 it also
 * starts the SDK when run as a plain service.
 */
public class AnaSDKService extends SdkJobService {

	private static final String TAG = "AnaSDKService";

	private boolean receiverRegistered = false;
	/**
	 * Set by the stop and settings receivers just before stopSelf; onDestroy reads it so a
	 * requested stop skips the passive-test stop.
	 */
	boolean stopped = false;
	private JobParameters jobParams = null;
	
	private final BroadcastReceiver stopReceiver = new StopBroadcastReceiver(this);
	boolean jobStarted = false;

	private boolean sdkReady = false;
	boolean restartPending = false; 

	/**
	 * Records which action onStartJob chose: NONE finishes at once, INIT means a start was
	 * triggered, EXPORT means a database export was triggered; the listener callbacks finish the
	 * job differently in each state.
	 */
	static final short JOB_STATE_NONE = 0;
	static final short JOB_STATE_INIT = 1;
	static final short JOB_STATE_EXPORT = 2;
	short jobState = JOB_STATE_NONE;

	void unregisterStopReceiver(Context context) {

		if (receiverRegistered) {
			LocalBroadcaster.getInstance(context).unregisterReceiver(stopReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Detaches the listener before calling jobFinished so later tracker callbacks no longer act on
	 * this job; any exception is swallowed, so callers never see a failure from finishing.
	 */
	void finishJob() {

		try {

			SdkRunningTracker.setListener(null);
			jobStarted = false;
			sdkReady = false;
			restartPending = false;
			jobState = JOB_STATE_NONE;

			jobFinished(jobParams, false);
		} catch (Exception e) {
		}
	}

	private final SdkRunningTracker.SdkRunningListener stateListener = new SdkRunningTracker.SdkRunningListener() {

		@Override
		public final void onRequestSent() {

			// A running request after the SDK was already ready marks a restart: with no pending
			// action the job ends now, otherwise the state is checked again in 30 s with the
			// restart flag passed as true.
			if (sdkReady) {

				sdkReady = false;
				restartPending = true;

				if (jobState == JOB_STATE_NONE) {
					finishJob();
				}
				else {
					// check again later
					long delay = 30000;
					SdkHandler.postTaskDelayed(new StateCheckRunnable(AnaSDKService.this, true), delay);
				}
			}
		}

		@Override
		public final void onRunningStateChanged(boolean success) {

			// A failed report ends the job only during an export; sdkReady is set even after a
			// failure, so a later request or reset can still end the job.
			if (jobState == JOB_STATE_EXPORT && ! success) {
				finishJob();
			}

			sdkReady = true;
		}

		@Override
		public final void onTimeout() {
			
			if (jobState == JOB_STATE_INIT || restartPending) {
				finishJob();
			}
		}

		@Override
		public final void onReset() {
			
			if (jobState == JOB_STATE_INIT || sdkReady) {
				finishJob();
			}
		}
	};

	private final BroadcastReceiver settingsReceiver = new SettingsBroadcastReceiver(this);
	
	private void registerSettingsReceiver(Context context) {

		// MonitorState.active is static, so this guard is shared by every service instance and
		// keeps the receiver from being registered twice.
		if (! MonitorState.active) {
			IntentFilter ifilter = new IntentFilter(SdkConfig.getNatKey6());
			LocalBroadcaster.getInstance(context).registerReceiver(settingsReceiver, ifilter);
			MonitorState.active = true;
		}
	}

	void unregisterSettingsReceiver(Context context) {

		if (MonitorState.active) {
			LocalBroadcaster.getInstance(context).unregisterReceiver(settingsReceiver);
			MonitorState.active = false;
		}
	}	
	
	@Override
	public void onDestroy() {
		try {
			// Only API 25 and below run the passive-test stop, and only when the SDK is
			// initialized and running and no receiver asked for the stop; wasStopped snapshots the
			// flag because it is reset right after the task is posted.
			if (android.os.Build.VERSION.SDK_INT <= 25) {

				final boolean wasStopped = stopped;
				SdkHandler.postTask(new Runnable() {

					@Override
					public final void run() {
						try {
							if (wasStopped == false && MonitorState.isInitialized() && MonitorState.isRunning()) {

								AutomatedCollection.stopSdkWithPassiveTest(true, true);
							}
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
					}
				});

				stopped = false;
			}
		} catch (Exception e) {
		} finally {
			unregisterStopReceiver(this.getApplicationContext());
			unregisterSettingsReceiver(this.getApplicationContext());
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// From API 26 the plain service path goes straight to the superclass; only older versions
		// register receivers and start the SDK here.
		if (android.os.Build.VERSION.SDK_INT > 25) {
			return super.onStartCommand(intent, flags, startId);
		}

		try {
			final Context context = this.getApplicationContext();

			if (! receiverRegistered) {
				final IntentFilter ifilter = new IntentFilter(SdkConfig.getNatKey4());
				LocalBroadcaster.getInstance(context).registerReceiver(stopReceiver, ifilter);
				receiverRegistered = true;
			}

			registerSettingsReceiver(this.getApplicationContext());

			SdkHandler.postTask(new Runnable() {

				@Override
				public final void run() {
					if (!MonitorState.isInitialized()) {

						try {
							AppConfig.setServiceRunning(false);
							AutomatedCollection.startWithDeploymentKey(PreferenceStore2.getLastKnownDkKey(getApplicationContext()), getApplication(), true, true);
						} catch (Exception e) {
						}

					} else {
						try {
							AutomatedCollection.ensureInitialized();

							if (AppConfig.getConfig() == null) {
								AppConfig.init(AnaSDKService.this.getApplicationContext());
							}
							AppConfig.setServiceRunning(true);

							AutomatedCollection.startSdk(true);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}
			});
		}

		catch (Exception e) {
			// START_STICKY asks the system to recreate the service after it is killed, while a
			// setup failure returns START_NOT_STICKY instead.
			return START_NOT_STICKY;

		}
		return START_STICKY;
	}

	@Override
	public boolean onStartJob(final JobParameters jobParameters) {
		// Kept so finishJob can report completion from a delayed task or a listener callback long
		// after this method returns.
		jobParams = jobParameters;

		SdkHandler.postTask(new Runnable() {
			
			@Override
			public final void run() {
				try {

					jobStarted = true;
					SdkRunningTracker.setListener(stateListener);
					SdkRunningTracker.registerRunningReceiver(getApplicationContext());

					if (MonitorState.isInitialized()) {
						if (AppConfig.getConfig() == null) {
							AppConfig.init(getApplicationContext());
						}
						
						AppConfig.setServiceRunning(true);

						if (! MonitorState.isRunning()) {

							// Always trigger a start
							jobState = JOB_STATE_INIT;
							AutomatedCollection.startSdk(true);
						}
						else if (AppStateProvider.getAppState() == ResultCodes.AppState.BACKGROUND.getCode()) {
							
							// Only when the app is in the background
							jobState = JOB_STATE_EXPORT;
							AutomatedCollection.exportDb(false, false, false);
						}
						else {

							// running and not in the background: nothing to do
							jobState = JOB_STATE_NONE;
						}
						
						if (jobState == JOB_STATE_NONE) {
							
							finishJob();
						}
						else {
							
							// check if SDK is running OK after some time
							long delay = 30000;
							SdkHandler.postTaskDelayed(new StateCheckRunnable(AnaSDKService.this, false), delay);
						}
					}
					else {
						
						// in this case - retry initialization after some time.
						registerSettingsReceiver(AnaSDKService.this.getApplicationContext());
						AppConfig.setServiceRunning(false);

						SdkRunningTracker.setInitTimeoutPassed(false);
						SdkRunningTracker.sendRunningRequest(getApplicationContext());
						
						long delay = 3000;
						SdkHandler.postTaskDelayed(new StartRetryRunnable(AnaSDKService.this), delay);
					}
				}
				catch (Exception e) {
					try {
						finishJob();
					}
					catch (Exception e2) {
						Log.e(TAG, "Failed to finish job.");
					}
				}
			}
		});
		
		// Returning true tells JobScheduler the work continues in the posted task, so the job
		// stays active until finishJob calls jobFinished.
		return true;
	}


	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// Returning false means a job stopped by the system is not rescheduled.
		return false;
	}
}
