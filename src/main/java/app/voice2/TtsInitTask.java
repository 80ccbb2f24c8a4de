/*
 * A handler task that records the text and foreground flag for one speak request, then either
 * creates a new TextToSpeech engine or reuses the existing one. A new engine speaks only after its
 * init listener fires. An existing engine first stops any speech in progress and then speaks at
 * once.
 */
package app.voice2;

import android.speech.tts.TextToSpeech;

public class TtsInitTask implements Runnable {
    public final TtsController owner;
    public final String text;
    public final boolean foreground;

    public TtsInitTask(TtsController owner, String text, boolean foreground) {
        this.owner = owner;
        this.text = text;
        this.foreground = foreground;
    }

    @Override
    public void run() {
        TtsController.setText(owner, text);
        TtsController.setForeground(owner, foreground);

        if (TtsController.getTts(owner) == null) {
            TtsController.setTts(owner, new TextToSpeech(TtsController.getContext(owner), TtsController.getInitListener(owner)));
            // Attached right after creation, so done and error events from the first utterance
            // reach the controller.
            TtsController.getTts(owner).setOnUtteranceProgressListener(TtsController.getProgressListener(owner));
        } else {
            if (TtsController.getTts(owner).isSpeaking()) {
                TtsController.getTts(owner).stop();
            }
            TtsController.speakFromTask(owner);
        }
    }
}
