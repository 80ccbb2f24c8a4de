/*
 * Coordinates first-stage keyword sessions on the RalneLor module with optional second-stage
 * algorithm tasks, both keyed by client UUID. turnOnDetection loads the module, counts callers per
 * UUID in counters and creates or reuses a session in the static sessions map. It then requests
 * recognition through updateSession and, when a MspdkRenvaRel is given, creates and starts a task.
 * turnOffDetection releases one reference and undoes these steps at the last one. updateSession is
 * where a session is switched on or off on the module, and where sessions that switched off leave
 * the map. While serviceDisabled is set, updates are skipped and report OK until
 * tryUpdateAllRecognition re-applies them.
 */
package app.algorithm;

import app.voice.RalneLorCallback;
import app.voice.RalneLorClient;

import engine.ActivationServices;

import log.AudioSaver;
import log.QvaLog;

import com.sysalix.voice.activation.algorithm.AlgorithmResponseStatus;
import com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer;
import com.sysalix.voice.activation.onevoice.algorithm.OneVoiceAlgorithmTask;
import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import app.renvarel.MspdkRenvaRel;
import app.renrilin.RecognitionModels;
import app.training.StateListener;
import detection.AlgorithmOutcome;
import detection.DetectionResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class OneVoiceSessionManager {
    /**
     * Static, so every manager instance shares one session table. sessionCount and the idle check
     * in turnOffDetection both read it.
     */
    public static final ConcurrentHashMap sessions = new ConcurrentHashMap();
    public StateListener stateCleaner;
    /**
     * Second-stage tasks by UUID, created by createTask and removed by releaseTask.
     */
    public final ConcurrentHashMap tasks = new ConcurrentHashMap();
    /**
     * One ReferenceCounter per UUID. It is created on the first turnOnDetection and removed when a
     * last-reference turn-off fully succeeds or when clearAllSessions runs.
     */
    public final ConcurrentHashMap counters = new ConcurrentHashMap();
    /**
     * When true, updateSession leaves sessions untouched and reports OK. tryUpdateAllRecognition
     * clears the flag and forces every session to be re-applied.
     */
    public boolean serviceDisabled = false;
    /**
     * Registered with the RalneLorClient singleton in the constructor, so its callbacks reach
     * this manager.
     */
    public RalneLorCallback stateListener = new OneVoiceSessionListener(this);
    /**
     * Given to each session this manager creates, so session events reach this manager's owner.
     */
    public final SessionCallback callback;

    /**
     * Each new manager registers its own listener with the client singleton.
     */
    public OneVoiceSessionManager(SessionCallback sessionCallback) {
        this.callback = sessionCallback;
        RalneLorClient.getInstance().addCallback(this.stateListener);
    }

    public static AlgorithmOutcome successResult() {
        return new AlgorithmOutcome(AlgorithmType.UNKNOWN, AlgorithmResponseStatus.ALGORITHM_SUCCESS);
    }

    /**
     * These static forwarders take the manager as an argument and call the matching instance
     * member.
     */
    public static boolean isServiceDisabled(OneVoiceSessionManager one) {
        return one.serviceDisabled;
    }

    public static void setServiceDisabled(OneVoiceSessionManager one, boolean disabled) {
        one.serviceDisabled = disabled;
    }

    public static void clearSessions(OneVoiceSessionManager one) {
        one.clearAllSessions();
    }

    public static OneVoiceSession findSession(OneVoiceSessionManager one, int renvaRelHandle) {
        return one.findSessionByCode(renvaRelHandle);
    }

    public static void releaseSessions(OneVoiceSessionManager one) {
        one.releaseAllSessions();
    }

    public static void notifyStatus(OneVoiceSessionManager one, QResponseStatus status) {
        one.notifyCallbacks(status);
    }

    public static void tryUpdateAll(OneVoiceSessionManager one) {
        one.tryUpdateAllRecognition();
    }

    public static void updateAll(OneVoiceSessionManager one, boolean force) {
        one.updateAllRecognition(force);
    }

    public static AlgorithmOutcome badParamResult() {
        return new AlgorithmOutcome(AlgorithmType.UNKNOWN, AlgorithmResponseStatus.ALGORITHM_BAD_PARAM);
    }

    public static AlgorithmOutcome defaultSuccess() {
        return new AlgorithmOutcome(AlgorithmType.UNKNOWN, AlgorithmResponseStatus.ALGORITHM_SUCCESS);
    }

    public static AlgorithmOutcome lowLayerFailure() {
        return new AlgorithmOutcome(AlgorithmType.UNKNOWN, AlgorithmResponseStatus.ALGORITHM_LOW_LAYER_FAILURE);
    }

    public static int sessionCount() {
        return sessions.size();
    }

    /**
     * Clears the requested flag before stopping. A missing task yields the task class's success
     * outcome, so callers go on to release.
     */
    public final AlgorithmOutcome stopTask(UUID uuid) {
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) this.tasks.get(uuid);
        AlgorithmOutcome result = OneVoiceAlgorithmTask.createSuccessResult();
        if (task != null) {
            task.setRequested(false);
            result = task.stopOrDeinit();
        }
        return result;
    }

    /**
     * Acts only when the service was disabled. It re-enables the service and forces every session
     * to be re-applied, because updates made while disabled were skipped.
     */
    public final void tryUpdateAllRecognition() {
        if (this.serviceDisabled) {
            QvaLog.logSevere("tryUpdateAllRecognition(oneVoice) - mServiceDisabled = " + this.serviceDisabled);
            this.serviceDisabled = false;
            updateAllRecognition(true);
        }
    }

    /**
     * Releases one reference for the UUID. Returns LOW_LAYER_FAILURE if the module cannot be
     * loaded or the session is missing. Returns BAD_PARAM if no counter exists, which means
     * turnOnDetection never ran for this UUID.
     */
    public AlgorithmOutcome turnOffDetection(UUID uuid, RecognitionModels recognitionModels) {
        QvaLog.logSevere("turnOffDetection(OneVoice) " + uuid);
        // The combined model's flag decides what an extra reference does on release. When set, the
        // session is re-registered; when clear, only the count drops.
        boolean userStage = ActivationServices.getEventRouter().findGroupByUuid(uuid).getCombinedModel().usesThresholdArrayFlag();
        QvaLog.beginTrace("TurnOffOneVoiceDetection(1st)");
        if (!RalneLorClient.getInstance().loadModule().isOk()) {
            QvaLog.logError("attach module failed");
            QvaLog.endTrace();
            return lowLayerFailure();
        }
        ReferenceCounter referenceCounter = (ReferenceCounter) this.counters.get(uuid);
        if (referenceCounter == null) {
            QvaLog.logError("counter null");
            QvaLog.endTrace();
            return badParamResult();
        }
        QvaLog.logTrace("turnOffDetection counter=" + referenceCounter.getCount());
        // 仍有其他引用时只释放一次引用（用户阶段则重新注册会话）
        if (!referenceCounter.isSingleReference()) {
            // Without the flag, releasing one of several references needs no module call.
            if (!userStage) {
                referenceCounter.release();
                return defaultSuccess();
            }
            ConcurrentHashMap concurrentHashMap = sessions;
            OneVoiceSession oneVoiceSession = (OneVoiceSession) concurrentHashMap.get(uuid);
            if (oneVoiceSession == null) {
                QvaLog.logError("session null");
                QvaLog.endTrace();
                return lowLayerFailure();
            }
            // Cycling the session off and on applies the models passed in, if any, while the other
            // references keep it active.
            oneVoiceSession.setRequested(false);
            if (!updateSession(oneVoiceSession, isServiceEnabled(), false).isOk()) {
                QvaLog.endTrace();
                return lowLayerFailure();
            }
            // A successful turn-off has just removed the session from sessions, so it is put back
            // before turning it on again.
            concurrentHashMap.put(uuid, oneVoiceSession);
            if (recognitionModels != null) {
                oneVoiceSession.setRenvaRel(recognitionModels.getKeyphraseModel());
                oneVoiceSession.setRecognitionConfig(recognitionModels.getRecognitionConfig());
            }
            oneVoiceSession.setRequested(true);
            if (!updateSession(oneVoiceSession, isServiceEnabled(), false).isOk()) {
                QvaLog.endTrace();
                return lowLayerFailure();
            }
            // The reference is released only after both module calls succeeded. On any failure the
            // count is left as it was.
            referenceCounter.release();
            return defaultSuccess();
        }
        // Last reference: the session is turned off for good. On success updateSession has already
        // removed it from sessions, unless the service is disabled, in which case it returns OK
        // and removes nothing.
        ConcurrentHashMap concurrentHashMap2 = sessions;
        OneVoiceSession oneVoiceSession2 = (OneVoiceSession) concurrentHashMap2.get(uuid);
        if (oneVoiceSession2 == null) {
            QvaLog.logError("session null");
            QvaLog.endTrace();
            return lowLayerFailure();
        }
        oneVoiceSession2.setRequested(false);
        if (!updateSession(oneVoiceSession2, isServiceEnabled(), false).isOk()) {
            QvaLog.endTrace();
            return lowLayerFailure();
        }
        // Because sessions is shared across managers, the client is asked to unload only when no
        // session of any manager remains.
        if (concurrentHashMap2.size() == 0) {
            RalneLorClient.getInstance().unloadIfIdle();
        }
        QvaLog.endTrace();
        QvaLog.beginTrace("TurnOffOneVoiceDetection(1.5)");
        // Stops and then releases the second-stage task. With no task, both steps return the
        // success outcome.
        AlgorithmOutcome stopTask = stopTask(uuid);
        if (stopTask.isAccepted()) {
            stopTask = releaseTask(uuid);
        }
        QvaLog.logSevere(describeResult(uuid, stopTask.isAccepted()));
        QvaLog.endTrace();
        // The counter is dropped only when the task was both stopped and released.
        if (stopTask.isAccepted()) {
            this.counters.remove(uuid);
        }
        return stopTask;
    }

    /**
     * Adds one reference for the UUID. The first caller (count 0) creates or reuses the session,
     * requests recognition and may start a second-stage task. Later callers only increment the
     * count, unless the combined-model flag is set; then they fall through and re-register the
     * session with the new models. The count rises only when the returned outcome is accepted.
     */
    public AlgorithmOutcome turnOnDetection(UUID uuid, RecognitionModels recognitionModels, MspdkRenvaRel mspdkRenvaRel, OneVoiceHotwordCapturer oneVoiceHotwordCapturer) {
        QvaLog.logSevere("turnOnDetection(OneVoice) " + uuid);
        boolean userStage = ActivationServices.getEventRouter().findGroupByUuid(uuid).getCombinedModel().usesThresholdArrayFlag();
        QvaLog.beginTrace("TurnOnOneVoiceDetection(1st)");
        if (!RalneLorClient.getInstance().loadModule().isOk()) {
            QvaLog.logError("attach module failed");
            QvaLog.endTrace();
            return lowLayerFailure();
        }
        ReferenceCounter referenceCounter = (ReferenceCounter) this.counters.get(uuid);
        if (referenceCounter == null) {
            // A new counter starts at 0 and is incremented only at the end on an accepted outcome.
            // A failed first turn-on therefore leaves a zero counter in counters.
            referenceCounter = new ReferenceCounter(this, 0);
            this.counters.put(uuid, referenceCounter);
        }
        if (referenceCounter.getCount() > 0) {
            QvaLog.logTrace("turnOnDetection counter=" + referenceCounter.getCount());
            if (!userStage) {
                referenceCounter.acquire();
                return defaultSuccess();
            }
        }
        ConcurrentHashMap concurrentHashMap = sessions;
        OneVoiceSession oneVoiceSession = (OneVoiceSession) concurrentHashMap.get(uuid);
        if (oneVoiceSession == null) {
            // A new session takes its models from recognitionModels and gets this manager's
            // callback.
            OneVoiceSession createSession = createSession(uuid, this.callback);
            createSession.setRenvaRel(recognitionModels.getKeyphraseModel());
            createSession.setRecognitionConfig(recognitionModels.getRecognitionConfig());
            concurrentHashMap.put(uuid, createSession);
            oneVoiceSession = createSession;
        }
        // 会话已请求识别时，先关闭再以新模型重新打开
        if (oneVoiceSession.isRequested()) {
            if (recognitionModels != null) {
                oneVoiceSession.setRenvaRel(recognitionModels.getKeyphraseModel());
                oneVoiceSession.setRecognitionConfig(recognitionModels.getRecognitionConfig());
            }
            AlgorithmOutcome successResult = successResult();
            oneVoiceSession.setRequested(false);
            QResponseStatus updateSession = updateSession(oneVoiceSession, isServiceEnabled(), false);
            // A successful turn-off has just removed the session from sessions, so it is put back
            // before recognition is requested again.
            concurrentHashMap.put(uuid, oneVoiceSession);
            if (!updateSession.isOk()) {
                QvaLog.endTrace();
                return lowLayerFailure();
            }
            oneVoiceSession.setRequested(true);
            if (!updateSession(oneVoiceSession, isServiceEnabled(), false).isOk()) {
                QvaLog.endTrace();
                return lowLayerFailure();
            }
            QvaLog.endTrace();
            // successResult was built before the module calls and is not changed by them. Reaching
            // this line means both calls succeeded.
            if (successResult.isAccepted()) {
                referenceCounter.acquire();
            }
            return successResult;
        }
        // The session is not yet requested, so a single turn-on suffices.
        oneVoiceSession.setRequested(true);
        if (!updateSession(oneVoiceSession, isServiceEnabled(), false).isOk()) {
            QvaLog.endTrace();
            return lowLayerFailure();
        }
        QvaLog.endTrace();
        AlgorithmOutcome successResult2 = successResult();
        // Without a MspdkRenvaRel no second-stage task is made, and the session alone counts as
        // success. With one, the task is created and started, and released if the start fails. The
        // reference is then counted only when the task started.
        if (mspdkRenvaRel != null) {
            QvaLog.beginTrace("TurnOnOneVoiceDetection(1.5)");
            AlgorithmOutcome createTask = createTask(uuid, mspdkRenvaRel, oneVoiceHotwordCapturer);
            if (createTask.isAccepted()) {
                createTask = startTask(uuid);
                if (!createTask.isAccepted()) {
                    releaseTask(uuid);
                }
            }
            QvaLog.logSevere(describeResult(uuid, createTask.isAccepted()));
            QvaLog.endTrace();
            successResult2 = createTask;
        }
        if (successResult2.isAccepted()) {
            referenceCounter.acquire();
        }
        return successResult2;
    }

    /**
     * A missing task counts as success. An existing task is removed only when its successStatus is
     * accepted.
     */
    public final AlgorithmOutcome releaseTask(UUID uuid) {
        AlgorithmOutcome result = OneVoiceAlgorithmTask.createSuccessResult();
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) this.tasks.get(uuid);
        if (task != null) {
            result = task.successStatus();
            if (result.isAccepted()) {
                this.tasks.remove(uuid);
            }
        }
        return result;
    }

    /**
     * Reads the enabled flag once, then applies each session from a snapshot copy. updateSession
     * may remove sessions from the map during the loop, and the snapshot keeps the set of visited
     * sessions fixed.
     */
    public final void updateAllRecognition(boolean force) {
        boolean isServiceEnabled = isServiceEnabled();
        for (OneVoiceSession oneVoiceSession : new ArrayList<OneVoiceSession>((Collection<OneVoiceSession>) sessions.values())) {
            updateSession(oneVoiceSession, isServiceEnabled, force);
        }
    }

    /**
     * Turns the session on if it is requested, otherwise off, using the module's current handle.
     * With the service disabled it returns OK without any call, so a skipped update looks like a
     * successful one. A successful turn-off removes the session from sessions.
     */
    public final QResponseStatus updateSession(OneVoiceSession oneVoiceSession, boolean enabled, boolean force) {
        if (!enabled) {
            return QResponseStatus.OK;
        }
        if (oneVoiceSession.isRequested()) {
            return oneVoiceSession.turnOnDetection(RalneLorClient.getInstance().getModuleHandle(), force);
        }
        QResponseStatus turnOffDetection = oneVoiceSession.turnOffDetection(RalneLorClient.getInstance().getModuleHandle(), force);
        if (turnOffDetection.isOk()) {
            sessions.remove(oneVoiceSession.getUuid());
        }
        return turnOffDetection;
    }

    /**
     * Cancels the UUID's task but leaves it in tasks. A null UUID returns early because
     * ConcurrentHashMap.get rejects null keys.
     */
    public void cancelProcess(UUID uuid) {
        if (uuid == null) {
            return;
        }
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) this.tasks.get(uuid);
        if (task != null) {
            task.cancel(true);
            QvaLog.logTrace("cancelProcess(oneVoice)");
        }
    }

    /**
     * Resets every session and stops and releases its task, then empties sessions and counters and
     * clears stateCleaner. setStateCleaner must have been called first. Tasks whose release was
     * not accepted stay in tasks.
     */
    public final void clearAllSessions() {
        Iterator it = sessions.values().iterator();
        while (it.hasNext()) {
            OneVoiceSession oneVoiceSession = (OneVoiceSession) it.next();
            oneVoiceSession.reset();
            AlgorithmOutcome stopTask = stopTask(oneVoiceSession.getUuid());
            if (stopTask.isAccepted()) {
                stopTask = releaseTask(oneVoiceSession.getUuid());
            }
            QvaLog.logSevere("clearAllSessionState result=" + stopTask.describe());
        }
        sessions.clear();
        this.counters.clear();
        this.stateCleaner.clear();
    }

    public final String describeResult(UUID uuid, boolean result) {
        return "(OneVoice) fs uuid [" + uuid + "], result = " + result;
    }

    public final OneVoiceSession createSession(UUID uuid, SessionCallback sessionCallback) {
        OneVoiceSession oneVoiceSession = new OneVoiceSession(uuid);
        oneVoiceSession.setCallback(sessionCallback);
        return oneVoiceSession;
    }

    /**
     * Loads the module, then forces every session to be re-applied. The per-session statuses are
     * not checked, so success is returned once the module has loaded.
     */
    public AlgorithmOutcome forceTurnOnAll() {
        QvaLog.logSevere("forceTurnOnAllFS(OneVoice)");
        QvaLog.beginTrace("TurnOnOneVoiceDetection(All_1st)");
        if (!RalneLorClient.getInstance().loadModule().isOk()) {
            QvaLog.logError("attach module failed");
            QvaLog.endTrace();
            return lowLayerFailure();
        }
        updateAllRecognition(true);
        QvaLog.endTrace();
        return successResult();
    }

    /**
     * Linear scan that returns the first session with the given handle, or null when none matches.
     */
    public final OneVoiceSession findSessionByCode(int renvaRelHandle) {
        Iterator it = sessions.values().iterator();
        while (it.hasNext()) {
            OneVoiceSession oneVoiceSession = (OneVoiceSession) it.next();
            if (oneVoiceSession.getRenvaRelHandle() == renvaRelHandle) {
                return oneVoiceSession;
            }
        }
        return null;
    }

    public final boolean isServiceEnabled() {
        return !this.serviceDisabled;
    }

    /**
     * True only when a session exists, is requested, and its task is either absent or requested. A
     * requested session whose task was stopped reports false.
     */
    public boolean isRecognitionActive(UUID uuid) {
        QvaLog.logSevere("isRecognitionActive(OneVoice) " + uuid);
        OneVoiceSession oneVoiceSession = (OneVoiceSession) sessions.get(uuid);
        boolean result = false;
        boolean requested = oneVoiceSession != null && oneVoiceSession.isRequested();
        if (!requested) {
            return requested;
        }
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) this.tasks.get(uuid);
        if (task == null || task.isRequested()) {
            result = true;
        }
        return result;
    }

    /**
     * Creates at most one task per UUID from the algorithm list built for the model, without the
     * shared platform UV. An existing task is reused and its pending result returned.
     */
    public final AlgorithmOutcome createTask(UUID uuid, MspdkRenvaRel mspdkRenvaRel, OneVoiceHotwordCapturer oneVoiceHotwordCapturer) {
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) this.tasks.get(uuid);
        if (task == null) {
            List createSingleAlgorithm = AlgorithmCreator.createSingleAlgorithm(mspdkRenvaRel);
            task = new OneVoiceAlgorithmTask(oneVoiceHotwordCapturer, createSingleAlgorithm, false, 0, createSingleAlgorithm.size());
            this.tasks.put(uuid, task);
        }
        return task.pendingResult();
    }

    /**
     * Runs one processing pass of the task with the given audio saver and logs the wall-clock
     * duration. Returns null when no task exists. The UUID must be non-null, since
     * ConcurrentHashMap.get rejects null keys.
     */
    public DetectionResult processDetection(UUID uuid, AudioSaver audioSaver) {
        QvaLog.beginTrace("AlgorithmDetection(One Voice)");
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) this.tasks.get(uuid);
        DetectionResult detectionResult = null;
        if (task != null) {
            long currentTimeMillis = System.currentTimeMillis();
            task.setAudioStreamSaver(audioSaver);
            detectionResult = task.process();
            long currentTimeMillis2 = System.currentTimeMillis();
            QvaLog.logWarn("OneVoiceAlgorithm Process:start=" + currentTimeMillis + ", end=" + currentTimeMillis2 + ",total duration=" + (currentTimeMillis2 - currentTimeMillis));
        }
        QvaLog.logTrace(detectionResult != null ? detectionResult.toString() : "null");
        QvaLog.endTrace();
        return detectionResult;
    }

    /**
     * Clears each session's state but leaves sessions, counters and tasks in place, unlike
     * clearAllSessions.
     */
    public final void releaseAllSessions() {
        for (OneVoiceSession session : (Collection<OneVoiceSession>) sessions.values()) {
            session.clearState();
        }
    }

    /**
     * Sends the same status to every session's callback through onError, skipping sessions that
     * have no callback.
     */
    public final void notifyCallbacks(QResponseStatus qResponseStatus) {
        for (OneVoiceSession oneVoiceSession : (Collection<OneVoiceSession>) sessions.values()) {
            SessionCallback sessionCallback = oneVoiceSession.getCallback();
            if (sessionCallback != null) {
                sessionCallback.onError(oneVoiceSession.getUuid(), qResponseStatus);
            }
        }
    }

    public void setStateCleaner(StateListener stateListener) {
        this.stateCleaner = stateListener;
    }

    /**
     * Marks the task requested and starts or resumes it. With no task, the result is the task
     * class's failure outcome.
     */
    public final AlgorithmOutcome startTask(UUID uuid) {
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) this.tasks.get(uuid);
        AlgorithmOutcome result = OneVoiceAlgorithmTask.createFailureResult();
        if (task != null) {
            task.setRequested(true);
            result = task.startOrResume();
        }
        return result;
    }
}
