/*
 * Receives the captured audio descriptor with its metadata bundle, through one method for a
 * verified utterance and one for a rejected one.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public abstract interface UtteranceCallback
{
  public abstract void onUtteranceReceived(ParcelFileDescriptor paramParcelFileDescriptor, Bundle paramBundle);
  
  public abstract void onUtteranceFailed(ParcelFileDescriptor paramParcelFileDescriptor, Bundle paramBundle);
}
