/*
 * Dispatches wakeword-settings codes 1 and 2 to updateSettings and querySettings. Neither writes a
 * reply, so results reach the caller only through the callback, which
 * ResultCallbackStub.asInterface builds from the binder read after the bundle.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class WakewordSettingsStub extends Binder implements WakewordSettings {
  public WakewordSettingsStub() {
    this.attachInterface(this, "com.sysalix.voice.activation.aidl.IWakewordSettingsService");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface("com.sysalix.voice.activation.aidl.IWakewordSettingsService");
    }

    switch (code) {
      case 1:
        // The bundle is read before the binder, so the sender must write them in that order;
        // swapping them misreads the parcel.
        this.updateSettings(data.readTypedObject(Bundle.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 2:
        this.querySettings(data.readTypedObject(Bundle.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 1598968902:
        reply.writeString("com.sysalix.voice.activation.aidl.IWakewordSettingsService");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
