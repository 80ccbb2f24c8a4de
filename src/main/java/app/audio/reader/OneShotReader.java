/*
 * Returns a single block from readStart to finishEnd once the write position reaches finishEnd,
 * flagged ONE_SHOT. If the buffer was cancelled, it returns a cancelled result instead. readStart
 * is final, so every read returns the same range.
 */
package app.audio.reader;

import log.QvaLog;

import com.sysalix.voice.activation.algorithm.FrameFlag;

public final class OneShotReader implements FrameReader {

    public final AudioBuffer buffer;
    public final int finishEnd;
    public final int readStart;
    public int readEnd;


    public OneShotReader(final AudioBuffer buffer,
                         final int current,
                         final int preRoll,
                         final int readBytes,
                         final int begin) {
        this.buffer = buffer;
        readStart = FrameReader.remainingBytes(current, readBytes);
        readEnd = readStart;
        finishEnd = begin + preRoll;
        QvaLog.logTrace(toString());
    }

    @Override
    public int getFinishEnd() {
        return finishEnd;
    }

    @Override
    public boolean isReadable(final int currentIndex) {
        QvaLog.logTrace(toString());
        // With finishEnd 8000, readFrame keeps waiting while writeIndex is below 8000.
        return currentIndex >= finishEnd;
    }

    @Override
    public int getReadPosition() {
        return readEnd;
    }

    @Override
    public void release() {
        buffer.releaseReader();
    }

    @Override
    public ReadResult read() {
        final byte[] bytes = buffer.readFrame(this);
        QvaLog.logTrace(toString());
        // Checked after readFrame, because the wait also ends on cancel when not enough data is
        // present.
        if (buffer.isCancelled()) {
            return new ReadResult(true);
        }
        // The length spans from readStart to finishEnd; for example, readStart 1800 and finishEnd
        // 8000 give 6200 bytes.
        return new ReadResult(bytes, readStart, finishEnd - readStart, FrameFlag.FRAME_TYPE_ONE_SHOT);
    }

    @Override
    public String toString() {
        return "OneShotReader{" + "mReadStart=" + readStart + ", mFinishEnd=" + finishEnd + '}';
    }
}
