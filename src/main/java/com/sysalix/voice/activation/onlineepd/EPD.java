/*
 * Bridges a native endpoint detector to Java. The constructor copies tuning values from a
 * configuration Bundle into mParams under the key names the native code reads. initEPD hands
 * mParams and the model buffer to native init, and processEPD feeds audio and a shared output
 * Bundle to native process. reInitEPD and releaseEPD call the matching native methods. Each native
 * call runs inside synchronized (this), so one instance serializes its calls, and each int status
 * is wrapped in a RecognitionResult.
 */
package com.sysalix.voice.activation.onlineepd;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.EPDConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import recognition.RecognitionResult;

public class EPD {
  private long mNativeContext;
  /**
   * Output Bundle reused by every processEPD call; it is never replaced, so each returned result
   * carries this same instance.
   */
  private final Bundle mBundle = new Bundle();
  /**
   * Native-facing parameters, filled once by the constructor and passed unchanged to every initEPD
   * call.
   */
  private final Bundle mParams = new Bundle();
  /**
   * Model buffer passed through to native init on each initEPD call.
   */
  private ByteBuffer mRenvaRel;

  /**
   * Keys the native side reads from mParams; each is paired with one configuration key in
   * convertEPDConfiguration.
   */
  private static final String nativeMinSnrOnset = "EPD.minSnrOnset";
  private static final String nativeMinSnrLeave = "EPD.minSnrLeave";
  private static final String nativeSnrFloor = "EPD.snrFloor";
  private static final String nativeSnrThresholds = "EPD.snrThresholds";
  private static final String nativeForgettingFactorNoise = "EPD.forgettingFactorNoise";
  private static final String nativeMinEnergyFrameRatio = "EPD.minEnergyFrameRatio";
  private static final String nativeMinNoiseEnergy = "EPD.minNoiseEnergy";
  private static final String nativeNumFrameTransientFrame = "EPD.numFrameTransientFrame";
  private static final String nativeNumMinFramesInPhrase = "EPD.numMinFramesInPhrase";
  private static final String nativeNumMinFramesInSpeech = "EPD.numMinFramesInSpeech";
  private static final String nativeNumMaxFrameInSpeechGap = "EPD.numMaxFrameInSpeechGap";
  private static final String nativeNumFramesInHead = "EPD.numFramesInHead";
  private static final String nativeNumFramesInTail = "EPD.numFramesInTail";
  private static final String nativePreEmphasize = "EPD.preEmphasize";
  private static final String nativeNumMaxFrames = "EPD.numMaxFrames";
  private static final String nativeKeywordThreshold = "EPD.keywordThreshold";

  /**
   * Shared sentinel with status Integer.MIN_VALUE and no Bundle, built once when the class loads.
   */
  public static final RecognitionResult EMPTY = createProcessResult(Integer.MIN_VALUE, null);

  public EPD(ByteBuffer renvaRel, Bundle configuration) {
    mRenvaRel = renvaRel;
    convertEPDConfiguration(configuration);
  }

  /**
   * Missing keys do not fail: Bundle.getFloat returns 0.0f and getInt returns 0 for an absent key,
   * and those zeros are passed on to native init. The float and int getters must match how each
   * value was stored, since a value stored under another type also reads as the default.
   */
  private void convertEPDConfiguration(Bundle configuration) {
    mParams.putFloat(nativeMinSnrOnset,
        configuration.getFloat(EPDConfigurationKey.EPD_MIN_SNR_ONSET.getName()));
    mParams.putFloat(nativeMinSnrLeave,
        configuration.getFloat(EPDConfigurationKey.EPD_MIN_SNR_LEAVE.getName()));
    mParams.putFloat(nativeSnrFloor,
        configuration.getFloat(EPDConfigurationKey.EPD_SNR_FLOOR.getName()));
    mParams.putFloat(nativeSnrThresholds,
        configuration.getFloat(EPDConfigurationKey.EPD_SNR_THRESHOLDS.getName()));
    mParams.putFloat(nativeForgettingFactorNoise,
        configuration.getFloat(EPDConfigurationKey.EPD_FORGETTING_FACTOR_NOISE.getName()));
    mParams.putFloat(nativeMinEnergyFrameRatio,
        configuration.getFloat(EPDConfigurationKey.EPD_MIN_ENERGY_FRAME_RATIO.getName()));
    mParams.putFloat(nativeMinNoiseEnergy,
        configuration.getFloat(EPDConfigurationKey.EPD_MIN_NOISE_ENERGY.getName()));
    mParams.putInt(nativeNumFrameTransientFrame,
        configuration.getInt(EPDConfigurationKey.EPD_NUM_FRAME_TRANSIENT_FRAME.getName()));
    mParams.putInt(nativeNumMinFramesInPhrase,
        configuration.getInt(EPDConfigurationKey.EPD_NUM_MIN_FRAMES_INPHRASE.getName()));
    mParams.putInt(nativeNumMinFramesInSpeech,
        configuration.getInt(EPDConfigurationKey.EPD_NUM_MIN_FRAMES_INSPEECH.getName()));
    mParams.putInt(nativeNumMaxFrameInSpeechGap,
        configuration.getInt(EPDConfigurationKey.EPD_NUM_MAX_FRAMES_INSPEECH_GAP.getName()));
    mParams.putInt(nativeNumFramesInHead,
        configuration.getInt(EPDConfigurationKey.EPD_NUM_FRAMES_INHEAD.getName()));
    mParams.putInt(nativeNumFramesInTail,
        configuration.getInt(EPDConfigurationKey.EPD_NUM_FRAMES_INTAIL.getName()));
    mParams.putInt(nativePreEmphasize,
        configuration.getInt(EPDConfigurationKey.EPD_PRE_EMPHASIZING.getName()));
    mParams.putInt(nativeNumMaxFrames,
        configuration.getInt(EPDConfigurationKey.EPD_NUM_MAX_FRAMES.getName()));
    // The keyword threshold comes from the model configuration keys, not the EPD ones.
    mParams.putInt(nativeKeywordThreshold,
        configuration.getInt(ModelConfigurationKey.TRAINING_THRESHOLD.getName()));

    QvaLog.logVerbose("EPD convertEPDConfiguration params = " + mParams);
  }

  private static RecognitionResult createProcessResult(int result, Bundle bundle) {
    return new RecognitionResult(result, bundle);
  }

  public RecognitionResult initEPD() {
    int result = 0;
    // The lock is held only around the native call; logging and wrapping happen after it is
    // released.
    synchronized (this) {
      result = init(mParams, mRenvaRel);
    }
    QvaLog.logVerbose("EPD init result = " + result);
    return createProcessResult(result, null);
  }

  public RecognitionResult processEPD(ShortBuffer data) {
    int result = 0;
    synchronized (this) {
      // mBundle goes in as the result argument, and the same object is then handed to the
      // RecognitionResult.
      result = process(data, mBundle);
    }
    QvaLog.logVerbose("EPD process result = " + result + " bundle = " + mBundle);
    return createProcessResult(result, mBundle);
  }

  public RecognitionResult reInitEPD() {
    int result = 0;
    synchronized (this) {
      result = reinit();
    }
    QvaLog.logVerbose("EPD reinit result = " + result);
    return createProcessResult(result, null);
  }

  public RecognitionResult releaseEPD() {
    int result = 0;
    synchronized (this) {
      result = release();
    }
    QvaLog.logVerbose("EPD release result = " + result);
    return createProcessResult(result, null);
  }

  public native int init(Bundle params, ByteBuffer renvaRel);
  public native int process(ShortBuffer data, Bundle result);
  public native int reinit();
  public native int release();
}
