/*
 * Receives WakewordToggleDebugService calls over Binder and forwards each to a subclass method.
 * After the token check and the descriptor query, the nested code tests map 1 to testWakeword, 2
 * to disableWakeword, 3 to enableWakeword, 4 to queryWakeword and 5 to isWakewordEnabled. Other
 * codes go to Binder's default handling, and only code 5 writes a reply.
 */
package binder;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.os.RemoteException;

import aidl.ResultCallback;
import aidl.ResultCallbackStub;

public abstract class WakewordToggleDebugServiceStub extends Binder implements WakewordToggleDebugService {
    public static final String DESCRIPTOR = "com.sysalix.voice.activation.aidl.test.IWakewordToggleDebugService";

    public WakewordToggleDebugServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 to 16777215 have their interface token checked; 1598968902 is above that range
        // and skips the check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(DESCRIPTOR);
        }
        if (code == 1598968902) {
            reply.writeString(DESCRIPTOR);
            return true;
        } else if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != 5) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        // isWakewordEnabled is the one call that answers through the reply: the
                        // no-exception marker goes first, then the boolean, and the caller must
                        // read them in that order.
                        ParcelUuid enabledUuid = data.readTypedObject(ParcelUuid.CREATOR);
                        boolean enabled = isWakewordEnabled(enabledUuid);
                        reply.writeNoException();
                        reply.writeBoolean(enabled);
                        return true;
                    }
                    // Codes 2, 3 and 4 share one layout, a typed ParcelUuid followed by a callback
                    // binder, and differ only in which method they reach.
                    ParcelUuid queryUuid = data.readTypedObject(ParcelUuid.CREATOR);
                    ResultCallback queryCallback = ResultCallbackStub.asInterface(data.readStrongBinder());
                    queryWakeword(queryUuid, queryCallback);
                    return true;
                }
                ParcelUuid enableUuid = data.readTypedObject(ParcelUuid.CREATOR);
                ResultCallback enableCallback = ResultCallbackStub.asInterface(data.readStrongBinder());
                enableWakeword(enableUuid, enableCallback);
                return true;
            }
            ParcelUuid disableUuid = data.readTypedObject(ParcelUuid.CREATOR);
            ResultCallback disableCallback = ResultCallbackStub.asInterface(data.readStrongBinder());
            disableWakeword(disableUuid, disableCallback);
            return true;
        } else {
            // Reads the bundle, the file descriptor and the callback binder in the order written;
            // a typed object sent as absent comes back as null.
            Bundle bundle = data.readTypedObject(Bundle.CREATOR);
            ParcelFileDescriptor fileDescriptor = data.readTypedObject(ParcelFileDescriptor.CREATOR);
            ResultCallback testCallback = ResultCallbackStub.asInterface(data.readStrongBinder());
            testWakeword(bundle, fileDescriptor, testCallback);
            return true;
        }
    }
}
