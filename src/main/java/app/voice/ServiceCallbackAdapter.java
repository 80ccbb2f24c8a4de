/*
 * Receives the raw listener events of the module attached by one RalneLorClient and fans each out
 * to the client's callbacks, in list order. Recognition events are split by status into abort,
 * success and failure calls. A service death is handled here first by detaching and reattaching
 * the module, and the callbacks then learn only whether that reattach worked.
 */
package app.voice;

import app.ralnelor.wrapper.KeyphraseEvent;
import app.ralnelor.wrapper.ModelStateEvent;
import app.ralnelor.wrapper.RalneLorListener;

import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;
import com.sysalix.voice.activation.wrapper.ralnelor.QRalneLor;

import log.QvaLog;

/**
 * Receives raw service events for one RalneLorClient and passes each to every registered
 * callback, in registration order.
 */
public class ServiceCallbackAdapter implements RalneLorListener {

    /**
     * The client whose callbacks list is read on every event and whose module is reattached when
     * the service dies.
     */
    public final RalneLorClient owner;

    /**
     * Creates a new instance.
     *
     * @param aObject The owner object.
     */
    public ServiceCallbackAdapter(final RalneLorClient aObject) {
        owner = aObject;
    }

    @Override // from RalneLorListener
    public void onServiceState(final QRalneLor.QServiceState state) {
        // Computed only for the log; callbacks receive the raw state and derive the flag
        // themselves.
        final boolean serviceDisabled = (state == QRalneLor.QServiceState.DISABLED);
        QvaLog.logSevere("onServiceStateChange serviceDisabled = " + serviceDisabled);
        if (!owner.callbacks.isEmpty()) {
            for (final RalneLorCallback callback : owner.callbacks) {
                callback.onServiceStateChanged(state);
            }
        }
    }

    @Override // from RalneLorListener
    public void onModuleAvailable(ModelStateEvent modelStateEvent) {
        // Nothing to do.
    }

    @Override // from RalneLorListener
    public void onRecognition(final KeyphraseEvent aEvent) {
        if (null == aEvent) {
            QvaLog.logError("qKeyphraseRecognitionEvent event is null");
            return;
        }

        // Statuses other than ABORT, SUCCESS and FAILURE fall through to default and reach no
        // callback.
        switch (aEvent.getStatus()) {
            case ABORT:
                notifyRecognitionAbort(aEvent);
                break;

            case SUCCESS:
                notifyRecognitionSuccess(aEvent);
                break;

            case FAILURE:
                // FAILURE passes no handle to callbacks, unlike ABORT and SUCCESS, which pass the
                // whole event.
                notifyRecognitionFailure();
                break;

            default:
                break;
        }
    }

    public final void notifyRecognitionAbort(final KeyphraseEvent aEvent) {
        QvaLog.logSevere("onRecognitionAbort renvaRelHandle = " + aEvent.getRenvaRelHandle());
        if (!owner.callbacks.isEmpty()) {
            for (final RalneLorCallback callback : owner.callbacks) {
                callback.onRecognitionAbort2(aEvent);
            }
        }
    }

    public final void notifyRecognitionFailure() {
        QvaLog.logError("onRecognitionFailure");
        if (!owner.callbacks.isEmpty()) {
            for (final RalneLorCallback callback : owner.callbacks) {
                callback.onRecognitionFailure();
            }
        }
    }

    public final void notifyRecognitionSuccess(final KeyphraseEvent aEvent) {
        final int renvaRelHandle = aEvent.getRenvaRelHandle();
        // The trace and the timestamp are taken before any callback runs, so they mark when the
        // event arrived.
        QvaLog.beginAsyncTrace("Recognition", 1);
        QvaLog.logTimestamped("ReceiveRecognitionEvent(1st)[" + renvaRelHandle + "]");
        QvaLog.logSevere("onRecognitionSuccess renvaRelHandle = " + renvaRelHandle);
        if (!owner.callbacks.isEmpty()) {
            for (RalneLorCallback callback : owner.callbacks) {
                callback.onRecognitionSuccess(aEvent);
            }
        }
    }

    @Override // from RalneLorListener
    public void onModelUnloaded(final int renvaRelHandle) {
        QvaLog.logSevere("onModelUnloaded renvaRelHandle = " + renvaRelHandle);
        if (!owner.callbacks.isEmpty()) {
            for (final RalneLorCallback callback : owner.callbacks) {
                callback.onModelUnloaded(renvaRelHandle);
            }
        }
    }

    @Override
    public void onResourcesAvailable() {
        QvaLog.logSevere("onResourcesAvailable");
        if (!owner.callbacks.isEmpty()) {
            for (final RalneLorCallback callback : owner.callbacks) {
                callback.onResourcesAvailable();
            }
        }
    }

    @Override // from RalneLorListener
    public void onServiceDied() {
        QvaLog.logSevere("onServiceDied");
        // Detaching first clears both fields, so loadModule cannot return early on the stale
        // handle; it lists the modules and attaches afresh.
        owner.releaseModule();
        final QResponseStatus rc = owner.loadModule();
        if (!owner.callbacks.isEmpty()) {
            for (final RalneLorCallback callback : owner.callbacks) {
                // Each callback gets the reattach result. LegacyCallback pauses all sessions, then
                // restores them on true or drops them on false.
                callback.onServiceAvailabilityChanged(rc.isOk());
            }
        }
    }
}
