/*
 * Watches a client's result callback binder so that, when the client process dies, the service
 * drops that client's speech recognition. linkClient registers this object with the callback's
 * binder, and binderDied unlinks it, clears the callback and asks InputProviderService to disable
 * recognition for the stored package name.
 */
package app.voice2;

import android.os.IBinder;
import android.os.RemoteException;

import com.sysalix.voice.activation.llm.InputProviderService;

import aidl.ResultCallback;
import log.QvaLog;

import java.util.NoSuchElementException;

public class ClientDeathRecipient implements IBinder.DeathRecipient {
    public final InputProviderService service;
    public final String packageName;
    /**
     * Not final because unlinkClient sets it to null; once it is null, both linkClient and
     * unlinkClient do nothing.
     */
    public ResultCallback callback;

    public ClientDeathRecipient(InputProviderService service,
                                String packageName,
                                ResultCallback callback) {
        this.service = service;
        this.packageName = packageName;
        this.callback = callback;
    }

    public void linkClient() {
        try {
            if (callback != null) {
                // linkToDeath throws RemoteException when the client binder is already dead;
                // binderDied then never fires for it, and the failure is only logged.
                callback.asBinder().linkToDeath(this, 0);
            }
        } catch (RemoteException e) {
            QvaLog.logInfo("linkToDeath error:" + e);
            QvaLog.logError("Unable to link deathRecipient for app: " + packageName);
        }
    }

    public void unlinkClient() {
        try {
            QvaLog.logInfo("unlinkToDeath mResultCallback=" + callback);
            if (callback != null) {
                // unlinkToDeath throws NoSuchElementException if this recipient is not linked, for
                // example after a failed linkClient; callback then stays non-null because the next
                // line is skipped.
                callback.asBinder().unlinkToDeath(this, 0);
                callback = null;
            }
        } catch (NoSuchElementException e) {
            QvaLog.logInfo("unlinkToDeath error:" + e);
            QvaLog.logError("Unable to unlink deathRecipient for app: " + packageName);
        }
    }

    @Override
    public void binderDied() {
        QvaLog.logError("client die");
        // Unlinking first clears the callback before recognition is disabled for the package.
        unlinkClient();
        InputProviderService.handleDisableAsr(service, packageName);
    }
}
