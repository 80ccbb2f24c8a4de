/*
 * Receiving end of utterance events. asInterface turns a raw binder into an UtteranceCallback, and
 * onTransact unpacks each incoming bundle and calls the matching method a subclass implements.
 * Codes do not follow the interface's declaration order: code 1 is onEnd and code 7 is onStart.
 * None of the handlers writes a reply.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UtteranceCallbackStub extends Binder implements UtteranceCallback {
  public UtteranceCallbackStub() {
    this.attachInterface(this, "com.sysalix.voice.activation.aidl.IUtteranceCallback");
  }

  public static UtteranceCallback asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    } else {
      // An object in this process that registered under the descriptor, as the constructor does,
      // is returned as is. Any other binder is wrapped in UtteranceCallbackProxy.
      IInterface iin = binder.queryLocalInterface("com.sysalix.voice.activation.aidl.IUtteranceCallback");
      if (iin != null && iin instanceof UtteranceCallback) {
        return (UtteranceCallback) iin;
      } else {
        return new UtteranceCallbackProxy(binder);
      }
    }
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  /**
   * Codes 1, 2, 5, 6 and 7 must stay in step with UtteranceCallbackProxy.
   */
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface("com.sysalix.voice.activation.aidl.IUtteranceCallback");
    }

    switch (code) {
      // Codes 3 and 4 have no case and fall through to Binder.onTransact.
      case 1:
        this.onEnd(data.readTypedObject(Bundle.CREATOR));
        return true;
      case 2:
        this.onPartialResult(data.readTypedObject(Bundle.CREATOR));
        return true;
      case 5:
        this.onResult(data.readTypedObject(Bundle.CREATOR));
        return true;
      case 6:
        this.onError(data.readTypedObject(Bundle.CREATOR));
        return true;
      case 7:
        this.onStart(data.readTypedObject(Bundle.CREATOR));
        return true;
      case 1598968902:
        reply.writeString("com.sysalix.voice.activation.aidl.IUtteranceCallback");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
