package app.ralnelor.sdk29;

import android.hardware.soundtrigger.SoundTrigger;

import app.ralnelor.model.ModuleInfo;

/**
 * Chosen by ModuleInfoWrapper only when SDK_INT is Q. On that version ModuleProperties values are
 * read as public fields, not through getters.
 */
public final class Sdk29ModuleInfo extends ModuleInfo
{
    public final SoundTrigger.ModuleProperties properties;

    public Sdk29ModuleInfo(SoundTrigger.ModuleProperties properties)
    {
        this.properties = properties;
    }

    @Override
    public int getId()
    {
        return properties.id;
    }
    @Override
    public int getMaxSoundModels()
    {
        return properties.maxSoundModels;
    }
    @Override
    public SoundTrigger.ModuleProperties getProperties()
    {
        return properties;
    }
    @Override
    public int getVersion()
    {
        return properties.version;
    }
    @Override
    public boolean isConcurrentCaptureSupported()
    {
        return properties.supportsConcurrentCapture;
    }

}
