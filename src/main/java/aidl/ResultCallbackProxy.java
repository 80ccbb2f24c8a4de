/*
 * Forwards a callback's failure or success to a remote binder. Each method packs the interface
 * token and the bundle into a fresh Parcel, then fires a one-way transaction that has no reply
 * parcel.
 */
package aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the result callback. One-way; the codes follow the interface's declaration
 * order (onFailure 1, onSuccess 2).
 */
public class ResultCallbackProxy implements ResultCallback {
    public IBinder remote;

    public ResultCallbackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // aidl.ResultCallback
    public void onFailure(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The token must match the descriptor that the receiving stub checks, or the remote
            // side rejects the call.
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IResultCallback");
            // writeTypedObject writes a presence int first, so a null bundle goes across as that
            // marker alone.
            data.writeTypedObject(bundle, 0);
            // Flag 1 is FLAG_ONEWAY, so transact returns without waiting for the remote side, and
            // the reply parcel can be null.
            this.remote.transact(1, data, null, 1);
        } finally {
            // The parcel is recycled even if transact throws RemoteException.
            data.recycle();
        }
    }

    @Override // aidl.ResultCallback
    public void onSuccess(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IResultCallback");
            data.writeTypedObject(bundle, 0);
            this.remote.transact(2, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }
}
