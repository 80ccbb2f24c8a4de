/*
 * Runs a list of detection algorithms over captured audio as a fork/join task tree, and also
 * drives their shared lifecycle. The root task tracks a State: resume moves IDLE through init to
 * RECOGNITION_PAUSED and then through start to RECOGNIZING, pause walks back through stop and
 * deinit, and recognize forks work only while RECOGNIZING. compute halves the index range until
 * each leaf holds one algorithm, which reads frames from the reader chosen by openStream and
 * reports a bundle to the AudioSaver. Parents hand the first-stage score and saver to their
 * children, so both must be set on the root before recognize.
 */
package com.sysalix.voice.activation.algorithm;

import app.audio.reader.AudioConstants;
import app.audio.reader.FrameReader;
import app.audio.reader.ReadResult;
import com.sysalix.voice.activation.audiorecord.HotwordCapturer;
import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.ConfigurationId;
import detection.AlgorithmOutcome;
import detection.DetectionResult;
import log.AudioSaver;
import log.QvaLog;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.RecursiveTask;

public final class AlgorithmTask extends RecursiveTask {
    private AudioSaver mAudioStreamSaver;
    /**
     * Score handed to algorithms that report needsFirstStageUVScore, both as processing input and
     * in the saved result bundle.
     */
    private int mFirstStageUVScore;
    private final HotwordCapturer mHotwordCapturer;
    /**
     * Set only when compute splits a range, so cancel can reach running children.
     */
    private AlgorithmTask mLeftChild;
    private final int mEnd;
    /**
     * Half-open index range [mStart, mEnd) into mAlgorithmList that this task covers.
     */
    private final int mStart;
    private final List mAlgorithmList;
    private boolean mRequested;
    private AlgorithmTask mRightChild;
    /**
     * Only the root's state matters; children are built fresh in compute and never consult it.
     */
    private State mState = State.IDLE;

    public AlgorithmTask(HotwordCapturer hotwordCapturer, List algorithmList, int start, int end) {
        mHotwordCapturer = hotwordCapturer;
        mAlgorithmList = algorithmList;
        mStart = start;
        mEnd = end;
    }

    /**
     * Lifecycle failures carry the failing algorithm's type, while successStatus and failureStatus
     * use UNKNOWN.
     */
    public static AlgorithmOutcome createStatus(AlgorithmType algorithmType, AlgorithmResponseStatus algorithmResponseStatus) {
        return new AlgorithmOutcome(algorithmType, algorithmResponseStatus);
    }

    public static AlgorithmOutcome failureStatus() {
        return createStatus(AlgorithmType.UNKNOWN, AlgorithmResponseStatus.ALGORITHM_FAILURE);
    }

    public static AlgorithmOutcome successStatus() {
        return createStatus(AlgorithmType.UNKNOWN, AlgorithmResponseStatus.ALGORITHM_SUCCESS);
    }

    /**
     * Builds one summary bundle per leaf run; mAudioStreamSaver is used without a null check, so a
     * saver must be set first.
     */
    public final void saveResult(Algorithm process, Bundle algorithmResult, FrameReader audioUtils, long startTime, long duration, int audioLength) {
        Bundle result = new Bundle();
        String name = process.getAlgorithmType().getDescription();
        // Bundle.getInt returns 0 for a missing key, so an algorithm that never wrote the flag
        // counts as not detected.
        boolean success = algorithmResult.getInt(AlgorithmProcessResult.AlgorithmResultKey.DETECTED_FLAG.getDescriptor()) == 1;
        int preTolerance = process.getPreTolerance();
        int postTolerance = process.getPostTolerance();
        int startIndex = audioUtils.getReadPosition();
        int endIndex = audioUtils.getFinishEnd();
        result.putString("name", name);
        result.putBoolean("success", success);
        result.putBundle("result", algorithmResult);
        result.putLong("startTime", startTime);
        // Duration sums processing time only, so with startTime 1000 and three frames of 4 ms
        // each, endTime is 1012 even if reading took longer.
        result.putLong("endTime", (startTime + duration));
        result.putLong("duration", duration);
        result.putInt("realLength", audioLength);
        result.putInt("preTolerance", preTolerance);
        result.putInt("postTolerance", postTolerance);
        // Taken from the reader after the loop released it, so the span covers whatever positions
        // it reports at that point.
        result.putInt("bytes", endIndex - startIndex);
        result.putInt("startIndex", startIndex);
        result.putInt("endIndex", endIndex);
        if (process.needsFirstStageUVScore()) {
            result.putInt("firstStageUVScore", getFirstStageUVScore());
        }
        mAudioStreamSaver.onResultBundle(result);
    }

    // A leaf task runs a single algorithm; otherwise the range is split between two forked children.
    @Override
    public DetectionResult compute() {
        DetectionResult result;
        if (isLeaf()) {
            Algorithm algorithmProcess = (Algorithm) mAlgorithmList.get(mStart);
            AlgorithmType algorithmType = algorithmProcess.getAlgorithmType();
            String prefix = "Process(" + algorithmType + ")";
            QvaLog.beginTrace(prefix);
            FrameReader audioUtils = openStream(algorithmProcess);
            // Stays null for algorithms that do not need the score, and processAlgorithm receives
            // that null.
            Bundle firstStageUVInfo = null;
            if (algorithmProcess.needsFirstStageUVScore()) {
                firstStageUVInfo = new Bundle();
                firstStageUVInfo.putInt("1st_stage_uv_score", getFirstStageUVScore());
            }
            Bundle algorithmResult = new Bundle();
            long startTime = System.currentTimeMillis();
            // Remains null if the run is cancelled before any frame is processed.
            AlgorithmResponseStatus status = null;
            int numFrames = 0;
            long duration = 0;
            int audioLength = 0;
            while (true) {
                QvaLog.beginTrace(prefix + "ReadFrame(" + numFrames + ")");
                ReadResult readFrame = audioUtils.read();
                QvaLog.endTrace();
                QvaLog.beginTrace(prefix + "Frame(" + numFrames + ")");
                QvaLog.logTrace("algorithm=" + algorithmType + ", readResult=" + readFrame);
                // Taken after the read, so time spent waiting for audio is excluded from duration.
                long startFrameTime = System.currentTimeMillis();
                // Checked before processing so a cancelled read is never passed to the algorithm;
                // the endTrace here closes the per-frame trace because the one after processing is
                // skipped.
                if (readFrame.isCancelled() || isCancelled()) {
                    QvaLog.logTrace("cancel - finishRead");
                    QvaLog.endTrace();
                    audioUtils.release();
                    break;
                }
                AlgorithmResponseStatus rawStatus = algorithmProcess.processAlgorithm(readFrame, firstStageUVInfo, algorithmResult);
                long endFrameTime = System.currentTimeMillis();
                QvaLog.endTrace();
                numFrames++;
                audioLength += readFrame.getAvailableLength();
                duration += endFrameTime - startFrameTime;
                status = rawStatus;
                QvaLog.logTrace("cancel=" + isCancelled());
                // The loop ends on cancellation, an unsuccessful status, the last frame, or a
                // detection written into algorithmResult.
                if (isCancelled() || !status.isSuccess() || readFrame.isFinished() || algorithmResult.getInt(AlgorithmProcessResult.AlgorithmResultKey.DETECTED_FLAG.getDescriptor()) == 1) {
                    QvaLog.logTrace("finishRead");
                    audioUtils.release();
                    break;
                }
            }
            // Closes the per-algorithm trace opened before the stream was opened.
            QvaLog.endTrace();
            // The value logged as ms is audioLength divided by AudioConstants.getBlockSamples().
            QvaLog.logTimestamped(prefix, "total duration=" + duration, "total data length=" + audioLength + "(" + (audioLength / AudioConstants.getBlockSamples()) + " ms)");
            saveResult(algorithmProcess, algorithmResult, audioUtils, startTime, duration, audioLength);
            result = new DetectionResult(algorithmType, algorithmProcess.getPreTolerance(), algorithmResult);
        } else {
            // For [0,5), mid is 2: left gets [0,2) and right [2,5), which splits again into [2,3)
            // and [3,5), until every leaf spans one index.
            int mid = (mStart + mEnd) / 2;
            mLeftChild = new AlgorithmTask(mHotwordCapturer, mAlgorithmList, mStart, mid);
            mLeftChild.setFirstStageUVScore(mFirstStageUVScore);
            mLeftChild.setAudioStreamSaver(mAudioStreamSaver);
            mRightChild = new AlgorithmTask(mHotwordCapturer, mAlgorithmList, mid, mEnd);
            mRightChild.setFirstStageUVScore(mFirstStageUVScore);
            mRightChild.setAudioStreamSaver(mAudioStreamSaver);
            // Both children are forked before either is joined so they can run in parallel; the
            // left join comes first and its result is the one appended to.
            mLeftChild.fork();
            mRightChild.fork();
            DetectionResult left = (DetectionResult) mLeftChild.join();
            DetectionResult right = (DetectionResult) mRightChild.join();
            result = left.append(right);
        }
        return result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Children exist only after a non-leaf compute, so cancellation is pushed down before this
        // task is cancelled itself.
        if (mLeftChild != null) {
            mLeftChild.cancel(mayInterruptIfRunning);
        }
        if (mRightChild != null) {
            mRightChild.cancel(mayInterruptIfRunning);
        }
        return super.cancel(mayInterruptIfRunning);
    }

    public synchronized AlgorithmOutcome idleStatus() {
        return successStatus();
    }

    /**
     * Stops at the first failing algorithm and returns its type and status; later algorithms are
     * skipped and mState is left unchanged.
     */
    public final AlgorithmOutcome deinitAlgorithms() {
        for (Algorithm algorithm : (List<Algorithm>) mAlgorithmList) {
            AlgorithmResponseStatus status = algorithm.deinitAlgorithm();
            if (!status.isSuccess()) {
                return createStatus(algorithm.getAlgorithmType(), status);
            }
        }
        State oldState = mState;
        mState = State.IDLE;
        QvaLog.logTrace("mState from " + oldState.name() + " -> " + mState.name());
        return successStatus();
    }

    /**
     * On success the algorithms are ready but not running, hence RECOGNITION_PAUSED rather than
     * RECOGNIZING.
     */
    public final AlgorithmOutcome initAlgorithms() {
        for (Algorithm algorithm : (List<Algorithm>) mAlgorithmList) {
            AlgorithmResponseStatus status = algorithm.initAlgorithm();
            if (!status.isSuccess()) {
                return createStatus(algorithm.getAlgorithmType(), status);
            }
        }
        State oldState = mState;
        mState = State.RECOGNITION_PAUSED;
        QvaLog.logTrace("mState from " + oldState.name() + " -> " + mState.name());
        return successStatus();
    }

    public final AlgorithmOutcome startAlgorithms() {
        for (Algorithm algorithm : (List<Algorithm>) mAlgorithmList) {
            AlgorithmResponseStatus status = algorithm.startAlgorithm();
            if (!status.isSuccess()) {
                return createStatus(algorithm.getAlgorithmType(), status);
            }
        }
        State oldState = mState;
        mState = State.RECOGNIZING;
        QvaLog.logTrace("mState from " + oldState.name() + " -> " + mState.name());
        return successStatus();
    }

    /**
     * Stopped algorithms stay initialized, so the state returns to RECOGNITION_PAUSED and
     * deinitAlgorithms is still needed to reach IDLE.
     */
    public final AlgorithmOutcome stopAlgorithms() {
        for (Algorithm algorithm : (List<Algorithm>) mAlgorithmList) {
            AlgorithmResponseStatus status = algorithm.stopAlgorithm();
            if (!status.isSuccess()) {
                return createStatus(algorithm.getAlgorithmType(), status);
            }
        }
        State oldState = mState;
        mState = State.RECOGNITION_PAUSED;
        QvaLog.logTrace("mState from " + oldState.name() + " -> " + mState.name());
        return successStatus();
    }

    public final int getFirstStageUVScore() {
        return mFirstStageUVScore;
    }

    /**
     * PDK and RNN configurations get a segment read with logging, USER gets a segment from the
     * start, and every other configuration gets the plain segment, each bounded by the algorithm's
     * tolerances.
     */
    public FrameReader openStream(Algorithm algorithmProcess) {
        int preTolerance = algorithmProcess.getPreTolerance();
        int postTolerance = algorithmProcess.getPostTolerance();
        ConfigurationId configurationId = algorithmProcess.getAlgorithmType().getConfigurationId();
        QvaLog.logTrace("algorithm=" + algorithmProcess.getAlgorithmType() + ", preTolerance=" + preTolerance + ", postTolerance=" + postTolerance);
        switch (configurationId) {
            case SML_ID_SVA_S_STAGE_PDK:
            case SML_ID_SVA_S_STAGE_RNN:
                return mHotwordCapturer.getAudioSegmentWithLog(preTolerance, postTolerance);
            case SML_ID_SVA_S_STAGE_USER:
                return mHotwordCapturer.getAudioSegmentFromStart(preTolerance, postTolerance);
            default:
                return mHotwordCapturer.getAudioSegment(preTolerance, postTolerance);
        }
    }

    public synchronized AlgorithmOutcome idleStatusSync() {
        return successStatus();
    }

    /**
     * A range of exactly one index is a leaf.
     */
    public final boolean isLeaf() {
        return mEnd - mStart == 1;
    }

    public boolean isRequested() {
        return mRequested;
    }

    /**
     * Synchronized with resume and pause, so the state cannot change mid-run; outside RECOGNIZING
     * an empty UNKNOWN result with tolerance 0 is returned.
     */
    public synchronized DetectionResult recognize(int firstStageUVScore) {
        QvaLog.logTrace("proccess-mState=" + mState.name());
        DetectionResult result = new DetectionResult(AlgorithmType.UNKNOWN, 0, new Bundle());
        if (mState == State.RECOGNIZING) {
            setFirstStageUVScore(firstStageUVScore);
            // reinitialize resets the completed task so the same root can be forked again on the
            // next call.
            reinitialize();
            fork();
            // A cancelled run makes join throw CancellationException, which leaves result as the
            // empty default.
            try {
                result = (DetectionResult) join();
            } catch (CancellationException e) {
            }
        }
        return result;
    }

    public void setAudioStreamSaver(AudioSaver audioStreamSaver) {
        mAudioStreamSaver = audioStreamSaver;
    }

    public final void setFirstStageUVScore(int firstStageUVScore) {
        mFirstStageUVScore = firstStageUVScore;
    }

    public void setRequested(boolean requested) {
        mRequested = requested;
    }

    /**
     * From IDLE both steps run: init moves to RECOGNITION_PAUSED, so the second check then starts
     * the algorithms; if init fails the state stays IDLE and start is skipped.
     */
    public synchronized AlgorithmOutcome resume() {
        AlgorithmOutcome outcome = successStatus();
        if (mState == State.IDLE) {
            outcome = initAlgorithms();
        }
        if (mState == State.RECOGNITION_PAUSED) {
            outcome = startAlgorithms();
        }
        return outcome;
    }

    /**
     * Mirror of resume: a failed stop leaves RECOGNIZING, so deinit is skipped and the stop
     * failure is returned.
     */
    public synchronized AlgorithmOutcome pause() {
        AlgorithmOutcome outcome = successStatus();
        if (mState == State.RECOGNIZING) {
            outcome = stopAlgorithms();
        }
        if (mState == State.RECOGNITION_PAUSED) {
            outcome = deinitAlgorithms();
        }
        return outcome;
    }

    enum State {
        IDLE,
        RECOGNIZING,
        RECOGNITION_PAUSED;

        /**
         * Returns a new array on each call, so callers may modify it freely.
         */
        public static State[] allStates() {
            return new State[]{IDLE, RECOGNIZING, RECOGNITION_PAUSED};
        }
    }
}
