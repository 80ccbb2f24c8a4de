/*
 * Client side of the utterance provider. Each method writes the interface token, the callback as a
 * strong binder and the bundle. It then sends code 1 or 2 to the remote binder with a null reply,
 * so no answer is read back.
 */
package aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class UtteranceProviderProxy implements UtteranceProvider {
  public IBinder remote;

  public UtteranceProviderProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return this.remote;
  }

  @Override
  public void startUtterance(UtteranceReceiverCallback callback, Bundle bundle) throws RemoteException {
    Parcel data = Parcel.obtain();

    try {
      data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IUtteranceProviderService");
      // The callback goes before the bundle, the order UtteranceProviderStub reads for both codes.
      data.writeStrongInterface(callback);
      data.writeTypedObject(bundle, 0);
      this.remote.transact(1, data, null, 1);
    } finally {
      data.recycle();
    }

  }

  @Override
  public void registerCallback(ResultCallback callback, Bundle bundle) throws RemoteException {
    Parcel data = Parcel.obtain();

    try {
      data.writeInterfaceToken("com.sysalix.voice.activation.aidl.IUtteranceProviderService");
      data.writeStrongInterface(callback);
      data.writeTypedObject(bundle, 0);
      this.remote.transact(2, data, null, 1);
    } finally {
      data.recycle();
    }

  }
}
