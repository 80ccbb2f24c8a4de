/*
 * Adapts the session's ResultListener to the client's UtteranceCallback, with each listener method
 * forwarding its bundle to exactly one client method. The pairs don't follow the names: onStart
 * goes to onPartialResult, onStop to onError, onAudio to onStart, onFailure to onEnd and onSuccess
 * to onResult. A RemoteException is printed and dropped, so a failed client call never throws back
 * into the session.
 */
package app.training;

import android.os.Bundle;
import android.os.RemoteException;

import aidl.UtteranceCallback;

import com.sysalix.voice.activation.engineservice.EnrollmentService;

public class EnrollmentCallbackWrapper implements ResultListener {
    public final UtteranceCallback callback;
    public final EnrollmentService service;

    /**
     * Forwards the results to the callback provided by the client.
     * @param service Enrollment service instance this wrapper is created in
     * @param callback Interface callback provided by the client
     */
    public EnrollmentCallbackWrapper(EnrollmentService service, UtteranceCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        try {
            callback.onResult(bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Bundle bundle) {
        try {
            callback.onPartialResult(bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop(Bundle bundle) {
        try {
            callback.onError(bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudio(Bundle bundle) {
        try {
            callback.onStart(bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Bundle bundle) {
        try {
            callback.onEnd(bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
