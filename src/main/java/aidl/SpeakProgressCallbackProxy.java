/*
 * Sends SpeakProgressCallback reports to a remote binder. Each method takes a Parcel from the
 * pool, writes the interface token and its arguments, and transacts under its own code: 1 for
 * start, 2 for done, 3 for error, 4 for progress. It then recycles the Parcel.
 */
package aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class SpeakProgressCallbackProxy implements SpeakProgressCallback {
    /**
     * Every report is sent to this binder, and asBinder hands back this same object.
     */
    public IBinder remote;

    public SpeakProgressCallbackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // aidl.SpeakProgressCallback
    public void onSpeakStart(String str) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(SpeakProgressCallbackStub.DESCRIPTOR);
            data.writeString(str);
            // No reply Parcel is passed, so nothing is read back from the receiver.
            this.remote.transact(1, data, null, 1);
        } finally {
            // Because this runs in finally, the Parcel goes back to the pool even when transact
            // throws RemoteException.
            data.recycle();
        }
    }

    @Override // aidl.SpeakProgressCallback
    public void onSpeakDone(String str) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(SpeakProgressCallbackStub.DESCRIPTOR);
            data.writeString(str);
            this.remote.transact(2, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override // aidl.SpeakProgressCallback
    public void onSpeakError(String str) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(SpeakProgressCallbackStub.DESCRIPTOR);
            data.writeString(str);
            this.remote.transact(3, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override // aidl.SpeakProgressCallback
    public void onProgressUpdate(String str, int i) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(SpeakProgressCallbackStub.DESCRIPTOR);
            data.writeString(str);
            // The string is written before the int, so the receiving side has to read them in that
            // same order.
            data.writeInt(i);
            this.remote.transact(4, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }
}
