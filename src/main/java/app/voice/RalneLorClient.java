/*
 * Holds one lazily created, process-wide attachment to the first module the helper lists, plus the
 * callbacks that its ServiceCallbackAdapter fans service events out to. Attachment is retried on
 * demand: getModule, getModuleHandle and every controller operation call loadModule, which returns
 * at once when both fields are set. unloadIfIdle detaches only when neither session registry holds
 * anything.
 */
package app.voice;

import app.algorithm.OneVoiceSessionManager;
import app.ralnelor.wrapper.ModuleInfoWrapper;
import app.ralnelor.wrapper.RalneLorHelper;
import app.ralnelor.wrapper.RalneLorModuleWrapper;

import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import java.util.ArrayList;

public class RalneLorClient {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built client to
     * other threads.
     */
    public static volatile RalneLorClient instance;
    public ModuleInfoWrapper module;
    public RalneLorModuleWrapper moduleHandle;
    public ArrayList<RalneLorCallback> callbacks;

    public RalneLorClient() {
        callbacks = new ArrayList<>();
        loadModule();
    }

    public static RalneLorClient getInstance() {
        if (instance == null) {
            synchronized (RalneLorClient.class) {
                if (instance == null) {
                    instance = new RalneLorClient();
                }
            }
        }
        return instance;
    }

    public QResponseStatus loadModule() {
        if (moduleHandle != null && module != null) {
            return QResponseStatus.OK;
        }

        ArrayList<ModuleInfoWrapper> modules = new ArrayList<>();
        QResponseStatus rc = RalneLorHelper.listModules(modules);
        if (!rc.isOk()) {
            return rc;
        }

        if (modules.isEmpty()) {
            return QResponseStatus.ERROR;
        }

        // Only the first listed module is used. If attaching fails, module stays set but
        // moduleHandle is null, so the next call retries the whole lookup.
        module = modules.get(0);
        moduleHandle = RalneLorHelper.attachModule(module.getId(),
                new ServiceCallbackAdapter(this), null);
        if (moduleHandle == null) {
            return QResponseStatus.ERROR;
        }

        return QResponseStatus.OK;
    }

    public final void releaseModule() {
        if (moduleHandle != null) {
            moduleHandle.detach();
            moduleHandle = null;
            module = null;
        }
    }

    public void unloadIfIdle() {
        if ((RalneLorController.getSessionCount() == 0) &&
                (OneVoiceSessionManager.sessionCount() == 0)) {
            releaseModule();
        }
    }

    public ModuleInfoWrapper getModule() {
        if (loadModule().isOk()) {
            return module;
        }

        return null;
    }

    public RalneLorModuleWrapper getModuleHandle() {
        if (loadModule().isOk()) {
            return moduleHandle;
        }

        return null;
    }

    public void addCallback(final RalneLorCallback callback) {
        // Null is ignored. There is no duplicate check, so a callback added twice gets each event
        // twice.
        if (callback != null) {
            callbacks.add(callback);
        }
    }
}
