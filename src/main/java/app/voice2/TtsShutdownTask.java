/*
 * A handler task that stops and releases the current TextToSpeech engine, if there is one, and
 * clears the controller's reference; unlike shutdownEngine, it does not restart recording.
 */
package app.voice2;

public class TtsShutdownTask implements Runnable {
    public final TtsController owner;

    public TtsShutdownTask(TtsController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (TtsController.getTts(owner) != null) {
            TtsController.getTts(owner).stop();
            TtsController.getTts(owner).shutdown();
            TtsController.setTts(owner, null);
        }
    }
}
