/*
 * Single-shot timeout built on a Handler bound to the Looper of the thread that constructs it.
 * startTimer replaces any pending message with one due in 300000 ms (five minutes), stopTimer
 * removes it, and delivery runs the action on that thread.
 */
package app.training;

import log.QvaLog;

import android.os.Handler;
import android.os.Message;

public class TimeoutHandler2 extends Handler
{
  public final Runnable timeoutAction;
  
  public TimeoutHandler2(Runnable callback)
  {
    timeoutAction = callback;
  }
  

  public void startTimer()
  {
    String NORMAL_DURATION_MS = "300000";
    QvaLog.logSevere("startTimer=" + NORMAL_DURATION_MS);
    // Clearing first keeps at most one timeout pending.
    stopTimer();
    sendEmptyMessageDelayed(0, 300000L);
  }
  

  public void stopTimer()
  {
    if (hasMessages(0))
    {
      String NORMAL_DURATION_MS = "300000";
      QvaLog.logSevere("stopTimer=" + NORMAL_DURATION_MS);
      removeMessages(0);
    }
  }
  
  @Override
  public void handleMessage(Message message)
  {
    if ((message != null) && (message.what == 0))
    {
      String NORMAL_DURATION_MS = "300000";
      QvaLog.logSevere("timeout=" + NORMAL_DURATION_MS);
      timeoutAction.run();
    }
  }
}
