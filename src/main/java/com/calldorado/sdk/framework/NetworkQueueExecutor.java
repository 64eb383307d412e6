/*
 * Runs queued network operations one at a time on a background thread named TUNetQ.
 * currentOperationTag both names the running operation and marks the runner as busy: startExecutor
 * sets it before starting a thread, and the runner clears it when it stops. The runner polls
 * NetworkQueue, runs each Runnable on the runner thread, waits 500 ms between operations, and
 * clears the queue when it grows past pruneThreshold or an operation throws.
 */
package com.calldorado.sdk.framework;

final class NetworkQueueExecutor {
	private static String currentOperationTag;
	/**
	 * If more than 6 entries are waiting after an operation finishes, the whole queue is cleared.
	 */
	private static int pruneThreshold = 6;

	private static Runnable queueRunner = new Runnable() {
		@Override
		public final void run() {
			// Locking on the Runnable lets only one thread run the loop at a time, even if a
			// second thread is started.
			synchronized (this) {
				try {
					if (!MonitorState.isInitialized()) {
						return;
					}
					while (true) {
						// The empty check is repeated under the class lock that startExecutor also
						// holds, so a new entry is either picked up by this loop or finds the tag
						// null and starts a new thread.
						if (NetworkQueue.getQueueSize() == 0) {
							synchronized (NetworkQueueExecutor.class) {
								if (NetworkQueue.getQueueSize() == 0) {
									NetworkQueueExecutor.currentOperationTag = null;
									break;
								}
							}
						}
						if (!NetworkQueue.isQueueEnabled()) {
							NetworkQueueExecutor.currentOperationTag = null;
							break;
						}

						NetworkObject op = NetworkQueueController.getNextOperation();

						NetworkObject networkObject = op;

						if (op == null) {
							break;
						}

						currentOperationTag = networkObject.getTag();
						SdkRegistry.log(LogLevel.INFO.lowCode, "TUNetworkQueueExecutor", "NETWORK Q: RUN " + currentOperationTag, null);

						Runnable rn = networkObject.getRunnable();
						Runnable networkRunnable = rn;

						if (networkRunnable != null) {
							// The operation runs on this thread, so the next poll waits until it
							// returns.
							networkRunnable.run();
						}

						if (NetworkQueueController.getQueueSize() > NetworkQueueExecutor.pruneThreshold) {
							NetworkQueueController.clearQueue();
						}

						Logger.debug(
								"TUNetworkQueueExecutor",
								"COMPLETED FOR: " + currentOperationTag);


						final long delayLength = 500; 
						Thread.sleep(delayLength);
					}
				} catch (Exception e) {
					SdkRegistry.log(LogLevel.WARNING.lowCode, "TUNetworkQueueExecutor", "Error while processing network object. " + e.getMessage(), e);
					// After an exception the queue is cleared and the finally block resets the
					// tag.
					NetworkQueueController.clearQueue();

				} finally {
					NetworkQueueExecutor.currentOperationTag = null;
				}
			}
		}
	};

	synchronized static void startExecutor() {
		// With an empty queue no thread starts, and the tag is cleared unless a video operation
		// holds it.
		if (NetworkQueueController.getQueueSize() == 0) {
			if (!NetworkQueueController.isVideoOperationRunning()) {
				currentOperationTag = null;
			}
			return;
		}

		if (currentOperationTag == null) {
			// Setting a tag before the thread starts stops the next call from starting another
			// thread.
			currentOperationTag = "temp";

			try {
				Thread thread = new Thread(queueRunner);
				thread.setName("TUNetQ");
				thread.setUncaughtExceptionHandler(CrashHandler.getInstance());
				thread.start();
			} catch (OutOfMemoryError e) {
				SdkRegistry.log(LogLevel.ERROR.lowCode, "TUNetworkQueueExecutor", "OOM while creating NetQueue thread.",
						null);
			} catch (Exception e) {
				SdkRegistry.log(LogLevel.ERROR.lowCode, "TUNetworkQueueExecutor", "Exception while creating NetQueue thread.",
						e);
			} catch (InternalError e) {
				SdkRegistry.log(LogLevel.ERROR.lowCode, "TUNetworkQueueExecutor", "InternalError while creating NetQueue thread.", null);
			}
		}
	}

	static String getCurrentOperation() {
		return currentOperationTag;
	}

	static void setCurrentOperation(String currentlyRunningOperation) {
		currentOperationTag = currentlyRunningOperation;
	}
}
