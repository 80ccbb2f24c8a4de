/*
 * Declares one update call that carries an option bundle, a list of bundles, a list of file
 * descriptors and a ResultCallback.
 */
package binder;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

import aidl.ResultCallback;

import java.util.List;

public interface LibUpdateService extends IInterface {
    void update(Bundle bundle, List<Bundle> list, List<ParcelFileDescriptor> list2, ResultCallback resultCallback);
}
