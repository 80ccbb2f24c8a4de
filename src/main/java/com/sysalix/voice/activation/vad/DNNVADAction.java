/*
 * A fork-join task runs the DNN VAD over captured audio from a start index. It stops when a
 * command end is detected, when it is cancelled, or when an end-detection timer fires.
 * requestProcess forks it only when a request counter goes from zero to one, and cancelFork
 * cancels it once that counter drops back to zero. compute builds its own DNNVAD, starts the timer
 * and reads frames; a frame reporting both speech and command end stores start and end positions.
 * Those positions are written and read through getResult under one lock. Integer.MIN_VALUE means
 * no result yet, and a forced stop stores zeros.
 */
package com.sysalix.voice.activation.vad;

import log.QvaLog;

import app.vad.ProcessResult;
import app.vad.TimeoutTimer;

import com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer;

import app.audio.reader.ReadResult;
import app.audio.reader.AudioConstants;
import app.audio.reader.FrameReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.RecursiveAction;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import app.config.ConfigManager;

public final class DNNVADAction extends RecursiveAction
{
    public static final String TAG = DNNVADAction.class.getSimpleName();
    /**
     * Guards the start and end positions and the timer handle.
     */
    private final ReentrantLock mVadReentrantLock = new ReentrantLock();
    private final ConfigManager mConfigManager;
    /**
     * Counts outstanding requests; only the first request forks the task.
     */
    private final AtomicInteger mCounter = new AtomicInteger(0);
    private final OneVoiceHotwordCapturer mOneVoiceHotwordCapturer;
    /**
     * Where reading starts in the capturer's audio; it is also subtracted when the timeout is
     * computed.
     */
    private final int mStartIndex;
    private int mEndDetectionIndex;
    private DNNVAD mDNNVAD;
    private TimeoutTimer mEndDetectionTimeoutHandler;
    private int mStartDetectionIndex;
    public DNNVADAction(OneVoiceHotwordCapturer oneVoiceHotwordCapturer, ConfigManager configManager, int startIndex) {
        mOneVoiceHotwordCapturer = oneVoiceHotwordCapturer;
        mConfigManager = configManager;
        mStartIndex = startIndex;
    }

    public static void logStatic(String msg) {
        log(msg);
    }

    public static void log(String msg) {
        QvaLog.logTrace(TAG + " " + msg);
    }

    /**
     * Decrements the counter if it is non-zero. Once it reaches zero and the task is not done,
     * cancelFork cancels it, force-stores zero positions and stops the timer. With two requests,
     * the first call only drops the count to 1.
     */
    public synchronized void cancelFork() {
        QvaLog.logTrace(TAG + " cancel counter = " + this.mCounter.get());
        // compareAndSet(0, 0) succeeds only when the counter is 0, so it serves as an equality
        // test.
        if (!this.mCounter.compareAndSet(0, 0)) {
            this.mCounter.decrementAndGet();
        }
        if (this.mCounter.compareAndSet(0, 0) && !isDone()) {
            log("cancel");
            cancel(true);
            notifyResult((ProcessResult) null, true);
            stopEndDetectionTimeout();
        }
        QvaLog.logTrace(TAG + " decrementCounter = " + this.mCounter.get());
    }

    @Override
    public void compute() {
        FrameReader reader = mOneVoiceHotwordCapturer.getAudioFromIndex(mStartIndex);
        mDNNVAD = new DNNVAD(mConfigManager);
        mDNNVAD.initVAD();
        // Must come after mDNNVAD is assigned, because scheduling is skipped while the detector is
        // null.
        scheduleEndDetectionTimeout(mStartIndex);
        int processFrameIndex = 0;
        int processFrameTimeTotalMs = 0;
        long processFrameTimeTotal = 0L;
        QvaLog.beginTrace("Process(DNNVAD)");
        while (true) {
            String readFrameTrace = "Process(DNNVAD)ReadFrame(" + processFrameIndex + ")";
            QvaLog.beginTrace(readFrameTrace);
            ReadResult readResult = reader.read();
            String frameTrace = "Process(DNNVAD)Frame(" + processFrameIndex + ")";
            QvaLog.endTrace();
            QvaLog.beginTrace(frameTrace);
            long start = System.currentTimeMillis();
            // Cancellation can come from the reader or the task. The frame trace is closed here,
            // and the outer trace closes after the loop.
            if (readResult.isCancelled() || isCancelled()) {
                log("cancel - finishRead");
                reader.release();
                QvaLog.endTrace();
                break;
            }

            ProcessResult result = processFrame(readResult);
            String processResult = "Process(DNNVAD):" + result;
            QvaLog.logTrace(processResult);
            long processFrameTimeMs = System.currentTimeMillis();
            QvaLog.endTrace();
            processFrameIndex++;
            int length = readResult.getAvailableLength();
            // Accumulates each frame's available length; the final log divides the total by
            // getBlockSamples().
            processFrameTimeTotalMs += length;
            processFrameTimeTotal += (processFrameTimeMs - start);

            // Only a successful result with both speech and a command end is published.
            if (result.isSuccess() && result.isSpeechDetected() && result.isCommandEndDetected()) {
                notifyResult(result, false);
            }
            log("cancel=" + isCancelled());
            // A command end also stops reading when the result was not published, which leaves the
            // positions as reset by requestProcess.
            if (isCancelled() || result.isCommandEndDetected()) {
                log("finishRead");
                reader.release();
                stopEndDetectionTimeout();
                break;
            }
        }
        // Releases the native detector and clears the field, so nothing uses it after deinit.
        DNNVAD dnnvad = mDNNVAD;
        if (dnnvad != null) {
            dnnvad.deinitVAD();
            mDNNVAD = null;
        }
        QvaLog.endTrace();
        String total = "total duration=" + processFrameTimeTotal;
        String total_length = "total data length=" + processFrameTimeTotalMs + "(" + processFrameTimeTotalMs / AudioConstants.getBlockSamples() + " ms)";
        QvaLog.logTimestamped("Process(DNNVAD)", total, total_length);
    }

    /**
     * Wraps the reader's array without copying, limited to the frame's offset and available
     * length.
     */
    public final ByteBuffer wrapFrame(ReadResult readResult) {
        return ByteBuffer.wrap(readResult.getBytes(), readResult.getOffset(), readResult.getAvailableLength());
    }


    /**
     * Runs from the timer. Zeroing the counter first makes cancelFork cancel no matter how many
     * requests are outstanding.
     */
    public final synchronized void onEndDetectionTimeout() {
        log("endDetectionTimeout");
        QvaLog.logTrace(TAG + " endDetectionTimeout counter = " + this.mCounter.get());
        this.mCounter.set(0);
        cancelFork();
    }

    public void requestProcess() {
        QvaLog.logTrace(TAG + " forkProcess counter = " + mCounter.get());
        // Later requests only raise the count while the running task continues.
        if (this.mCounter.getAndIncrement() == 0) {
            // Resets to the no-result marker before a new run.
            mStartDetectionIndex = Integer.MIN_VALUE;
            mEndDetectionIndex = Integer.MIN_VALUE;
            if (isDone()) {
                // A completed ForkJoinTask must be reinitialized before it can be forked again.
                reinitialize();
            }
            fork();
        }
        QvaLog.logTrace(TAG + " incrementCounter = " + this.mCounter.get());
    }

    /**
     * Ordinal 0 is the start position and 1 the end position, so the enum order must stay as
     * declared.
     */
    public int getResult(ResultType resultType) {
        int ordinal = resultType.ordinal();
        if (ordinal == 0) {
            log("getResult RESULT_START_DETECTION");
            mVadReentrantLock.lock();
            try {
                return this.mStartDetectionIndex;
            } finally {
                mVadReentrantLock.unlock();
            }
        } else if (ordinal != 1) {
            return -1;
        } else {
            log("getResult RESULT_END_DETECTION");
            this.mVadReentrantLock.lock();
            try {
                return this.mEndDetectionIndex;
            } finally {
                this.mVadReentrantLock.unlock();
            }
        }
    }

    public final void notifyResult(ProcessResult processResult, boolean forceStop) {
        log("notifyResultIfNeed mEndDetectionReentrantLock.lock() enter");
        mVadReentrantLock.lock();
        log("notifyResultIfNeed mEndDetectionReentrantLock.lock() exit");
        try {
            // Checked first, since cancelFork passes a null result.
            if (forceStop) {
                log("notifyResultIfNeed forceStop");
                mStartDetectionIndex = 0;
                mEndDetectionIndex = 0;
            } else if (processResult.isSpeechDetected() && processResult.isCommandEndDetected()) {
                mStartDetectionIndex = processResult.getSpeechStartMs();
                mEndDetectionIndex = processResult.getCommandEndMs();
                log("notifyResultIfNeed cmdStartIndex " + this.mStartDetectionIndex + ",cmdEndIndex " + this.mEndDetectionIndex);
                // The lock is reentrant, so this nested lock by the same thread does not block.
                stopEndDetectionTimeout();
            } else {
                mStartDetectionIndex = Integer.MIN_VALUE;
                mEndDetectionIndex = Integer.MIN_VALUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log("notifyResultIfNeed mEndDetectionReentrantLock.unlock() enter");
            mVadReentrantLock.unlock();
            log("notifyResultIfNeed mEndDetectionReentrantLock.unlock() exit");
        }
    }

    /**
     * Reads the frame bytes as native-order shorts, copies them into a heap array and wraps that,
     * so the detector receives an array-backed buffer. A 641-byte frame yields 320 shorts, and the
     * odd byte is dropped.
     */
    public final ProcessResult processFrame(ReadResult readResult) {
        ShortBuffer shortBuffer = wrapFrame(readResult).order(ByteOrder.nativeOrder()).asShortBuffer();
        short[] sArr = new short[shortBuffer.capacity()];
        shortBuffer.get(sArr);
        ShortBuffer wrap = ShortBuffer.wrap(sArr);
        QvaLog.logTrace(TAG + " shortBuffer=" + wrap.toString() + ", hasArrays=" + wrap.hasArray());
        QvaLog.beginTrace("ProcessJNI(DNNVAD)");
        ProcessResult vadProcess = mDNNVAD.processVAD(wrap);
        QvaLog.endTrace();
        return vadProcess;
    }

    public final void scheduleEndDetectionTimeout(int index) {
        // Starts a timer only if none is running and a detector exists.
        if (mEndDetectionTimeoutHandler == null && mDNNVAD != null) {
            int timeoutSize = mDNNVAD.getTimeoutSize() - index;
            // If getTimeoutSize returned 64000 and index were 0, the timer would get 2000.
            int timeout = timeoutSize / 32;
            this.mEndDetectionTimeoutHandler = new TimeoutTimer(timeout, () -> onEndDetectionTimeout()
                    );
            log("setEndDetectionTimeout " + timeout);
            this.mEndDetectionTimeoutHandler.startTimer();
        }
    }

    /**
     * Clearing the handle makes repeated calls do nothing, and the lock keeps this in step with
     * notifyResult.
     */
    public final void stopEndDetectionTimeout() {
        mVadReentrantLock.lock();
        try {
            if (this.mEndDetectionTimeoutHandler != null) {
                log("stopEndDetectionTimeout");
                this.mEndDetectionTimeoutHandler.stopTimer();
                this.mEndDetectionTimeoutHandler = null;
            }
        } finally {
            mVadReentrantLock.unlock();
        }
    }

    public enum ResultType
    {
        RESULT_START_DETECTION,
        RESULT_END_DETECTION;

    }
}
