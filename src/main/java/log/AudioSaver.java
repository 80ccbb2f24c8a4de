/*
 * Defines the callbacks through which the voice activation pipeline reports audio bytes, session
 * and utterance starts, detection, verification and enrollment results, and free log text to a
 * recorder. NoOpAudioSaver ignores every call, while AudioStreamSaver buffers audio and text and
 * writes them to files, so the instance DumpSaverFactory hands out decides whether anything is
 * saved.
 */
package log;

import android.content.ComponentName;
import android.os.Bundle;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfidenceData;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import detection.DetectionResult;

import app.modelgroup.ModelGroup;

public interface AudioSaver {

    /**
     * The bytes are buffer[offset, offset+length); AudioStreamSaver treats the third argument as a
     * byte count, not an end index.
     */
    public abstract void onAudioData(byte[] buffer, int offset, int length);

    public abstract void onStopRecording();

    public abstract void onRegisterCallback(String args);

    public abstract void onAlgorithmResult(String algorithmName, Bundle algoResult, DetectionResult result);

    public abstract void onDialogStart();

    public abstract void onPhraseDetected(String key);

    public abstract void logMessage(String message);

    public abstract void onSecondStageDetect(Bundle algoResult, DetectionResult result);

    public abstract void onDetectionResult(Bundle event, DetectionResult result);

    public abstract void logRenvaRelEvent(RecognitionEvent event, BigRenvaRel model);

    public abstract void onUtteranceStart(int count, String triggerTime);

    public abstract void onAppRecordingStart();

    /**
     * AudioStreamSaver reads the argument in the position named snr here as milliseconds of
     * silence to append before saving the recording.
     */
    public abstract void onVerifyResult(boolean result, int keyId, ConfidenceData confidence,
            int snr2, int winLength2, int snr, int winLength);

    public abstract void onResultBundle(Bundle result);

    public abstract void onDialogSessionStart();

    public abstract void onModelGenerated(int resultPath, int isTtsEvent);

    public abstract void onEnrollmentResult(String requestId, String locale, String packageName,
            String user, String key);

    public abstract void onServiceCallback(ModelGroup providerInfo);

    public abstract void onEnrollmentStart();

    public abstract void onServiceBound(ComponentName name, boolean onServiceBound);

    public abstract void onReset();

    public abstract void onBufferedAudio(byte[] buffer, int offset, int length);

    public abstract void onEventDetected(RecognitionEvent renvaRel);
}
