/*
 * Reads frames for voice activity detection from a shared AudioBuffer, starting PRE_ROLL past the
 * given offset. Each read takes a full FRAME_SIZE step when the writer is at least one frame
 * ahead; otherwise it takes whatever span has been written. readStart and readSize keep that
 * cursor between calls.
 */
package app.vad;

import log.QvaLog;

import com.sysalix.voice.activation.algorithm.FrameFlag;

import app.audio.reader.AudioBuffer;
import app.audio.reader.AudioConstants;
import app.audio.reader.FrameReader;
import app.audio.reader.ReadResult;

public final class VadReader implements FrameReader
{
    /**
     * Added once to the start offset, so reading skips 100 blocks' worth of index before the first
     * frame.
     */
    public static final int PRE_ROLL = (100 * AudioConstants.getBlockSamples());
    public static final int FRAME_SIZE = AudioConstants.getFrameBytes();

    public final AudioBuffer reader;
    public final int startOffset;

    public int readStart;
    public int readSize;

    public VadReader(AudioBuffer reader, int startOffset)
    {
        this.reader = reader;
        this.startOffset = startOffset + PRE_ROLL;
        this.readStart = this.startOffset;
        this.readSize = FRAME_SIZE;
        QvaLog.logTrace(toString());
    }
    @Override
    public boolean isReadable(int audioBufferIndex) {
        QvaLog.logTrace(toString());
        // The comparison is strict, so a writer exactly at readStart is not yet readable.
        return (audioBufferIndex > readStart);
    }
    @Override
    public int getReadPosition()
    {
        // Returns the fixed start, not the moving readStart.
        return startOffset;
    }
    @Override
    public int getFinishEnd()
    {
        return 0;
    }
    @Override
    public void release()
    {
        reader.releaseReader();
    }

    @Override
    public ReadResult read()
    {
        // After cancellation, each call returns the cancelled result without reading or moving the
        // cursor.
        if(reader.isCancelled()) {
            return new ReadResult(true);
        }
        byte[] audio = reader.readFrame(this);
        int writeIndex = reader.getWriteIndex();
        // Every result is flagged FRAME_TYPE_MIDDLE; this reader never marks a first or last
        // frame.
        FrameFlag flag = FrameFlag.FRAME_TYPE_MIDDLE;
        // With FRAME_SIZE 640 and readStart 1000, a writeIndex of 1700 gives a full frame at 1000
        // and moves readStart to 1640. A writeIndex of 1300 instead gives size 300 and moves
        // readStart to 1300.
        if(writeIndex >= readStart + FRAME_SIZE)
		{
            int start = readStart;
            readStart += FRAME_SIZE;
            readSize = FRAME_SIZE;
            ReadResult ret = new ReadResult(audio, start, readSize, flag);
            QvaLog.logTrace(toString());
            QvaLog.logTrace("DNNVADReader flag="+flag.name());
            return ret;
        }
        int start = readStart;
		readSize = (writeIndex - readStart);
        readStart = writeIndex;
		ReadResult ret = new ReadResult(audio, start, readSize, flag);
		QvaLog.logTrace(toString());
		QvaLog.logTrace("DNNVADReader flag="+flag.name());
		return ret;
    }

    @Override
    public String toString()
    {
        return "DNNVADReader{mReadStart="+readStart+", mReadSize="+readSize+"}";
    }
}
