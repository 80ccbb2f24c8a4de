/*
 * Builds a platform RecognitionConfig once from plain flags, KeyphraseExtra wrappers and opaque
 * data; RalneLorModuleWrapper.startRecognition passes that config to the module.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTrigger;

public final class RecognitionConfigWrapper
{
    public final SoundTrigger.RecognitionConfig config;

    public RecognitionConfigWrapper(boolean captureRequested, boolean allowMultiple, KeyphraseExtra[] keyphraseExtras, byte[] data)
    {
        // A null extras array reaches the platform as null.
        config = new SoundTrigger.RecognitionConfig(captureRequested, allowMultiple, KeyphraseExtra.unwrapExtras(keyphraseExtras), data);
    }
    public SoundTrigger.RecognitionConfig getConfig()
    {
        return config;
    }

    @Override
    public String toString()
    {
        return config.toString();
    }

}
