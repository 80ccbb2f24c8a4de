package app.audio.reader;

import log.QvaLog;
import log.WavRecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.InputStream;

/**
 * 音频输入流
 */
public class RecordInputStream extends InputStream {

  public final Object lock = new Object();
  public volatile AudioRecord recorder;
  public final WavRecorder sink;

  public RecordInputStream(final AudioRecord recorder, final WavRecorder sink) {
    this.recorder = recorder;
    this.sink = sink;
  }

  @Override
  public void close() throws IOException {
    synchronized (lock) {
      // Stops only while recording. The recorder is released in any state.
      if (recorder != null) {
        if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
          QvaLog.logDebug("NormalRecordInputStream stop");
          recorder.stop();
        }
        recorder.release();
        recorder = null;
      }
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int count) {
    AudioRecord current = recorder;
    if (current != null) {
      // AudioRecord.read returns a negative code on error, reported here as 0 bytes read.
      // Otherwise the same count goes to the sink and to the caller.
      int readSize = current.read(buffer, offset, count);
      if (readSize < 0) {
        return 0;
      }
      sink.storePcmData(buffer, offset, readSize);
      return readSize;
    }
    // After close this returns 0, not -1, so callers never see end of stream.
    return 0;
  }

  @Override
  public int read() {
    // Single-byte reads are not supported. Use read(byte[], int, int).
    throw new UnsupportedOperationException("This operation is not supported!");
  }
}
