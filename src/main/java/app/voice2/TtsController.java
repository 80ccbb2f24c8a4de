/*
 * Speaks text with the platform TextToSpeech engine, keeping all engine work on one handler
 * thread. speak posts a TtsInitTask, which either creates the engine, whose init callback then
 * posts speakText, or speaks at once with the existing engine. When an utterance ends or fails, or
 * init fails, shutdownEngine releases the engine and, if the request was marked foreground,
 * restarts normal recording. stopSpeaking drops pending tasks and posts a TtsShutdownTask.
 */
package app.voice2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.sysalix.voice.activation.engineservice.ForegroundService;

import log.QvaLog;

public class TtsController {
    public final Context context;
    public final Handler handler;

    /**
     * Built once in the constructor, so every new TextToSpeech gets the same listener object.
     */
    public final TextToSpeech.OnInitListener initListener;
    public TextToSpeech tts;

    public final UtteranceProgressListener progressListener;

    /**
     * The engine's input length limit; speakText cuts longer text to this length.
     */
    public final int maxLength = TextToSpeech.getMaxSpeechInputLength();
    /**
     * Set per request by TtsInitTask and read when the engine shuts down.
     */
    public boolean foreground;
    public String text;

    public TtsController(Context context) {
        this.initListener = this::onInitResult;
        this.progressListener = new TtsProgressListener(this);

        this.handler = createHandler();
        this.context = context;
    }

    /**
     * These static accessors let the task and listener classes reach this controller's fields.
     */
    public static Context getContext(TtsController controller) {
        return controller.context;
    }

    public static Handler getHandler(TtsController controller) {
        return controller.handler;
    }

    public static TextToSpeech.OnInitListener getInitListener(TtsController controller) {
        return controller.initListener;
    }

    public static TextToSpeech getTts(TtsController controller) {
        return controller.tts;
    }

    public static UtteranceProgressListener getProgressListener(TtsController controller) {
        return controller.progressListener;
    }

    public static void setForeground(TtsController controller, boolean foreground) {
        controller.foreground = foreground;
    }

    public static void setText(TtsController controller, String text) {
        controller.text = text;
    }

    public static void setTts(TtsController controller, TextToSpeech tts) {
        controller.tts = tts;
    }

    public static void speakFromTask(TtsController controller) {
        controller.speakText();
    }

    public static void onUtteranceFinished(TtsController controller) {
        controller.shutdownEngine();
    }

    public final Handler createHandler() {
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        return new Handler(thread.getLooper());
    }

    public final void onInitResult(int status) {
        QvaLog.logDebug("TTS init result: " + status);

        // The follow-up is posted so that engine use stays on the handler thread.
        if (status == TextToSpeech.SUCCESS) {
            handler.post(this::speakText);
        } else {
            // A failed init releases the engine at once and, for foreground requests, still
            // restarts recording.
            handler.post(this::shutdownEngine);
        }
    }

    public void stopSpeaking() {
        // Removing every pending task first stops queued speak work from running after the
        // shutdown.
        handler.removeCallbacksAndMessages(null);
        handler.post(new TtsShutdownTask(this));
    }

    public final void speakText() {
        // Skips a follow-up that runs after the engine has been released.
        if (tts == null) return;

        // Null or empty text stops current speech instead of speaking.
        if (TextUtils.isEmpty(text)) {
            tts.stop();
        } else {
            if (text.length() > maxLength) {
                // If the limit were 4000, a 4500-character text would be spoken as its first 4000
                // characters; the trimmed text replaces the field.
                text = text.substring(0, maxLength);
            }

            QvaLog.logDebug("start speak.");
            // QUEUE_FLUSH drops anything still queued; the class name is the utterance id passed
            // to the progress listener.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, getClass().getName());
        }
    }

    public final void shutdownEngine() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }

        // Recording restarts only for requests marked foreground.
        if (foreground) {
            ForegroundService.startNormalRecording();
        }
    }

    public void speak(String text, boolean foreground) {
        // Only posts the task; text, flag and engine updates happen on the handler thread.
        handler.post(new TtsInitTask(this, text, foreground));
    }
}
