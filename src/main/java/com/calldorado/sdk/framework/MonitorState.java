/*
 * Holds process-wide monitor flags in static fields, with package-level setters and getters.
 * Nothing here synchronizes access or checks call order, and no method shown clears a requested
 * stop.
 */
package com.calldorado.sdk.framework;

final class MonitorState
{

	private static boolean initialized;
	private static boolean running;
	private static boolean stopRequested;

	/**
	 * Package-visible and changed directly by callers; no method here reads or writes it.
	 */
	static boolean active;

	static
	{
		initialized = false;
		running = false;
		stopRequested = false;
		active = false;
	}


	static void setInitialized(boolean isInitialized)
	{
		initialized = isInitialized;
	}

	protected static boolean isInitialized()
	{
		return MonitorState.initialized;
	}

	protected static boolean isRunning()
	{
		return MonitorState.running;
	}

	protected static void setRunning(boolean isRunning)
	{
		MonitorState.running = isRunning;
	}

	protected static boolean isStopRequested()
	{
		return MonitorState.stopRequested;
	}

	/**
	 * Marks that a stop was requested; the argument is not used.
	 */
	protected static void requestStop(boolean androidOStop)
	{
		stopRequested = true;
	}

}
