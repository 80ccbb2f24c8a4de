/*
 * Implements ModuleInfo by passing each query to the getters of a wrapped
 * SoundTrigger.ModuleProperties. ModuleInfoWrapper picks this class on every SDK except Q.
 */
package app.ralnelor.legacy;

import android.hardware.soundtrigger.SoundTrigger;

import app.ralnelor.model.ModuleInfo;

public final class LegacyModuleInfo extends ModuleInfo
{
    /**
     * getProperties returns this same instance, so ModuleInfoWrapper's properties field and its
     * toString use it directly.
     */
    public final SoundTrigger.ModuleProperties properties;

    public LegacyModuleInfo(SoundTrigger.ModuleProperties properties)
    {
        this.properties = properties;
    }

    @Override
    public int getId()
    {
        return properties.getId();
    }
    @Override
    public int getMaxSoundModels()
    {
        return properties.getMaxSoundModels();
    }
    @Override
    public SoundTrigger.ModuleProperties getProperties()
    {
        return properties;
    }
    @Override
    public int getVersion()
    {
        return properties.getVersion();
    }
    @Override
    public boolean isConcurrentCaptureSupported()
    {
        return properties.isConcurrentCaptureSupported();
    }

}
