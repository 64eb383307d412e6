/*
 * Runs SDK work on one background HandlerThread. Every post method, getHandler and getSdkLooper
 * first call ensureStarted, which creates a new thread and handler whenever none is alive.
 * Failures during creation are logged, and post methods then skip queuing if handler is null. quit
 * stops the looper and drops both references, so the next post starts a fresh thread.
 */
package com.calldorado.sdk.framework;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Thread handler to ensure communication with SDK Thread
 */
final class SdkHandler extends Handler
{
	private static volatile HandlerThread handlerThread;
	private static SdkHandler handler;

	private SdkHandler(Looper looper)
	{
		super(looper);
	}

	static synchronized void ensureStarted()
	{
		try
		{
			if(handlerThread != null && handlerThread.isAlive()) return;

			// Each new thread gets its name from a freshly generated SDK id.
			handlerThread = new HandlerThread("TUSdk_" + BuildInfo.generateSdkId(), 1);
			handlerThread.start();

			// HandlerThread.getLooper blocks until the started thread has prepared its looper, so
			// the handler is never bound to a null looper.
			handler = new SdkHandler(handlerThread.getLooper());

			// From here on, uncaught exceptions thrown on the SDK thread go to CrashHandler.
			handlerThread.setUncaughtExceptionHandler(CrashHandler.getInstance());
		}
		catch (InternalError er)
		{
			Logger.logMessage("TNAT_SDK_HandlerThread", "InternalError while creating SDK thread.");
		}
		catch (OutOfMemoryError ooMer)
		{
			Logger.logMessage("TNAT_SDK_HandlerThread", "OOM while creating SDK thread.");
		}
		catch (Exception ex)
		{
			Logger.logException("TNAT_SDK_HandlerThread", "Exception while creating SDK thread.", ex);
		}
	}

	protected static void postTask(Runnable task)
	{
		try
		{
			ensureStarted();
			if(handler != null) handler.post(task);
		}
		catch(Exception ex)
		{
			SdkRegistry.log(LogLevel.ERROR.lowCode, "TNAT_SDK_HandlerThread", "Error posting Runnable to SDK thread #1", ex);
		}
	}

	protected static void postTaskAtFrontOfQueue(Runnable task)
	{
		try
		{
			ensureStarted();
			if(handler != null) handler.postAtFrontOfQueue(task);
		}
		catch(Exception ex)
		{
			SdkRegistry.log(LogLevel.ERROR.lowCode, "TNAT_SDK_HandlerThread", "Error posting Runnable to SDK thread #2", ex);
		}
	}

	protected static void postTaskDelayed(Runnable task, long delay)
	{
		try
		{
			ensureStarted();
			if(handler != null) handler.postDelayed(task, delay);
		}
		catch(Exception ex)
		{
			SdkRegistry.log(LogLevel.ERROR.lowCode, "TNAT_SDK_HandlerThread", "Error posting Runnable to SDK thread #2", ex);
		}
	}

	protected static SdkHandler getHandler()
	{
		ensureStarted();

		return handler;
	}

	protected static Looper getSdkLooper()
	{
		ensureStarted();

		return handler.getLooper();
	}
	
	protected static synchronized void quit()
	{
		if(handler != null && handler.getLooper() != null)
		{
			// quitSafely lets messages that are already due finish running, then drops delayed
			// ones that are not yet due.
			handler.getLooper().quitSafely();
		}
		handler = null;
		handlerThread = null;
	}
}
