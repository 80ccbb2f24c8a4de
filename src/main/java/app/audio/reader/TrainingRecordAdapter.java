package app.audio.reader;

import com.sysalix.voice.activation.audiorecord.TrainingAudioRecorder;
import com.sysalix.voice.activation.audiorecord.UtteranceRecorder;

import app.vad.ProcessResult;

import recognition.RecognitionResult;

import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * 训练录音回调
 */
public class TrainingRecordAdapter implements AudioRecordListener {

  public final UtteranceRecorder recorder;

  public TrainingRecordAdapter(final UtteranceRecorder recorder) {
    this.recorder = recorder;
  }

  @Override
  public void onRecognition(final RecognitionResult result) {
    UtteranceRecorder.forwardEvent(recorder, result);
  }

  @Override
  public void onTrainingResult(final ProcessResult result) {
    UtteranceRecorder.forwardResult(recorder, result);
  }

  @Override
  public void onStop() {
    UtteranceRecorder.forwardEndpoint(recorder);
  }

  @Override
  public void onAudioData(final short[] data) {
    // The lock keeps the state check and the append together on the shared buffer map.
    synchronized (UtteranceRecorder.getUtteranceBuffers(recorder)) {
      // Samples outside START_RECORDING are neither stored nor forwarded.
      if (UtteranceRecorder.getState(recorder) != TrainingAudioRecorder.State.START_RECORDING) {
        return;
      }
      ArrayList<ShortBuffer> utteranceBuffer = UtteranceRecorder.getUtteranceBuffers(recorder).get(UtteranceRecorder.getUtteranceId(recorder));
      // With no list for the current utterance id, the samples are not stored but are still
      // forwarded below.
      if (utteranceBuffer != null) {
        // wrap shares the array, so the caller must not reuse data afterwards.
        ShortBuffer buffer = ShortBuffer.wrap(data);
        utteranceBuffer.add(buffer);
      }
    }
    // Forwarded outside the lock.
    UtteranceRecorder.forwardAudio(recorder, UtteranceRecorder.getUtteranceId(recorder), data);
  }

}
