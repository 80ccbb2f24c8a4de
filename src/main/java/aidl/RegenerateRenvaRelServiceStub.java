/*
 * Receives calls for RegenerateRenvaRelService over Binder and turns each into a call on the
 * matching abstract method that a subclass supplies. onTransact first checks the interface token
 * and answers code 1598968902 with the descriptor string. It then reads the arguments in the fixed
 * order the caller wrote them and dispatches codes 1 through 7.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract class RegenerateRenvaRelServiceStub extends Binder implements RegenerateRenvaRelService {
    /**
     * Callers must write this token; enforceInterface throws when the token read from the Parcel
     * differs, and the descriptor query returns this string.
     */
    static final String DESCRIPTOR = "com.sysalix.voice.activation.aidl.IRegenerateRenvaRelService";

    public RegenerateRenvaRelServiceStub() {
        // Registers this object under DESCRIPTOR, so a same-process queryLocalInterface for that
        // descriptor returns this object instead of a proxy.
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
        }
        // Only codes 1 and 2 write a no-exception marker to the reply; codes 3 to 7 leave the
        // reply empty.
        switch (code) {
            case 1:
                start(data.readTypedObject(Bundle.CREATOR));
                reply.writeNoException();
                return true;
            case 2:
                stop(data.readTypedObject(Bundle.CREATOR));
                reply.writeNoException();
                return true;
            case 3:
                regenerate(ResultCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(Bundle.CREATOR));
                return true;
            case 4:
                // A Parcel is read sequentially, so this order (file descriptor, callback binder,
                // bundle) must match the order in which the caller wrote them.
                regenerateFromFile(data.readTypedObject(ParcelFileDescriptor.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(Bundle.CREATOR));
                return true;
            case 5:
                regenerateModel(GenerateRenvaRelCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(Bundle.CREATOR));
                return true;
            case 6:
                pause(data.readTypedObject(Bundle.CREATOR));
                return true;
            case 7:
                resume(data.readTypedObject(Bundle.CREATOR));
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
