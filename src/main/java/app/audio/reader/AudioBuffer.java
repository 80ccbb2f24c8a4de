/*
 * Holds one utterance of PCM bytes that a single writer appends and several readers consume. write
 * copies each chunk at writeIndex under lock and then signals dataReady. Readers come from the
 * get*Reader factories and call readFrame, which blocks until that reader's isReadable accepts the
 * current writeIndex or cancel is called, and then returns the whole backing array for the reader
 * to slice. Each factory increments readerCount, and a reader's release decrements it through
 * releaseReader. Once open is false and readerCount is zero, write drops data. The buffer never
 * wraps, so once it is full, further chunks are ignored.
 */
package app.audio.reader;

import log.QvaLog;

import app.vad.VadReader;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class AudioBuffer {

  public final ReentrantLock lock = new ReentrantLock();
  public final Condition dataReady = lock.newCondition();
  public final AtomicInteger readerCount = new AtomicInteger(0);
  public AtomicBoolean cancelled = new AtomicBoolean(false);
  /**
   * 音频字节数组
   */
  public byte[] buffer;

  /**
   * 是否接受数据
   */
  public volatile boolean open = true;

  /**
   * 当前写入位置
   */
  public int writeIndex = 0;

  /**
   * 音频缓冲
   *
   * @param maxUtteranceLengthMs 最大存储数据
   */
  public AudioBuffer(final int maxUtteranceLengthMs) {
    // Sizes the array by whole seconds plus 8 seconds of headroom; for example, 10000 ms gives (10
    // + 8) * 32000 = 576000 bytes.
    int size = AudioConstants.getBufferSizeForMillis(maxUtteranceLengthMs);
    buffer = new byte[size];
  }

  public void cancel() {
    lock.lock();
    try {
      QvaLog.logTrace("cancel=" + cancelled.get());
      // compareAndSet leaves an already-cancelled buffer as it is, and signalAll wakes every
      // reader blocked in readFrame so its loop sees the flag and returns.
      cancelled.compareAndSet(false, true);
      QvaLog.logTrace("cancel=" + cancelled.get());
      dataReady.signalAll();
    } finally {
      lock.unlock();
    }
  }

  public void releaseReader() {
    // When the count is already 0, it is logged as 0 and left unchanged; otherwise it is
    // decremented and the new value is logged.
    QvaLog.logTrace("decrementReader = " + (readerCount.compareAndSet(0, 0) ? 0 : readerCount.decrementAndGet()));
  }

  public byte[] readFrame(FrameReader frameReader) {
    QvaLog.logTrace("getAudioStream enter");
    lock.lock();
    try {
      // The loop rechecks after every wakeup, because a signal may come from a write that still
      // does not satisfy this reader's isReadable, or may be spurious.
      while (!cancelled.get() && !frameReader.isReadable(writeIndex)) {
        QvaLog.logTrace("await enter");
        dataReady.await();
        QvaLog.logTrace("await exit");
      }
      // Returns the shared backing array, not a copy, so the caller must limit itself to its own
      // offset and length.
      return buffer;
    } catch (InterruptedException e) {
      QvaLog.logTrace(Arrays.toString(e.getStackTrace()));
      // Restores the interrupt flag and falls through to the empty-array return below.
      Thread.currentThread().interrupt();
    } finally {
      lock.unlock();
      QvaLog.logTrace("getAudioStream exit");
    }
    // Reached only after an interruption; an empty array gives any ReadResult built on it an
    // available length of 0.
    return new byte[0];
  }

  public int getWriteIndex() {
    return writeIndex;
  }

  public FrameReader getDnnVadReader(final int preRollSamples) {
    QvaLog.logTrace("getDNNVADReader enter");
    lock.lock();
    try {
      // The count is raised before the reader exists, so every reader returned here must later
      // call release to balance it.
      incrementReaderCount();
      return new VadReader(this, preRollSamples);
    } finally {
      lock.unlock();
      QvaLog.logTrace("getDNNVADReader exit");
    }
  }

  public FrameReader getNormalReader(final int currentIndex,
                                     final int preRollBytes,
                                     final int readBytes,
                                     final int utteranceEndIndex) {
    QvaLog.logTrace("getNormalReader enter");
    lock.lock();
    try {
      incrementReaderCount();
      return new NormalReader(this, currentIndex, preRollBytes, readBytes, utteranceEndIndex);
    } finally {
      lock.unlock();
      QvaLog.logTrace("getNormalReader exit");
    }
  }

  public FrameReader getOneShotReader(final int currentIndex,
                                      final int preRollBytes,
                                      final int readBytes,
                                      final int perceivedResultBytes) {
    QvaLog.logTrace("getOneShotReader enter");
    lock.lock();
    try {
      incrementReaderCount();
      return new OneShotReader(this, currentIndex, preRollBytes, readBytes, perceivedResultBytes);
    } finally {
      lock.unlock();
      QvaLog.logTrace("getOneShotReader exit");
    }
  }

  public FrameReader getPdkReader(final int currentIndex,
                                  final int preRollBytes,
                                  final int readBytes,
                                  final int perceivedResultBytes) {
    QvaLog.logTrace("getPDKReader enter");
    lock.lock();
    try {
      incrementReaderCount();
      return new PdkReader(this, currentIndex, preRollBytes, readBytes, perceivedResultBytes);
    } finally {
      lock.unlock();
      QvaLog.logTrace("getPDKReader exit");
    }
  }

  public FrameReader getTiuvReader(final int currentIndex,
                                   final int preRollBytes,
                                   final int readBytes,
                                   final int captureOnEndIndex) {
    QvaLog.logTrace("getTIUVReader enter");
    lock.lock();
    try {
      incrementReaderCount();
      return new TiuvReader(this, currentIndex, preRollBytes, readBytes, captureOnEndIndex);
    } finally {
      lock.unlock();
      QvaLog.logTrace("getTIUVReader exit");
    }
  }

  public final void incrementReaderCount() {
    QvaLog.logTrace("incrementReader = " + readerCount.incrementAndGet());
  }

  public boolean isCancelled() {
    return cancelled.get();
  }

  /**
   * 写数据
   *
   * @param data   数据
   * @param length 数据长度
   */
  public void write(final byte[] data, final int length) {
    QvaLog.logTrace("mReaderCount.get()=" + readerCount.get());
    // The strict comparison also rejects a chunk that would exactly fill the space left: with 100
    // bytes free, a 100-byte chunk is dropped.
    if (!(buffer.length - writeIndex > length)
      || (!open && readerCount.get() == 0)) {
      return;
    }
    QvaLog.logTrace("putAudioStream enter");
    lock.lock();
    QvaLog.logTrace("putAudioStream lock");
    try {
      QvaLog.logTrace("mAudioBytes.size=" + buffer.length + ", mCurrentIndex=" + writeIndex + ", length=" + length);
      // If the copy throws, for example when length exceeds data, writeIndex is not advanced, but
      // the finally block still signals and unlocks.
      System.arraycopy(data, 0, buffer, writeIndex, length);
      writeIndex += length;
    } catch (Exception e) {
      QvaLog.logTrace(Arrays.toString(e.getStackTrace()));
    } finally {
      QvaLog.logTrace("signalAll enter");
      dataReady.signalAll();
      QvaLog.logTrace("signalAll exit");
      lock.unlock();
      QvaLog.logTrace("putAudioStream exit");
    }
  }

  /**
   * open is volatile, so write sees the change without taking the lock.
   */
  public void setOpen(boolean open) {
    this.open = open;
  }

}
