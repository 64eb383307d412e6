/*
 * Decides which tagged Runnables enter the shared NetworkQueue, holding the queue's own lock while
 * checking and changing it. A tag is accepted at the end only if it is neither running, as
 * reported by NetworkQueueExecutor, nor already queued, so addToEndOfQueue never adds a second
 * entry for a queued tag. Refusals raise a failure count, and once it reaches maxRetries the next
 * call clears the queue and the current operation so work can start again.
 */
package com.calldorado.sdk.framework;

import java.util.ArrayList;
import java.util.LinkedList;

final class NetworkQueueController
{
	private static int maxRetries = 5; 
	/**
	 * Counts refused adds in a row; reset to 0 when an add succeeds.
	 */
	private static int failureCount = 0; 

	protected static boolean addToEndOfQueue(Runnable networkObject, String networkObjectTypeName)
	{
		synchronized (NetworkQueue.getQueue())
		{
			boolean success = false;

			// Trace: a tag stuck as running is refused five times, taking failureCount to 5; the
			// sixth call clears the current operation and the queue, the tag is then neither
			// running nor queued, so it is enqueued and the count returns to 0.
			if (failureCount >= maxRetries)
			{
				NetworkQueueExecutor.setCurrentOperation(null);
				clearQueue();
			}

			boolean operationIsRunning = isCurrentlyRunning(networkObjectTypeName);

			if (operationIsRunning)
			{
				failureCount++;
			}
			else
			{

				// A queued duplicate is refused in either case, but counts as a failure only when
				// no video operation is running.
				if (!isQueued(networkObjectTypeName))
				{
					failureCount = 0;
					success = true;
				}
				else if (!isVideoOperationRunning())
				{

					failureCount++;
				}

			}

			if (!success)
			{
				return false;
			}


			NetworkQueue.enqueue(networkObject, networkObjectTypeName);

			return true;
		}
	}

	/**
	 * Moves a tag to the front: refused while that tag is running, otherwise its queued entries
	 * are removed first so it appears only once, at the head.
	 */
	protected static boolean acceleratedNetworkOperation(Runnable networkObject, String networkObjectTypeName)
	{
		synchronized (NetworkQueue.getQueue())
		{
			boolean isRunning = isCurrentlyRunning(networkObjectTypeName);

			if (isRunning)
			{

				return false;
			}
			else
			{

				removeFromQueue(networkObjectTypeName);

				
				NetworkQueue.enqueueFirst(networkObject, networkObjectTypeName);

				return true;
			}
		}
	}

	protected static boolean hasPendingDbOperation()
	{
		synchronized (NetworkQueue.getQueue())
		{
			return isCurrentlyRunning("_E_DB") || isQueued("_E_DB");
		}
	}

	/**
	 * Compares the executor's current tag with the given one; callers hold the queue lock.
	 */
	private static boolean isCurrentlyRunning(String networkObjectTypeName)
	{
		boolean operationIsRunning = false;
		String operation = NetworkQueueExecutor.getCurrentOperation(); 

		if (operation != null && networkObjectTypeName.equals(operation))
		{
			operationIsRunning = true;
		}

		return operationIsRunning;
	}

	private static boolean isQueued(String networkObjectTypeName)
	{
		boolean typeExistsInQueue = false;
		LinkedList<NetworkObject> q = NetworkQueue.getQueue();
		for (int i = 0; i < q.size(); i++)
		{
			String listObjectName = q.get(i).getTag();

			if (networkObjectTypeName.equals(listObjectName))
			{
				typeExistsInQueue = true;
			}
		}

		return typeExistsInQueue;
	}

	static NetworkObject getNextOperation()
	{
		return NetworkQueue.pollNext();
	}

	static int getQueueSize()
	{
		return NetworkQueue.getQueueSize();
	}

	public static void clearQueue()
	{
		synchronized (NetworkQueue.getQueue())
		{
			NetworkQueue.clearQueue();
		}
	}

	static void removeFromQueue(String tag)
	{
		synchronized (NetworkQueue.getQueue())
		{
			try
			{
				ArrayList<NetworkObject> networkObjectToRemove = new ArrayList<NetworkObject>();

				for (int i = 0; i < NetworkQueue.getQueueSize(); i++)
				{
					// An empty queue returns at once, leaving the current operation untouched.
					if (NetworkQueue.getQueue().size() == 0)
					{
						return;
					}

					NetworkObject networkObject = NetworkQueue.getQueue().get(i);

					// Null entries are removed too while scanning for the tag.
					if (networkObject == null || tag.equals(networkObject.getTag()))
					{
						networkObjectToRemove.add(networkObject);
					}
				}

				NetworkQueue.getQueue().removeAll(networkObjectToRemove);

				boolean isRunningOperation = isCurrentlyRunning(tag);


				// Clearing the current tag lets startExecutor treat the executor as idle, except
				// while a video operation holds it.
				if (isRunningOperation && !isVideoOperationRunning())
				{
					NetworkQueueExecutor.setCurrentOperation(null);
				}
			} catch (Exception e)
			{
				SdkRegistry.log(LogLevel.WARNING.lowCode, "TUNetworkQueue_Controller", "Error while removing Object from Q: size:" + NetworkQueue.getQueue().size() + " tag:" + tag, e);
			}
		}
	}

	static boolean isVideoOperationRunning()
	{
		String operation = NetworkQueueExecutor.getCurrentOperation(); 
		// Video work is recognised by the tag "_V".
		if (operation != null && operation.equals("_V"))
		{
			return true;
		}

		return false;
	}

	protected static void disableQueue()
	{
		NetworkQueue.disableQueue();
	}

	protected static void enableQueue()
	{
		NetworkQueue.enableQueue();
	}
}
