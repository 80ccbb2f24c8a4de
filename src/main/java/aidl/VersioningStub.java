/*
 * Answers version transactions with data in reply. Code 1 writes a no-exception header and the
 * isSupported boolean; code 2 writes the header and the Bundle from getVersion.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class VersioningStub extends Binder implements Versioning {
  public VersioningStub() {
    this.attachInterface(this, "com.sysalix.voice.activation.aidl.IVersioningService");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface("com.sysalix.voice.activation.aidl.IVersioningService");
    }

    switch (code) {
      case 1:
        boolean supported = this.isSupported(data.readTypedObject(Bundle.CREATOR));
        reply.writeNoException();
        reply.writeBoolean(supported);
        return true;
      case 2:
        Bundle version = this.getVersion();
        reply.writeNoException();
        // writeTypedObject writes a null marker when getVersion returns null, so the caller reads
        // null instead of failing.
        reply.writeTypedObject(version, 1);
        return true;
      case 1598968902:
        reply.writeString("com.sysalix.voice.activation.aidl.IVersioningService");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
