/*
 * Keeps one TtsEngine per package name and turns request Bundles into engine calls. initEngine
 * always replaces any engine the package already had, and the old engine's shutdown drops its
 * settings and callbacks. speak checks in order that an engine exists, that text is present and
 * that the queue mode is valid. It reports the first failure to the caller as a negative progress
 * code instead of throwing.
 */
package app.tts;

import log.QvaLog;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import aidl.ResultCallback;
import aidl.SpeakProgressCallback;

import java.util.HashMap;

public class TtsEngineManager {
    public final String KEY_PITCH = "PITCH";
    public final String KEY_QUEUE_MODE = "QUEUE_MODE";
    public final String KEY_SPEECH_RATE = "SPEECH_RATE";
    public final String KEY_TEXT = "TEXT";
    public final String KEY_TEXT_ID = "TEXT_ID";
    public Context context;
    /**
     * Package name to TtsEngine. An entry exists from initEngine until releaseEngine, even while
     * the engine's asynchronous init is still pending.
     */
    public final HashMap engines = new HashMap();

    public TtsEngineManager(Context context) {
        this.context = context;
    }

    public void releaseEngine(String pkg) {
        TtsEngine engine = (TtsEngine) this.engines.get(pkg);
        if (engine != null) {
            engine.shutdown();
        }
        this.engines.remove(pkg);
    }

    public void initEngine(String pkg, String language, ResultCallback initCallback) {
        QvaLog.logPerf("init tts engine, packageName=" + pkg + ", language=" + language);
        // Releasing first makes sure the old TextToSpeech instance is shut down before its map
        // slot is overwritten.
        releaseEngine(pkg);
        TtsEngine engine = new GoogleTtsEngine(this.context);
        this.engines.put(pkg, engine);
        engine.init(initCallback);
    }

    public void speak(String pkg, Bundle bundle, SpeakProgressCallback speakProgressCallback) {
        String textId = bundle.getString(this.KEY_TEXT_ID);
        if (TextUtils.isEmpty(textId)) {
            // Without TEXT_ID, the package name serves as the utterance id, so progress events for
            // this request carry the package name.
            textId = pkg;
        }
        TtsEngine engine = (TtsEngine) this.engines.get(pkg);
        if (engine == null) {
            try {
                // Code -1 is sent when no engine was registered for this package through
                // initEngine.
                speakProgressCallback.onProgressUpdate(textId, -1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        String text = bundle.getString(this.KEY_TEXT);
        if (TextUtils.isEmpty(text)) {
            try {
                speakProgressCallback.onProgressUpdate(textId, -2);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
            return;
        }
        // -1.0f is the absent default, so a bundle without PITCH leaves the engine's current pitch
        // unchanged; SPEECH_RATE below works the same way.
        float pitch = bundle.getFloat(this.KEY_PITCH, -1.0f);
        if (pitch != -1.0f) {
            engine.setPitch(pitch);
        }
        float speechRate = bundle.getFloat(this.KEY_SPEECH_RATE, -1.0f);
        if (speechRate != -1.0f) {
            engine.setSpeechRate(speechRate);
        }
        int queueMode = bundle.getInt(this.KEY_QUEUE_MODE, 0);
        // 0 and 1 match TextToSpeech.QUEUE_FLUSH and QUEUE_ADD; any other value, such as 2, is
        // answered with code -10 and nothing is spoken.
        if (queueMode == 0 || queueMode == 1) {
            engine.speak(text, queueMode, textId, speakProgressCallback);
            return;
        }
        try {
            speakProgressCallback.onProgressUpdate(textId, -10);
        } catch (RemoteException e3) {
            e3.printStackTrace();
        }
    }

    public void stopSpeaking(String pst) {
        TtsEngine engine = (TtsEngine) this.engines.get(pst);
        if (engine != null) {
            engine.stop();
        }
    }
}
