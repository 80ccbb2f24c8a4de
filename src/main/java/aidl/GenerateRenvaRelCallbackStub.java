/*
 * Receiving side of the model-generation callback: a subclass implements onModelData and
 * onModelGenerated, and onTransact unpacks incoming parcels into those calls. asInterface lets the
 * holder of a raw binder get a GenerateRenvaRelCallback. That is either this same object in
 * process or a proxy that transacts across processes. Neither code writes a reply.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract class GenerateRenvaRelCallbackStub extends Binder implements GenerateRenvaRelCallback {
    public GenerateRenvaRelCallbackStub() {
        // Registering under the descriptor is what lets queryLocalInterface in asInterface find
        // this object in process and skip the proxy.
        this.attachInterface(this, "com.sysalix.voice.activation.aidl.IGenerateRenvaRelCallback");
    }

    /**
     * Null yields null. A local object registered under the descriptor is returned as is;
     * otherwise a GenerateRenvaRelCallbackProxy wraps the binder.
     */
    public static GenerateRenvaRelCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface iin = binder.queryLocalInterface("com.sysalix.voice.activation.aidl.IGenerateRenvaRelCallback");
            if (iin != null && iin instanceof GenerateRenvaRelCallback) {
                return (GenerateRenvaRelCallback)iin;
            } else {
                return new GenerateRenvaRelCallbackProxy(binder);
            }
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Codes 1 and 2 must stay in step with GenerateRenvaRelCallbackProxy, which sends model data
     * and model generated under them.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Tokens are checked only for codes 1 through 16777215. A wrong token makes
        // enforceInterface throw before any method runs.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.sysalix.voice.activation.aidl.IGenerateRenvaRelCallback");
        }

        switch (code) {
            case 1:
                // The file descriptor is read before the bundle, the same order
                // GenerateRenvaRelCallbackProxy writes them. Swapping the order on either side
                // misreads the parcel.
                this.onModelData(data.readTypedObject(ParcelFileDescriptor.CREATOR), data.readTypedObject(Bundle.CREATOR));
                return true;
            case 2:
                this.onModelGenerated(data.readTypedObject(Bundle.CREATOR));
                return true;
            case 1598968902:
                reply.writeString("com.sysalix.voice.activation.aidl.IGenerateRenvaRelCallback");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
