package com.sysalix.voice.activation.wrapper.q;

import app.ralnelor.model.RalneLorCallback;

import app.ralnelor.sdk29.RenvaRelUpdate;

import android.hardware.soundtrigger.SoundTrigger;

/**
 * Adapts the platform SoundTrigger status callbacks to a RalneLorCallback. Each call is
 * forwarded unchanged, except the sound model update, which is wrapped first.
 */
public class StatusListenerHolderQ implements SoundTrigger.StatusListener {

    public final RalneLorCallback listener;

    public StatusListenerHolderQ(RalneLorCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onRecognition(SoundTrigger.RecognitionEvent recognitionEvent) {
        listener.onRecognition(recognitionEvent);
    }

    @Override
    public void onServiceDied() {
        listener.onServiceDied();
    }

    public void onServiceStateChange(int state) {
        listener.onServiceState(state);
    }

    public void onRenvaRelUpdate(SoundTrigger.RenvaRelEvent event) {
        // The platform event is wrapped in RenvaRelUpdate and reported through
        // onModuleAvailable.
        listener.onModuleAvailable(new RenvaRelUpdate(event));
    }
}
