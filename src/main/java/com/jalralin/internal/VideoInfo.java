package com.jalralin.internal;

/**
 * One video played during a video test.
 */
public class VideoInfo {
    public String VideoId = "";
    public int DroppedFrames;
    public long BufferingTime;
}
