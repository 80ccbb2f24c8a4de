/*
 * Runs an enrollment that builds a new model from recorded utterances together with a first-stage
 * model and a user base model. The constructor reads a sound model from the file descriptor and
 * validates the request bundle: file name, user id, locale and recording type. It then looks up
 * both models by platform and locale, reads the training threshold, and sets up end-point
 * detection on the first-stage model. doStop verifies each utterance against the first-stage model
 * and its keyword, and accepts it when the status is non-negative and the match score reaches
 * trainingThreshold. getMinUtterances combines the kept recordings with both models and only
 * reports the result; it does not save it.
 */
package app.training;

import log.QvaLog;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfidenceData;
import com.sysalix.voice.activation.renvarel.RenvaRelCodec;

import engine.ActivationServices;
import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.renrilin.RenvaRelFileInfo;
import app.renrilin.RenvaRelHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class UserBaseEnrollment extends BaseTrainingSession {
    /**
     * Buffer of the user base model. Only getMinUtterances reads it, as an input to generation.
     */
    public ByteBuffer userBaseModel;
    public String firstStageModelName;
    public String userBaseModelName;
    /**
     * Buffer of the first-stage model, shared by end-point detection, per-utterance verification
     * and final generation.
     */
    public ByteBuffer firstStageModel;
    public ModelStorage storage;

    /**
     * Order matters. parseBundle stores the locale in renvaRelUserId, which loadModels needs to
     * pick the first-stage model. loadModels sets firstStageModel before startEnrollment hands it
     * to the recorder. Errors are stored in options, not thrown, so later steps still run; the
     * models are not looked up after a bundle error, so that error is the one reported.
     */
    public UserBaseEnrollment(String smId, ConfigManager configurationStore, Bundle options, ParcelFileDescriptor fd) {
        super(smId, configurationStore);
        storage = ActivationServices.getNotifier();

        // A descriptor read error also makes options non-null, so loadModels is skipped for it as
        // well. A later bundle error replaces that error message.
        readModelFromDescriptor(fd);
        parseBundle(options);
        if (this.options == null)
            loadModels();
        // This runs even after an error, so either model name may still be null here.
        reportEvent(firstStageModelName, userBaseModelName);
        // initEpd runs even when loadModels was skipped or returned early. In that case
        // firstStageModel may be null.
        startEnrollment();
    }

    /**
     * Scores outside 0 to 100 become 0, not the nearest bound, so 101 fails any positive
     * threshold.
     */
    public static int clampToPercent(int value) {
        return value >= 0 && value <= 100 ? value : 0;
    }


    /**
     * Reads the sound model from the descriptor and sets it on the session.
     * @param descriptor
     */
    public final void readModelFromDescriptor(ParcelFileDescriptor descriptor) {
        // A null buffer counts as a read failure. Otherwise setRenvaRel stores the bytes on the
        // session.
        ByteBuffer bytes = RenvaRelHelper.readDescriptorBuffer(descriptor);
        if (bytes != null) {
            setRenvaRel(bytes);
        } else {
            options = ReplyUtils.createError("Read from ParcelFileDescriptor error");
            QvaLog.logError("Read from ParcelFileDescriptor error");
            return;
        }
    }

    public static void log(String out) {
        QvaLog.logVerbose(out);
    }


    @Override
    public void initRecognizer() {
        QvaLog.logError("onRecordingError");
    }

    @Override
    public void doStop() {
        Bundle result = new Bundle();
        result.putString("UtteranceInfo.id", audioRecorder.getUtteranceIdValue());
        ShortBuffer samples = audioRecorder.getBuffer();
        QvaLog.beginTrace("VerifyRecording");
        // noiseType is 0 for the default recording type and 1 for any other.
        int noiseType = bufferMode == 0 ? 0 : 1;
        ConfidenceData cd = new ConfidenceData();
        // Verification needs both firstStageModel and utteranceText, which loadModels sets.
        int status = RenvaRelCodec.verifyUserRecording(firstStageModel, utteranceText, samples, noiseType, cd);
        QvaLog.endTrace();

        int snr = clampToPercent((int) cd.snr);
        int score = clampToPercent(cd.userMatch);

        result.putInt("UtteranceTrainingData.SNR", snr);
        result.putInt("UtteranceTrainingData.confidence", score);
        // Acceptance uses the match score, not SNR. For example, status 0, score 70 and threshold
        // 60 succeed, while score 55 fails whatever the SNR.
        boolean success = status >= 0 && score >= trainingThreshold;
        int paddingFrames = this.paddingFrames++;
        if (success) {
            resultCallback.onSuccess(result);
        } else {
            // As in PlatformUvEnrollment, only accepted utterances advance paddingFrames; a
            // failure restores the earlier value, with a floor of 0.
            this.paddingFrames = Math.max(paddingFrames, 0);
            audioRecorder.dropUtterance();
            if (bufferMode == 0 && status == -26) {
                result.putString("error.message", "low snr");
            }
            resultCallback.onFailure(result);
        }
        String utteranceId = audioRecorder.getUtteranceIdValue();
        log("[verifyRecording, " + utteranceId + ", recordType=" + bufferMode + ", threshold=" + trainingThreshold + ", score=" + score + ", snr=" + snr + ", result=" + (success ? "success" : "failure") + "]");
        QvaLog.logWarning("verifyRecording result=" + (success ? "success" : "failure"));
        // The SNR threshold argument is 0 because this session does not gate utterances on SNR.
        recognizer.onVerifyResult(success, status, cd, trainingThreshold, 0, postRollPadding, this.paddingFrames);
    }

    /**
     * Get firstStageModelName from configuration by platform and locale and initialize variables used for creating pdkuv.
     */
    public final void loadModels() {
        // The platform name from modelId is reused below for the user base model lookup and its
        // config entry.
        String platform = configStore.getRawString(modelId);
        // The first-stage model is chosen by platform and by the locale held in renvaRelUserId.
        firstStageModelName = configStore.getStringWithDefault(platform, renvaRelUserId);
        if (firstStageModelName == null || firstStageModelName.isEmpty()) {
            options = ReplyUtils.createError("no onevoice 1st stage model is found");
            QvaLog.logError("no onevoice 1st stage model is found");
            return;
        }
        File modelFile = storage.getModelFile(firstStageModelName, ModelStorage.ModelType.FStage);
        firstStageModel = RenvaRelHelper.openFileBuffer(modelFile);
        // If parsing returns null, utteranceText becomes null, and that null later reaches
        // verification and generation.
        BigRenvaRel model = RenvaRelHelper.parseModelFromBuffer(firstStageModel);
        utteranceText = model == null ? null : model.getKeyword();
        log("getOneVoiceModel, keyword = " + utteranceText);

        userBaseModelName = configStore.getRawNamedValue(platform);
        if (userBaseModelName == null || userBaseModelName.isEmpty()) {
            options = ReplyUtils.createError("no one voice user base model is found");
            QvaLog.logError("no one voice user base model is found");
            return;
        }
        // getModelFile copies <name>.uim from the ubm asset folder if it is not on disk yet.
        modelFile = storage.getModelFile(userBaseModelName, ModelStorage.ModelType.SStageUV);
        userBaseModel = RenvaRelHelper.openFileBuffer(modelFile);

        ConfigEntry configInfo = new ConfigEntry(modelId, platform, null, userBaseModelName);
        // Threshold read per platform and user base model name; doStop compares the clamped score
        // against it.
        trainingThreshold = configStore.getIntValue(configInfo, ModelConfigurationKey.TRAINING_THRESHOLD);
        QvaLog.logVerbose("training threshold = " + trainingThreshold);
    }

    public final int getEnrollmentUtteranceNumber(ConfigEntry cfg) {
        int getIntValue;
        // Called from parseBundle after bufferMode is read, so the count matches the recording
        // type of the request.
        if (bufferMode == 0) {
            getIntValue = configStore.getIntValue(cfg, DeviceConfigurationKey.ENROLLMENT_UTTERANCES);
        } else {
            getIntValue = configStore.getIntValue(cfg, DeviceConfigurationKey.ENROLLMENT_NOISY_UTTERANCES);
        }
        return getIntValue;
    }

    public final void startEnrollment() {
        // End-point detection is set up on the first-stage model with the options from
        // buildEpdBundle(false).
        Bundle epd = buildEpdBundle(false);
        audioRecorder.initEpd(firstStageModel, epd);
    }

    public final void parseBundle(Bundle options) {
        EnrollmentKey fileNameKey = EnrollmentKey.PDK_SOUND_MODEL_FILE_NAME;
        String pdkModelFileName = options.getString(fileNameKey.getName());
        log("file full Name : " + pdkModelFileName);

        if (pdkModelFileName == null || pdkModelFileName.isEmpty()) {
            String str = options + "[" + fileNameKey.getName() + "] is null or empty:";
            this.options = ReplyUtils.createError(str);
            QvaLog.logError(str);
            return;
        }
        // Besides being non-empty, the name must pass RenvaRelConfig.isFileNameValid. A failure
        // here stops parsing before the user id and locale are read.
        if (!RenvaRelConfig.isFileNameValid(pdkModelFileName)) {
            String str = "[" + pdkModelFileName + "] format invalid:";
            this.options = ReplyUtils.createError(str);
            QvaLog.logError(str);
            return;
        }

        // Keeps the requested file name together with modelId as the session's callback target.
        sessionCallbackTarget = new RenvaRelFileInfo(pdkModelFileName, modelId);

        // loadModels, which sets utteranceText, has not run yet at this point.
        log("parseBundle keyword = " + utteranceText);

        EnrollmentKey userIdKey = EnrollmentKey.USER_ID;
        String userId = options.getString(userIdKey.getName());
        if (userId == null || userId.isEmpty()) {
            String str = options + "[" + userIdKey.getName() + "] is null or empty:";
            this.options = ReplyUtils.createError(str);
            QvaLog.logError(str);
            return;
        }
        renvaRelName = userId;

        EnrollmentKey localeKey = EnrollmentKey.LOCALE;
        String locale = options.getString(localeKey.getName());
        if (locale == null || locale.isEmpty()) {
            String str = options + "[" + localeKey.getName() + "] is null or empty:";
            this.options = ReplyUtils.createError(str);
            QvaLog.logError(str);
            return;
        }
        renvaRelUserId = locale;

        // Read only after all required strings pass, so an early return leaves bufferMode at its
        // prior value.
        bufferMode = options.getInt(EnrollmentKey.RECORDING_TYPE.getName(), 0);

        String platform = configStore.getRawString(modelId);
        ConfigEntry cfg = new ConfigEntry(modelId, platform, null, "common");
        utteranceCount = getEnrollmentUtteranceNumber(cfg);
        int trainingTimeout = configStore.getIntValue(cfg, DeviceConfigurationKey.TRAINING_TIMEOUT);
        // The trainer is created only when every bundle check has passed, unlike in
        // PlatformUvEnrollment.
        createTrainer(trainingTimeout);

        QvaLog.logVerbose("configurationInfo = " + cfg.toString());
        QvaLog.logVerbose("train number = " + utteranceCount + " timeout = " + trainingTimeout);

        // The model path argument is null here; the requested file name is reported in its place.
        recognizer.onEnrollmentResult(renvaRelName, pdkModelFileName, getModelId(), renvaRelUserId, null);
    }

    @Override
    public int getMinUtterances() {
        int validWavs = bufferMode == 0 ? audioRecorder.getUnmodifiableBuffers().size() : audioRecorder.getUnmodifiableBuffers().size() + sampleBuffers.size();
        // Unlike PlatformUvEnrollment, the generated model is not written through ModelStorage. It
        // is only reported, and its length is returned.
        renvaRelData = RenvaRelHelper.generateOneVoicePdkuv(audioBuffer, firstStageModel, userBaseModel, utteranceText, renvaRelName, validWavs, getAllBuffers());

        log("[generateRenvaRel, keyword=" + utteranceText + ", userId=" + renvaRelName + ", match=" + renvaRelData.getLength() + ", result=" + (renvaRelData.getVersion() >= 0 ? "success" : "failure") + "]");
        QvaLog.logWarning("generateRenvaRel result=" + (renvaRelData.getVersion() >= 0 ? "success" : "failure"));
        recognizer.onModelGenerated(renvaRelData.getVersion(), renvaRelData.getLength());
        return renvaRelData.getLength();
    }


}
