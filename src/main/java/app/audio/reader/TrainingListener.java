/*
 * Callbacks for a training recording: recorder state changes, audio samples keyed by utterance id,
 * recognition and training results, and stop.
 */
package app.audio.reader;

import com.sysalix.voice.activation.audiorecord.TrainingAudioRecorder;

import app.vad.ProcessResult;

import recognition.RecognitionResult;

public interface TrainingListener {
  void onStateChanged(TrainingAudioRecorder.State newState);

  void onTrainingSample(String utteranceId, short[] audioData);

  void onRecognition(final RecognitionResult espressoResult);

  void onTrainingResult(final ProcessResult espressoResult);

  void onStop();
}
