/*
 * Picks the per-SDK ModuleInfo for a platform ModuleProperties: Sdk29ModuleInfo on Q and
 * LegacyModuleInfo elsewhere. It exposes the module's id, model limit, version and concurrent
 * capture support. RalneLorHelper.listModules builds one wrapper per listed module.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTrigger;
import android.os.Build;

import app.ralnelor.legacy.LegacyModuleInfo;
import app.ralnelor.model.ModuleInfo;
import app.ralnelor.sdk29.Sdk29ModuleInfo;

public final class ModuleInfoWrapper
{
    public final ModuleInfo info;
    public final SoundTrigger.ModuleProperties properties;

    public ModuleInfoWrapper(SoundTrigger.ModuleProperties properties)
    {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
        {
            this.info = new Sdk29ModuleInfo(properties);
        }
        else
        {
            this.info = new LegacyModuleInfo(properties);
        }
        // Read back from the holder rather than the argument; both holder types return the
        // instance they were given, so the two are the same object.
        this.properties = info.getProperties();
    }

    public int getId()
    {
        return info.getId();
    }
    public int getMaxSoundModels()
    {
        return info.getMaxSoundModels();
    }
    public boolean isConcurrentCaptureSupported()
    {
        return info.isConcurrentCaptureSupported();
    }
    public int getVersion()
    {
        return info.getVersion();
    }

    @Override
    public String toString()
    {
        return properties.toString();
    }
}
