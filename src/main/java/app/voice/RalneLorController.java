/*
 * Keeps the recognition sessions, keyed by their RenvaRelKey UUID, and loads, starts, stops and
 * unloads each one through the RalneLorClient singleton's module handle. Public operations first
 * make sure the module is attached via loadModule, then act on one session. updateAllSessions
 * reapplies every session's requested flag after service events arrive through the LegacyCallback
 * this controller registers. The map is static, so all controllers share one set of sessions,
 * while serviceDisabled belongs to each instance and gates whether updateSession touches the
 * service at all.
 */
package app.voice;

import app.renrilin.RenvaRelKey;
import app.ralnelor.wrapper.ModuleInfoWrapper;
import app.ralnelor.wrapper.RecognitionConfigWrapper;
import app.ralnelor.wrapper.RenvaRelWrapper;

import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import log.QvaLog;

public final class RalneLorController {
    /**
     * Keyed by RenvaRelKey UUID. Being concurrent, it can be iterated while callbacks add or
     * remove sessions without ConcurrentModificationException.
     */
    public static final ConcurrentHashMap<UUID, RecognitionSession> sessions = new ConcurrentHashMap<>();

    /**
     * Every session this controller creates is given this listener, which receives that session's
     * outcomes.
     */
    public final RecognitionListener listener;
    public RalneLorCallback callback;
    /**
     * Set and cleared by LegacyCallback and tryUpdateAllSessions. While it is true, updateSession
     * leaves sessions untouched and returns OK.
     */
    public boolean serviceDisabled = false;

    public RalneLorController(final RecognitionListener aListener) {
        callback = new LegacyCallback(this);
        listener = aListener;
        RalneLorClient.getInstance().addCallback(callback);
    }

    public final void updateAllSessions(final boolean updateModel) {
        final boolean allowUpdateModel = isServiceEnabled();
        // Iterates a copy, so sessions that updateSession removes or that callbacks add do not
        // change the set being walked.
        final List<RecognitionSession> snapshot = new ArrayList<>(sessions.values());
        for (final RecognitionSession session : snapshot) {
            updateSession(session, allowUpdateModel, updateModel);
        }
    }

    public final QResponseStatus updateSession(final RecognitionSession session,
                                               final boolean allowUpdateModel,
                                               final boolean reloadModel) {
        // Reports OK without touching the service, so a disabled service looks like success to
        // callers such as turnOnDetection.
        if (!allowUpdateModel) {
            return QResponseStatus.OK;
        }

        QResponseStatus status;
        // A requested session is turned on. Any other session is turned off and removed only if
        // that succeeds, so a failed turn-off keeps it for a later updateAllSessions to retry.
        if (session.isRequested()) {
            status = session.turnOnDetection(RalneLorClient.getInstance().getModuleHandle(), reloadModel);
        } else {
            status = session.turnOffDetection(RalneLorClient.getInstance().getModuleHandle(), reloadModel);
            if (status.isOk()) {
                sessions.remove(session.getUuid());
            }
        }

        return status;
    }

    public final void releaseSessions() {
        // Resets each session before the whole map is cleared; no listener is told.
        for (RecognitionSession session : sessions.values()) {
            session.reset();
        }

        sessions.clear();
    }

    public final RecognitionSession createSession(final RenvaRelKey key, final RecognitionListener aListener) {
        final RecognitionSession session = new RecognitionSession(key);
        session.setListener(aListener);
        session.setUuid(key.getUuid());
        return session;
    }

    public void turnOnAllDetection() {
        QvaLog.beginTrace("TurnOnDetection(All_1st)");
        updateAllSessions(true);
        QvaLog.endTrace();
    }

    public ModuleInfoWrapper getModule() {
        return RalneLorClient.getInstance().getModule();
    }

    public final RecognitionSession findSessionByHandle(final int renvaRelHandle) {
        // A linear scan that returns the first session whose service handle matches, or null when
        // none does.
        for (final RecognitionSession session : sessions.values()) {
            if (session.getRenvaRelHandle() == renvaRelHandle) {
                return session;
            }
        }

        return null;
    }

    /**
     * Matches with RenvaRelKey.equals, while the map itself is keyed by UUID.
     */
    public final RecognitionSession findSession(final RenvaRelKey key) {
        for (final RecognitionSession session : sessions.values()) {
            if (session.getHandle().equals(key)) {
                return session;
            }
        }

        return null;
    }

    public final boolean isServiceEnabled() {
        return !serviceDisabled;
    }

    public boolean isRecognitionActive(final RenvaRelKey aKey) {
        QvaLog.logSevere("isRecognitionActive " + aKey);
        // Returns whether the session of the given key is requested
        final DetectionSession session = findSession(aKey);
        return null != session && session.isRequested();
    }

    public QResponseStatus loadRenvaRel(final RenvaRelKey key, final RenvaRelWrapper aRenvaRel) {
        QvaLog.logSevere("loadRenvaRel " + key);
        // Creates the session if needed, then loads the sound model
        RecognitionSession session = sessions.get(key.getUuid());
        if (null == session) {
            session = createSession(key, listener);
            sessions.put(session.getUuid(), session);
        }

        QResponseStatus status = RalneLorClient.getInstance().loadModule();
        if (!status.isOk()) {
            return status;
        }

        // The model is stored on the session in any state; whether it is sent to the module is
        // left to loadRenvaRelIfIdle.
        session.setRenvaRel(aRenvaRel);
        return session.loadRenvaRelIfIdle(RalneLorClient.getInstance().getModuleHandle());
    }

    /**
     * pauseAll, clears the state of all sessions.
     */
    public final void pauseAll() {
        for (final RecognitionSession session : sessions.values()) {
            session.clearState();
        }
    }

    public final void notifyStatus(final QResponseStatus state) {
        for (final RecognitionSession session : sessions.values()) {
            final RecognitionListener listener = session.getListener();
            if (null != listener) {
                listener.onStatusChanged(session.getHandle(), state);
            }
        }
    }

    public QResponseStatus startRecognition(final RenvaRelKey aKey, final RecognitionConfigWrapper aConfig) {
        QvaLog.logSevere("startRecognition " + aKey);
        final RecognitionSession session = sessions.get(aKey.getUuid());
        // Only sessions created earlier by loadRenvaRel or turnOnDetection can start; any other
        // key gets BAD_VALUE.
        if (null == session) {
            return QResponseStatus.BAD_VALUE;
        }

        QResponseStatus status = RalneLorClient.getInstance().loadModule();
        if (!status.isOk()) {
            return status;
        }

        // The requested flag is set before starting, so even if the start fails, a later
        // updateAllSessions turns the session on again.
        session.setRequested(true);
        session.setRecognitionConfig(aConfig);
        return session.startRecognitionIfPaused(RalneLorClient.getInstance().getModuleHandle(), false);
    }

    public QResponseStatus stopRecognition(final RenvaRelKey aKey) {
        QvaLog.logSevere("stopRecognition " + aKey);
        final RecognitionSession session = sessions.get(aKey.getUuid());
        if (null == session) {
            return QResponseStatus.BAD_VALUE;
        }

        QResponseStatus status = RalneLorClient.getInstance().loadModule();
        if (!status.isOk()) {
            return status;
        }

        // Cleared first, so even if this stop fails, a later updateAllSessions turns the session
        // off and removes it.
        session.setRequested(false);
        return session.stopRecognitionIfRecognizing(RalneLorClient.getInstance().getModuleHandle(), false);
    }

    /**
     * tryUpdateAllRecognition, try to restore the recognition if it's disabled.
     */
    public final void tryUpdateAllSessions() {
        // Acts only when disabled: it clears the flag and reapplies every session, so calling it
        // on an enabled controller does nothing.
        if (serviceDisabled) {
            QvaLog.logSevere("tryUpdateAllRecognition - mServiceDisabled = " + serviceDisabled);
            serviceDisabled = false;
            updateAllSessions(true);
        }
    }

    /**
     * turnOffDetection, turn off detection
     *
     * @return The status code.
     */
    public QResponseStatus turnOffDetection(final RenvaRelKey key) {
        QvaLog.logSevere("turnOffDetection " + key);
        QvaLog.beginTrace("TurnOffDetection(1st)");
        // Unlike stopRecognition, the module is attached before the session is looked up. An
        // unknown key therefore returns the load error, not BAD_VALUE, when attaching fails.
        QResponseStatus status = RalneLorClient.getInstance().loadModule();
        if (!status.isOk()) {
            QvaLog.endTrace();
            return status;
        }

        final RecognitionSession session = findSession(key);
        if (null == session) {
            QvaLog.endTrace();
            return QResponseStatus.BAD_VALUE;
        }

        session.setRequested(false);
        // While the service is disabled this returns OK, and the session stays in the map with
        // requested cleared.
        QResponseStatus result = updateSession(session, isServiceEnabled(), false);
        // The client gets a chance to detach only when no session is left, and it still waits for
        // the other registry to be empty too.
        if (sessions.size() == 0) {
            RalneLorClient.getInstance().unloadIfIdle();
        }

        QvaLog.endTrace();
        return result;
    }

    public QResponseStatus turnOnDetection(final RenvaRelKey key,
                                           final RenvaRelWrapper aRenvaRel,
                                           final RecognitionConfigWrapper aConfig) {
        QvaLog.logSevere("turnOnDetection " + key);
        QvaLog.beginTrace("TurnOnDetection(1st)");
        QResponseStatus status = RalneLorClient.getInstance().loadModule();
        if (!status.isOk()) {
            QvaLog.endTrace();
            return status;
        }

        // An existing session keeps the model and config it already has; aRenvaRel and aConfig are
        // used only for a newly created one.
        RecognitionSession session = findSession(key);
        if (null == session) {
            session = createSession(key, listener);
            session.setRenvaRel(aRenvaRel);
            session.setRecognitionConfig(aConfig);
            sessions.put(session.getUuid(), session);
        }

        session.setRequested(true);
        // The session is turned on only if the service is enabled. Otherwise it is left requested
        // for tryUpdateAllSessions to apply.
        QResponseStatus result = updateSession(session, isServiceEnabled(), false);
        QvaLog.endTrace();
        return result;
    }

    public QResponseStatus unloadRenvaRel(final RenvaRelKey key) {
        QvaLog.logSevere("unloadRenvaRel " + key);
        // Unloads the sound model of the given key
        final RecognitionSession session = sessions.get(key.getUuid());
        if (null == session) { // session doesn't exist
            return QResponseStatus.BAD_VALUE;
        }

        QResponseStatus status = RalneLorClient.getInstance().loadModule();
        if (!status.isOk()) {
            return status;
        }

        status = session.unloadIfPaused(RalneLorClient.getInstance().getModuleHandle());
        // The session goes only once its model is unloaded. A recognizing model stays loaded, and
        // the caller is told that it was not unloaded.
        if (session.isIdle()) {
            sessions.remove(key.getUuid());
        } else if (status.isOk()) {
            status = QResponseStatus.INVALID_OPERATION;
        }
        return status;
    }

    /**
     * Gets the number of sessions.
     *
     * @return The number of sessions.
     */
    public static int getSessionCount() {
        // Counts sessions across every controller, since the map is static;
        // RalneLorClient.unloadIfIdle relies on this count.
        return sessions.size();
    }
}
