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

    // The Q platform never reports model unloads or resource availability; the T holder relays them.
    @Override
    public void onModelUnloaded(int modelHandle) {
    }

    @Override
    public void onResourcesAvailable() {
    }

    @Override
    public void onServiceDied() {
        listener.onServiceDied();
    }

    public void onServiceStateChange(int state) {
        listener.onServiceState(state);
    }

    // The Q platform passes its sound model event; that type is gone from later SDKs.
    public void onRenvaRelUpdate(Object event) {
        // The platform event is wrapped in RenvaRelUpdate and reported through
        // onModuleAvailable.
        listener.onModuleAvailable(new RenvaRelUpdate(event));
    }
}
