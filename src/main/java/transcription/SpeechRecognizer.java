package transcription;

import android.content.Context;

import com.sysalix.voice.activation.R;
import com.sysalix.voice.activation.asr.IResultListener;
import com.sysalix.voice.activation.asr.WhisperProcessAction;

import app.speech.RecognizerConfig;
import log.QvaLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The app's speech recognizer: one Whisper recognizer (app.speech) whose results go through a
 * ForwardingListener to the IResultListener set here. initialize loads the model named by
 * R.string.model_path (one model file; its folder is the DSP library path), and each
 * startRecognition transcribes one audio stream as a WhisperProcessAction.
 */
public class SpeechRecognizer {
    public enum State {
        IDLE,
        INIT,
        START;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static State[] allStates() {
            return new State[]{IDLE, INIT, START};
        }
    }

    public final app.speech.SpeechRecognizer recognizer;
    public IResultListener listener;
    public State state = State.IDLE;
    public String modelPath;

    public SpeechRecognizer(Context context) {
        this.modelPath = context.getString(R.string.model_path);
        this.recognizer = new RecognizerConfig().build();
        this.recognizer.setListener(new ForwardingListener(this));
    }

    public static IResultListener getListener(SpeechRecognizer speechRecognizer) {
        return speechRecognizer.listener;
    }

    public void setListener(IResultListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the model once; later calls only report done. A failed load is reported with the
     * recognizer's init result as the message code. A null callback (the engine's own call when
     * an LLM client's model turns on) gets no report.
     */
    public synchronized void initialize(TranscriptionCallback callback) {
        int result = 0;
        if (state == State.IDLE) {
            String modelDir = new File(modelPath).getParent();
            result = recognizer.init(modelDir, modelPath, modelPath, modelPath, modelPath);
            QvaLog.logDebug("speech recognizer init result=" + result);
            if (result == 0) {
                state = State.INIT;
            }
        }
        if (callback == null) {
            return;
        }
        if (result == 0) {
            callback.onDone();
        } else {
            callback.onMessage(result, "speech recognizer init failed");
        }
    }

    /**
     * Before initialize, or after release, the listener gets -2 (not initialized).
     */
    public synchronized void startRecognition(InputStream audio) {
        if (state == State.IDLE) {
            if (listener != null) {
                listener.onError(-2, new IllegalStateException("speech recognizer not initialized"));
            }
            return;
        }
        state = State.START;
        new WhisperProcessAction(recognizer, audio).fork();
    }

    public synchronized void stopRecognition() {
        recognizer.stop2();
        if (state == State.START) {
            state = State.INIT;
        }
    }

    /**
     * Ends the current capture so the next startRecognition starts a fresh one on the loaded model.
     */
    public void reset() {
        stopRecognition();
    }

    public synchronized void release() {
        recognizer.release();
        state = State.IDLE;
    }

    /**
     * One language forces it; null clears the filter, so the language is detected.
     */
    public void setLanguage(String language) {
        recognizer.setLanguages(language == null ? null : new String[]{language});
    }

    public void setLanguages(ArrayList<String> languages) {
        recognizer.setLanguages(languages.toArray(new String[0]));
    }

    public void setTranslation(boolean translation) {
        recognizer.setTranslateEnabled(translation);
    }

    public String[] getSupportedLanguages() {
        return recognizer.getSupportedLanguages();
    }
}
