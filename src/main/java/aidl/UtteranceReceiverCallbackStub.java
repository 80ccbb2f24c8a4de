/*
 * Receiving end of the audio callbacks. asInterface resolves a binder to this same object in
 * process or to UtteranceReceiverCallbackProxy across processes. For codes 1 and 2, onTransact
 * reads a file descriptor, then a bundle, and calls onAudioReady or onAudioEnd. No reply is
 * written.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract class UtteranceReceiverCallbackStub extends Binder implements UtteranceReceiverCallback {
  public UtteranceReceiverCallbackStub() {
    this.attachInterface(this, "com.sysalix.voice.activation.aidl.IUtteranceReceiverCallback");
  }

  public static UtteranceReceiverCallback asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    } else {
      IInterface iin = binder.queryLocalInterface("com.sysalix.voice.activation.aidl.IUtteranceReceiverCallback");
      if (iin != null && iin instanceof UtteranceReceiverCallback) {
        return (UtteranceReceiverCallback) iin;
      } else {
        return new UtteranceReceiverCallbackProxy(binder);
      }
    }
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // The token check covers codes 1 through 16777215 only. The descriptor query code below lies
    // outside that range and needs no token.
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface("com.sysalix.voice.activation.aidl.IUtteranceReceiverCallback");
    }

    switch (code) {
      case 1:
        // readTypedObject gives null for either argument if the sender wrote a null marker, so
        // implementations can receive a null descriptor.
        this.onAudioReady(data.readTypedObject(ParcelFileDescriptor.CREATOR), data.readTypedObject(Bundle.CREATOR));
        return true;
      case 2:
        this.onAudioEnd(data.readTypedObject(ParcelFileDescriptor.CREATOR), data.readTypedObject(Bundle.CREATOR));
        return true;
      case 1598968902:
        reply.writeString("com.sysalix.voice.activation.aidl.IUtteranceReceiverCallback");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
