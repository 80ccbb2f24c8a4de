/*
 * Wakeword settings update and query, both answered through a ResultCallback.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;

public interface WakewordSettings extends IInterface {
  void updateSettings(Bundle bundle, ResultCallback callback);

  void querySettings(Bundle bundle, ResultCallback callback);
}
