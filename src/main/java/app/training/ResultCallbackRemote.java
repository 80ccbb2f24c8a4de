/*
 * Adapter that forwards a stop result bundle to a remote ResultCallback through ReplyUtils; the
 * stored service reference is not read here.
 */
package app.training;

import android.os.Bundle;

import aidl.ResultCallback;
import com.sysalix.voice.activation.engineservice.UtteranceProviderService;

public class ResultCallbackRemote
  implements StopCallback
{
  public final UtteranceProviderService listener;
  public final ResultCallback callback;
  
  public ResultCallbackRemote(UtteranceProviderService listener, ResultCallback callback)
  {
    this.listener = listener;
    this.callback = callback;
  }
  
  @Override
  public void onRecordingStopped(Bundle result)
  {
    ReplyUtils.sendResultBundle(callback, result);
  }
}
