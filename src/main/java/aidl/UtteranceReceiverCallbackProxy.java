/*
 * Client side of the audio callback. onAudioReady and onAudioEnd each send the token, the file
 * descriptor and the bundle to the remote binder as codes 1 and 2, with a null reply. A Parcel is
 * obtained for each call and recycled in finally, so it returns to the pool even when transact
 * throws.
 */
package aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public class UtteranceReceiverCallbackProxy implements UtteranceReceiverCallback {
  public IBinder remote;

  public UtteranceReceiverCallbackProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return this.remote;
  }

  @Override
  public void onAudioReady(ParcelFileDescriptor descriptor, Bundle bundle) throws RemoteException {
    Parcel data = Parcel.obtain();

    try {
      data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IUtteranceReceiverCallback");
      // Writing the descriptor before the bundle matches the read order in
      // UtteranceReceiverCallbackStub.
      data.writeTypedObject(descriptor, 0);
      data.writeTypedObject(bundle, 0);
      this.remote.transact(1, data, null, 1);
    } finally {
      data.recycle();
    }

  }

  @Override
  public void onAudioEnd(ParcelFileDescriptor descriptor, Bundle bundle) throws RemoteException {
    Parcel data = Parcel.obtain();

    try {
      data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IUtteranceReceiverCallback");
      data.writeTypedObject(descriptor, 0);
      data.writeTypedObject(bundle, 0);
      this.remote.transact(2, data, null, 1);
    } finally {
      data.recycle();
    }

  }
}
