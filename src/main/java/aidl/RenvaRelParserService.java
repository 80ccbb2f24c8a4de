/*
 * Declares a single service call that takes an option bundle, a file descriptor and a
 * ResultCallback.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

public interface RenvaRelParserService extends IInterface {
    void parseRenvaRel(Bundle bundle, ParcelFileDescriptor parcelFileDescriptor, ResultCallback resultCallback);
}
