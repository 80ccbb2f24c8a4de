package app.ralnelor.legacy;

import android.hardware.soundtrigger.SoundTrigger;
import android.hardware.soundtrigger.SoundTriggerModule;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Direct pass-through to SoundTrigger; RalneLorHelper uses it only when SDK_INT is R or older.
 */
public abstract class LegacyRalneLor
{

    public static SoundTriggerModule attachModule(int moduleId, SoundTrigger.StatusListener listener, Handler handler)
    {
        // Public up to R; later platforms (and the jar this builds against) keep it private.
        try
        {
            Method attach = SoundTrigger.class.getDeclaredMethod("attachModule", int.class, SoundTrigger.StatusListener.class, Handler.class);
            attach.setAccessible(true);
            return (SoundTriggerModule)attach.invoke(null, moduleId, listener, handler);
        }
        catch(ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills modules and returns a SoundTrigger status code.
     */
    public static int listModules(ArrayList modules)
    {
        return SoundTrigger.listModules(modules);
    }

}
