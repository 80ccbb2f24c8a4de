/*
 * Declares the calls a client can make on the regeneration service. start, stop, pause and resume
 * take only an option bundle, while the three regenerate calls also take a callback, and one of
 * them takes a file descriptor.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface RegenerateRenvaRelService extends IInterface {
    void pause(Bundle bundle) throws RemoteException;

    void regenerate(ResultCallback resultCallback, Bundle bundle) throws RemoteException;

    void regenerateFromFile(ParcelFileDescriptor parcelFileDescriptor, ResultCallback resultCallback, Bundle bundle) throws RemoteException;

    void regenerateModel(GenerateRenvaRelCallback generateRenvaRelCallback, Bundle bundle) throws RemoteException;

    void resume(Bundle bundle) throws RemoteException;

    void start(Bundle bundle);

    void stop(Bundle bundle) throws RemoteException;
}
