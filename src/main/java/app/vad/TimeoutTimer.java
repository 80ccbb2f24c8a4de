/*
 * Runs a one-shot timeout on the main looper. startTimer posts message 0 after timeoutMs unless
 * one is already pending, stopTimer removes it, and handleMessage runs the action when it arrives.
 */
package app.vad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sysalix.voice.activation.vad.DNNVADAction;

public class TimeoutTimer extends Handler {
    public final int timeoutMs;
    public final Runnable timeoutAction;
	
    public TimeoutTimer(int timeout_ms, Runnable timeoutAction) {
        super(Looper.getMainLooper());
        this.timeoutMs = timeout_ms;
        this.timeoutAction = timeoutAction;
    }
    public void startTimer() {
        // Calling startTimer again while a message is pending does not restart the countdown; the
        // first deadline stands.
        if (!hasMessages(0)) {
			sendEmptyMessageDelayed(0, timeoutMs);
			DNNVADAction.logStatic("startTimer, timeout="+timeoutMs);
        }
    }
    public void stopTimer() {
        if (hasMessages(0)) {
            removeMessages(0);
            DNNVADAction.logStatic("stopTimer");
        }
    }
    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 0)
		{
			// The action runs on the main thread. Once it has run, no message is pending, so
			// startTimer can arm the timer again.
			timeoutAction.run();
			DNNVADAction.logStatic("Timeout - handleMessage");
        }
    }
}
