/*
 * Immutable carrier for one unload request. The service method is static, so the service instance
 * travels as a field and is passed first, followed by the key and callback. Nothing is validated
 * here, because the binder resolves the key before posting.
 */
package app.training;

import com.sysalix.voice.activation.engineservice.WakewordToggleDebugService;

import aidl.ResultCallback;
import app.renrilin.RenvaRelKey;

/**
 * Posted by queryWakeword. Runs handleUnloadRenvaRel for the captured key on the service handler
 * thread.
 */
public class ModelUnloadTask implements Runnable {

    public final RenvaRelKey key;

    public final ResultCallback callback;

    public final WakewordToggleDebugService service;

    public ModelUnloadTask(WakewordToggleDebugService service, RenvaRelKey key,
        ResultCallback callback) {
        this.service = service;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        WakewordToggleDebugService.handleUnloadRenvaRel(service, key, callback);
    }
}
