package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class UtteranceCallbackStub extends Binder implements UtteranceCallback {
  public UtteranceCallbackStub() {
  }

  /**
   * Null gives null. An object in this process registered under the descriptor is returned as is;
   * otherwise calls go through a proxy.
   */
  public static UtteranceCallback asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    } else {
      IInterface iin = binder.queryLocalInterface("com.sysalix.voice.activation.aidl.IUtteranceCallback");
      if (iin != null && iin instanceof UtteranceCallback) {
        return (UtteranceCallback) iin;
      } else {
        return new UtteranceCallbackProxy(binder);
      }
    }
  }
}
