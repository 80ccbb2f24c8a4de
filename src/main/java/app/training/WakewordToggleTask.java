/*
 * Captures a service, a client name, an extras bundle and a callback so a disable-recognition
 * request can be posted as a Runnable. run forwards all four to the static callDisableRecognition,
 * passing the service explicitly. The fields are final and set once.
 */
package app.training;

import android.os.Bundle;

import com.sysalix.voice.activation.engineservice.WakewordToggleService;

import aidl.ResultCallback;

public class WakewordToggleTask implements Runnable {

    public final WakewordToggleService service;

    public final String clientName;

    public final Bundle extras;

    public final ResultCallback callback;

    public WakewordToggleTask(WakewordToggleService service, String clientName,
            Bundle extras, ResultCallback callback) {
        this.service = service;
        this.clientName = clientName;
        this.extras = extras;
        this.callback = callback;
    }

    @Override
    public void run() {
        WakewordToggleService.callDisableRecognition(service, clientName, extras, callback);
    }
}
