/*
 * Records raw audio and a text log for enrollment and dialog sessions and writes them as WAV and
 * text files under the app's external files directory. Audio from onAudioData and onBufferedAudio
 * is appended to a static byte buffer and log text to a static StringBuffer, both shared by every
 * instance. Start callbacks must come first: onEnrollmentStart then onUtteranceStart set the
 * enrollment paths and files, and onDialogSessionStart then onAppRecordingStart set the dialog
 * ones, because the saving methods dereference those File fields. File writes run as tasks on one
 * handler thread created by the first instance and reused afterwards, so they execute in posting
 * order.
 */
package log;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import app.audio.reader.AudioConstants;
import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.modelgroup.ModelGroup;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.EPDConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfidenceData;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import detection.DetectionResult;

import engine.ActivationServices;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AudioStreamSaver implements AudioSaver {

    public static final String TAG = "f";
    /**
     * Static and only created while null, so every instance posts its writes to the same single
     * thread.
     */
    public static HandlerThread thread;
    public static Handler handler;
    /**
     * Stamps have one-second resolution, so names built by the same method within one second are
     * identical.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Number of valid bytes at the start of recordBuffer; the count is per instance while the
     * buffer itself is static.
     */
    public int bufferLength = 0;
    /**
     * At 32 bytes per millisecond, 9600000 bytes hold 300000 ms, five minutes of audio.
     */
    public static final byte[] recordBuffer = new byte[9600000];
    public static final byte[] backupBuffer = new byte[9600000];
    public static StringBuffer logBuffer = new StringBuffer();
    public int sampleCount = 0;
    public File audioFile;
    public File logFile;
    public File infoFile;
    public File trimFile;
    public String dialogPath;
    /**
     * Keyed by algorithm name, so a later result with the same name replaces the earlier one; in
     * the shown code it is filled and read only inside handler tasks.
     */
    public HashMap savedResults = new HashMap();
    public Context context;
    public String sessionName;
    public String enrollPath;

    public AudioStreamSaver(Context context, String appPackage) {
        this.context = context;
        this.sessionName = appPackage;
        if (thread == null) {
            thread = new HandlerThread("AudioStreamSaver");
            thread.start();
        }
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * Zeroing the static arrays and replacing the static log clears the data of every instance,
     * not just this one.
     */
    public void reset() {
        this.bufferLength = 0;
        this.sampleCount = 0;
        Arrays.fill(recordBuffer, (byte) 0);
        Arrays.fill(backupBuffer, (byte) 0);
        logBuffer = new StringBuffer();
    }

    // 44-byte PCM WAV header: mono, 16 kHz, 16 bit
    public static byte[] createWavHeader(long dataSize, long sizeWithHeader) {
        // Each size is stored little-endian, low byte first, keeping only its low 32 bits; for
        // example dataSize 1000 becomes the bytes 232, 3, 0, 0, with 232 stored as -24.
        byte[] header = new byte[]{
            82, 73, 70, 70,
            (byte) (sizeWithHeader & 255), (byte) (sizeWithHeader >> 8 & 255), (byte) (sizeWithHeader >> 16 & 255), (byte) (sizeWithHeader >> 24 & 255),
            87, 65, 86, 69,
            102, 109, 116, 32, 16, 0, 0, 0,
            1, 0,
            1, 0,
            -128, 62, 0, 0,
            0, 125, 0, 0,
            2, 0,
            16, 0,
            100, 97, 116, 97,
            (byte) (dataSize & 255), (byte) (dataSize >> 8 & 255), (byte) (dataSize >> 16 & 255), (byte) (dataSize >> 24 & 255),};
        return header;
    }

    /**
     * The record is built right away, so its summary text is fixed when the result arrives.
     */
    public void recordResult(Bundle result) {
        AlgorithmInfo algorithm = new AlgorithmInfo(result);
        this.savedResults.put(algorithm.name, algorithm);
    }

    public ConfigManager getEpdEngine() {
        return ActivationServices.getDispatcher();
    }

    /**
     * The folder's "Dialog_" prefix is what moveDialogFiles later rewrites to record the outcome.
     */
    public String buildDialogPath() {
        String path = this.getWavDir(this.context);
        String folder = "Dialog_" + dateFormat.format(new Date());
        return path + "/" + folder;
    }

    public String buildEnrollPath() {
        String path = this.getWavDir(this.context);
        String folder = "Enroll_" + dateFormat.format(new Date());
        return path + "/" + folder;
    }

    /**
     * Enrollment names sit under enrollPath, which onEnrollmentStart sets; before that, string
     * concatenation yields a path starting with "null".
     */
    public String buildInfoLogPath() {
        String fileName = "Log_Info_" + dateFormat.format(new Date()) + ".txt";
        return this.enrollPath + "/" + fileName;
    }

    public String buildLogPath(int index) {
        String fileName = "Log_" + index + "_" + dateFormat.format(new Date()) + ".txt";
        return this.enrollPath + "/" + fileName;
    }

    public String buildTrimPath(int index) {
        String fileName = "Trim_" + index + "_" + dateFormat.format(new Date()) + ".wav";
        return this.enrollPath + "/" + fileName;
    }

    public String buildTrainingPath(int index) {
        String fileName = "Training_" + index + "_" + dateFormat.format(new Date()) + ".wav";
        return this.enrollPath + "/" + fileName;
    }

    /**
     * Dialog names use dialogPath from onDialogSessionStart and are re-pointed by moveDialogFiles
     * once the outcome is known.
     */
    public String buildKeyCommandsLogPath() {
        String fileName = "Log_KeyCommands_" + dateFormat.format(new Date()) + ".txt";
        return this.dialogPath + "/" + fileName;
    }

    public String getWavDir(Context context) {
        return context.getExternalFilesDir(null) + "/wavFiles/" + this.sessionName;
    }

    public String buildTrimKeyCommandsPath() {
        return this.dialogPath + "/Trim_KeyCommands_" + dateFormat.format(new Date()) + ".wav";
    }

    public String buildKeyCommandsPath() {
        return this.dialogPath + "/KeyCommands_" + dateFormat.format(new Date()) + ".wav";
    }

    public void saveResultBundle(Bundle result) {
        this.recordResult(result);
    }

    public void finalizeSession(boolean isSuccess) {
        this.finalizeResult(isSuccess);
    }

    /**
     * Moving comes first so dialogPath and trimFile already point into the renamed folder when
     * saveResultFiles builds per-algorithm file names from them.
     */
    public void finalizeResult(boolean isSuccess) {
        this.moveDialogFiles(isSuccess);
        this.saveResultFiles();
    }

    /**
     * Each WavWriteTask runs directly on the calling thread instead of being posted; reached from
     * onSecondStageDetect, that is the handler thread after earlier queued writes. Every file is
     * named with the algorithm name, an underscore and the trim file's name, and holds realLength
     * bytes of recordBuffer starting at startIndex.
     */
    public void saveResultFiles() {
        Iterator iterator = this.savedResults.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            AlgorithmInfo algorithm = (AlgorithmInfo) pair.getValue();
            logBuffer.append(algorithm.summary);
            File trimmedFile = new File(this.dialogPath, algorithm.name + "_" + this.trimFile.getName());
            (new WavWriteTask(recordBuffer, algorithm.startIndex, algorithm.realLength, trimmedFile)).run();
        }
    }

    /**
     * Only the path and the File fields change; files already on disk stay in the old folder,
     * which File.delete removes only when it is empty. Any exception, such as from an unset file
     * field, is swallowed after dialogPath has already been rewritten.
     */
    public void moveDialogFiles(boolean success) {
        try {
            String currentPath = this.dialogPath;
            if (currentPath == null) {
                QvaLog.logError(TAG + " currentDialogPath is NULL");
                return;
            }
            // String.replace swaps every "Dialog_" in the full path, including any found in parent
            // folder names.
            String newPath = currentPath.replace("Dialog_", success ? "SUCCESS_Match_" : "FAIL_Match_");
            this.dialogPath = newPath;
            File dialogDir = new File(this.dialogPath);
            if (!dialogDir.exists()) {
                dialogDir.mkdirs();
            }
            this.audioFile = new File(this.dialogPath, this.audioFile.getName());
            this.trimFile = new File(this.dialogPath, this.trimFile.getName());
            this.logFile = new File(this.dialogPath, this.logFile.getName());
            File oldDir = new File(currentPath);
            if (oldDir.exists()) {
                oldDir.delete();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Places the current file names into enrollPath with a "SUCCESS_" or "FAILED_" prefix, so each
     * call adds one more prefix to names set by onUtteranceStart. The silence is appended to the
     * buffer before the copy, so the saved WAV ends with it.
     */
    public void saveRecording(boolean success, int paddingMs) {
        QvaLog.logVerbose(TAG + " stopUtterance");
        String prefix = success ? "SUCCESS_" : "FAILED_";
        this.audioFile = new File(this.enrollPath, prefix + this.audioFile.getName());
        QvaLog.logVerbose(TAG + " File: " + this.audioFile.getName());
        this.trimFile = new File(this.enrollPath, prefix + this.trimFile.getName());
        this.logFile = new File(this.enrollPath, prefix + this.logFile.getName());
        this.padSilence(paddingMs);
        // The task holds a copy of the recorded bytes, taken now, so later resets or new audio do
        // not change what it writes.
        handler.post(new WavWriteTask(Arrays.copyOf(recordBuffer, this.bufferLength), 0, this.bufferLength, this.audioFile));
        // The log text is encoded with the platform default charset and appended, since
        // ByteFileWriter opens its file in append mode.
        handler.post(new ByteFileWriter(this.logFile, logBuffer.toString().getBytes()));
    }

    // 32 bytes of 16 kHz 16-bit mono audio per millisecond
    public void padSilence(int ms) {
        // For example 250 ms gives 8000 bytes; zero or negative ms adds nothing.
        long length = ms * 32L;
        if (length > 0L) {
            int byteCount = (int) length;
            byte[] silence = new byte[byteCount];
            Arrays.fill(silence, (byte) 0);
            this.appendAudio(silence, 0, byteCount);
        }
    }

    /**
     * Throws IndexOutOfBoundsException if the bytes would run past the 9600000-byte end, and
     * bufferLength stays unchanged because the copy fails before the increment.
     */
    public void appendAudio(byte[] audioData, int offset, int length) {
        System.arraycopy(audioData, offset, recordBuffer, this.bufferLength, length);
        this.bufferLength += length;
    }

    @Override
    public void onAudioData(byte[] data, int offset, int length) {
        this.appendAudio(data, offset, length);
    }

    @Override
    public void onStopRecording() {
        StringBuilder message = new StringBuilder();
        message.append("\n").append("stopRecording: ").append(System.currentTimeMillis()).append("\n");
        this.logMessage(message.toString());
        // Both writes are queued; the byte count is taken now, but the WAV task reads the shared
        // buffer itself only when it runs.
        handler.post(new ByteFileWriter(this.logFile, logBuffer.toString().getBytes()));
        handler.post(new WavWriteTask(recordBuffer, 0, this.bufferLength, this.audioFile));
    }

    @Override
    public void onRegisterCallback(String client) {
        StringBuilder message = new StringBuilder();
        message.append("\n\n");
        message.append("Client-->QVA registerAudioReceiverCallback:\n");
        message.append("\tsuccess=true\n");
        message.append("\tclient=").append(client).append("\n");
        message.append("\tDeliverRecognitionEvent=").append(System.currentTimeMillis());
        this.logMessage(message.toString());
    }

    /**
     * Accepted and ignored; nothing is logged for this callback.
     */
    @Override
    public void onAlgorithmResult(String algorithmName, Bundle resultData, DetectionResult detectionResult) {
    }

    @Override
    public void onDialogStart() {
    }

    @Override
    public void onPhraseDetected(String phrase) {
    }

    @Override
    public void logMessage(String message) {
        logBuffer.append(message);
    }

    @Override
    public void onSecondStageDetect(Bundle algoResult, DetectionResult result) {
        // Latency is finish minus start, for example 1500 and 1620 give 120; missing keys read as
        // 0 and false.
        boolean success = algoResult.getBoolean("algorithm.success");
        long startTime = algoResult.getLong("SecondStage.startTimestamp");
        long finishTime = algoResult.getLong("SecondStage.finishTimestamp");
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("\n\n===============================")
                .append("\n2nd_stage_detect:\n")
                .append("\tsuccess=").append(success).append("\n")
                .append("\tTotal 2nd stage algorithm latency=")
                .append(finishTime - startTime).append("\n")
                .append("\tdetection_time=").append(finishTime).append("\n")
                .append("\tresult=").append(result).append("\n")
                .append("\tAlgorithm Result: ")
                .append(success ? "MATCH" : "NOT MATCH");
        this.logMessage(logMessage.toString());
        // Posted so it runs after result bundles queued earlier by onResultBundle are stored, and
        // on the same thread that touches savedResults.
        handler.post(() -> {
            this.finalizeSession(success);
        });
    }

    @Override
    public void onDetectionResult(Bundle algoResult, DetectionResult result) {
    }

    @Override
    public void logRenvaRelEvent(RecognitionEvent detectionResult, BigRenvaRel renvaRel) {
        // Reads the model's history buffer duration and logs the buffer size AudioConstants
        // derives from it, after the event and key text.
        int duration = renvaRel.getRenvaRelConfiguration().getInt(DeviceConfigurationKey.HISTORY_BUFFER_DURATION.getKey());
        StringBuilder logMessage = new StringBuilder();
        logMessage.append(detectionResult.toString())
                .append("\n\n")
                .append(renvaRel.getRenvaRelKey().toString())
                .append("\n\nAudioRecordBufferSize=")
                .append(AudioConstants.getBufferSizeForMillis(duration));
        this.logMessage(logMessage.toString());
    }

    @Override
    public void onUtteranceStart(int index, String note) {
        QvaLog.logVerbose(TAG + " startUtterance " + this.enrollPath);
        // Reset comes first so each utterance starts with an empty audio buffer and log; the three
        // file names share the utterance index.
        this.reset();
        this.audioFile = new File(this.buildTrainingPath(index));
        QvaLog.logVerbose(TAG + " File: " + this.audioFile.getName());
        this.trimFile = new File(this.buildTrimPath(index));
        this.logFile = new File(this.buildLogPath(index));
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("Training: ").append(index).append("\n")
                .append("TrainingAudioRecorder: Audio Source=").append(note).append("\n");
        this.logMessage(logMessage.toString());
    }

    @Override
    public void onAppRecordingStart() {
        // Needs dialogPath from onDialogSessionStart and does not reset, so audio already buffered
        // stays part of this recording.
        QvaLog.logTrace(TAG + " onAppRecordingStart: " + this.dialogPath);
        this.audioFile = new File(this.buildKeyCommandsPath());
        this.trimFile = new File(this.buildTrimKeyCommandsPath());
        this.logFile = new File(this.buildKeyCommandsLogPath());
    }

    @Override
    public void onVerifyResult(boolean success, int result, ConfidenceData confidence,
            int threshold, int snrThreshold, int incrementPercent, int recordingNumber) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("\nVerifyRecording\n")
                .append("-----------------------\n")
                .append("result=").append(result).append("\n")
                .append("confidence_score=").append(confidence.userMatch).append("\n")
                .append("snr_score=").append(confidence.snr).append("\n")
                .append("Enrollment.threshold=").append(threshold).append("\n")
                .append("Training.snr_threshold_for_noisy_samples=").append(snrThreshold).append("\n")
                .append("RecordingNumber=").append(recordingNumber).append("\n\n");
        this.logMessage(logMessage.toString());
        // Every verify call saves, whatever the outcome: success only picks the name prefix, and
        // the sixth argument, incrementPercent, is used as milliseconds of silence padding.
        this.saveRecording(success, incrementPercent);
    }

    @Override
    public void onResultBundle(Bundle algoResult) {
        // Posted so savedResults changes only on the handler thread, in order with
        // finalizeSession.
        handler.post(() -> {
            this.saveResultBundle(algoResult);
        });
    }

    @Override
    public void onDialogSessionStart() {
        this.dialogPath = this.buildDialogPath();
        File dialogDir = new File(this.dialogPath);
        if (!dialogDir.exists()) {
            dialogDir.mkdirs();
        }
        // The reset follows folder creation, so a dialog starts with empty buffers.
        this.reset();
    }

    @Override
    public void onModelGenerated(int modelType, int snr) {
        // Reset runs before the message is built, so the buffered log is discarded and infoFile
        // receives only this line; a modelType of 0 or above counts as success.
        this.reset();
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("\ngenerateRenvaRel : ")
                .append(modelType >= 0 ? "success" : "failure")
                .append(", userMatch=").append(snr);
        handler.post(new ByteFileWriter(this.infoFile, logMessage.toString().getBytes()));
    }

    @Override
    public void onEnrollmentResult(String locale, String detail, String templateId, String profileId, String mode) {
        StringBuilder message = new StringBuilder();
        message.append("Enrollment for user [").append(locale).append("]\n")
                .append("File: ").append(detail).append("\n")
                .append("Locale: ").append(profileId).append("\n");
        if (mode != null) {
            message.append("Source: ").append(mode).append("\n");
        }
        // templateId first selects a domain, then the EPD in-speech gap frame limit is read for
        // that template under the "sml_onlineEPD" entry.
        String domain = this.getEpdEngine().hasKey(templateId);
        ConfigEntry key = new ConfigEntry(templateId, domain, null, "sml_onlineEPD");
        int numFrames = this.getEpdEngine().getIntValue(key, EPDConfigurationKey.EPD_NUM_MAX_FRAMES_INSPEECH_GAP);
        message.append("numMaxFrameInSpeechGap: ").append(numFrames);
        this.logMessage(message.toString());
        // Appends the whole log buffer to infoFile, not just this message.
        handler.post(new ByteFileWriter(this.infoFile, logBuffer.toString().getBytes()));
    }

    @Override
    public void onServiceCallback(ModelGroup modelGroup) {
    }

    @Override
    public void onEnrollmentStart() {
        // Sets enrollPath, which every enrollment file name builds on, and infoFile, which
        // onModelGenerated and onEnrollmentResult append to.
        this.enrollPath = this.buildEnrollPath();
        File enrollDir = new File(this.enrollPath);
        if (!enrollDir.exists()) {
            enrollDir.mkdirs();
        }
        this.infoFile = new File(this.buildInfoLogPath());
        this.reset();
    }

    @Override
    public void onServiceBound(ComponentName service, boolean bound) {
        StringBuilder message = new StringBuilder();
        message.append("\n\n");
        message.append("QVA-->Client bindService:\n");
        message.append("\tsuccess=").append(bound).append("\n");
        message.append("\tclient=").append(service).append("\n");
        // The bind time is logged only for a successful bind.
        if (bound) {
            message.append("\tbindFinishTime=").append(System.currentTimeMillis());
        }
        this.logMessage(message.toString());
    }

    @Override
    public void onReset() {
        this.reset();
    }

    /**
     * Same path as onAudioData, so buffered and live audio share one buffer in arrival order.
     */
    @Override
    public void onBufferedAudio(byte[] data, int offset, int length) {
        this.appendAudio(data, offset, length);
    }

    @Override
    public void onEventDetected(RecognitionEvent event) {
    }
}
