package app.ralnelor.model;

import android.hardware.soundtrigger.SoundTrigger;

/**
 * Raw callback from the platform layer; ListenerAdapter converts it for RalneLorListener.
 */
public interface RalneLorCallback
{

    void onServiceState(int state);

    void onModuleAvailable(ModuleSession session);
    void onModelUnloaded(int handle);

    void onRecognition(SoundTrigger.RecognitionEvent event);

    void onResourcesAvailable();
    void onServiceDied();
}
