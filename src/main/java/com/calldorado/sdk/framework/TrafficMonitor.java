/*
 * Samples the throughput of one traffic counter on its own HandlerThread. start records a baseline
 * byte count and time, then schedules this Runnable every 50 ms. Each run reads the counter again,
 * reports the average rate since start to the listener, and reschedules itself while running. stop
 * cancels pending runs and quits the looper, which ends the thread.
 */
package com.calldorado.sdk.framework;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

class TrafficMonitor implements Runnable
{

	interface SpeedListener {
		void onSpeedSample(double kbps);
	}

	private final int pollingIntervalMillis = 50;

	private final boolean isRx;

	private final int uid;

	private final int statType;

	private final HandlerThread thread; // Separate thread for traffic monitoring

	private final SpeedListener listener;

	private long startTime = 0;

	private long startBytes = 0;

	private boolean running = false;

	private final Handler handler;

	private Runnable pollTask = this;

	TrafficMonitor(boolean isRx, int uid, int useStat, SpeedListener listener)
	{
		this.isRx = isRx;
		this.uid = uid;
		this.statType = useStat;
		this.listener = listener;

		this.thread = new HandlerThread("TU_Mon");

		thread.setUncaughtExceptionHandler(CrashHandler.getInstance());
		thread.start();
		// The handler is bound to the worker looper, so every run executes on that thread, not on
		// the caller's.
		handler = new Handler(thread.getLooper());
	}

	final void start()
	{
		// Start repeating task to calculate speed every 50ms
		if (handler != null)
		{
			running = true;
			startBytes = TestHelpers.getTrafficBytes(isRx, statType, uid);
			startTime = SystemClock.elapsedRealtime();
			handler.postDelayed(pollTask, pollingIntervalMillis);
		}
	}

	final void stop()
	{
		if (handler != null && thread.isAlive())
		{
			running = false;
			handler.removeCallbacks(pollTask);

			if (Build.VERSION.SDK_INT > 17)
			{
				// quitSafely lets messages that are already due finish first. Once the looper has
				// quit, later posts are refused, so a stopped monitor cannot be started again.
				handler.getLooper().quitSafely();
			}
			else
			{
				handler.getLooper().quit();
			}
		}
	}

	@Override
	public void run()
	{
		long endBytes = TestHelpers.getTrafficBytes(
				isRx, statType, uid);
		long endTime = SystemClock.elapsedRealtime();

		// startBytes and startTime stay fixed, so each sample is the average since start, not
		// since the previous poll.
		double durationInSeconds = (double) (endTime - startTime) / 1000;

		double tpMbps = 0;

		double bytesDiff = endBytes - startBytes;
		// No sample is reported when the baseline was not positive, no bytes were added or no time
		// passed.
		if (durationInSeconds > 0 &&
				bytesDiff > 0 &&
				startBytes > 0)
		{
			double tpMilliBytesPerSecond = (bytesDiff / 1000) / durationInSeconds;
			// The value is in kilobits per second: 500000 bytes over 2 s gives 500 / 2 = 250, and
			// times 8 that is 2000.
			tpMbps = tpMilliBytesPerSecond * 8;
			if (listener != null && tpMbps > 0)
			{
				listener.onSpeedSample(tpMbps);
			}
		}

		// Schedule the next sample check if still running
		if (running && handler.getLooper().getThread().isAlive())
		{
			handler.postDelayed(this, pollingIntervalMillis);
		}
	}
}
