/*
 * Implements StopCallback2 by sending the delivered bundle to a remote ResultCallback through
 * ReplyUtils; the stored service reference is never read.
 */
package app.training;

import android.os.Bundle;

import aidl.ResultCallback;
import com.sysalix.voice.activation.engineservice.UtteranceProviderService;

public class StopCallbackImpl
  implements StopCallback2
{
  public final UtteranceProviderService listener;
  public final ResultCallback callback;
  
  public StopCallbackImpl(UtteranceProviderService listener, ResultCallback callback)
  {
    this.listener = listener;
    this.callback = callback;
  }
  
  @Override
  public void deliver(Bundle result)
  {
    ReplyUtils.sendResultBundle(callback, result);
  }
}
