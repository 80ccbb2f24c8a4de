/*
 * Manages second-stage OneVoice algorithm tasks keyed by client UUID, plus one lazily built shared
 * platform UV algorithm. Tasks whose stage has no UV step borrow that shared algorithm.
 * turnOnDetection builds a task from the client group's algorithms, then starts it, and releases
 * it again if the start is not accepted. turnOffDetection stops the task and then removes it.
 * counter tracks how many tasks borrow the shared algorithm, and the cached instance is dropped
 * when it reaches zero. updatePlatformUV reloads the model into the running shared algorithm, and
 * scheduleUpdatePlatformUV posts that reload to the main thread.
 */
package app.algorithm;

import log.AudioSaver;
import log.QvaLog;

import android.os.Handler;
import android.os.Looper;

import com.sysalix.voice.activation.algorithm.Algorithm;
import com.sysalix.voice.activation.algorithm.AlgorithmResponseStatus;
import com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer;
import com.sysalix.voice.activation.onevoice.algorithm.OneVoiceAlgorithmTask;
import com.sysalix.voice.activation.renvarel.AlgorithmType;

import engine.ActivationServices;

import voice.client.ClientGroup;

import app.renvarel.RenvaRelEntry;
import app.renvarel.UvStage;
import detection.AlgorithmOutcome;
import detection.DetectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OneVoiceAlgorithmManager {
    /**
     * Shared platform UV algorithm. getOrCreateAlgorithm builds it from the general UV model path
     * and resetAlgorithm clears it. Tasks created without their own UV stage append this same
     * instance to their algorithm lists.
     */
    public Algorithm algorithm;
    /**
     * Created on the first scheduleUpdatePlatformUV and bound to the main looper, so posted
     * updates run on the main thread.
     */
    public Handler handler;
    //记录task
    public ConcurrentHashMap tasks = new ConcurrentHashMap();
    // 共享平台 UV 算法的引用计数
    public ReferenceCounter2 counter = new ReferenceCounter2(this, 0);

    /**
     * Cancels the task for the UUID but leaves it in tasks. A null UUID returns early because
     * ConcurrentHashMap.get rejects null keys.
     */
    public void cancelProcess3(UUID uuid) {
        if (uuid == null) {
            return;
        }
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) tasks.get(uuid);
        if (task != null) {
            task.cancel(true);
            QvaLog.logTrace("cancelProcess(OneVoice)");
        }
    }

    public final String describeResult(UUID uuid, boolean result) {
        return "OneVoice SS UUID[" + uuid + "], result = " + result;
    }

    /**
     * Loads a fresh UvStage from the current general UV model path on each call, or returns null
     * when no path is available. updatePlatformUV uses it to swap the model into the running
     * algorithm.
     */
    public UvStage getExtendedModel() {
        String modelName = ActivationServices.getNotifier().findGeneralUvModelPath();
        if (modelName == null) {
            return null;
        }
        return UvStage.load(modelName, ActivationServices.getDispatcher(), true);
    }

    /**
     * Returns the cached shared algorithm and creates it on first use. When no model path exists
     * it returns null and caches nothing, so a later call tries again.
     */
    public final Algorithm getOrCreateAlgorithm() {
        if (algorithm == null) {
            String modelName = ActivationServices.getNotifier().findGeneralUvModelPath();
            if (modelName == null) {
                return null;
            }
            algorithm = AlgorithmCreator.createAlgorithm(UvStage.load(modelName, ActivationServices.getDispatcher(), true));
        }
        return algorithm;
    }

    /**
     * A task counts as active only when it exists and its requested flag is set. startTask sets
     * that flag and stopTask clears it.
     */
    public boolean isTaskActive(UUID uuid) {
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) tasks.get(uuid);
        boolean active = task != null && task.isRequested();
        QvaLog.logSevere(describeResult(uuid, active));
        return active;
    }

    /**
     * Reloads the shared algorithm with the current model in order: stop, deinit, replace the
     * RenvaRel, init, start. Nothing happens if the shared algorithm was never created or no model
     * can be loaded.
     */
    public final void updatePlatformUV() {
        QvaLog.logCritical("updatePlatformUV mOneVoiceUV = " + algorithm);
        if (algorithm == null) {
            return;
        }
        UvStage extendedModel = getExtendedModel();
        if (extendedModel == null) {
            QvaLog.logError("get extended platform uv model failed");
            return;
        }
        AlgorithmResponseStatus stopAlgorithm = algorithm.stopAlgorithm();
        // Holds the stop status when stop fails, so the single check below covers both steps.
        // Deinit is attempted only after a successful stop.
        AlgorithmResponseStatus deinitAlgorithm = stopAlgorithm;
        if (stopAlgorithm.isSuccess()) {
            deinitAlgorithm = algorithm.deinitAlgorithm();
        }
        if (!deinitAlgorithm.isSuccess()) {
            QvaLog.logError("stop/deinit platform uv failed");
            return;
        }
        // The model is swapped only after a successful deinit, because any earlier failure has
        // already returned.
        algorithm.replaceRenvaRel(extendedModel.getRenvaRel());
        AlgorithmResponseStatus initAlgorithm = algorithm.initAlgorithm();
        // Follows the same pattern: start runs only after a successful init, and a failure of
        // either step is only logged.
        AlgorithmResponseStatus startAlgorithm = initAlgorithm;
        if (initAlgorithm.isSuccess()) {
            startAlgorithm = algorithm.startAlgorithm();
        }
        if (!startAlgorithm.isSuccess()) {
            QvaLog.logError("init/start platform uv failed");
        }
    }

    /**
     * Builds at most one task per UUID. A repeated call reuses the stored task and only reports
     * its pending result. The UUID must match a ClientGroup in the settings, otherwise a BAD_PARAM
     * outcome is returned and nothing is stored.
     */
    public AlgorithmOutcome createTask(UUID uuid, RenvaRelEntry stage, OneVoiceHotwordCapturer oneVoiceHotwordCapturer) {
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) tasks.get(uuid);
        if (task == null) {
            ClientGroup group = null;
            for (Object candidate : ActivationServices.getSettings().getGroups().values()) {
                if (uuid.equals(((ClientGroup) candidate).getUuid())) {
                    group = (ClientGroup) candidate;
                    break;
                }
            }
            if (group == null) {
                return new AlgorithmOutcome(AlgorithmType.UNKNOWN, AlgorithmResponseStatus.ALGORITHM_BAD_PARAM);
            }
            boolean isEnabled = group.getPreferredClient().getEnabled();
            List<Algorithm> algorithms = AlgorithmCreator.createAlgorithms(group, stage, isEnabled);
            boolean usesPlatformUv;
            // 没有 UV 阶段时附加共享的平台 UV 算法
            if (!stage.hasUvStage() && !isEnabled && getOrCreateAlgorithm() != null) {
                algorithms.add(algorithm);
                counter.increment();
                usesPlatformUv = true;
            } else {
                usesPlatformUv = false;
            }
            // The task receives the borrow flag together with the full algorithm list, which
            // includes the shared instance when it was borrowed.
            task = new OneVoiceAlgorithmTask(oneVoiceHotwordCapturer, algorithms, usesPlatformUv, 0, algorithms.size());
            tasks.put(uuid, task);
        }
        AlgorithmOutcome pendingResult = task.pendingResult();
        QvaLog.logSevere(describeResult(uuid, pendingResult.isAccepted()));
        return pendingResult;
    }

    /**
     * Runs one processing pass of the UUID's task over the given millisecond range and logs the
     * wall-clock duration. Returns null for a null UUID or a missing task. The null check comes
     * before the lookup because ConcurrentHashMap.get throws on null keys, and it still closes the
     * trace opened above.
     */
    public DetectionResult processDetection(UUID uuid, AudioSaver audioSaver, int msStartIndex, int msEndIndex) {
        QvaLog.beginTrace("AlgorithmDetection(One Voice)");
        DetectionResult result = null;
        if (uuid == null) {
            QvaLog.endTrace();
            return null;
        }
        OneVoiceAlgorithmTask task2 = (OneVoiceAlgorithmTask) tasks.get(uuid);
        if (task2 != null) {
            long currentTimeMillis = System.currentTimeMillis();
            task2.setMsIndexRange(msStartIndex, msEndIndex);
            task2.setAudioStreamSaver(audioSaver);
            result = task2.process();
            long currentTimeMillis2 = System.currentTimeMillis();
            QvaLog.logWarn("OneVoiceAlgorithm Process:start=" + currentTimeMillis + ", end=" + currentTimeMillis2 + ",total duration=" + (currentTimeMillis2 - currentTimeMillis));
        }
        QvaLog.logTrace(result != null ? result.toString() : "null");
        QvaLog.endTrace();
        return result;
    }

    /**
     * Collects the UUIDs whose tasks report isGeneralUV. The map's iterator is weakly consistent,
     * so tasks added or removed meanwhile may or may not appear.
     */
    public ArrayList getActiveUuids() {
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) tasks.entrySet()) {
            OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) entry.getValue();
            if (task != null && task.isGeneralUV()) {
                arrayList.add((UUID) entry.getKey());
            }
        }
        return arrayList;
    }

    /**
     * Makes the next getOrCreateAlgorithm build a new shared algorithm. stopTask calls this when
     * counter reaches zero.
     */
    public final void resetAlgorithm() {
        algorithm = null;
    }

    /**
     * Marks the task requested and starts or resumes it. With no task for the UUID, the result is
     * the task class's failure outcome.
     */
    public AlgorithmOutcome startTask(UUID uuid) {
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) tasks.get(uuid);
        AlgorithmOutcome failureResult = OneVoiceAlgorithmTask.createFailureResult();
        if (task != null) {
            task.setRequested(true);
            failureResult = task.startOrResume();
        }
        QvaLog.logSevere(describeResult(uuid, failureResult.isAccepted()));
        return failureResult;
    }

    /**
     * With no task the outcome is success, so turnOffDetection still goes on to release. Otherwise
     * the requested flag is cleared before stopping, and isTaskActive reports false from here on.
     */
    public AlgorithmOutcome stopTask(UUID uuid) {
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) tasks.get(uuid);
        AlgorithmOutcome successResult = OneVoiceAlgorithmTask.createSuccessResult();
        if (task != null) {
            //记录task是否STOP
            task.setRequested(false);
            // While other tasks still hold the shared algorithm, it is detached from this task
            // before stopOrDeinit and one reference is dropped.
            if (!counter.isLastReference() && task.isGeneralUV()) {
                task.removeAlgorithm(getOrCreateAlgorithm());
                counter.decrement();
            }
            successResult = task.stopOrDeinit();
            if (task.isGeneralUV()) {
                counter.decrement();
                // At zero no task holds the shared algorithm, so the cached instance is discarded.
                if (counter.getCount() == 0) {
                    resetAlgorithm();
                }
            }
        }
        QvaLog.logSevere(describeResult(uuid, successResult.isAccepted()));
        return successResult;
    }

    /**
     * Stops the task, then removes it only if stopping was accepted. The returned outcome comes
     * from the last step performed.
     */
    public AlgorithmOutcome turnOffDetection(UUID uuid) {
        QvaLog.beginTrace("TurnOffOneVoiceDetection(2nd)");
        QvaLog.logSevere("OneVoice SS turnOffDetection uuid=" + uuid);
        AlgorithmOutcome stopTask = stopTask(uuid);
        //成功停止后释放task
        if (stopTask.isAccepted()) {
            stopTask = releaseTask(uuid);
        }
        QvaLog.logSevere(describeResult(uuid, stopTask.isAccepted()));
        QvaLog.endTrace();
        return stopTask;
    }

    /**
     * Creates the task, then starts it. If the start is not accepted, the new task is released.
     * The returned outcome comes from the last step performed.
     */
    public AlgorithmOutcome turnOnDetection(UUID uuid, RenvaRelEntry stage, OneVoiceHotwordCapturer oneVoiceHotwordCapturer) {
        QvaLog.beginTrace("TurnOnOneVoiceDetection(2nd)");
        QvaLog.logSevere("OneVoice SS turnOnDetection uuid=" + uuid);
        AlgorithmOutcome createTask = createTask(uuid, stage, oneVoiceHotwordCapturer);
        if (createTask.isAccepted()) {
            createTask = startTask(uuid);
            if (!createTask.isAccepted()) {
                releaseTask(uuid);
            }
        }
        QvaLog.logSevere(describeResult(uuid, createTask.isAccepted()));
        QvaLog.endTrace();
        return createTask;
    }

    //把task从hashmap中移除
    public AlgorithmOutcome releaseTask(UUID uuid) {
        // A missing task counts as success. An existing task is removed only when its
        // successStatus is accepted.
        AlgorithmOutcome successResult = OneVoiceAlgorithmTask.createSuccessResult();
        OneVoiceAlgorithmTask task = (OneVoiceAlgorithmTask) tasks.get(uuid);
        if (task != null) {
            successResult = task.successStatus();
            if (successResult.isAccepted()) {
                tasks.remove(uuid);
            }
        }
        QvaLog.logSevere(describeResult(uuid, successResult.isAccepted()));
        return successResult;
    }

    /**
     * Posts updatePlatformUV to the main thread instead of running it inline. The early return
     * avoids creating the handler when there is nothing to update. updatePlatformUV checks again
     * because resetAlgorithm may run before the posted call.
     */
    public void scheduleUpdatePlatformUV() {
        QvaLog.logCritical("updatePlatformUV mOneVoiceUV = " + algorithm);
        if (algorithm == null) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(() -> updatePlatformUV());
    }
}
