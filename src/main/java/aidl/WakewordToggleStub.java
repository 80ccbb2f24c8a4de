/*
 * Serving end of the wakeword toggle. Codes 1 and 2 forward to enableWakeword and disableWakeword
 * with no reply, and code 3 returns the isEnabled result.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract class WakewordToggleStub extends Binder implements WakewordToggle {
  public WakewordToggleStub() {
    this.attachInterface(this, "com.sysalix.voice.activation.aidl.IWakewordToggleService");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface("com.sysalix.voice.activation.aidl.IWakewordToggleService");
    }

    switch (code) {
      case 1:
        // Reads the bundle, then the file descriptor, then the callback binder, the same order as
        // enrollWithAudio in EnrollmentStub. The sender must match this order.
        this.enableWakeword(data.readTypedObject(Bundle.CREATOR), data.readTypedObject(ParcelFileDescriptor.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 2:
        this.disableWakeword(data.readTypedObject(Bundle.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 3:
        boolean enabled = this.isEnabled(data.readTypedObject(Bundle.CREATOR));
        // The no-exception header goes first, so the caller can check for an error before reading
        // the boolean.
        reply.writeNoException();
        reply.writeBoolean(enabled);
        return true;
      case 1598968902:
        reply.writeString("com.sysalix.voice.activation.aidl.IWakewordToggleService");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
