/*
 * Version queries, each answered directly by its return value.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;

public interface Versioning extends IInterface {
  boolean isSupported(Bundle bundle);

  Bundle getVersion();
}
