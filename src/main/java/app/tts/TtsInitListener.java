/*
 * Handles the platform's initialization result for one engine. On SUCCESS it marks the engine
 * initialized, replies to the stored init callback with a success bundle and then attaches the
 * progress listener. On any other status it clears the flag and replies with an error bundle. A
 * RemoteException from the reply is only printed, so the engine state is set either way and, on
 * success, the listener is still attached.
 */
package app.tts;

import android.os.RemoteException;
import android.speech.tts.TextToSpeech;

import app.training.ReplyUtils;

public class TtsInitListener implements TextToSpeech.OnInitListener {
    public final GoogleTtsEngine engine;

    public TtsInitListener(GoogleTtsEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            GoogleTtsEngine.setInitialized(this.engine, true);
            try {
                if (GoogleTtsEngine.getInitCallback(this.engine) != null) {
                    GoogleTtsEngine.getInitCallback(this.engine).onSuccess(ReplyUtils.createSuccessBundle());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            GoogleTtsEngine.getTextToSpeech(this.engine).setOnUtteranceProgressListener(GoogleTtsEngine.getProgressListener(this.engine));
        } else {
            GoogleTtsEngine.setInitialized(this.engine, false);
            try {
                if (GoogleTtsEngine.getInitCallback(this.engine) != null) {
                    GoogleTtsEngine.getInitCallback(this.engine).onFailure(ReplyUtils.createErrorBundle(-1, "google tts init failed"));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
