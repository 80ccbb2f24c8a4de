package app.training;

import com.sysalix.voice.activation.engineservice.WakewordToggleDebugService;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import aidl.ResultCallback;

/**
 * Posted by disableWakeword. Runs handleAddRenvaRel with the captured model and callback on the
 * service handler thread.
 */
public class RenvaRelLoadTask implements Runnable {

    public final BigRenvaRel renvaRel;

    public final ResultCallback callback;

    public final WakewordToggleDebugService service;

    public RenvaRelLoadTask(WakewordToggleDebugService service, BigRenvaRel sm,
            ResultCallback callback) {
        this.service = service;
        this.renvaRel = sm;
        this.callback = callback;
    }

    @Override
    public void run() {
        WakewordToggleDebugService.handleAddRenvaRel(service, renvaRel, callback);
    }
}
