package app.ralnelor.sdk29;

import android.hardware.soundtrigger.SoundTrigger;

import app.ralnelor.model.ModuleInfo;

/**
 * Chosen by ModuleInfoWrapper only when SDK_INT is Q. On that version ModuleProperties values are
 * read as public fields, not through getters. Later platforms (and the jar this builds against)
 * hide them, so they are read by reflection.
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
        return (Integer)field("id");
    }
    @Override
    public int getMaxSoundModels()
    {
        return (Integer)field("maxSoundModels");
    }
    @Override
    public SoundTrigger.ModuleProperties getProperties()
    {
        return properties;
    }
    @Override
    public int getVersion()
    {
        return (Integer)field("version");
    }
    @Override
    public boolean isConcurrentCaptureSupported()
    {
        return (Boolean)field("supportsConcurrentCapture");
    }

    private Object field(String name)
    {
        try
        {
            return SoundTrigger.ModuleProperties.class.getField(name).get(properties);
        }
        catch(ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

}
