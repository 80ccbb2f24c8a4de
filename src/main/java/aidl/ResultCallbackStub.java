/*
 * Turns a received binder into a ResultCallback. A null binder stays null, a same-process object
 * found under DESCRIPTOR is returned directly, and anything else is wrapped in a
 * ResultCallbackProxy.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ResultCallbackStub extends Binder implements ResultCallback {
    static final String DESCRIPTOR = "com.sysalix.voice.activation.aidl.IResultCallback";

    public static ResultCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (localInterface == null || !(localInterface instanceof ResultCallback)) {
            return new ResultCallbackProxy(iBinder);
        }
        return (ResultCallback) localInterface;
    }
}
