/*
 * Runs a native neural voice activity detector on 16-bit audio. The constructor reads a model file
 * into a direct ByteBuffer. initVAD passes that buffer and the thresholds from the
 * SpeechRecognizer to native init and zeroes the frame counter. processVAD splits audio into
 * 160-sample frames and feeds each one to native process, which advances the counter. It stops at
 * the first frame where command end, speech and voice are all detected. Native calls hold the
 * instance lock, and resetVAD falls back to deinit plus init when native reset fails.
 */
package com.qualcomm.qti.vad;

import android.os.Bundle;
import android.util.Log;

import result.ProcessResult;

import app.speech.SpeechRecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * DNNVAD is the class handles VAD initialization, close and
 * data process.
 */
public class DNNVAD {
  private static final String TAG = DNNVAD.class.getSimpleName();

  /**
   * Keys of the configuration Bundle that getDNNVADConfiguration builds for native init.
   */
  private static final String NNVAD_LEN_FUTURE = "VAD.nnvad_len_future";
  private static final String NNVAD_LEN_HANGOVER = "VAD.nnvad_len_hangover";
  private static final String NNVAD_THRESHOLD = "VAD.nnvad_threshold";
  private static final String NNVAD_CMD_END_DETECTION_THRESHOLD = "VAD.cmd_end_detection_threshold";

  private long mNativeContext;
  private String mDnnModelFile;
  private SpeechRecognizer speechRecognizer;
  private final ByteBuffer mVadModelBuffer; // VAD Model
  /**
   * The same Bundle instance is filled by native process on every frame and handed to each
   * ProcessResult.
   */
  private final Bundle mResultBundle = new Bundle();
  /**
   * Counts frames passed to native process since the last initVAD.
   */
  private int mCurrentFrame;
  public DNNVAD(SpeechRecognizer speechRecognizer, String dnnModel) {
    this.speechRecognizer = speechRecognizer;
    // Null when the model path is null or reading throws an IOException, and initVAD then returns
    // -1 without calling native init.
    mVadModelBuffer = getDNNVADModel(dnnModel); //get model buffer
  }

  /**
   * Audio left over after the last full 160-sample frame is not processed.
   */
  public static final int MAX_INP_FRAME_SIZE = 160;
  private static int toleranceMillisecondBufferSize() {
    return 32;
  }

  public static int getToleranceMillisecondBufferSize() {
    return toleranceMillisecondBufferSize();
  }

  private static ProcessResult createProcessResult(final int result, Bundle bundle) {
    return new ProcessResult(result, bundle);
  }

  private Bundle getDNNVADConfiguration() {

    Bundle configuration = new Bundle();
    configuration.putInt(NNVAD_LEN_FUTURE, speechRecognizer.getVadLenFuture());
    configuration.putInt(NNVAD_LEN_HANGOVER, speechRecognizer.getVadLenHangover());
    configuration.putInt(NNVAD_THRESHOLD, speechRecognizer.getVadThreshold());
    configuration.putInt(NNVAD_CMD_END_DETECTION_THRESHOLD, speechRecognizer.getVadCmdEndDetectionThreshold());

    return configuration;
  }

  /**
   * Sizes the byte array from available() and fills it with a single read, then copies the bytes
   * read into a direct buffer.
   */
  private ByteBuffer getDNNVADModel(String modelFile) {
    mDnnModelFile=modelFile;
    String filename = getDNNVADModelFile();
    if (filename == null) {
      return null;
    }

    File file;
    file = new File(modelFile);
    ByteBuffer vad_model = null;
    try (InputStream is = new FileInputStream(file)) {
      byte[] b = new byte[is.available()];
      int length = is.read(b, 0, b.length);
      // A direct buffer is one whose memory JNI code can address without copying.
      vad_model = ByteBuffer.allocateDirect(length);
      vad_model.put(b, 0, length);

    } catch (IOException e) {
      e.printStackTrace();
    }
    return vad_model;
  }

  private String getDNNVADModelFile(){
    return mDnnModelFile;
  }

  static {
    // Loads the JNI library once, when the class is initialized; a caught exception is only
    // logged.
    try {
      Log.d(TAG, "Loading dnnvad libraries");
      System.loadLibrary("dnnvad_jni");
    } catch (Exception e) {
      Log.e(TAG, "dnnvad libraries load failed");
    }
  }

  public native int init(ByteBuffer bifBuffer, int bifBufferLength, Bundle configuration);

  public native int process(ShortBuffer sourceBuffer, Bundle outputBundle);

  public native int deinit();

  public native int reset();

  /**
   * Runs native deinit under the lock that the other native calls also use.
   */
  public int deinitVAD() {

    int res;

    synchronized (this) {
      res = deinit();
    }

    Log.d(TAG, "VAD deinit result = " + res);

    return res;
  }

  /**
   * returns frame(10ms) count of VAD processing
  */
  public int getCurrentFrame() {
    return mCurrentFrame;
  }


  /**
     * init
     * returns -1 if failed
  */
  public int initVAD() {
    // Without a model there is nothing to initialize, so -1 is returned at once.
    if (mVadModelBuffer == null) {
      return -1;
    }

    int result;

    synchronized (this) {
      // Resetting the counter under the same lock as init keeps frame counts tied to the current
      // native state.
      mCurrentFrame = 0;
      result = init(mVadModelBuffer, mVadModelBuffer.capacity(), getDNNVADConfiguration());
    }

    return result;
  }

  /**
   * Reads the bytes as shorts in native byte order, so 640 bytes give 320 samples and two frames.
   * Returns the result of the last frame processed, or a result of -1 with a null Bundle when
   * there is less than one full frame.
   */
  public ProcessResult processVAD(byte[] samples) {
    int size;
    short[] frame;
    ProcessResult processResult;
    int count = 0;

      /*
        Convert array of bytes to array of Shorts
     */
    ShortBuffer sb = ByteBuffer.wrap(samples).order(ByteOrder.nativeOrder()).asShortBuffer();

    size = sb.capacity();
    short data[] = new short[size];
    sb.get(data);

    // For 500 samples, count is 3, and the last 20 samples are ignored.
    count = size / MAX_INP_FRAME_SIZE; // we need exactly 160 samples data for VAD processing

    frame = new short[(MAX_INP_FRAME_SIZE)];

    processResult = new ProcessResult(-1, null);
    //Iterate over entire recorded data in steps of 160 samples (10 ms) at a time.

    for (int i = 0; i < count; i++) {

      // One frame array is reused, and ShortBuffer.wrap shares it, so each frame overwrites the
      // previous samples before the next native call.
      System.arraycopy(data, i * MAX_INP_FRAME_SIZE, frame, 0, (MAX_INP_FRAME_SIZE));

      processResult = processVAD(ShortBuffer.wrap(frame));

      if (processResult.isCommandEndDetected() &&
          processResult.isSpeechDetected() &&
          processResult.isVoiceDetected()) {

        // The millisecond figure takes each frame as 10 ms.
        Log.d(TAG, "cmd end "+i+" ("+(i*10)+" ms)");
        Log.d(TAG,"start="+processResult.getStartFrame());
        return processResult;
      }
    }

    return processResult;
  }

  /**
   * Runs deinitVAD and then initVAD, which rebuilds the configuration and zeroes the frame
   * counter, and combines the two codes with bitwise AND.
   */
  public int reInitVAD() {

    int result = 0;

    result = deinitVAD();
    result &= initVAD();

    return result;
  }

  /**
   * Native reset leaves mCurrentFrame unchanged; only the reinit fallback on a nonzero result
   * zeroes it.
   */
  public void resetVAD() {
      int res;
      synchronized (this) {
        res = reset();
      }
      if (res != 0) {
        Log.d(TAG,"Error resetting VAD. reInitVAD() called");
        reInitVAD();
      }
  }

  /**
   * Works like the byte[] overload but takes samples directly; startFrame only records the counter
   * value for the log.
   */
  public ProcessResult processVAD(final short[] samples) {
    int size;
    short[] frame;
    ProcessResult processResult;
    int count = 0;
    int startFrame = mCurrentFrame;
    Log.d(TAG,"processing startFrame="+startFrame);

    size = samples.length;

    count = size / (MAX_INP_FRAME_SIZE);

    frame = new short[(MAX_INP_FRAME_SIZE)];

    processResult = new ProcessResult(-1, null);
    //Iterate over entire recorded data in steps of 160 samples (10 ms) at a time.
    for (int i = 0; i < count; i++) {

      System.arraycopy(samples, i * MAX_INP_FRAME_SIZE, frame, 0, MAX_INP_FRAME_SIZE);
      // processing functions
      processResult = processVAD(ShortBuffer.wrap(frame));

      if (processResult.isCommandEndDetected() &&
          processResult.isSpeechDetected() &&
          processResult.isVoiceDetected()) {

        Log.d(TAG, "cmd end "+i+" ("+(i*10)+" ms)");
        Log.d(TAG,"start="+processResult.getStartFrame());
        return processResult;
      }
    }

    return processResult;
  }

  /**
   * Counts one frame per call whatever the buffer length, so callers pass single 160-sample
   * frames. Processing and the increment share the lock, so the counter matches the native frames
   * processed.
   */
  public ProcessResult processVAD(final ShortBuffer sourceBuffer) {
      int result;

      synchronized (this) {
        result = process(sourceBuffer,mResultBundle);
        mCurrentFrame++;
      }
      return createProcessResult(result,mResultBundle);
  }
}
