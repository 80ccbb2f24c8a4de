/*
 * Runs transcription of a single audio stream as a fork/join action, so it can be forked or
 * invoked in a pool; cancel adds nothing to the standard ForkJoinTask behaviour.
 */
package com.sysalix.voice.activation.asr;

import app.speech.SpeechRecognizer;

import java.io.InputStream;
import java.util.concurrent.RecursiveAction;

public class WhisperProcessAction extends RecursiveAction {
    private SpeechRecognizer mWhisper;
    private InputStream mAudioStream;

    public WhisperProcessAction(SpeechRecognizer whisper, InputStream audioinstream) {
        mWhisper = whisper;
        mAudioStream = audioinstream;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public void compute() {
        // Hands the audio stream to the recognizer
        mWhisper.transcribe(mAudioStream);
    }

}
