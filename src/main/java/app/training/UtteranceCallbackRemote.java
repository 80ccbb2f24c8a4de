/*
 * Same bridge as UtteranceCallbackImpl, but for the RecognitionCallback interface: onRecognized
 * maps to onAudioReady and onRejected to onAudioEnd on the remote receiver.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import aidl.UtteranceReceiverCallback;
import com.sysalix.voice.activation.engineservice.UtteranceProviderService;

public class UtteranceCallbackRemote
  implements RecognitionCallback
{
  public final UtteranceProviderService listener;
  public final UtteranceReceiverCallback callback;
  
  public UtteranceCallbackRemote(UtteranceProviderService listener, UtteranceReceiverCallback callback)
  {
    this.listener = listener;
    this.callback = callback;
  }
  
  @Override
  public void onRecognized(ParcelFileDescriptor fd, Bundle metadata)
  {
    try
    {
      // Remote failures are printed and dropped, with no retry or report back, and the stored
      // service reference is never read.
      callback.onAudioReady(fd, metadata);
    }
    catch (RemoteException exception)
    {
      exception.printStackTrace();
    }
  }
  
  @Override
  public void onRejected(ParcelFileDescriptor fd, Bundle metadata)
  {
    try
    {
      callback.onAudioEnd(fd, metadata);
    }
    catch (RemoteException exception)
    {
      exception.printStackTrace();
    }
  }
}
