/*
 * Abstract contract each speech engine implements: asynchronous init with a result callback, pitch
 * and rate settings, speak with an utterance id and progress callback, stop and shutdown.
 */
package app.tts;

import aidl.ResultCallback;
import aidl.SpeakProgressCallback;

public abstract class TtsEngine {
    public abstract void init(ResultCallback resultCallback);

    public abstract void setPitch(float pitch);

    public abstract void setSpeechRate(float speechRate);

    public abstract void shutdown();

    public abstract void speak(String text, int queueMode, String utteranceId, SpeakProgressCallback speakProgressCallback);

    public abstract void stop();
}
