/*
 * Converts a raw binder into an InputReceiverCallback. A null binder gives null, and a local
 * object found under the descriptor is returned directly. Any other binder is wrapped in
 * InputReceiverCallbackProxy.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class InputReceiverCallbackStub extends Binder implements InputReceiverCallback {
    public InputReceiverCallbackStub() {
    }

    public static InputReceiverCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface iin = binder.queryLocalInterface("com.sysalix.voice.activation.aidl.IInputReceiverCallback");
            if (iin != null && iin instanceof InputReceiverCallback) {
                return (InputReceiverCallback)iin;
            } else {
                return new InputReceiverCallbackProxy(binder);
            }
        }
    }
}
