/*
 * Sends onInput to a remote binder as code 1, with the interface token and the bundle. It passes a
 * null reply, so nothing is read back.
 */
package aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class InputReceiverCallbackProxy implements InputReceiverCallback {
    public IBinder remote;

    public InputReceiverCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void onInput(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IInputReceiverCallback");
            data.writeTypedObject(bundle, 0);
            // The Parcel is recycled in finally, even when transact throws.
            this.remote.transact(1, data, null, 1);
        } finally {
            data.recycle();
        }

    }
}
