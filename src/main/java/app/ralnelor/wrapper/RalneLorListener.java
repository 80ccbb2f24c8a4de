/*
 * Typed callbacks delivered by ListenerAdapter; onServiceState never receives UNKNOWN, because the
 * adapter drops it.
 */
package app.ralnelor.wrapper;

import com.sysalix.voice.activation.wrapper.ralnelor.QRalneLor;

public interface RalneLorListener
{

    void onServiceState(QRalneLor.QServiceState state);

    void onRecognition(KeyphraseEvent event);

    void onModuleAvailable(ModelStateEvent event);
    void onModelUnloaded(int handle);

    void onResourcesAvailable();
    void onServiceDied();
}
