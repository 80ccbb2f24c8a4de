/*
 * Streams everything written so far. Each read takes all bytes from readStart up to the current
 * writeIndex. The first call is flagged HEAD, later calls MIDDLE, and the call that reaches
 * finishEnd is flagged TAIL. isReadable always returns true, so readFrame waits only for the lock.
 */
package app.audio.reader;

import log.QvaLog;

import com.sysalix.voice.activation.algorithm.FrameFlag;

/**
 * 正在录音的reader
 */
public final class NormalReader implements FrameReader {

    public final AudioBuffer buffer;
    public final int          finishEnd;
    public int                readStart;
    public int                readEnd;
    public boolean            firstRead = true;

    public NormalReader(final AudioBuffer buffer,
                        final int currentWriteIndex,
                        final int preRollBytes,
                        final int readBytes,
                        final int begin) {
        this.buffer = buffer;
        // Starts readBytes behind the write position, clamped at 0; for example, writeIndex 5000
        // and readBytes 3200 give 1800.
        readStart = FrameReader.remainingBytes(currentWriteIndex, readBytes);
        readEnd = readStart;
        // The end is the utterance end index plus the preroll length.
        finishEnd = begin + preRollBytes;
        QvaLog.logTrace(toString());
    }

    @Override
    public int getFinishEnd() {
        return finishEnd;
    }

    @Override
    public boolean isReadable(final int currentIndex) {
        QvaLog.logTrace(toString());
        return true;
    }

    @Override
    public int getReadPosition() {
        // readEnd is set only in the constructor, so this reports the initial read start.
        return readEnd;
    }

    @Override
    public void release() {
        buffer.releaseReader();
    }

    @Override
    public ReadResult read() {
        FrameFlag frameFlag = FrameFlag.FRAME_TYPE_MIDDLE;
        byte[] bytes = buffer.readFrame(this);

        //首帧
        if (firstRead) {
            frameFlag = FrameFlag.FRAME_TYPE_HEAD;
            firstRead = false;
        }

        // The write position is read after readFrame has released the lock, so it can include
        // bytes written since the wait.
        int available = buffer.getWriteIndex();
        int readBytes = available - readStart;
        int offset = readStart;
        readStart += readBytes;
        // TAIL replaces HEAD when the very first read already reaches finishEnd.
        if (readStart >= finishEnd) {
            frameFlag = FrameFlag.FRAME_TYPE_TAIL;
        }
        QvaLog.logTrace(toString());
        QvaLog.logTrace("flag=" + frameFlag.name());
        return new ReadResult(bytes, offset, readBytes, frameFlag);
    }

    @Override
    public String toString() {
        return "NormalReader{" + "mReadStart=" + readStart + ", mFinishEnd=" + finishEnd + ", mIsFirstRead=" + firstRead + '}';
    }

}
