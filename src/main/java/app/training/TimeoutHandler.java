/*
 * Runs a task once if 300000 ms, five minutes, pass after startTimer without a stopTimer call. It
 * uses a single delayed message with what 0, and restarting removes any pending message first. The
 * handler is built without a looper, so it runs on the creating thread's looper.
 */
package app.training;

import log.QvaLog;

import android.os.Handler;
import android.os.Message;

public class TimeoutHandler extends Handler
{
  public final Runnable task;

  public TimeoutHandler(Runnable task)
  {
    this.task = task;
  }

  public void startTimer()
  {
    QvaLog.logSevere("startTimer=300000");
    stopTimer();
    sendEmptyMessageDelayed(0, 300000L);
  }

  public void stopTimer()
  {
    if (hasMessages(0))
    {
      QvaLog.logSevere("stopTimer=300000");
      removeMessages(0);
    }
  }

  @Override
  public void handleMessage(Message message)
  {
    if ((message != null) && (message.what == 0))
    {
      QvaLog.logSevere("timeout=300000");
      this.task.run();
    }
  }
}
