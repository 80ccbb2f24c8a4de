/*
 * Runs a callback once on the main thread after a fixed delay unless stopped, using a main-looper
 * Handler with message code 0.
 */
package app.training;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimeoutTimer extends Handler
{
    public final int timeoutMs;

    public final Runnable onTimeout;

    public TimeoutTimer(final int timeoutMs, final Runnable onTimeout)
    {
        super(Looper.getMainLooper());

        this.timeoutMs = timeoutMs;
        this.onTimeout = onTimeout;
    }

    public void start()
    {
        // Clearing a pending message first makes a restart replace the deadline: start with 1000
        // ms, start again 500 ms later, and the callback runs once, 1500 ms after the first start.
        this.stop();
        this.sendEmptyMessageDelayed(0, timeoutMs);
        BaseTrainingSession.logMessage("startTimer, timeout=" + timeoutMs);
    }

    public void stop()
    {
        if (this.hasMessages(0))
        {
            this.removeMessages(0);
            BaseTrainingSession.logMessage("stopTimer");
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg != null && msg.what == 0)
        {
            onTimeout.run();
            BaseTrainingSession.logMessage("Timeout - handleMessage");
        }
    }
}
