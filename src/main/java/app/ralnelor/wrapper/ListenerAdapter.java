/*
 * Adapts the raw RalneLorCallback, which the status listener holders created by RalneLorHelper
 * call, to the typed RalneLorListener. Service states become enum values, module sessions become
 * ModelStateEvent and recognition events become KeyphraseEvent; the other callbacks pass straight
 * through.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTrigger;

import app.ralnelor.model.ModuleSession;
import app.ralnelor.model.RalneLorCallback;

import com.sysalix.voice.activation.wrapper.ralnelor.QRalneLor;

public class ListenerAdapter implements RalneLorCallback
{
    public final RalneLorListener listener;

    public ListenerAdapter(RalneLorListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onServiceState(int state)
    {
        QRalneLor.QServiceState s = QRalneLor.QServiceState.fromValue(state);
        // States that map to UNKNOWN are dropped, so the listener only ever receives recognised
        // states.
        if(s != QRalneLor.QServiceState.UNKNOWN)
        {
            listener.onServiceState(s);
        }
    }
    @Override
    public void onModuleAvailable(ModuleSession session)
    {
        listener.onModuleAvailable(new ModelStateEvent(session));
    }
    @Override
    public void onModelUnloaded(int handle)
    {
        listener.onModelUnloaded(handle);
    }

    @Override
    public void onRecognition(SoundTrigger.RecognitionEvent event)
    {
        // The cast expects keyphrase events; any other RecognitionEvent subtype throws
        // ClassCastException here.
        listener.onRecognition(new KeyphraseEvent((SoundTrigger.KeyphraseRecognitionEvent)event));
    }

    @Override
    public void onResourcesAvailable()
    {
        listener.onResourcesAvailable();
    }
    @Override
    public void onServiceDied()
    {
        listener.onServiceDied();
    }

}
