/*
 * Runs a list of detection algorithms in parallel over captured hotword audio with fork/join, and
 * drives their shared lifecycle. A task owns a half-open range of indices into the algorithm list
 * and splits it in halves until each leaf owns one algorithm. Each leaf opens an audio reader
 * chosen by that algorithm's configuration and feeds it frames until detection, end of data,
 * failure or cancellation, then reports the segment. Leaf results are combined with
 * DetectionResult.append. The lifecycle methods move the state between IDLE, RECOGNITION_PAUSED
 * and RECOGNIZING, and process only forks the computation while RECOGNIZING; the audio saver and
 * millisecond range must be set first because children copy them and leaves use them.
 */
package com.sysalix.voice.activation.onevoice.algorithm;

import android.os.Bundle;

import com.sysalix.voice.activation.algorithm.Algorithm;
import com.sysalix.voice.activation.algorithm.AlgorithmProcessResult;
import com.sysalix.voice.activation.algorithm.AlgorithmResponseStatus;
import com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer;
import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.ConfigurationId;

import log.AudioSaver;
import log.QvaLog;

import detection.AlgorithmOutcome;
import detection.DetectionResult;

import app.audio.reader.FrameReader;
import app.audio.reader.ReadResult;
import app.audio.reader.AudioConstants;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.RecursiveTask;

public class OneVoiceAlgorithmTask extends RecursiveTask<DetectionResult> {
    private final List<Algorithm> mAlgos;
    private AudioSaver mAudioStreamSaver;
    /**
     * Exclusive end of the index range; mStart is inclusive, so a range holding one algorithm has
     * mEnd - mStart == 1.
     */
    private final int mEnd;
    /**
     * Read only by removeAlgorithm, which removes an algorithm just while this is true and then
     * clears it.
     */
    private boolean mGeneralUV;
    private final OneVoiceHotwordCapturer mHotwordCapturer;
    /**
     * The children are kept so that cancel can reach tasks forked by compute; both stay null for a
     * leaf and before compute splits.
     */
    private OneVoiceAlgorithmTask mLeftChild;
    /**
     * Millisecond bounds passed to the capturer for the S-stage PDK and general user-verification
     * cases; children receive a copy.
     */
    private int mMsEndIndex;
    private int mMsStartIndex;
    /**
     * Only written and read through setRequested and isRequested.
     */
    private boolean mRequested;
    private OneVoiceAlgorithmTask mRightChild;
    private State mState;
    private final int mStart;

    public static AlgorithmOutcome createResult(AlgorithmType algorithmType, AlgorithmResponseStatus algorithmResponseStatus) {
        return new AlgorithmOutcome(algorithmType, algorithmResponseStatus);
    }

    public static AlgorithmOutcome createFailureResult() {
        return createResult(AlgorithmType.UNKNOWN, AlgorithmResponseStatus.ALGORITHM_FAILURE);
    }

    public static AlgorithmOutcome createSuccessResult() {
        return createResult(AlgorithmType.UNKNOWN, AlgorithmResponseStatus.ALGORITHM_SUCCESS);
    }

    public OneVoiceAlgorithmTask(OneVoiceHotwordCapturer hotwordCapturer, List<Algorithm> algorithms, int start, int end) {
        this(hotwordCapturer, algorithms, false, start, end);
    }

    public OneVoiceAlgorithmTask(OneVoiceHotwordCapturer hotwordCapturer, List<Algorithm> algorithms, boolean generalUV, int start, int end) {
        // Starting in IDLE makes the first startOrResume run initAlgorithms before
        // startAlgorithms.
        this.mState = State.IDLE;
        this.mHotwordCapturer = hotwordCapturer;
        this.mAlgos = algorithms;
        this.mGeneralUV = generalUV;
        this.mStart = start;
        this.mEnd = end;
    }

    /**
     * The configuration id picks the audio window: RNN and 1.5-stage PDK read a segment from the
     * end, S-stage PDK reads a raw segment bounded by the millisecond range, user verification
     * reads a raw range when general UV and otherwise reads from the start, and any other id gets
     * the plain segment; every case passes the algorithm's pre and post tolerance.
     */
    public FrameReader openCapture(Algorithm algorithm) {
        FrameReader reader;
        int preTolerance = algorithm.getPreTolerance();
        int postTolerance = algorithm.getPostTolerance();
        ConfigurationId configurationId = algorithm.getAlgorithmType().getConfigurationId();
        QvaLog.logInfo("one voice algorithm=" + algorithm.getAlgorithmType() + ", preTolerance=" + preTolerance + ", postTolerance=" + postTolerance);
        switch (configurationId) {
            case SML_ID_SVA_S_STAGE_RNN:
            case SML_ID_SVA_1P5_STAGE_PDK:
                reader = this.mHotwordCapturer.getAudioSegmentFromEnd(preTolerance, postTolerance);
                break;
            case SML_ID_SVA_S_STAGE_PDK:
                reader = this.mHotwordCapturer.getRawAudioSegment(this.mMsStartIndex, this.mMsEndIndex, preTolerance, postTolerance);
                break;
            case SML_ID_SVA_S_STAGE_USER:
                if (algorithm.isGeneralUV()) {
                    reader = this.mHotwordCapturer.getRawAudioRange(this.mMsStartIndex, this.mMsEndIndex, preTolerance, postTolerance);
                    break;
                } else {
                    reader = this.mHotwordCapturer.getAudioSegmentFromStart(preTolerance, postTolerance);
                    break;
                }
            default:
                reader = this.mHotwordCapturer.getAudioSegment(preTolerance, postTolerance);
                break;
        }
        return reader;
    }

    public final boolean isSingleLeaf() {
        return this.mEnd - this.mStart == 1;
    }

    /**
     * The success flag holds only when DETECTED_FLAG equals 1; Bundle.getInt returns 0 for a
     * missing key, so a bundle without the flag reports false. The byte count is finish end minus
     * read position at report time, so a read position of 3200 and a finish end of 6400 give 3200.
     * The end time is the start time plus the summed per-frame processing time, not the wall-clock
     * time. mAudioStreamSaver must be set before any leaf finishes.
     */
    public final void reportSegment(Algorithm algorithm, Bundle bundle, FrameReader reader, long startTime, long duration, int realLength) {
        Bundle segmentInfo = new Bundle();
        String name = algorithm.getAlgorithmType().getDescription();
        boolean detected = true;
        if (bundle.getInt(AlgorithmProcessResult.AlgorithmResultKey.DETECTED_FLAG.getDescriptor()) != 1) {
            detected = false;
        }
        int preTolerance = algorithm.getPreTolerance();
        int postTolerance = algorithm.getPostTolerance();
        int startIndex = reader.getReadPosition();
        int endIndex = reader.getFinishEnd();
        segmentInfo.putString("name", name);
        segmentInfo.putBoolean("success", detected);
        segmentInfo.putBundle("result", bundle);
        segmentInfo.putLong("startTime", startTime);
        segmentInfo.putLong("endTime", startTime + duration);
        segmentInfo.putLong("duration", duration);
        segmentInfo.putInt("realLength", realLength);
        segmentInfo.putInt("preTolerance", preTolerance);
        segmentInfo.putInt("postTolerance", postTolerance);
        segmentInfo.putInt("bytes", endIndex - startIndex);
        segmentInfo.putInt("startIndex", startIndex);
        segmentInfo.putInt("endIndex", endIndex);
        this.mAudioStreamSaver.onResultBundle(segmentInfo);
    }

    /**
     * A task covering a single algorithm feeds it frames until it finishes, detects or is
     * cancelled; a task covering more algorithms splits its range into two child tasks.
     */
    @Override
    public DetectionResult compute() {
        if (isSingleLeaf()) {
            Algorithm algorithm = this.mAlgos.get(this.mStart);
            AlgorithmType algorithmType = algorithm.getAlgorithmType();
            String traceName = "Process(" + algorithmType + ")";
            QvaLog.beginTrace(traceName);
            FrameReader reader = openCapture(algorithm);
            Bundle bundle = new Bundle();
            // Wall-clock start of the whole run, while totalDuration below adds up only the time
            // spent processing frames.
            long startTime = System.currentTimeMillis();
            long totalDuration = 0L;
            int frameIndex = 0;
            int totalLength = 0;
            while (true) {
                QvaLog.beginTrace(traceName + "ReadFrame(" + frameIndex + ")");
                ReadResult readResult = reader.read();
                QvaLog.endTrace();
                QvaLog.beginTrace(traceName + "Frame(" + frameIndex + ")");
                QvaLog.logInfo("algorithm=" + algorithmType + ", readResult=" + readResult);
                // Taken after the read, so time spent waiting for audio is left out of
                // totalDuration.
                long frameStartTime = System.currentTimeMillis();
                // Checked before processing so no frame is handed to the algorithm after
                // cancellation; the per-frame trace is closed here because the break skips the
                // endTrace further down.
                if (readResult.isCancelled() || isCancelled()) {
                    QvaLog.logInfo("cancel - finishRead");
                    reader.release();
                    QvaLog.endTrace();
                    break;
                }
                // For general user verification the threshold is refreshed every frame, and
                // zeroing the length before the addition below makes the logged total equal to the
                // last frame's length alone.
                if (algorithm.isGeneralUV() && algorithm.getAlgorithmType().isUserVerification()) {
                    QvaLog.logInfo("start TIUV " + algorithm.updateTIUVThreshold(readResult.isFinished()).getReason());
                    totalLength = 0;
                }
                // The same bundle is reused for every frame, so the detection flag the algorithm
                // writes is still there for the stop check and the report.
                AlgorithmResponseStatus status = algorithm.processAlgorithm(readResult, null, bundle);
                QvaLog.logInfo(traceName + ":" + bundle);
                long frameEndTime = System.currentTimeMillis();
                QvaLog.endTrace();
                frameIndex++;
                totalLength += readResult.getAvailableLength();
                totalDuration += frameEndTime - frameStartTime;
                QvaLog.logInfo("cancel=" + isCancelled());
                // Cancellation that arrives during processing asks the algorithm to abort, and the
                // check below then ends the loop.
                if (isCancelled()) {
                    AlgorithmResponseStatus cancelStatus = algorithm.cancelAlgorithm();
                    QvaLog.logInfo("try cancel algorithm process " + (cancelStatus.isSuccess() ? "success" : "failed"));
                }
                // The loop ends on cancellation, on a failed status, when the reader reports the
                // end of data, or as soon as the algorithm sets the detection flag.
                if (isCancelled() || !status.isSuccess() || readResult.isFinished()
                        || bundle.getInt(AlgorithmProcessResult.AlgorithmResultKey.DETECTED_FLAG.getDescriptor()) == 1) {
                    QvaLog.logInfo("finishRead");
                    reader.release();
                    break;
                }
            }
            // Closes the Process trace opened before the loop.
            QvaLog.endTrace();
            // Dividing the total length by the block sample count gives the millisecond figure
            // shown in the log.
            QvaLog.logTimestamped(traceName, "total duration=" + totalDuration, "total data length=" + totalLength + "(" + totalLength / AudioConstants.getBlockSamples() + " ms)");
            reportSegment(algorithm, bundle, reader, startTime, totalDuration, totalLength);
            return new DetectionResult(algorithmType, algorithm.getPreTolerance(), bundle);
        }
        // For start 0 and end 5 the middle is 2, so the children cover [0,2) and [2,5); the right
        // child splits again at 3 into [2,3) and [3,5).
        int middle = (this.mEnd + this.mStart) / 2;
        this.mLeftChild = new OneVoiceAlgorithmTask(this.mHotwordCapturer, this.mAlgos, this.mStart, middle);
        // Children are built without the general UV flag but must be given the saver and
        // millisecond range, since their leaves use them.
        this.mLeftChild.setAudioStreamSaver(this.mAudioStreamSaver);
        this.mLeftChild.setMsIndexRange(this.mMsStartIndex, this.mMsEndIndex);
        this.mRightChild = new OneVoiceAlgorithmTask(this.mHotwordCapturer, this.mAlgos, middle, this.mEnd);
        this.mRightChild.setAudioStreamSaver(this.mAudioStreamSaver);
        this.mRightChild.setMsIndexRange(this.mMsStartIndex, this.mMsEndIndex);
        // Both halves are forked before either is joined so they can run at the same time; the
        // left result is joined first and the right result is appended to it.
        this.mLeftChild.fork();
        this.mRightChild.fork();
        return this.mLeftChild.join().append(this.mRightChild.join());
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        OneVoiceAlgorithmTask leftChild = this.mLeftChild;
        if (leftChild != null) {
            leftChild.cancel(mayInterruptIfRunning);
        }
        OneVoiceAlgorithmTask rightChild = this.mRightChild;
        if (rightChild != null) {
            rightChild.cancel(mayInterruptIfRunning);
        }
        return super.cancel(mayInterruptIfRunning);
    }

    public synchronized AlgorithmOutcome pendingResult() {
        return createSuccessResult();
    }

    /**
     * Stops at the first algorithm that fails and returns its type and status, leaving the state
     * unchanged while algorithms earlier in the list stay initialized; the state moves to
     * RECOGNITION_PAUSED only when every algorithm succeeds. The start, stop and deinit methods
     * below follow the same pattern.
     */
    public final AlgorithmOutcome initAlgorithms() {
        for (Algorithm algorithm : this.mAlgos) {
            AlgorithmResponseStatus initAlgorithm = algorithm.initAlgorithm();
            if (!initAlgorithm.isSuccess()) {
                return createResult(algorithm.getAlgorithmType(), initAlgorithm);
            }
        }
        QvaLog.logInfo("OneVoice task mState from " + this.mState.name() + " -> " + State.RECOGNITION_PAUSED.name());
        this.mState = State.RECOGNITION_PAUSED;
        return createSuccessResult();
    }

    public final AlgorithmOutcome startAlgorithms() {
        for (Algorithm algorithm : this.mAlgos) {
            AlgorithmResponseStatus startAlgorithm = algorithm.startAlgorithm();
            if (!startAlgorithm.isSuccess()) {
                return createResult(algorithm.getAlgorithmType(), startAlgorithm);
            }
        }
        QvaLog.logInfo("OneVoice task mState from " + this.mState.name() + " -> " + State.RECOGNIZING.name());
        this.mState = State.RECOGNIZING;
        return createSuccessResult();
    }

    public final AlgorithmOutcome stopAlgorithms() {
        for (Algorithm algorithm : this.mAlgos) {
            AlgorithmResponseStatus stopAlgorithm = algorithm.stopAlgorithm();
            if (!stopAlgorithm.isSuccess()) {
                return createResult(algorithm.getAlgorithmType(), stopAlgorithm);
            }
        }
        QvaLog.logInfo("OneVoice task mState from " + this.mState.name() + " -> " + State.RECOGNITION_PAUSED.name());
        this.mState = State.RECOGNITION_PAUSED;
        return createSuccessResult();
    }

    public final AlgorithmOutcome deinitAlgorithms() {
        for (Algorithm algorithm : this.mAlgos) {
            AlgorithmResponseStatus deinitAlgorithm = algorithm.deinitAlgorithm();
            if (!deinitAlgorithm.isSuccess()) {
                return createResult(algorithm.getAlgorithmType(), deinitAlgorithm);
            }
        }
        QvaLog.logInfo("OneVoice task mState from " + this.mState.name() + " -> " + State.IDLE.name());
        this.mState = State.IDLE;
        return createSuccessResult();
    }

    /**
     * From IDLE it initializes and then, if that moved the state to RECOGNITION_PAUSED, starts;
     * from RECOGNITION_PAUSED it only starts; from RECOGNIZING it returns success. If init fails,
     * the state stays IDLE and the init failure is returned.
     */
    public synchronized AlgorithmOutcome startOrResume() {
        AlgorithmOutcome result;
        result = createSuccessResult();
        if (this.mState == State.IDLE) {
            result = initAlgorithms();
        }
        return this.mState == State.RECOGNITION_PAUSED ? startAlgorithms() : result;
    }

    public synchronized AlgorithmOutcome successStatus() {
        return createSuccessResult();
    }

    /**
     * Reverses startOrResume: RECOGNIZING is stopped to RECOGNITION_PAUSED and then deinitialized
     * to IDLE, while a failed stop leaves the state at RECOGNIZING and returns that failure.
     */
    public synchronized AlgorithmOutcome stopOrDeinit() {
        AlgorithmOutcome result;
        result = createSuccessResult();
        if (this.mState == State.RECOGNIZING) {
            result = stopAlgorithms();
        }
        return this.mState == State.RECOGNITION_PAUSED ? deinitAlgorithms() : result;
    }

    /**
     * Removes the algorithm at most once, because the flag is cleared after removal and nothing in
     * this class sets it again.
     */
    public synchronized void removeAlgorithm(Algorithm algorithm) {
        if (this.mGeneralUV) {
            this.mAlgos.remove(algorithm);
            this.mGeneralUV = false;
        }
    }

    public boolean isGeneralUV() {
        return this.mGeneralUV;
    }

    public void setMsIndexRange(int msStartIndex, int msEndIndex) {
        this.mMsStartIndex = msStartIndex;
        this.mMsEndIndex = msEndIndex;
    }

    public void setRequested(boolean requested) {
        this.mRequested = requested;
    }

    public boolean isRequested() {
        return this.mRequested;
    }

    public void setAudioStreamSaver(AudioSaver audioStreamSaver) {
        this.mAudioStreamSaver = audioStreamSaver;
    }

    /**
     * Outside the RECOGNIZING state it returns a placeholder result of type UNKNOWN with tolerance
     * 0 and an empty bundle. reinitialize clears the previous completion so the same task can be
     * forked again on each call. join rethrows a cancellation as CancellationException, which is
     * caught so that a cancelled run also returns the placeholder.
     */
    public synchronized DetectionResult process() {
        DetectionResult result;
        QvaLog.logInfo("OneVoice task proccess-mState=" + this.mState.name());
        result = new DetectionResult(AlgorithmType.UNKNOWN, 0, new Bundle());
        if (this.mState == State.RECOGNIZING) {
            reinitialize();
            fork();
            try {
                result = join();
            } catch (CancellationException e) {
                // a cancelled run yields the empty result
            }
        }
        return result;
    }

    /**
     * initAlgorithms moves IDLE to RECOGNITION_PAUSED, startAlgorithms and stopAlgorithms switch
     * between RECOGNITION_PAUSED and RECOGNIZING, and deinitAlgorithms returns to IDLE.
     */
    enum State {
        IDLE,
        RECOGNIZING,
        RECOGNITION_PAUSED
    }
}
