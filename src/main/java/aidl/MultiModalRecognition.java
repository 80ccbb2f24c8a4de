/*
 * Recognition calls: prepareRecognition and recognize answer through a ResultCallback, while
 * isRecognitionAvailable returns its answer directly.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

public interface MultiModalRecognition extends IInterface {
    boolean isRecognitionAvailable(Bundle bundle);

    void prepareRecognition(Bundle bundle, ResultCallback callback);

    void recognize(ParcelFileDescriptor descriptor, Bundle bundle, ResultCallback callback);
}
