/*
 * Wraps the Android platform TextToSpeech behind TtsEngine. init creates the TextToSpeech object
 * and stores the result callback, and the platform later calls initListener. That listener sets
 * initialized, replies to the callback and attaches progressListener. speak, setPitch and
 * setSpeechRate only log until initialized is true, while stop and shutdown act whenever a
 * TextToSpeech object exists. utteranceCallbacks maps utterance ids to caller callbacks so the
 * progress listener can route each utterance's events, and the static accessors give both
 * listeners this shared state.
 */
package app.tts;

import log.QvaLog;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import aidl.ResultCallback;
import aidl.SpeakProgressCallback;

import java.util.HashMap;

public class GoogleTtsEngine extends TtsEngine {
    public final Context context;
    /**
     * Keys are utterance ids and values are SpeakProgressCallback instances; the map is raw, so
     * readers must cast.
     */
    public final HashMap utteranceCallbacks = new HashMap();
    /**
     * Reset to false by init and set by the init listener through setInitialized, so after a
     * re-init, speech is blocked until the new onInit arrives.
     */
    public boolean initialized;
    public ResultCallback initCallback;
    public final TextToSpeech.OnInitListener initListener = new TtsInitListener(this);
    public final UtteranceProgressListener progressListener = new TtsProgressListener(this);
    public TextToSpeech textToSpeech;

    public GoogleTtsEngine(Context context) {
        this.context = context;
    }

    public static ResultCallback getInitCallback(GoogleTtsEngine engine) {
        return engine.initCallback;
    }

    public static HashMap getUtteranceCallbacks(GoogleTtsEngine engine) {
        return engine.utteranceCallbacks;
    }

    public static TextToSpeech getTextToSpeech(GoogleTtsEngine engine) {
        return engine.textToSpeech;
    }

    public static UtteranceProgressListener getProgressListener(GoogleTtsEngine engine) {
        return engine.progressListener;
    }

    public static void setInitialized(GoogleTtsEngine engine, boolean initialized) {
        engine.initialized = initialized;
    }

    @Override
    public void shutdown() {
        QvaLog.logAudit("GoogleTTS deinit");
        // Clearing drops every registered callback, so the progress listener finds nothing for
        // earlier utterances and sends them no further events.
        this.utteranceCallbacks.clear();
        if (this.textToSpeech != null) {
            this.textToSpeech.shutdown();
            // Nulling the reference makes later stop, speak and setter calls skip the engine
            // rather than reach a shut-down instance.
            this.textToSpeech = null;
        }
    }

    @Override
    public void init(ResultCallback initCallback) {
        QvaLog.logAudit("GoogleTTS init");
        this.initialized = false;
        this.initCallback = initCallback;
        // The constructor returns at once and readiness arrives asynchronously through
        // initListener, so callers wait for initCallback before speaking; a speak before that is
        // dropped with only a log line.
        this.textToSpeech = new TextToSpeech(this.context, this.initListener);
    }

    @Override
    public void setPitch(float pitch) {
        QvaLog.logAudit("GoogleTTS setPitch: " + pitch);
        if (this.initialized) {
            if (this.textToSpeech != null) {
                this.textToSpeech.setPitch(pitch);
                return;
            }
            return;
        }
        QvaLog.logPerf("GoogleTTS not init, return");
    }

    @Override
    public void setSpeechRate(float speechRate) {
        QvaLog.logAudit("GoogleTTS setSpeechRate: " + speechRate);
        if (this.initialized) {
            if (this.textToSpeech != null) {
                this.textToSpeech.setSpeechRate(speechRate);
                return;
            }
            return;
        }
        QvaLog.logPerf("GoogleTTS not init, return");
    }

    @Override
    public void speak(String text, int queueMode, String utteranceId, SpeakProgressCallback speakProgressCallback) {
        QvaLog.logAudit("GoogleTTS startSpeak");
        if (this.initialized) {
            // The first callback registered for an utterance id wins: a repeated id keeps the
            // earlier callback, and a null callback leaves no entry, so that utterance gets no
            // progress events.
            if (speakProgressCallback != null && this.utteranceCallbacks.get(utteranceId) == null) {
                this.utteranceCallbacks.putIfAbsent(utteranceId, speakProgressCallback);
            }
            if (this.textToSpeech != null) {
                // The null params Bundle selects default engine parameters, and utteranceId is the
                // key the progress listener later receives.
                this.textToSpeech.speak(text, queueMode, null, utteranceId);
            }
            return;
        }
        QvaLog.logPerf("GoogleTTS not init, return");
    }

    @Override
    public void stop() {
        QvaLog.logAudit("GoogleTTS stopSpeak");
        if (this.textToSpeech != null) {
            this.textToSpeech.stop();
        }
    }
}
