/*
 * Maps incoming input-provider transaction codes 1 to 8 onto the InputProvider methods a subclass
 * implements. None of the eight writes anything into reply, so callers get results only through
 * the callbacks they pass in. Callback binders are wrapped by ResultCallbackStub.asInterface or
 * InputReceiverCallbackStub.asInterface before the call.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InputProviderStub extends Binder implements InputProvider {
  public InputProviderStub() {
    this.attachInterface(this, "com.sysalix.voice.activation.aidl.IInputProviderService");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface("com.sysalix.voice.activation.aidl.IInputProviderService");
    }

    switch (code) {
      case 1:
        // Here the bundle comes before the callback binder, the reverse of EnrollmentStub's read
        // order. Each sender must match the order used for its code.
        this.sendInput(data.readTypedObject(Bundle.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 2:
        this.startInputSession(data.readTypedObject(Bundle.CREATOR));
        return true;
      case 3:
        // A null binder reaches addInputReceiver as a null callback, because
        // InputReceiverCallbackStub.asInterface returns null for it.
        this.addInputReceiver(InputReceiverCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 4:
        this.cancelInput(data.readTypedObject(Bundle.CREATOR));
        return true;
      case 5:
        this.updateInputState(data.readTypedObject(Bundle.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 6:
        this.queryInputState(data.readTypedObject(Bundle.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 7:
        this.sendInputWithReceiver(data.readTypedObject(Bundle.CREATOR), InputReceiverCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 8:
        this.endInputSession(data.readTypedObject(Bundle.CREATOR));
        return true;
      case 1598968902:
        reply.writeString("com.sysalix.voice.activation.aidl.IInputProviderService");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
