package com.jalralin.internal;

/**
 * Progress of a test stage when it reports an event: share done (0..1) and elapsed ms.
 */
public class ProgressInfo {
    public final float progress;
    public final long elapsed;

    public ProgressInfo(float progress, long elapsed) {
        this.progress = progress;
        this.elapsed = elapsed;
    }
}
