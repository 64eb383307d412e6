package com.calldorado.sdk.framework;

/**
 * One operation waiting in the network queue, with the tag used to find or drop it.
 */
final class NetworkObject
{
    private final Runnable runnable;
    private final String tag;

    NetworkObject(Runnable runnable, String tag) {
        this.runnable = runnable;
        this.tag = tag;
    }

    Runnable getRunnable() {
        return runnable;
    }

    String getTag() {
        return tag;
    }
}
