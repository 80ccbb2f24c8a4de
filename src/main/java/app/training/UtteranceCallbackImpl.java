/*
 * Bridges UtteranceCallback to a remote UtteranceReceiverCallback: a received utterance becomes
 * onAudioReady and a failed one onAudioEnd, each with the same descriptor and bundle.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import aidl.UtteranceReceiverCallback;
import com.sysalix.voice.activation.engineservice.UtteranceProviderService;

public class UtteranceCallbackImpl
  implements UtteranceCallback
{
  public final UtteranceProviderService listener;
  public final UtteranceReceiverCallback callback;
  
  public UtteranceCallbackImpl(UtteranceProviderService listener, UtteranceReceiverCallback callback)
  {
    this.listener = listener;
    this.callback = callback;
  }
  
  @Override
  public void onUtteranceReceived(ParcelFileDescriptor fd, Bundle metadata)
  {
    try
    {
      // A RemoteException, for example when the receiving process has died, is printed and
      // swallowed, so the caller never sees delivery fail.
      callback.onAudioReady(fd, metadata);
    }
    catch (RemoteException exception)
    {
      exception.printStackTrace();
    }
  }
  
  @Override
  public void onUtteranceFailed(ParcelFileDescriptor fd, Bundle metadata)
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
