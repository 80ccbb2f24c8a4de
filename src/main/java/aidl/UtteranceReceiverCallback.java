/*
 * Audio callbacks, each passing a file descriptor with a bundle: one for when audio is ready, one
 * for when it ends.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface UtteranceReceiverCallback extends IInterface {
  void onAudioReady(ParcelFileDescriptor descriptor, Bundle bundle) throws RemoteException;

  void onAudioEnd(ParcelFileDescriptor descriptor, Bundle bundle) throws RemoteException;
}
