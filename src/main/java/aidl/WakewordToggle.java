/*
 * Turns the wakeword on, with a file descriptor, or off, reporting through a ResultCallback;
 * isEnabled returns its state directly.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

public interface WakewordToggle extends IInterface {
  void enableWakeword(Bundle bundle, ParcelFileDescriptor descriptor, ResultCallback callback);

  void disableWakeword(Bundle bundle, ResultCallback callback);

  boolean isEnabled(Bundle bundle);
}
