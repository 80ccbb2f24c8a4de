/*
 * Captures the service, client group, argument bundle, file descriptor and callback of a
 * testWakeword request so the request can be posted to the service handler. run forwards all five
 * unchanged to the static handleLoadRenvaRel, so the work happens on the handler thread rather
 * than the binder thread.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.engineservice.WakewordToggleDebugService;

import aidl.ResultCallback;
import voice.client.ClientGroup;

public class DebugToggleTask implements Runnable {

    public final WakewordToggleDebugService service;

    public final ClientGroup client;

    public final Bundle args;

    public final ParcelFileDescriptor descriptor;

    public final ResultCallback callback;

    public DebugToggleTask(WakewordToggleDebugService service, ClientGroup client,
            Bundle bundle, ParcelFileDescriptor descriptor,
            ResultCallback callback) {
        this.service = service;
        this.client = client;
        this.args = bundle;
        this.descriptor = descriptor;
        this.callback = callback;
    }

    @Override
    public void run() {
        WakewordToggleDebugService.handleLoadRenvaRel(service, client, args, descriptor, callback);
    }
}
