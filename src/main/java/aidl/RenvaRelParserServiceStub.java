/*
 * Receives RenvaRelParserService calls over Binder. After the token check, code 1598968902 is
 * answered with the descriptor string and code 1 is unpacked into parseRenvaRel; every other code
 * goes to Binder's default handling.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract class RenvaRelParserServiceStub extends Binder implements RenvaRelParserService {
    static final String DESCRIPTOR = "com.sysalix.voice.activation.aidl.IRenvaRelParserService";

    public RenvaRelParserServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        if (code == 1598968902) {
            reply.writeString(DESCRIPTOR);
            return true;
        } else if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        } else {
            // Reads the bundle, then the file descriptor, then the callback binder, in the order
            // the caller wrote them; nothing is written to the reply.
            parseRenvaRel(data.readTypedObject(Bundle.CREATOR), data.readTypedObject(ParcelFileDescriptor.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
            return true;
        }
    }
}
