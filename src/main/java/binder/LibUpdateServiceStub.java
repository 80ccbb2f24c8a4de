/*
 * Receives LibUpdateService calls over Binder. Code 1 is unpacked into update, code 1598968902 is
 * answered with DESCRIPTOR, and other codes go to Binder's default handling.
 */
package binder;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import aidl.ResultCallback;
import aidl.ResultCallbackStub;

import java.util.List;

public abstract class LibUpdateServiceStub extends Binder implements LibUpdateService {
    public static final String DESCRIPTOR = "com.sysalix.voice.activation.aidl.test.ILibUpdateService";

    public LibUpdateServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 to 16777215 must carry the interface token; 1598968902 lies above that range, so
        // the descriptor query is answered without a token check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(DESCRIPTOR);
        }
        if (code == 1598968902) {
            reply.writeString(DESCRIPTOR);
            return true;
        } else if (code == 1) {
            Bundle bundle = data.readTypedObject(Bundle.CREATOR);
            // Each list is read as a length followed by its items; a length of -1 yields null, so
            // update may receive null lists.
            List<Bundle> bundles = data.createTypedArrayList(Bundle.CREATOR);
            List<ParcelFileDescriptor> fileDescriptors = data.createTypedArrayList(ParcelFileDescriptor.CREATOR);
            ResultCallback callback = ResultCallbackStub.asInterface(data.readStrongBinder());
            update(bundle, bundles, fileDescriptors, callback);
            return true;
        } else {
            return super.onTransact(code, data, reply, flags);
        }
    }
}
