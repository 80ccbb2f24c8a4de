package app.ralnelor.model;

import android.hardware.soundtrigger.SoundTrigger;

/**
 * Hides how ModuleProperties values are read, which differs by SDK version.
 */
public abstract class ModuleInfo
{

    public abstract int getId();
    public abstract int getMaxSoundModels();
    public abstract SoundTrigger.ModuleProperties getProperties();
    public abstract int getVersion();
    public abstract boolean isConcurrentCaptureSupported();

}
