package app.audio.reader;

import recognition.RecognitionResult;

import app.vad.ProcessResult;

/**
 * AudioRecorder监听
 */
public interface AudioRecordListener {

  /**
   * 录音阶段结束
   */
  void onStop();

  /**
   * 实时数据
   *
   * @param data 音频数据
   */
  void onAudioData(short[] data);

  /**
   * 识别结果
   *
   * @param result 识别结果
   */
  void onRecognition(RecognitionResult result);

  /**
   * 音频训练结果
   *
   * @param result 音频训练结果
   */
  void onTrainingResult(ProcessResult result);

}
