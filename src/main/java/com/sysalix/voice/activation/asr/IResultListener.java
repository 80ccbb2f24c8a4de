package com.sysalix.voice.activation.asr;

/**
 * Receives the speech recognizer's results: speech start and end, transcriptions, errors, and the
 * end of recording.
 */
public interface IResultListener {
    void onError(int code, Exception error);

    void onRecordingStopped();

    void onSpeechEnd();

    void onSpeechStart();

    void onTranscription(String transcription, String language, boolean isLast, int state);
}
