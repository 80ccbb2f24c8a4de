/*
 * Dispatches recognition transactions to a subclass. Codes 1 and 2 hand their work off with a
 * ResultCallback and write no reply. Code 3 is the only method code that returns data: a
 * no-exception header followed by the availability boolean.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract class MultiModalRecognitionStub extends Binder implements MultiModalRecognition {
    public MultiModalRecognitionStub() {
        this.attachInterface(this, "com.sysalix.voice.activation.aidl.IMultiModalRecognitionService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.sysalix.voice.activation.aidl.IMultiModalRecognitionService");
        }

        switch(code) {
            case 1:
                // The read order is file descriptor, bundle, then callback binder, and the sender
                // must write them in that order.
                this.recognize(data.readTypedObject(ParcelFileDescriptor.CREATOR), data.readTypedObject(Bundle.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
                return true;
            case 2:
                this.prepareRecognition(data.readTypedObject(Bundle.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
                return true;
            case 3:
                boolean available = this.isRecognitionAvailable(data.readTypedObject(Bundle.CREATOR));
                // The header has to come before the boolean, because the caller's readException
                // consumes it before the value is read.
                reply.writeNoException();
                reply.writeBoolean(available);
                return true;
            case 1598968902:
                reply.writeString("com.sysalix.voice.activation.aidl.IMultiModalRecognitionService");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
