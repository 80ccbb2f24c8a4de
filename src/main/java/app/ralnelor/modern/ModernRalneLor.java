/*
 * Lists and attaches sound trigger modules on SDKs after R through the originator variants of
 * SoundTrigger. Each call builds a fresh Identity that carries only a fixed package name.
 */
package app.ralnelor.modern;

import android.hardware.soundtrigger.SoundTrigger;
import android.hardware.soundtrigger.SoundTriggerModule;
import android.media.permission.Identity;
import android.os.Handler;

import java.util.ArrayList;

public abstract class ModernRalneLor
{

    public static SoundTriggerModule attachModule(int moduleId, SoundTrigger.StatusListener listener, Handler handler)
    {
        Identity id = new Identity();
        // Only packageName is filled in; the other Identity fields keep their defaults.
        id.packageName = "com.sysalix.voice.activation";
        return SoundTrigger.attachModuleAsOriginator(moduleId, listener, handler, id);
    }

    public static int listModules(ArrayList modules)
    {
        Identity id = new Identity();
        id.packageName = "com.sysalix.voice.activation";
        return SoundTrigger.listModulesAsOriginator(modules, id);
    }

}
