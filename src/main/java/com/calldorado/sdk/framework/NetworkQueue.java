/*
 * Keeps one process-wide FIFO of NetworkObject entries, each wrapping a Runnable and a tag.
 * enqueue adds at the tail, enqueueFirst at the head, and both call
 * NetworkQueueExecutor.startExecutor only while the queue is enabled. pollNext removes the head
 * only while enabled. disableQueue pauses hand-out without dropping entries, and enableQueue
 * resumes it and starts the executor again.
 */
package com.calldorado.sdk.framework;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

final class NetworkQueue {
    //FIFO queue
    private static final LinkedList<NetworkObject> queue = new LinkedList<>();
    //The queue starts enabled
    private static AtomicBoolean queueEnabled = new AtomicBoolean(true);

    static boolean isQueueEnabled() {
        return queueEnabled.get();
    }

    static LinkedList<NetworkObject> getQueue() {
        return queue;
    }

    @SuppressWarnings("WeakerAccess")
    static NetworkObject pollNext() {
        LinkedList<NetworkObject> jobQueue = queue;

        NetworkObject networkObject = null;
        try {
            // Locks on the list itself, the same monitor enqueue, enqueueFirst and clearQueue use,
            // so a pop cannot interleave with an insert or clear.
            synchronized (jobQueue) {
                if (!queue.isEmpty()) {
                    // When disabled, entries stay queued and null is returned, the same result as
                    // for an empty queue.
                    if (queueEnabled.get()) {
                        networkObject = queue.pop();
                    }
                }
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUNetworkQueue", "Error retrieve " +
                    "first element from queue:", e);
        }
        return networkObject;
    }

    /**
     * Adds the specified element to the head of this queue.
     */
    static void enqueueFirst(Runnable networkObject, String tag) {
        Logger.d("TUNetworkQueue", "Adding to Queue " + tag);
        LinkedList<NetworkObject> jobQueue = queue;

        synchronized (jobQueue) {
            // push inserts at the head, so this entry is polled before every earlier one; two
            // enqueueFirst calls come out in reverse order of insertion.
            queue.push(new NetworkObject(networkObject, tag));
            if (queueEnabled.get()) {
                NetworkQueueExecutor.startExecutor();
            }
        }
    }

    /**
     * Get size of the Queue
     */
    static int getQueueSize() {
        return queue.size();
    }

    /**
     * Adds the specified element to the tail of this queue.
     */
    static void enqueue(Runnable networkObject, String tag) {
        Logger.d("TUNetworkQueue", "Adding to Queue " + tag);
        LinkedList<NetworkObject> jobQueue = queue;

        synchronized (jobQueue) {
            queue.add(new NetworkObject(networkObject, tag));
            if (queueEnabled.get()) {
                NetworkQueueExecutor.startExecutor();
            }
        }
    }

    protected static void clearQueue() {
        LinkedList<NetworkObject> jobQueue = queue;

        synchronized (jobQueue) {
            queue.clear();
        }
    }

    static void disableQueue() {
        queueEnabled.set(false);
    }

    protected static void enableQueue() {
        // Starting the executor here picks up entries added while disabled, because enqueue and
        // enqueueFirst skip the start call in that state.
        queueEnabled.set(true);
        NetworkQueueExecutor.startExecutor();
    }
}
