/*
 * Serving end of the utterance provider, paired with UtteranceProviderProxy. asInterface picks the
 * local object or a proxy for a binder. For codes 1 and 2, onTransact reads a callback binder and
 * a bundle and hands them to startUtterance or registerCallback without writing a reply.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UtteranceProviderStub extends Binder implements UtteranceProvider {
  public UtteranceProviderStub() {
    this.attachInterface(this, "com.sysalix.voice.activation.aidl.IUtteranceProviderService");
  }

  public static UtteranceProvider asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    } else {
      // If a caller in this process holds the binder of an object built by this constructor, the
      // cast returns that object and calls stay in process. Otherwise every call goes through a
      // parcel.
      IInterface iin = binder.queryLocalInterface("com.sysalix.voice.activation.aidl.IUtteranceProviderService");
      if (iin != null && iin instanceof UtteranceProvider) {
        return (UtteranceProvider) iin;
      } else {
        return new UtteranceProviderProxy(binder);
      }
    }
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface("com.sysalix.voice.activation.aidl.IUtteranceProviderService");
    }

    switch (code) {
      case 1:
        this.startUtterance(UtteranceReceiverCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(Bundle.CREATOR));
        return true;
      case 2:
        this.registerCallback(ResultCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(Bundle.CREATOR));
        return true;
      case 1598968902:
        reply.writeString("com.sysalix.voice.activation.aidl.IUtteranceProviderService");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
