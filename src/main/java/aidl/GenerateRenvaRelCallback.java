/*
 * Callback pair that GenerateRenvaRelCallbackProxy sends across binder and
 * GenerateRenvaRelCallbackStub receives. One method carries a file descriptor and a bundle, the
 * other only a bundle.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface GenerateRenvaRelCallback extends IInterface {
    void onModelData(ParcelFileDescriptor descriptor, Bundle bundle) throws RemoteException;

    void onModelGenerated(Bundle bundle) throws RemoteException;
}
