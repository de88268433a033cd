/*
 * Immutable snapshot of a body read, built once per report; getPercent derives the shown figure
 * from the byte counts and the finish flag.
 */
package com.dravirel.update.body;

/**
 * One progress report of a response body: bytes read so far, the body's length (-1 when the server
 * did not tell it) and the speed since the previous report.
 */
public class ProgressInfo {
    private final long currentBytes;
    private final long contentLength;
    private final long speed;
    private final boolean finish;

    public ProgressInfo(long currentBytes, long contentLength, long speed, boolean finish) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.speed = speed;
        this.finish = finish;
    }

    /**
     * 0 to 100; 100 once the body is read to its end, 0 before that when the length is unknown.
     */
    public int getPercent() {
        if (finish) {
            return 100;
        }
        if (contentLength <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps precision, and integer division truncates: 512 of 1024
        // bytes gives 50, while 1023 of 1024 gives 99. Only the finish flag yields 100.
        return (int) (currentBytes * 100 / contentLength);
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * Bytes per second.
     */
    public long getSpeed() {
        return speed;
    }
}
