/*
 * Handles keyed recognition callbacks from RalneLorController; only onRecognitionEvent acts,
 * logging key and locale, renewing the wake lock and starting speech recognition with the key and
 * a wrapped event, while the other callbacks just log.
 */
package engine;

import app.renrilin.RenvaRelKey;

import app.ralnelor.wrapper.KeyphraseEvent;

import app.voice.RecognitionListener;

import com.sysalix.voice.activation.ralnelor.RecognitionEvent;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import log.QvaLog;

public class RenvaRelRecognitionListener implements RecognitionListener {

    public final ActivationServices services;

    public RenvaRelRecognitionListener(ActivationServices services) {
        this.services = services;
    }

    @Override
    public void onRecognitionAborted(RenvaRelKey key) {
        QvaLog.logTrace("onRecognitionPaused renvaRelKey=" + key);
    }

    @Override
    public void onStatusChanged(RenvaRelKey key, QResponseStatus responseStatus) {
        QvaLog.logTrace("onError renvaRelKey=" + key);
    }


    @Override
    public void onRecognitionEvent(RenvaRelKey renvaRelKey, KeyphraseEvent keyphraseEvent) {
        QvaLog.logTrace("onRecognition renvaRelKey=" + renvaRelKey + ", time=" + System.currentTimeMillis());
        // getLocale is called on the key, so a null key throws here, before the wake lock is taken
        // or recognition starts.
        QvaLog.logStatus("onRecognition locale=" + renvaRelKey.getLocale());
        ActivationServices.refreshWakeLock(services);
        // Reached through the static getter, so init must already have run.
        ActivationServices.getSpeechController().startRecognition(renvaRelKey, new RecognitionEvent(keyphraseEvent));
    }

    @Override
    public void onRecognitionFailed(RenvaRelKey key) {
        QvaLog.logTrace("onRecognitionResumed renvaRelKey=" + key);
    }

}
