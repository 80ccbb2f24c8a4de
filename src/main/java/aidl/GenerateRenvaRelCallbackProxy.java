/*
 * Client side of the callback. Each method packs its arguments into a pooled Parcel behind the
 * interface token and sends it to the remote binder under the code that
 * GenerateRenvaRelCallbackStub.onTransact reads. Both transactions pass a null reply, so no answer
 * is read back.
 */
package aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public class GenerateRenvaRelCallbackProxy implements GenerateRenvaRelCallback {
    /**
     * The binder that every transaction goes to; asBinder hands it out unchanged.
     */
    public IBinder remote;

    public GenerateRenvaRelCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void onModelData(ParcelFileDescriptor descriptor, Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IGenerateRenvaRelCallback");
            // The descriptor is written before the bundle, which matches the stub's read order for
            // code 1.
            data.writeTypedObject(descriptor, 0);
            data.writeTypedObject(bundle, 0);
            this.remote.transact(1, data, null, 1);
        } finally {
            // Recycling in finally returns the Parcel to the pool even when transact throws
            // RemoteException.
            data.recycle();
        }

    }

    @Override
    public void onModelGenerated(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IGenerateRenvaRelCallback");
            data.writeTypedObject(bundle, 0);
            this.remote.transact(2, data, null, 1);
        } finally {
            data.recycle();
        }

    }
}
