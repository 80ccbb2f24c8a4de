/*
 * Service connection that the recognition manager passes to bindService for each client;
 * connecting is only logged.
 */
package app.training;

import log.QvaLog;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ClientServiceConnection2 implements ServiceConnection
{
	public final RecognitionManager recognitionManager;

	public ClientServiceConnection2(RecognitionManager recognitionManager)
	{
		this.recognitionManager = recognitionManager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		QvaLog.logTrace("onServiceConnected - ComponentName=" + name);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		QvaLog.logTrace("onServiceDisconnected - ComponentName=" + name);
		// A client dropping out aborts the whole session, which unbinds every client and not just
		// this one.
		this.recognitionManager.abortRecording();
	}
}
