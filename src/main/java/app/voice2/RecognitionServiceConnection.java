/*
 * Tracks the binding to a remote utterance provider for an AbstractRecognitionService. On connect
 * it stores the provider interface as the service's listener, marks it connected and, on a new
 * thread, calls startUtterance with the service's binder and an isOneVoice flag. On disconnect it
 * clears the connected flag and the listener.
 */
package app.voice2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.sysalix.voice.activation.llm.AbstractRecognitionService;

import aidl.UtteranceProviderStub;
import log.QvaLog;

public class RecognitionServiceConnection implements ServiceConnection  {
    public final AbstractRecognitionService service;

    public RecognitionServiceConnection(AbstractRecognitionService service) {
        this.service = service;
    }

    public final void registerAudioCallback() {
        try {
            Bundle params;
            QvaLog.logDebug("isOneVoice = " + AbstractRecognitionService.isOneVoice(service));
            params = new Bundle();
            params.putBoolean("isOneVoice", AbstractRecognitionService.isOneVoice(service));
            // Any failure is logged and swallowed, including a null listener when a disconnect
            // clears it before this thread runs.
            AbstractRecognitionService.getListener(service).startUtterance(AbstractRecognitionService.getBinder(service), params);
        } catch (Exception e) {
            QvaLog.logError("call registerAudioReceiverCallback error, " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AbstractRecognitionService.setListener(this.service, UtteranceProviderStub.asInterface(service));
        AbstractRecognitionService.setUtteranceConnected(this.service, true);

        QvaLog.logDebug("service connect and register audio receiver callback");
        // onServiceConnected runs on the main thread, so the outgoing binder call is moved to a
        // new thread.
        new Thread(this::registerAudioCallback).start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The connected flag is cleared before the listener is set to null.
        AbstractRecognitionService.setUtteranceConnected(this.service, false);
        AbstractRecognitionService.setListener(this.service, null);
    }
}
