/*
 * Sends UtteranceCallback reports to a remote binder. Each of the five report methods writes the
 * interface token and the Bundle into a pooled Parcel and transacts with its own code. Each then
 * recycles the Parcel in a finally block, even if transact throws.
 */
package aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class UtteranceCallbackProxy implements UtteranceCallback {
    /**
     * The target binder for every report, and also what asBinder returns.
     */
    public IBinder remote;

    public UtteranceCallbackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // aidl.UtteranceCallback
    public void onEnd(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The token is spelled out here rather than taken from a constant, so a change to it
            // has to be made in all five methods.
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IUtteranceCallback");
            // writeTypedObject writes a presence marker before the Bundle, so a null bundle is
            // sent as the marker alone instead of failing.
            data.writeTypedObject(bundle, 0);
            // Code 1 marks onEnd; no reply Parcel is given, so nothing is read back.
            this.remote.transact(1, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override // aidl.UtteranceCallback
    public void onPartialResult(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IUtteranceCallback");
            data.writeTypedObject(bundle, 0);
            this.remote.transact(2, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override // aidl.UtteranceCallback
    public void onResult(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IUtteranceCallback");
            data.writeTypedObject(bundle, 0);
            // The methods use codes 1, 2, 5, 6 and 7, and the receiver tells the reports apart by
            // this number.
            this.remote.transact(5, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override // aidl.UtteranceCallback
    public void onError(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IUtteranceCallback");
            data.writeTypedObject(bundle, 0);
            this.remote.transact(6, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override // aidl.UtteranceCallback
    public void onStart(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IUtteranceCallback");
            data.writeTypedObject(bundle, 0);
            this.remote.transact(7, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }
}
