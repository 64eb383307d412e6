package com.calldorado.sdk.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-size ring buffer of log messages that is drained as a list.
 */
final class LogRingBuffer {

    // The buffer holds CACHED_LOG_COUNT + 1 slots
    private static final int CACHED_LOG_COUNT = 10;

    /**
     * 11 slots, of which at most the 10 newest messages are readable. Once the buffer has filled,
     * the slot after the newest entry is left out.
     */
    private String[] buffer;
    private int writeIndex = 0;
    private int lastIndex = 0;
    private int readStart = 0;
    private boolean wrapped = false;
    private boolean empty = true;

    protected LogRingBuffer() {
        this.writeIndex = 0;
        this.readStart = 0;
        this.lastIndex = 0;
        this.buffer = new String[CACHED_LOG_COUNT + 1];
    }

    // Adds a String to the ring buffer
    protected final void add(String logMsg) {
        buffer[writeIndex] = logMsg;
        empty = false;
        lastIndex = writeIndex;

        // Move readStart to new start if writeIndex has wrapped
        if (wrapped) {
            wrapped = false;
            readStart++;
        } else {
            // Move readStart to the correct start after a normal cycle
            /*
             *  Visualization of the logic
             *  .-.-.-.-.-.-.-.-.-.-.-.
             *  L L L L l l l l l l l *
             *  0 1 2 3 4 5 6 7 8 9 10
             *
             *  *       = ring buffer end
             *  L       = Logged item
             *  l       = Logged item on readStart
             *  [0-10]  = position in ring buffer
             */
            if (readStart > writeIndex) {
                // Applies after the write index has wrapped. Writing slot 3 gives readStart 5, so
                // a drain reads 5..10 then 0..3, which is ten messages.
                readStart = (writeIndex + 1 + CACHED_LOG_COUNT + 1) - CACHED_LOG_COUNT;
            } else {
                // readStart stays 0 until slot 9 is written. Writing slot 9 keeps it at 0 and
                // writing slot 10 moves it to 1.
                readStart = ((writeIndex + 1 > 0)
                        ? (writeIndex + 1 - CACHED_LOG_COUNT >= 0)
                        ? writeIndex + 1 - CACHED_LOG_COUNT
                        : readStart
                        : readStart);
            }
        }

        // If readStart has wrapped, set it to 0
        if (readStart == CACHED_LOG_COUNT + 1) {
            readStart = 0;
        }

        // Move writeIndex
        if (writeIndex == CACHED_LOG_COUNT) {
            writeIndex = 0;
            wrapped = true;
        } else {
            writeIndex++;
        }
    }

    // Returns the ring buffer as a list and resets all indices
    protected final List<String> drain() {
        List<String> logs = new ArrayList<String>();

        if (empty) {
            return logs;
        }

        if (readStart < lastIndex) {
            // lastIndex is inclusive, as it points at the newest message.
            for (int i = readStart; i < lastIndex + 1; i++) {
                logs.add(buffer[i]);
            }
        } else if (readStart > lastIndex) {
            for (int i = readStart; i < CACHED_LOG_COUNT + 1; i++) {
                logs.add(buffer[i]);
            }
            for (int i = 0; i < lastIndex + 1; i++) {
                logs.add(buffer[i]);
            }
        } else if (readStart == 0 && lastIndex == 0) {
            logs.add(buffer[0]);
        }

        // The slots are not cleared. Later adds overwrite them.
        writeIndex = 0;
        lastIndex = 0;
        readStart = 0;
        wrapped = false;
        empty = true;

        return logs;
    }
}
