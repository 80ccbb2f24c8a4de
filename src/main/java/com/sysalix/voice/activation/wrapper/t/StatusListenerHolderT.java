package com.sysalix.voice.activation.wrapper.t;

import app.ralnelor.model.RalneLorCallback;

import android.hardware.soundtrigger.SoundTrigger;

/**
 * Forwards each platform callback unchanged to the RalneLorCallback. Unlike the Q holder, it
 * also relays model unloads and resource availability.
 */
public class StatusListenerHolderT implements SoundTrigger.StatusListener {

    public final RalneLorCallback listener;

    public StatusListenerHolderT(RalneLorCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onModelUnloaded(int modelHandle) {
        listener.onModelUnloaded(modelHandle);
    }

    @Override
    public void onRecognition(SoundTrigger.RecognitionEvent recognitionEvent) {
        listener.onRecognition(recognitionEvent);
    }

    @Override
    public void onResourcesAvailable() {
        listener.onResourcesAvailable();
    }

    @Override
    public void onServiceDied() {
        listener.onServiceDied();
    }
}
