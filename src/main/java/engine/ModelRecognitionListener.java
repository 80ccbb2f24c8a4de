/*
 * Handles callbacks from the session manager: aborts, errors and stops are only logged, while a
 * recognition event renews the wake lock and passes the model UUID and a RecognitionEvent wrapping
 * the keyphrase event to the activation controller.
 */
package engine;

import app.algorithm.SessionCallback;

import app.ralnelor.wrapper.KeyphraseEvent;

import com.sysalix.voice.activation.ralnelor.RecognitionEvent;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import java.util.UUID;

import log.QvaLog;

public class ModelRecognitionListener implements SessionCallback {

    public final ActivationServices services;

    public ModelRecognitionListener(ActivationServices services) {
        this.services = services;
    }

    @Override
    public void onAborted(UUID uuid) {
        QvaLog.logTrace("onRecognitionPaused model uuid =" + uuid);
    }

    @Override
    public void onError(UUID uuid, QResponseStatus responseStatus) {
        QvaLog.logTrace("onError model uuid =" + uuid);
    }

    @Override
    public void onRecognitionEvent(UUID uuid, KeyphraseEvent keyphraseEvent) {
        QvaLog.logTrace("onRecognition model uuid =" + uuid + ", time=" + System.currentTimeMillis());
        // The wake lock is renewed before dispatch so the CPU stays awake for at least 500 ms
        // while the controller acts.
        ActivationServices.refreshWakeLock(services);
        ActivationServices.getActivationController().onRecognition(uuid, new RecognitionEvent(keyphraseEvent));
    }

    @Override
    public void onStopped(UUID uuid) {
        QvaLog.logTrace("onRecognitionResumed model uuid =" + uuid);
    }

}
