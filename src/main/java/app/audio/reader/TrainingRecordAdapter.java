/*
 * Forwards AudioRecordListener events to a TrainingAudioRecorder through its static forward
 * methods. Recognition, training results and stop are passed straight through. Audio data is also
 * appended to the current utterance's buffer list and then forwarded, but only while the recorder
 * state is START_RECORDING.
 */
package app.audio.reader;

import com.sysalix.voice.activation.audiorecord.TrainingAudioRecorder;

import app.vad.ProcessResult;

import recognition.RecognitionResult;

import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * 训练录音回调
 */
public class TrainingRecordAdapter implements AudioRecordListener {

  public final TrainingAudioRecorder recorder;

  public TrainingRecordAdapter(final TrainingAudioRecorder recorder) {
    this.recorder = recorder;
  }

  @Override
  public void onRecognition(final RecognitionResult result) {
    TrainingAudioRecorder.forwardEvent(recorder, result);
  }

  @Override
  public void onTrainingResult(final ProcessResult result) {
    TrainingAudioRecorder.forwardResult(recorder, result);
  }

  @Override
  public void onStop() {
    TrainingAudioRecorder.forwardEndpoint(recorder);
  }

  @Override
  public void onAudioData(final short[] data) {
    // Synchronizes on the shared utterance-buffer map, and the state check is made inside that
    // lock.
    synchronized (TrainingAudioRecorder.getUtteranceBuffers(recorder)) {
      if (TrainingAudioRecorder.getState(recorder) != TrainingAudioRecorder.State.START_RECORDING) {
        return;
      }
      ArrayList<ShortBuffer> utteranceBuffer = (ArrayList<ShortBuffer>) TrainingAudioRecorder.getUtteranceBuffers(recorder).get(TrainingAudioRecorder.getUtteranceId(recorder));
      // If there is no list for the current utterance id, nothing is stored, but forwardAudio
      // below still runs.
      if (utteranceBuffer != null) {
        // wrap does not copy, so later changes to data show in the stored buffer.
        ShortBuffer buffer = ShortBuffer.wrap(data);
        utteranceBuffer.add(buffer);
      }
    }
    // Reached only in the START_RECORDING state, and runs outside the lock.
    TrainingAudioRecorder.forwardAudio(recorder, TrainingAudioRecorder.getUtteranceId(recorder), data);
  }

}
