/*
 * Relays TextToSpeech utterance events to its TtsController. Start is only logged, while done and
 * error each post a task to the controller's handler that shuts the engine down and, for
 * foreground requests, restarts recording.
 */
package app.voice2;

import android.speech.tts.UtteranceProgressListener;

import log.QvaLog;

public class TtsProgressListener extends UtteranceProgressListener {
    public final TtsController owner;

    public TtsProgressListener(TtsController owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(String s) {
        QvaLog.logDebug("TTS utterance progress onStart.");
    }

    public final void handleDone() {
        TtsController.onUtteranceFinished(owner);
    }

    @Override
    public void onDone(String s) {
        QvaLog.logDebug("TTS utterance progress onDone.");

        // Posting keeps the engine shutdown on the controller's handler thread, in order with
        // other queued work.
        TtsController.getHandler(owner).post(this::handleDone);
    }

    public final void handleError() {
        TtsController.onUtteranceFinished(owner);
    }

    @Override
    public void onError(String s) {
        QvaLog.logDebug("TTS utterance progress onError.");

        TtsController.getHandler(owner).post(this::handleError);
    }
}
