/*
 * Runs a user-voice enrollment session on top of BaseTrainingSession. The constructor reads the
 * recording type and user id from the request bundle. It then picks the enrolled general UV model,
 * or otherwise the SStageUV platform model, as the base buffer and reads the training and SNR
 * thresholds. doStop checks each recorded utterance with an energy-based verification and keeps it
 * only if the status is non-negative and the SNR meets snrThreshold. getMinUtterances builds a
 * model from the kept recordings, generating a new one or updating the enrolled one. It saves the
 * result through ModelStorage and schedules a platform UV update after a successful incremental
 * save.
 */
package app.training;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.SmlConfigurationKey;
import com.sysalix.voice.activation.renvarel.ConfidenceData;
import com.sysalix.voice.activation.renvarel.RenvaRelCodec;

import engine.ActivationServices;
import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.config.SmlParamsBuilder;
import app.renrilin.RenvaRelHelper;

import java.io.File;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class PlatformUvEnrollment extends BaseTrainingSession {
    /**
     * Prompt texts indexed by utterance position. getUtteranceInfos reads one entry per index
     * below utteranceCount, so the configured count must not exceed these five entries.
     */
    public static final String[] UTTERANCE_TEXTS = new String[]{
            "Play music on all of the downstairs speakers",
            "How's traffic right now to the nearest shopping mall?",
            "Find the 10 best restaurants for breakfast in downtown Los Angeles",
            "Delete my reminder to pick up my dry cleaning",
            "Set an alarm for 11:14 AM tomorrow morning"
    };
    public String modelName;
    /**
     * Minimum SNR for accepting an utterance, read as a float from the Default/sml_pdk entry. It
     * is passed to onVerifyResult as an int, so 12.7 becomes 12 there.
     */
    public float snrThreshold;
    public ModelStorage storage;

    /**
     * Order matters. Storage is needed by loadFirstStageModel. initFromBundle sets bufferMode
     * before the utterance count is read, and sets renvaRelName before loadFirstStageModel
     * reports it. registerKeyword uses the modelName loaded just before it. Errors are stored in
     * options, not thrown, so later steps still run.
     */
    public PlatformUvEnrollment(String smId, ConfigManager store, Bundle options) {
        super(smId, store);
        storage = ActivationServices.getNotifier();
        initFromBundle(options);
        loadFirstStageModel();
        registerKeyword();
        clearRecordings();
    }


    /**
     * Out-of-range values become 0 rather than the nearest bound: 150 becomes 0, -3 becomes 0, and
     * 42 stays 42.
     */
    private static int clampToPercent(int value) {
        return value >= 0 && value <= 100 ? value : 0;
    }


    /**
     * Always 0, so every incremental update in getMinUtterances targets index 0.
     */
    public final int getIncrementalIndex() {
        return 0;
    }

    private int getEnrollmentUtteranceNumber(ConfigEntry cfg) {
        // bufferMode 0, the default when the bundle lacks RECORDING_TYPE, uses the plain utterance
        // count. Any other value uses the noisy count.
        if (bufferMode == 0) {
            return configStore.getIntValue(cfg, DeviceConfigurationKey.ENROLLMENT_UTTERANCES);
        } else {
            return configStore.getIntValue(cfg, DeviceConfigurationKey.ENROLLMENT_NOISY_UTTERANCES);
        }
    }

    private void initFromBundle(Bundle options) {
        bufferMode = options.getInt(EnrollmentKey.RECORDING_TYPE.getName(), 0);
        // Device-level settings come from the "common" entry of the Platform_UV section for this
        // modelId.
        ConfigEntry cfg = new ConfigEntry(modelId, "Platform_UV", null, "common");
        utteranceCount = getEnrollmentUtteranceNumber(cfg);
        int trainingTimeout = configStore.getIntValue(cfg, DeviceConfigurationKey.TRAINING_TIMEOUT);
        // The trainer is created before the user id is checked, so it exists even when the bundle
        // is rejected.
        createTrainer(trainingTimeout);
        QvaLog.logVerbose("configurationInfo = " + cfg.toString());
        QvaLog.logVerbose("train number = " + utteranceCount + " timeout = " + trainingTimeout);

        EnrollmentKey userIdKey = EnrollmentKey.USER_ID;
        String userId = options.getString(userIdKey.getName());
        // A missing or empty user id stores an error reply in options and leaves renvaRelName
        // unset here. Later steps still run.
        if (userId == null || userId.isEmpty()) {
            String str = options + "[" + userIdKey.getName() + "] is null or empty:";
            this.options = ReplyUtils.createError(str);
            QvaLog.logError(str);
            return;
        }
        renvaRelName = userId;
    }

    private static void log(String out) {
        QvaLog.logVerbose(out);
    }

    @Override
    public void initRecognizer() {
        QvaLog.logError("onRecordingError");
    }

    @Override
    public void doStop() {
        Bundle result = new Bundle();
        // The utterance id is read before verification so the result names the recording being
        // judged.
        result.putString("UtteranceInfo.id", audioRecorder.getUtteranceIdValue());
        ShortBuffer samples = audioRecorder.getBuffer();
        QvaLog.beginTrace("VerifyRecording");
        Bundle out = new Bundle();
        ConfidenceData cd = new ConfidenceData();
        // Verification fills cd with the SNR and the match score. A status of -26 in default mode
        // is reported below as "low snr".
        int status = RenvaRelCodec.verifyUserRecordingEnergyBased(out, samples, cd);
        QvaLog.endTrace();
        int snr = clampToPercent((int) cd.snr);
        int score = clampToPercent(cd.userMatch);
        result.putInt("UtteranceTrainingData.SNR", snr);
        result.putInt("UtteranceTrainingData.confidence", score);
        // Acceptance here depends on SNR, not the match score. For example, status 0, snr 15 and
        // threshold 10 succeed. Because of clamping, a raw SNR above 100 counts as 0 and fails any
        // positive threshold.
        boolean success = status >= 0 && snr >= snrThreshold;
        // The field is incremented on every call; the local keeps the value from before the
        // increment.
        int paddingFrames = this.paddingFrames++;
        if (success) {
            resultCallback.onSuccess(result);
        } else {
            // On failure the field is set back to its earlier value, with a floor of 0, so only
            // accepted utterances advance it. From 3, a success leaves 4 and a failure leaves 3.
            this.paddingFrames = Math.max(paddingFrames, 0);
            // The rejected recording is dropped from the recorder before the failure callback
            // fires.
            audioRecorder.dropUtterance();
            if (bufferMode == 0 && status == -26) {
                result.putString("error.message", "low snr");
            }
            resultCallback.onFailure(result);
        }
        String utteranceId = audioRecorder.getUtteranceIdValue();
        log("[verifyRecording, " + utteranceId + ", recordType=" + bufferMode + ", threshold=" + trainingThreshold + ", score=" + score + ", snr=" + snr + ", result=" + (success ? "success" : "failure") + "]");
        QvaLog.logWarning("verifyRecording result=" + (success ? "success" : "failure"));
        // Reports the outcome with the float SNR threshold truncated to int and the padding count
        // as updated above.
        recognizer.onVerifyResult(success, status, cd, trainingThreshold, (int) snrThreshold, postRollPadding, this.paddingFrames);
    }

    /**
     * Gets the 1st stage model name from configuration and initializes the model buffer and thresholds.
     */
    public final void loadFirstStageModel() {
        modelName = this.configStore.getPlatformName();
        if (modelName == null || modelName.isEmpty()) {
            this.options = ReplyUtils.createError("no onevoice 1st stage model is found");
            QvaLog.logError("no onevoice 1st stage model is found");
            return;
        }
        File modelFile;
        // Once a general UV model exists it becomes the base buffer, so a new session builds on
        // the enrolled model instead of the asset one.
        if (storage.isGeneralUvEnrolled()) {
            modelFile = new File(storage.getGeneralUvModelPath());
        } else {
            // getModelFile copies <modelName>.uim from the ubm asset folder on first use.
            modelFile = storage.getModelFile(modelName, ModelStorage.ModelType.SStageUV);
        }
        QvaLog.logVerbose("modelFile = " + modelFile.getName());

        //create file buffer
        audioBuffer = RenvaRelHelper.openFileBuffer(modelFile);

        ConfigEntry cfg = new ConfigEntry(modelId, "Platform_UV", null, modelName);
        // Read per model name. In this class it is only logged and reported, because doStop
        // accepts utterances by SNR.
        trainingThreshold = configStore.getIntValue(cfg, ModelConfigurationKey.TRAINING_THRESHOLD);

        ConfigEntry configEntry = new ConfigEntry(null, "Default", null, "sml_pdk");
        snrThreshold = configStore.getFloatValue(configEntry, SmlConfigurationKey.TRAINING_SNR_THRESHOLD_FOR_NOISY_SAMPLES);
        // Reports renvaRelName, which initFromBundle set earlier, together with the absolute path
        // of the chosen base model.
        recognizer.onEnrollmentResult(renvaRelName, modelName, getModelId(), renvaRelUserId, modelFile.getAbsolutePath());
        QvaLog.logVerbose("snr threshold = " + snrThreshold + " training threshold = " + trainingThreshold);
    }

    public final void registerKeyword() {
        SmlParamsBuilder.getInstance().addTiuvParams(modelName);
    }

    public final void clearRecordings() {
        audioRecorder.reset();
        // Recording needs an end-of-speech detector; this session has no keyword model for EPD,
        // so it uses the VAD.
        audioRecorder.initVad();
    }

    @Override
    public int getMinUtterances() {
        // In default mode only the recorder's kept buffers are counted; otherwise sampleBuffers
        // are added. For example, 3 kept plus 2 samples gives validWavs 5.
        int validWavs = bufferMode == 0 ? audioRecorder.getUnmodifiableBuffers().size() : audioRecorder.getUnmodifiableBuffers().size() + sampleBuffers.size();

        // Whether to generate or update is decided by whether a uv.udm exists on disk at this
        // moment.
        boolean isIncrementalUpdate = storage.isGeneralUvEnrolled();
        if (!isIncrementalUpdate) {
            renvaRelData = RenvaRelHelper.generateTiuv(audioBuffer, renvaRelName, validWavs, getAllBuffers());
        } else {
            renvaRelData = RenvaRelHelper.updateTiuv(audioBuffer, renvaRelName, getIncrementalIndex(), validWavs, getAllBuffers());
        }

        log("[generateRenvaRel, keyword=" + utteranceText + ", userId=" + renvaRelName + (isIncrementalUpdate ? ", incrementalIndex=" + getIncrementalIndex() : "") + ", match=" + renvaRelData.getLength() + ", result=" + (renvaRelData.getVersion() >= 0 ? "success" : "failure") + "]");
        QvaLog.logWarning("generateRenvaRel result=" + (renvaRelData.getVersion() >= 0 ? "success" : "failure"));

        // A negative version marks failed generation. Nothing is saved then, but the result is
        // still reported and the length returned.
        if (renvaRelData.getVersion() >= 0) {
            boolean isSaved = storage.saveGeneralUv(renvaRelData.getBuffer());
            if (isSaved && isIncrementalUpdate) {
                // Only a successful save that replaced an enrolled model schedules the platform UV
                // update. A first enrollment does not schedule it.
                ActivationServices.getRecognitionHost().getRunner().scheduleUpdatePlatformUV();
            }
        }
        recognizer.onModelGenerated(renvaRelData.getVersion(), renvaRelData.getLength());
        return renvaRelData.getLength();
    }

    @Override
    public List getUtteranceInfos() {
        log("getUtterancesInfo");
        List list = new ArrayList();
        // Ids run platformUV_0, platformUV_1 and so on. Each call appends them to utterances
        // again.
        for (int index = 0; index < utteranceCount; index++) {
            String id = "platformUV_" + index;
            Bundle utteranceInfoBundle = new Bundle();
            utteranceInfoBundle.putString("UtteranceInfo.id", id);
            utteranceInfoBundle.putString("UtteranceInfo.text", UTTERANCE_TEXTS[index]);
            list.add(utteranceInfoBundle);
            utterances.add(id);
        }
        return list;
    }
}
