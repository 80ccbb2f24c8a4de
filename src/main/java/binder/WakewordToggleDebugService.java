package binder;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;

import aidl.ResultCallback;

/**
 * Only isWakewordEnabled produces a reply value; the other calls write nothing back through the
 * transaction.
 */
public interface WakewordToggleDebugService extends IInterface {
    void disableWakeword(ParcelUuid parcelUuid, ResultCallback resultCallback);

    void enableWakeword(ParcelUuid parcelUuid, ResultCallback resultCallback);

    boolean isWakewordEnabled(ParcelUuid parcelUuid);

    void queryWakeword(ParcelUuid parcelUuid, ResultCallback resultCallback);

    void testWakeword(Bundle bundle, ParcelFileDescriptor parcelFileDescriptor, ResultCallback resultCallback);
}
