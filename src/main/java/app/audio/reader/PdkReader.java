/*
 * Delivers a preroll head and then fixed-size blocks. The first read waits until writeIndex passes
 * firstReadEnd and returns readPosition..firstReadEnd as HEAD. Each later read waits until more
 * than a full block lies beyond readPosition, then returns blockSize bytes. A read is flagged TAIL
 * once readPosition reaches finishEnd. A cancelled buffer yields a cancelled result.
 */
package app.audio.reader;

import log.QvaLog;

import com.sysalix.voice.activation.algorithm.FrameFlag;

public final class PdkReader implements FrameReader {

    /**
     * 120 * 32 = 3840 bytes per block.
     */
    public static final int  blockSize  = 120 * AudioConstants.getBlockSamples();
    public final        int  readSize;
    public final        int  firstReadEnd;
    public final        int  finishEnd;
    public final        AudioBuffer buffer;
    public              int  readPosition;
    public              int  readEnd;
    public              boolean firstRead = true;

    /**
     * @param buffer         缓存
     * @param currentIndex   当前写入位置
     * @param prevRollBytes  preroll字节数
     * @param readBytes      读取字节数
     * @param perceivedBytes 识别命中的字节数
     */
    public PdkReader(final AudioBuffer buffer,
                     final int currentIndex,
                     final int prevRollBytes,
                     final int readBytes,
                     final int perceivedBytes) {
        this.buffer = buffer;
        readPosition = FrameReader.remainingBytes(currentIndex, readBytes);
        readEnd = readPosition;
        // The preroll byte count serves directly as an absolute buffer index, and the perceived
        // bytes are added to it; for example, 6400 + 12800 gives finishEnd 19200.
        firstReadEnd = prevRollBytes;
        finishEnd = firstReadEnd + perceivedBytes;
        readSize = blockSize;
        QvaLog.logTrace(toString());
    }

    @Override
    public int getFinishEnd() {
        return finishEnd;
    }

    @Override
    public boolean isReadable(final int currentIndex) {
        QvaLog.logTrace(toString());
        // Both tests are strict: the first read needs writeIndex > firstReadEnd, and a later read
        // at position 6400 needs writeIndex > 10240.
        return firstRead ? currentIndex > firstReadEnd : (readPosition + readSize) < currentIndex;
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
        if (buffer.isCancelled()) {
            return new ReadResult(true);
        }
        FrameFlag frameFlag;
        int localReadPosition = readPosition;
        int localReadBytes;
        if (firstRead) {
            firstRead = false;
            frameFlag = FrameFlag.FRAME_TYPE_HEAD;
            // The head length depends on where reading started; readPosition 0 and firstReadEnd
            // 6400 give 6400 bytes.
            localReadBytes = firstReadEnd - localReadPosition;
            readPosition += localReadBytes;
        } else {
            localReadBytes = readSize;
            readPosition += localReadBytes;
            // With finishEnd 19200 and firstReadEnd 6400, the blocks end at 10240, 14080, 17920
            // and 21760, so the fourth block is TAIL and runs past finishEnd.
            if (readPosition >= finishEnd) {
                frameFlag = FrameFlag.FRAME_TYPE_TAIL;
            } else {
                frameFlag = FrameFlag.FRAME_TYPE_MIDDLE;
            }
        }

        QvaLog.logTrace(toString());
        QvaLog.logTrace("flag=" + frameFlag.name());

        // The offset is the position before this read advanced it.
        return new ReadResult(bytes, localReadPosition, localReadBytes, frameFlag);
    }

    @Override
    public String toString() {
        return "PDKReader{" + "mReadSize=" + readSize + ", mReadStart=" + readPosition + ", mFirstReadEnd=" + firstReadEnd + ", mFinishEnd=" + finishEnd + ", mIsFirstRead=" + firstRead + '}';
    }
}
