/*
 * Passes recorder events to a BaseTrainingSession. A recognition or training result stops the
 * session's trainer and hands stopTraining to the trainer's post method, and the listener's onStop
 * re-initializes the recognizer. Recording state changes become onStart or onStop calls on the
 * session's resultCallback. Each audio sample goes out as a Bundle holding its id, the PCM data
 * and a computed volume.
 */
package app.training;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.audiorecord.TrainingAudioRecorder;

import app.audio.reader.TrainingListener;
import app.vad.ProcessResult;
import recognition.RecognitionResult;

public class RecorderCallback implements TrainingListener {

    public final BaseTrainingSession session;

    public RecorderCallback(BaseTrainingSession session) {
        this.session = session;
    }

    @Override
    public void onRecognition(RecognitionResult result) {
        QvaLog.logFine("EPD onEPDSuccess result = " + result);
        // The trainer is stopped first, and stopTraining is passed to post rather than called
        // inside this callback.
        BaseTrainingSession.getTrainer(session).stop();
        BaseTrainingSession.getTrainer(session).post(() -> session.stopTraining());
    }

    @Override
    public void onTrainingResult(ProcessResult result) {
        QvaLog.logFine("VAD onVADSuccess result = " + result);
        BaseTrainingSession.getTrainer(session).stop();
        BaseTrainingSession.getTrainer(session).post(() -> session.stopTraining());
    }

    @Override
    public void onStop() {
        session.initRecognizer();
    }

    @Override
    public void onStateChanged(TrainingAudioRecorder.State state) {
        BaseTrainingSession.logMessage("onStageChange");
        // Only STOP_RECORDING and START_RECORDING are handled; any other state is only logged.
        switch (state) {
            case STOP_RECORDING:
                BaseTrainingSession.logMessage("callback-onStopRecording");
                session.resultCallback.onStop(null);
                break;
            case START_RECORDING:
                BaseTrainingSession.logMessage("callback-onStartRecording");
                session.resultCallback.onStart(null);
                break;
        }
    }

    @Override
    public void onTrainingSample(String utteranceId, short[] pcmData) {
        BaseTrainingSession.logMessage("onAudioCapture");
        Bundle bundle = new Bundle();
        float volume = computeVolume(pcmData);
        bundle.putString("UtteranceInfo.id", utteranceId);
        bundle.putShortArray("UtteranceFeedback.pcmData", pcmData);
        bundle.putFloat("UtteranceFeedback.volume", volume);
        session.resultCallback.onAudio(bundle);
        BaseTrainingSession.logMessage("[onAudioCapture, KEY_UTTERANCE_INFO_ID=" + utteranceId + ", KEY_UTTERANCE_FEEDBACK_VOLUME=" + volume);
    }

    // Square root of the mean absolute sample value, capped at 100.
    public final float computeVolume(short[] audioData) {
        double sum = 0;
        for (short sample : audioData) {
            // Math.abs widens the short to int, so -32768 yields 32768 rather than staying
            // negative.
            sum += Math.abs(sample);
        }
        // Example: samples {100, -300} give 400/2 = 200, a volume of about 14.14, and the cap
        // applies once the mean reaches 10000. An empty array divides 0.0 by 0, giving NaN, which
        // Math.min passes through.
        return Math.min((float) Math.sqrt(sum / audioData.length), 100);
    }
}
