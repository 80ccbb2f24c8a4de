/*
 * Routes platform utterance events back to the caller that started each utterance, finding the
 * SpeakProgressCallback by utterance id in the engine's shared map. Events for ids with no
 * registered callback are ignored. A RemoteException from a caller is printed rather than thrown
 * back into the platform's callback thread.
 */
package app.tts;

import android.os.RemoteException;
import android.speech.tts.UtteranceProgressListener;

import aidl.SpeakProgressCallback;

public class TtsProgressListener extends UtteranceProgressListener {
    public final GoogleTtsEngine engine;

    public TtsProgressListener(GoogleTtsEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onStart(String text) {
        SpeakProgressCallback callback = (SpeakProgressCallback) GoogleTtsEngine.getUtteranceCallbacks(this.engine).get(text);
        if (callback != null) {
            try {
                callback.onSpeakStart(text);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDone(String text) {
        SpeakProgressCallback callback = (SpeakProgressCallback) GoogleTtsEngine.getUtteranceCallbacks(this.engine).get(text);
        if (callback != null) {
            try {
                callback.onSpeakDone(text);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String text) {
        // The one-argument error form is forwarded with code -1, so both error paths reach the
        // caller through onProgressUpdate.
        onError(text, -1);
    }

    @Override
    public void onStop(String text, boolean interrupted) {
        // A stop, interrupted or not, reaches the caller as onSpeakError, and the interrupted flag
        // is not passed on.
        SpeakProgressCallback callback = (SpeakProgressCallback) GoogleTtsEngine.getUtteranceCallbacks(this.engine).get(text);
        if (callback != null) {
            try {
                callback.onSpeakError(text);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String text, int errorCode) {
        SpeakProgressCallback callback = (SpeakProgressCallback) GoogleTtsEngine.getUtteranceCallbacks(this.engine).get(text);
        if (callback != null) {
            try {
                // The platform's error code goes out through onProgressUpdate, the same channel
                // the manager uses for its own negative codes.
                callback.onProgressUpdate(text, errorCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
