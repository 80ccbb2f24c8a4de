/*
 * Returns a first block covering the preroll and first command, then a block bounded by a voice
 * activity detector. The constructor creates a DNNVADAction. The first isReadable call that sees
 * writeIndex at or past firstReadEnd starts VAD processing, and read then returns
 * readStart..firstReadEnd as ONE_SHOT, not finished. Later, isReadable waits until the VAD reports
 * both start and end detection, and the next read returns data up to the command end, capped by
 * writeIndex and marked finished. release also cancels the VAD.
 */
package app.audio.reader;

import log.QvaLog;

import com.sysalix.voice.activation.algorithm.FrameFlag;
import com.sysalix.voice.activation.vad.DNNVADAction;

import engine.ActivationServices;

import app.vad.VadReader;

/**
 * TIUV录音
 */

public final class TiuvReader implements FrameReader {

  public final AudioBuffer       buffer;
  public final int            readStart;
  public final int                   vadOffset;
  public       boolean               firstRead          = true;
  public       int                   finishEnd;
  /**
   * MIN_VALUE marks an index the VAD has not yet been asked for.
   */
  public       int                   cmdStartIndex      = Integer.MIN_VALUE;
  public       int                   cmdEndIndex        = Integer.MIN_VALUE;
  public final int                   firstReadEnd;
  public       DNNVADAction vad;

  public TiuvReader(final AudioBuffer buffer,
                    final int currentIndex,
                    final int preRollBytes,
                    final int readBytes,
                    final int firstCmdWriteEnd) {
    this.buffer = buffer;
    readStart = FrameReader.remainingBytes(currentIndex, readBytes);
    // For example, a first command ending at 16000 with 6400 preroll bytes gives 22400 for both
    // fields.
    finishEnd = firstReadEnd = firstCmdWriteEnd + preRollBytes;
    // Added to VAD result indices to turn them into positions in this buffer.
    vadOffset = VadReader.PRE_ROLL + preRollBytes;
    QvaLog.logTrace(toString());
    initVad(preRollBytes);
  }

  @Override
  public int getFinishEnd() {
    return finishEnd;
  }

  @Override
  public boolean isReadable(final int currentIndex) {
    QvaLog.logTrace(toString());
    if (firstRead) {
      if (currentIndex >= firstReadEnd) {
        // Runs inside readFrame's wait under the buffer lock, once the first block becomes
        // available.
        processVad();
        return true;
      }
      return false;
    }
    cmdStartIndex = vad.getResult(DNNVADAction.ResultType.RESULT_START_DETECTION);
    // A negative value means nothing has been detected yet, so readFrame keeps waiting and
    // rechecks on the next write.
    if (cmdStartIndex < 0) {
      return false;
    }
    cmdEndIndex = vad.getResult(DNNVADAction.ResultType.RESULT_END_DETECTION);
    return cmdEndIndex >= 0;
  }

  @Override
  public int getReadPosition() {
    return readStart;
  }

  @Override
  public void release() {
    buffer.releaseReader();
    releaseVad();
  }

  @Override
  public ReadResult read() {
    // Cancellation is checked before waiting, so a cancel that arrives during the wait still
    // yields a data result from the code below.
    if (buffer.isCancelled()) {
      return new ReadResult(true);
    }
    byte[] bytes = buffer.readFrame(this);
    //首帧
    if (firstRead) {
      firstRead = false;
      FrameFlag frameFlag = FrameFlag.FRAME_TYPE_ONE_SHOT;
      int readBytes = firstReadEnd - readStart;
      QvaLog.logTrace(toString());
      QvaLog.logTrace("flag=" + frameFlag.name());
      return new ReadResult(bytes, readStart, readBytes, frameFlag, false);
    }

    int writeIndex = buffer.getWriteIndex();
    // A command end of 0 applies no cap; otherwise, for example, writeIndex 40000, vadOffset 9600
    // and cmdEndIndex 25000 give min(40000, 34600) = 34600.
    if (cmdEndIndex != 0) {
      writeIndex = Math.min(writeIndex, vadOffset + cmdEndIndex);
    }

    // Updated so getFinishEnd reports where this final block ends.
    finishEnd = writeIndex;
    // readStart is final, so this block starts again from readStart and includes the first block's
    // bytes.
    int readByes = writeIndex - readStart;
    FrameFlag frameFlag = FrameFlag.FRAME_TYPE_ONE_SHOT;
    QvaLog.logTrace(toString());
    QvaLog.logTrace("flag=" + frameFlag.name());
    return new ReadResult(bytes, readStart, readByes, frameFlag, true);
  }

  public final void initVad(final int preRollBytes) {
    vad = new DNNVADAction(ActivationServices.getRecordingController(), ActivationServices.getDispatcher(), preRollBytes);
  }

  public final void processVad() {
    QvaLog.logTrace("processVad");
    vad.requestProcess();
  }

  public final void releaseVad() {
    QvaLog.logTrace("releaseVad");
    vad.cancelFork();
  }

  @Override
  public String toString() {
    return "TIUVReader{" +
        "mIsFirstRead=" + firstRead +
        ", mReadStart=" + readStart +
        ", mFirstReadEnd=" + firstReadEnd +
        ", mFinishEnd=" + finishEnd +
        ", mCMDStartIndex=" + cmdStartIndex +
        ", mCMDEndIndex=" + cmdEndIndex +
        '}';
  }
}
