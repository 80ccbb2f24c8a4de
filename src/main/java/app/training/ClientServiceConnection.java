/*
 * Relays Android binding callbacks for one client service to the recognition controller that
 * created it. A connect is only logged, while a disconnect ends any active session through the
 * owner's exception-stop path.
 */
package app.training;

import log.QvaLog;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ClientServiceConnection implements ServiceConnection
{
  public final RecognitionController2 owner;

  public ClientServiceConnection(RecognitionController2 owner)
  {
    this.owner = owner;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    QvaLog.logTrace("onServiceConnected - ComponentName=" + name);
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    QvaLog.logTrace("onServiceDisconnected - ComponentName=" + name);
    this.owner.stopRecordingOnException();
  }
}
