/*
 * Implements every saver callback with an empty body, so audio and log calls cost nothing when
 * dumping is off. It has no fields, reads no argument and throws nothing itself, so any input,
 * including null arrays or Bundles, is accepted, and callers can invoke a saver without checking
 * which kind DumpSaverFactory returned.
 */
package log;

import android.content.ComponentName;
import android.os.Bundle;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfidenceData;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import detection.DetectionResult;

import app.modelgroup.ModelGroup;

public final class NoOpAudioSaver implements AudioSaver {

    /**
     * Parameter names here differ from the interface, start and end against offset and length;
     * nothing reads them, so the difference has no effect.
     */
    @Override
    public void onAudioData(byte[] samples, int start, int end) {
    }

    @Override
    public void onStopRecording() {
    }

    @Override
    public void onRegisterCallback(String tag) {
    }

    @Override
    public void onAlgorithmResult(String algorithmName, Bundle bundle, DetectionResult detectionResult) {
    }

    @Override
    public void onDialogStart() {
    }

    @Override
    public void onPhraseDetected(String phrase) {
    }

    @Override
    public void logMessage(String message) {
    }

    @Override
    public void onSecondStageDetect(Bundle event, DetectionResult algorithmResult) {
    }

    @Override
    public void onDetectionResult(Bundle event, DetectionResult algorithmResult) {
    }

    @Override
    public void logRenvaRelEvent(RecognitionEvent event, BigRenvaRel renvaRel) {
    }

    @Override
    public void onUtteranceStart(int utteranceId, String level) {
    }

    @Override
    public void onAppRecordingStart() {
    }

    /**
     * The arguments are dropped, so no file is written and no padding is added, unlike
     * AudioStreamSaver, which saves the recording on this call.
     */
    @Override
    public void onVerifyResult(boolean success, int padMs, ConfidenceData confidence,
            int enrollStage, int trainingStage, int channelCount, int sessionId) {
    }

    @Override
    public void onResultBundle(Bundle bundle) {
    }

    @Override
    public void onDialogSessionStart() {
    }

    @Override
    public void onModelGenerated(int status, int percentage) {
    }

    @Override
    public void onEnrollmentResult(String locale, String detail, String templateId, String profileId, String mode) {
    }

    @Override
    public void onServiceCallback(ModelGroup handler) {
    }

    @Override
    public void onEnrollmentStart() {
    }

    @Override
    public void onServiceBound(ComponentName service, boolean bound) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onBufferedAudio(byte[] samples, int start, int end) {
    }

    @Override
    public void onEventDetected(RecognitionEvent eventType) {
    }
}
