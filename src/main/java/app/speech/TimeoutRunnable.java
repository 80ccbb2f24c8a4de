package app.speech;

/**
 * Posted on the transcriber's main handler while a transcription is awaited; a transcription with
 * text removes it first. When it runs, the wait ended without one: the no-speech error (-4).
 */
public class TimeoutRunnable implements Runnable {
    public final WhisperTranscriber transcriber;

    public TimeoutRunnable(WhisperTranscriber transcriber) {
        this.transcriber = transcriber;
    }

    @Override
    public void run() {
        transcriber.timeoutPending = false;
        transcriber.reportError(-4);
    }
}
