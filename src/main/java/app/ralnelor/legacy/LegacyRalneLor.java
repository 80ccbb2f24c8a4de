package app.ralnelor.legacy;

import android.hardware.soundtrigger.SoundTrigger;
import android.hardware.soundtrigger.SoundTriggerModule;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Direct pass-through to SoundTrigger; RalneLorHelper uses it only when SDK_INT is R or older.
 */
public abstract class LegacyRalneLor
{

    public static SoundTriggerModule attachModule(int moduleId, SoundTrigger.StatusListener listener, Handler handler)
    {
        return SoundTrigger.attachModule(moduleId, listener, handler);
    }

    /**
     * Fills modules and returns a SoundTrigger status code.
     */
    public static int listModules(ArrayList modules)
    {
        return SoundTrigger.listModules(modules);
    }

}
