/*
 * Attaches and lists sound trigger modules across SDKs. attachModule puts the caller's listener in
 * a ListenerAdapter inside a version-specific status listener holder, attaches through the legacy
 * or modern class, and wraps the module. listModules fills a caller list with ModuleInfoWrapper
 * entries and maps the platform status code to QResponseStatus.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTrigger;
import android.hardware.soundtrigger.SoundTriggerModule;
import android.os.Build;
import android.os.Handler;

import app.ralnelor.legacy.LegacyRalneLor;
import app.ralnelor.modern.ModernRalneLor;

import com.sysalix.voice.activation.wrapper.q.StatusListenerHolderQ;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;
import com.sysalix.voice.activation.wrapper.t.StatusListenerHolderT;

import java.util.ArrayList;

public abstract class RalneLorHelper
{

    public static RalneLorModuleWrapper attachModule(int moduleId, RalneLorListener listener, Handler hndl)
    {
        if(listener == null)
        {
            // A null listener is refused before anything is attached, so callers must treat a null
            // return as failure.
            return null;
        }
        SoundTriggerModule module = null;
        // Splits into three ranges. Up to 30 uses the legacy attach with the Q holder, 31 and 32
        // use the originator attach with the Q holder, and 33 and above use the originator attach
        // with the T holder.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
        {
            module = LegacyRalneLor.attachModule(moduleId, new StatusListenerHolderQ(new ListenerAdapter(listener)), hndl);
        }
        else if(Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32)
        {
            // API 31 and 32 attach as originator but keep the Q listener holder
            module = ModernRalneLor.attachModule(moduleId, new StatusListenerHolderQ(new ListenerAdapter(listener)), hndl);
        }
        else
        {
            module = ModernRalneLor.attachModule(moduleId, new StatusListenerHolderT(new ListenerAdapter(listener)), hndl);
        }
        if(module == null)
        {
            return null;
        }
        return new RalneLorModuleWrapper(module);
    }

    public static QResponseStatus listModules(ArrayList wrapper)
    {
        if(wrapper == null)
        {
            return QResponseStatus.BAD_VALUE;
        }
        ArrayList<SoundTrigger.ModuleProperties> modules = new ArrayList<>();
        int e = 0;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
        {
            e = LegacyRalneLor.listModules(modules);
        }
        else
        {
            e = ModernRalneLor.listModules(modules);
        }

        // The list is cleared and refilled only on success; on any error it keeps its earlier
        // contents.
        if(e == SoundTrigger.STATUS_OK)
        {
            wrapper.clear();
            for(SoundTrigger.ModuleProperties p : modules)
            {
                wrapper.add(new ModuleInfoWrapper(p));
            }
        }

        return QResponseStatus.fromValue(e);
    }

}
