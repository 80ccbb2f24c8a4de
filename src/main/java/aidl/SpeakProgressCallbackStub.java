/*
 * Turns a received binder into a SpeakProgressCallback. A null binder gives null, a local object
 * under DESCRIPTOR is returned as is, and any other binder is wrapped in a
 * SpeakProgressCallbackProxy that sends each report over Binder.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class SpeakProgressCallbackStub extends Binder implements SpeakProgressCallback {
    static final String DESCRIPTOR = "com.sysalix.voice.activation.aidl.ISpeakProgressCallback";

    public static SpeakProgressCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (localInterface == null || !(localInterface instanceof SpeakProgressCallback)) {
            return new SpeakProgressCallbackProxy(iBinder);
        }
        return (SpeakProgressCallback) localInterface;
    }
}
