/*
 * Receives a recognition outcome as the audio sink descriptor and a result bundle, with one method
 * for acceptance and one for rejection.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public abstract interface RecognitionCallback
{
  public abstract void onRecognized(ParcelFileDescriptor descriptor, Bundle bundle);

  public abstract void onRejected(ParcelFileDescriptor descriptor, Bundle bundle);
}
