/*
 * Runs a two-stage keyword check on background threads and hands the results to waiting callers
 * through one shared Bundle. Each entry method posts to the ThreadManager handler thread, and the
 * stage dispatchers then post runStage1 or runStage2 to the algorithm thread, so the stages run
 * one at a time in call order. Both stages write the bundle while holding the lock, set their own
 * readiness flag and signal the shared condition. awaitMsResponses and awaitResponses block on
 * that condition for up to 10 seconds. Stage 2 reads the keyword indexes written by stage 1, so
 * stage 1 must be started first, and reset stops recording and clears the bundle.
 */
package app.training;

import log.AudioSaver;
import log.QvaLog;

import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import app.algorithm.OneVoiceAlgorithmManager;
import app.algorithm.OneVoiceSessionManager;
import app.modelgroup.ModelGroup;
import app.renvarel.RenvaRelEntry;
import detection.DetectionResult;
import voice.client.ClientGroup;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TwoStageSession {

    /**
     * Shared by both stages and both waiters, and written only under the lock. The await methods
     * return this same object, so later stage writes or a reset change what a caller holds.
     */
    public final Bundle responseBundle = new Bundle();

    public final ReentrantLock lock = new ReentrantLock();

    /**
     * One condition serves both stages, so a signal from either stage wakes waiters of both kinds.
     * Each await method waits once and does not re-check its flag after waking.
     */
    public final Condition responsesReady = lock.newCondition();

    public final static TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    /**
     * Set by runStage2 on its first completion; cleared by awaitResponses and by resetBundle.
     */
    public final AtomicBoolean responsesReady2 = new AtomicBoolean(false);

    /**
     * Set by runStage1; cleared only by awaitMsResponses, because resetBundle leaves it alone.
     */
    public final AtomicBoolean msResponsesReady = new AtomicBoolean(false);

    /**
     * A single thread at audio priority, so runStage1 and runStage2 run on it one after another,
     * never concurrently.
     */
    public final Handler algorithmHandler;

    /**
     * startStage1, startRecording, startStage2, setUuids and reset all post here first, so these
     * requests run in the order they were made.
     */
    public final Handler threadHandler;

    public final Handler mainHandler;

    public final OneVoiceSessionManager recognizer;

    public final OneVoiceAlgorithmManager runner;

    public final OneVoiceHotwordCapturer audioRecord;


    public TwoStageSession(OneVoiceSessionManager recognizer,
            OneVoiceAlgorithmManager runner, OneVoiceHotwordCapturer audioRecord) {
        this.recognizer = recognizer;
        this.runner = runner;
        this.audioRecord = audioRecord;

        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread handlerThread = new HandlerThread("algorithm",
                Process.THREAD_PRIORITY_AUDIO);
        handlerThread.start();
        algorithmHandler = new Handler(handlerThread.getLooper());

        handlerThread = new HandlerThread("ThreadManager", Process.THREAD_PRIORITY_AUDIO);
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper());
    }

    public final void fillResultBundle(ModelGroup modelGroup, Bundle bundle, DetectionResult result,
            RecognitionEvent event) {
        // Defaults are success true, indexes from the event and detected index -1. A non-null
        // result overrides all four.
        boolean success = true;
        int keywordStartIndex = event.getStartIndex();
        int keywordEndIndex = event.getEndIndex();
        int detectedIndex = -1;
        if (result != null) {
            success = result.isDetected();
            keywordStartIndex = result.scaleStartIndex(keywordStartIndex);
            // scaleEndIndex gets the event's raw start index, not the value already scaled on the
            // line above.
            keywordEndIndex = result.scaleEndIndex(event.getStartIndex(), keywordEndIndex);
            detectedIndex = result.getDetectedIndex();
        }
        // Without an MSPDK model the detected index comes from the first-stage event
        if (modelGroup.getMspdkModel() == null) {
            // Example: with no MSPDK model, a single-keyword event gives index 0 and a
            // multi-keyword event gives its keyword id, overriding whatever the result reported.
            detectedIndex = event.isMultiKeyword() ? event.getKeywordId() : 0;
        }
        bundle.putBoolean("1.5Stage.success", success);
        bundle.putInt("1.5Stage.keywordStartIndex", keywordStartIndex);
        bundle.putInt("1.5Stage.keywordEndIndex", keywordEndIndex);
        bundle.putInt("1.5Stage.detectedIndex", detectedIndex);
        // Fixed audio metadata whose values do not depend on the event or the result.
        bundle.putInt("AudioMetaData.audioSampleBits", 16);
        bundle.putInt("AudioMetaData.audioSampleRate", 16000);
        bundle.putInt("AudioMetaData.audioFormat", AudioFormat.ENCODING_PCM_16BIT);
        bundle.putInt("AudioMetaData.audioChannels", 16);
        // The file name is added only for a successful detection whose client at the detected
        // index has a session.
        if (success) {
            ClientGroup clientGroup = modelGroup.getClient(detectedIndex);
            if (clientGroup != null) {
                RenvaRelEntry session = clientGroup.getSession();
                if (session != null) {
                    bundle.putString("RenvaRel.fileName", session.getFileName());
                }
            }
        }
    }


    public final void fillAlgorithmBundle(Bundle bundle, DetectionResult result) {
        boolean outcome = true;
        // Starts from the stage-1 indexes already in the bundle, or 0 when they are absent.
        int startIndex = bundle.getInt("1.5Stage.keywordStartIndex", 0);
        int endIndex = bundle.getInt("1.5Stage.keywordEndIndex", 0);
        DetectionResult current = result;
        // Walks the linked chain of results through getNext. Any undetected link makes success
        // false, and each non-user-stage link adjusts the indexes in turn.
        while (current != null) {
            if (!current.isDetected()) {
                outcome = false;
            }
            if (!current.isUserStage()) {
                startIndex = current.adjustStartIndex(startIndex);
                // The end is adjusted against the original stage-1 start from the bundle, not
                // against the running adjusted start.
                endIndex = current.adjustEndIndex(
                        bundle.getInt("1.5Stage.keywordStartIndex", 0),
                        endIndex);
            }
            current = current.getNext();
        }
        // A null result leaves success true and copies the stage-1 indexes unchanged. For example,
        // 100 and 900 become AudioMetaData.keywordStartIndex 100 and keywordEndIndex 900.
        bundle.putBoolean("algorithm.success", outcome);
        bundle.putInt("AudioMetaData.keywordStartIndex", startIndex);
        bundle.putInt("AudioMetaData.keywordEndIndex", endIndex);
    }

    public final void resetBundle() {
        lock.lock();
        try {
            QvaLog.logTrace(responseBundle.toString());
            // Clears only the stage-2 flag, so a stage-1 flag not yet consumed by awaitMsResponses
            // survives the reset.
            responsesReady2.compareAndSet(true, false);
            responseBundle.clear();
        } finally {
            lock.unlock();
        }
    }

    public final void postStage1(ModelGroup modelGroup, RecognitionEvent event,
            AudioSaver recorderCallback) {
        algorithmHandler.post(() -> runStage1(recorderCallback, modelGroup, event));
    }

    public final void postStage2(ClientGroup clientGroup, RecognitionEvent event,
            AudioSaver recorderCallback) {
        algorithmHandler.post(() -> runStage2(recorderCallback, clientGroup));
    }

    public Bundle awaitMsResponses() {
        lock.lock();
        try {
            // An already set flag returns at once. Otherwise there is one wait of up to 10
            // seconds, during which await releases the lock so runStage1 can fill the bundle.
            if (!msResponsesReady.get()) {
                QvaLog.logTrace(
                        "Wait mResponsesCondition(1.5 stage), start = " + System.currentTimeMillis());
                responsesReady.await(10, TIMEOUT_UNIT);
                QvaLog.logTrace(
                        "Wait mResponsesCondition(1.5 stage), stop = " + System.currentTimeMillis());
            }
            QvaLog.logTrace("mMsResponsesReady=" + msResponsesReady.get());
        } catch (InterruptedException e) {
            QvaLog.logTrace(Arrays.toString(e.getStackTrace()));
        } finally {
            // Cleared on every exit, so the next call waits again for a fresh stage-1 result.
            // After a timeout the returned bundle may lack the stage-1 keys.
            msResponsesReady.compareAndSet(true, false);
            lock.unlock();
        }
        return responseBundle;
    }

    public Bundle awaitResponses() {
        lock.lock();
        try {
            // Same pattern as awaitMsResponses, applied to the stage-2 flag that runStage2 sets.
            if (!responsesReady2.get()) {
                QvaLog.logTrace("Wait mResponsesCondition, start = " + System.currentTimeMillis());
                responsesReady.await(10, TIMEOUT_UNIT);
                QvaLog.logTrace("Wait mResponsesCondition, stop = " + System.currentTimeMillis());
            }
            QvaLog.logTrace("mResponsesReady=" + responsesReady2.get());
        } catch (InterruptedException e) {
            QvaLog.logTrace(Arrays.toString(e.getStackTrace()));
        } finally {
            responsesReady2.compareAndSet(true, false);
            lock.unlock();
        }
        return responseBundle;
    }

    public final void runStage1(AudioSaver recorderCallback, ModelGroup modelGroup, RecognitionEvent event) {
        // The whole stage runs under the lock, so the await methods do not read the bundle while
        // it is half filled, and stage 2 cannot interleave.
        lock.lock();
        try {
            recorderCallback.onServiceCallback(modelGroup);
            // Timestamps bracket processDetection, so the stage duration can be read from the
            // bundle.
            responseBundle.putLong("1.5Stage.startTimestamp", System.currentTimeMillis());
            DetectionResult result = recognizer.processDetection(modelGroup.getUuid(), recorderCallback);
            responseBundle.putLong("1.5Stage.finishTimestamp", System.currentTimeMillis());
            fillResultBundle(modelGroup, responseBundle, result, event);
            // Signals only on the false-to-true change. If the previous stage-1 result was not yet
            // consumed, no new signal is sent.
            if (msResponsesReady.compareAndSet(false, true)) {
                responsesReady.signalAll();
                QvaLog.logTrace("1.5 stage mResponsesCondition.signalAll");
            }
            QvaLog.logStatus(
                    "1.5 stage success= " + responseBundle.get("1.5Stage.success"));
            // The callback runs while the lock is still held.
            recorderCallback.onDetectionResult(responseBundle, result);
        } finally {
            lock.unlock();
        }
    }

    public final void runStage2(AudioSaver recorderCallback, ClientGroup client) {
        lock.lock();
        try {
            recorderCallback.onPhraseDetected(client.getGroupName());
            responseBundle.putLong("SecondStage.startTimestamp", System.currentTimeMillis());
            // Reads the keyword window written by stage 1, using 0 when stage 1 has not filled it.
            int startIndex = responseBundle.getInt("1.5Stage.keywordStartIndex", 0);
            int endIndex = responseBundle.getInt("1.5Stage.keywordEndIndex", 0);

            DetectionResult result = runner.processDetection(client.getUuid(), recorderCallback,
                    startIndex, endIndex);
            responseBundle.putLong("SecondStage.finishTimestamp", System.currentTimeMillis());
            // Audio capture is disabled once stage-2 detection returns and before the result is
            // published.
            audioRecord.setEnabled(false);
            fillAlgorithmBundle(responseBundle, result);
            if (responsesReady2.compareAndSet(false, true)) {
                responsesReady.signalAll();
                QvaLog.logTrace("SS stage mResponsesCondition.signalAll");
            }
            // A null result is logged as a bypass. The bundle then carries the stage-1 indexes and
            // success true from fillAlgorithmBundle.
            if (result == null) {
                QvaLog.logStatus("SS bypass= true");
            } else {
                QvaLog.logStatus("SS bypass= false, success= " +
                        responseBundle.get("algorithm.success"));
            }
            recorderCallback.onAlgorithmResult(client.getGroupName(), responseBundle, result);
        } finally {
            lock.unlock();
        }
    }

    public final void dispatchStage1(ModelGroup modelGroup, RecognitionEvent event,
            AudioSaver recorderCallback) {

        // Runs on the ThreadManager thread and forwards stage 1 to the algorithm thread, keeping
        // detection off the thread that handles recording and cancellation.
        postStage1(modelGroup, event, recorderCallback);
    }

    public final void finishStage1(ModelGroup modelGroup, RecognitionEvent event,
            AudioSaver recorderCallback) {

        // Recording is initialized for the model group and event before it starts, and both calls
        // run on the ThreadManager thread.
        audioRecord.initRecording(modelGroup, event, recorderCallback);
        audioRecord.startRecording();
    }

    public final void dispatchStage2(ClientGroup clientGroup, RecognitionEvent event,
            AudioSaver recorderCallback) {
        postStage2(clientGroup, event, recorderCallback);
    }

    public final void releaseUuids(UUID modelGroupId, UUID clientGroupId) {
        // Cancels processing in both managers: the model group in the session manager and the
        // client group in the algorithm manager.
        recognizer.cancelProcess(modelGroupId);
        runner.cancelProcess3(clientGroupId);
    }

    public final void stopAndReset() {
        // Recording stops before the bundle is cleared.
        audioRecord.stopRecording();
        resetBundle();
    }

    public void startStage1(ModelGroup modelGroup, RecognitionEvent event,
            AudioSaver recorderCallback) {

        threadHandler.post(() -> dispatchStage1(modelGroup, event, recorderCallback));
    }

    public void startRecording(ModelGroup modelGroup, RecognitionEvent event,
            AudioSaver recorderCallback) {

        // The timestamp is taken on the caller's thread right after posting, so it can precede the
        // actual start of recording.
        threadHandler.post(() -> finishStage1(modelGroup, event, recorderCallback));
        lock.lock();
        try {
            responseBundle.putLong("AudioMetaData.startRecordingTimestamp",
                    System.currentTimeMillis());
        } finally {
            lock.unlock();
        }
    }

    public void startStage2(ClientGroup clientGroup, RecognitionEvent event,
            AudioSaver recorderCallback) {

        threadHandler.post(() -> dispatchStage2(clientGroup, event, recorderCallback));
    }

    public void setUuids(UUID modelGroupId, UUID clientGroupId) {

        // The UUIDs are not stored; they are only passed on to cancel processing.
        threadHandler.post(() -> releaseUuids(modelGroupId, clientGroupId));
    }

    public void reset() {

        // Posted rather than run directly, so it is ordered after requests already queued on the
        // ThreadManager thread.
        threadHandler.post(this::stopAndReset);
    }
}
