/*
 * Runs one enrollment session for a sound model. The constructor reads the existing model from a
 * file descriptor, then reads the request bundle and configuration, and finally sends end-point
 * settings to the recorder. Each later recording is scored in doStop, which keeps a running count
 * of accepted utterances and reports pass or fail to both the result callback and the recognizer.
 * getMinUtterances then builds the new model from the kept recordings and returns its length.
 * Parse failures do not throw: they store an error bundle in options, and construction carries on
 * after them.
 */
package app.training;

import log.QvaLog;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.renrilin.RenvaRelFileInfo;
import app.renrilin.RenvaRelHelper;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.SmlConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfidenceData;
import com.sysalix.voice.activation.renvarel.RenvaRelCodec;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public final class ModelEnrollmentSession extends BaseTrainingSession
{
  /**
   * Read from the common configuration entry in parseBundle. It is only passed on, truncated to
   * int, to onVerifyResult and plays no part in scoring here.
   */
  public float noisySnrThreshold;

  public ModelEnrollmentSession(String modelId, ConfigManager configManager, Bundle bundle, ParcelFileDescriptor descriptor)
  {
    // parsePfd runs first so utteranceText is already set when parseBundle logs it and creates the
    // trainer. reportResult and sendConfiguration still run when either parse step stored an
    // error.
    super(modelId, configManager);
    parsePfd(descriptor);
    parseBundle(bundle);
    reportResult();
    sendConfiguration();
  }

  // Values outside 0..100 are reported as 0.
  private static int clampPercent(int value)
  {
    // For example, an SNR of 135 becomes 0 rather than 100, and -5 also becomes 0.
    if ((value >= 0) && (value <= 100))
      return value;
    return 0;
  }

  private int trainCount(ConfigEntry configEntry)
  {
    // bufferMode 0, the default recording type, selects the clean utterance count, and any other
    // value selects the noisy count.
    if (this.bufferMode == 0)
      return this.configStore.getIntValue(configEntry, DeviceConfigurationKey.ENROLLMENT_UTTERANCES);
    return this.configStore.getIntValue(configEntry, DeviceConfigurationKey.ENROLLMENT_NOISY_UTTERANCES);
  }

  private void sendConfiguration()
  {
    Bundle bundle = getEpdConfiguration();
    this.audioRecorder.initEpd(this.audioBuffer, bundle);
  }

  /**
   * File name, user id and locale are required, in that order. The first one that is missing or
   * invalid stores an error in options and stops parsing, so the later fields keep their earlier
   * values. The user id is stored in renvaRelName and the locale in renvaRelUserId.
   */
  private void parseBundle(Bundle bundle)
  {
    EnrollmentKey fileNameKey = EnrollmentKey.PDK_SOUND_MODEL_FILE_NAME;
    String fileName = bundle.getString(fileNameKey.getName());
    log("file full name : " + fileName);
    if ((fileName == null) || (fileName.isEmpty()))
    {
      String message = bundle + "[" + fileNameKey.getName() + "] is null or empty:";
      this.options = ReplyUtils.createError(message);
      QvaLog.logError(message);
      return;
    }
    if (!RenvaRelConfig.isFileNameValid(fileName))
    {
      String message = "[" + fileName + "] format invalid:";
      this.options = ReplyUtils.createError(message);
      QvaLog.logError(message);
      return;
    }
    // The file info is built only after the name passes validation. Its encrypted name later keys
    // the model-level config entry.
    this.sessionCallbackTarget = new RenvaRelFileInfo(fileName, this.modelId);
    QvaLog.logFine("parseBundle keyword = " + this.utteranceText);
    EnrollmentKey userIdKey = EnrollmentKey.USER_ID;
    String userId = bundle.getString(userIdKey.getName());
    if ((userId == null) || (userId.isEmpty()))
    {
      String message = bundle + "[" + userIdKey.getName() + "] is null or empty:";
      this.options = ReplyUtils.createError(message);
      QvaLog.logError(message);
      return;
    }
    this.renvaRelName = userId;
    EnrollmentKey localeKey = EnrollmentKey.LOCALE;
    String locale = bundle.getString(localeKey.getName());
    if ((locale == null) || (locale.isEmpty()))
    {
      String message = bundle + "[" + localeKey.getName() + "] is null or empty:";
      this.options = ReplyUtils.createError(message);
      QvaLog.logError(message);
      return;
    }
    this.renvaRelUserId = locale;
    QvaLog.logFine("locale = " + this.renvaRelUserId);
    // The string returned by hasKey names the configuration for both entries built below.
    String configName = this.configStore.hasKey(getModelId());
    // The common entry has no locale and serves the device and SML settings. The model entry adds
    // locale and file name and is used only for the training threshold.
    ConfigEntry commonEntry = new ConfigEntry(getModelId(), configName, null, "common");
    EnrollmentKey recordingTypeKey = EnrollmentKey.RECORDING_TYPE;
    // A missing RECORDING_TYPE defaults to 0. It must be set before trainCount reads it on the
    // next line.
    this.bufferMode = bundle.getInt(recordingTypeKey.getName(), 0);
    this.utteranceCount = trainCount(commonEntry);
    ConfigEntry modelEntry = new ConfigEntry(getModelId(), configName, this.renvaRelUserId, this.sessionCallbackTarget.getEncryptedName());
    this.trainingThreshold = this.configStore.getIntValue(modelEntry, ModelConfigurationKey.TRAINING_THRESHOLD);
    int timeout = this.configStore.getIntValue(commonEntry, DeviceConfigurationKey.TRAINING_TIMEOUT);
    this.noisySnrThreshold = this.configStore.getFloatValue(commonEntry, SmlConfigurationKey.TRAINING_SNR_THRESHOLD_FOR_NOISY_SAMPLES);
    QvaLog.logFine("configurationInfo = " + commonEntry.toString());
    QvaLog.logFine("train number = " + this.utteranceCount + " threshold = " + this.trainingThreshold + " timeout = " + timeout);
    createTrainer(timeout);
    // Reached only when file name, user id and locale were all present and valid, because every
    // failure above returns first.
    this.recognizer.onEnrollmentResult(this.renvaRelName, fileName, getModelId(), this.renvaRelUserId, null);
  }

  private void parsePfd(ParcelFileDescriptor descriptor)
  {
    ByteBuffer buffer = RenvaRelHelper.readDescriptorBuffer(descriptor);
    // A null buffer means the descriptor could not be read, so the keyword and the model buffer
    // both stay unset.
    if (buffer == null)
    {
      this.options = ReplyUtils.createError("Read from ParcelFileDescriptor error");
      QvaLog.logError("Read from ParcelFileDescriptor error");
      return;
    }
    BigRenvaRel model = RenvaRelHelper.parseModelFromBuffer(buffer);
    // If the bytes do not parse as a model, the keyword is null but the raw buffer is still stored
    // by setRenvaRel.
    this.utteranceText = model == null ? null : model.getKeyword();
    QvaLog.logFine("parsePfd keyword = " + this.utteranceText);
    setRenvaRel(buffer);
  }

  private static void log(String message)
  {
    QvaLog.logFine(message);
  }

  @Override
  public void doStop()
  {
    Bundle bundle = new Bundle();
    bundle.putString("UtteranceInfo.id", this.audioRecorder.getUtteranceIdValue());
    ShortBuffer buffer = this.audioRecorder.getBuffer();
    QvaLog.beginTrace("VerifyRecording");
    // Any non-zero bufferMode is passed as record type 1, so the codec only ever sees 0 or 1.
    int recordType = this.bufferMode == 0 ? 0 : 1;
    ConfidenceData confidenceData = new ConfidenceData();
    int result = RenvaRelCodec.verifyUserRecording(this.audioBuffer, this.utteranceText, buffer, recordType, confidenceData);
    QvaLog.endTrace();
    // The SNR is truncated before clamping, so 42.9 becomes 42.
    int snr = clampPercent((int)confidenceData.snr);
    int score = clampPercent(confidenceData.userMatch);
    bundle.putInt("UtteranceTrainingData.SNR", snr);
    bundle.putInt("UtteranceTrainingData.confidence", score);
    // A recording passes only when the codec result is non-negative and the clamped score reaches
    // the threshold. For example, result 0 with score 72 and threshold 70 passes, while a clamped
    // score of 0 fails unless the threshold is 0 or lower.
    boolean passed = (result >= 0) && (score >= this.trainingThreshold);
    // The count is advanced here and set back when the recording is rejected.
    int previousCount = this.paddingFrames++;
    if (passed)
    {
      this.resultCallback.onSuccess(bundle);
    }
    else
    {
      // Math.max keeps the restored count from going below zero. An earlier count of 3 goes back
      // to 3, and a negative earlier count becomes 0.
      this.paddingFrames = Math.max(previousCount, 0);
      this.audioRecorder.dropUtterance();
      // The low-SNR message is added only in mode 0 and only for result -26. Other failures carry
      // just the id, SNR and confidence.
      if ((this.bufferMode == 0) && (result == -26))
        bundle.putString("error.message", "low snr");
      this.resultCallback.onFailure(bundle);
    }
    log("[verifyRecording, " + this.audioRecorder.getUtteranceIdValue() + ", recordType=" + this.bufferMode + ", threshold=" + this.trainingThreshold + ", score=" + score + ", snr=" + snr + ", result=" + (passed ? "success" : "failure") + "]");
    QvaLog.logWarning("verifyRecording result=" + (passed ? "success" : "failure"));
    // The recognizer is told after the result callback has been answered. It gets the unclamped
    // confidence data and the count as it stands after this attempt.
    this.recognizer.onVerifyResult(passed, result, confidenceData, this.trainingThreshold, (int)this.noisySnrThreshold, this.postRollPadding, this.paddingFrames);
  }

  @Override
  public int getMinUtterances()
  {
    // In mode 0 only the recorder's kept buffers are counted; otherwise the session's
    // sampleBuffers are added. For example, 5 kept plus 3 samples gives 8.
    int count = this.bufferMode == 0 ? this.audioRecorder.getUnmodifiableBuffers().size() : this.audioRecorder.getUnmodifiableBuffers().size() + this.sampleBuffers.size();
    this.renvaRelData = RenvaRelHelper.generatePdkuv(this.audioBuffer, this.utteranceText, this.renvaRelName, count, getAllBuffers());
    // A non-negative version marks success, but the length is returned whether generation
    // succeeded or not.
    String str = this.renvaRelData.getVersion() >= 0 ? "success" : "failure";
    log("[generateRenvaRel, keyword=" + this.utteranceText + ", userId=" + this.renvaRelName + ", match=" + this.renvaRelData.getLength() + ", result=" + str + "]");
    QvaLog.logWarning("generateRenvaRel result=" + str);
    this.recognizer.onModelGenerated(this.renvaRelData.getVersion(), this.renvaRelData.getLength());
    return this.renvaRelData.getLength();
  }

  @Override
  public void initRecognizer()
  {
    // This override only logs and does no setup.
    QvaLog.logError("onRecordingError");
  }
}
