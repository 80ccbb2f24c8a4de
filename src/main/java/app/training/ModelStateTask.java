/*
 * Immutable carrier for one activation request. The service method is static, so the service
 * instance travels as a field and is passed first, followed by the key and callback. Nothing is
 * validated here, because the binder resolves the key before posting.
 */
package app.training;

import com.sysalix.voice.activation.engineservice.WakewordToggleDebugService;

import aidl.ResultCallback;
import app.renrilin.RenvaRelKey;

/**
 * Posted by enableWakeword. Runs handleActivateRenvaRel for the captured key on the service
 * handler thread.
 */
public class ModelStateTask implements Runnable {

    public final RenvaRelKey key;

    public final ResultCallback callback;

    public final WakewordToggleDebugService service;

    public ModelStateTask(WakewordToggleDebugService service, RenvaRelKey key,
        ResultCallback callback) {
        this.service = service;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        WakewordToggleDebugService.handleActivateRenvaRel(service, key, callback);
    }
}
