package com.sysalix.voice.activation.audiorecord;

import log.AudioSaver;
import log.QvaLog;

import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import app.audio.reader.AudioBuffer;
import app.audio.reader.FrameReader;
import app.audio.reader.SocketPair;
import app.training.RenvaRelSessionManager;

/**
 * Each initRecording builds a new buffer, socket pair and record action. The segment getters
 * require initRecording to have run, since they read recognitionEvent and audioStreamProvider.
 */
public final class HotwordCapturer {
    public BigRenvaRel renvaRel;
    public RecognitionEvent recognitionEvent;
    public AudioBuffer audioStreamProvider;
    public SocketPair audioSink;
    public OneShotAudioRecordAction recordAction;

    public State state = State.IDLE;
    public final RenvaRelSessionManager manager;

    public HotwordCapturer(RenvaRelSessionManager sessionManager) {
        manager = sessionManager;
    }

    public final void cancelRecordAction() {
        if (recordAction != null) {
            QvaLog.logTrace("closeAudioRecord");
            // For a ForkJoinTask this does not interrupt a running compute. The read loop stops at
            // its next isCancelled check.
            recordAction.cancel(true);
            recordAction = null;
        }
    }

    public final void closeAudioSink() {
        if (audioSink != null) {
            QvaLog.logTrace("closeAudioSink");
            audioSink.close();
            audioSink = null;
        }
    }

    /**
     * The buffer is cancelled but kept, so readers can still be created after release.
     */
    public final void releaseStreamProvider() {
        if (audioStreamProvider != null) {
            audioStreamProvider.cancel();
        }
    }

    public BigRenvaRel getRenvaRel() {
        return this.renvaRel;
    }

    /**
     * Returns a normal reader over the audio of the detected keyword.
     * @param offsetMs The offset passed to the reader
     * @param lengthMs The length passed to the reader
     * @return A reader over the keyword audio
     */
    public FrameReader getAudioSegment(int offsetMs, int lengthMs) {
        int startIndex = recognitionEvent.getStartIndex();
        int endIndex = recognitionEvent.getEndIndex();
        return audioStreamProvider.getNormalReader(startIndex, endIndex, offsetMs, lengthMs);
    }

    /**
     * Returns a one-shot reader over the detected keyword,
     * with the given preroll and postroll durations.
     */
    public FrameReader getAudioSegmentFromStart(int prerollDurationMs, int postrollDurationMs) {
        int startIndex = recognitionEvent.getStartIndex();
        int endIndex = recognitionEvent.getEndIndex();
        return audioStreamProvider.getOneShotReader(startIndex, endIndex, prerollDurationMs,
                postrollDurationMs);
    }

    /**
     * Returns a reader over the detected keyword,
     * with the given preroll and postroll durations, and logs the keyword indexes.
     */
    public FrameReader getAudioSegmentWithLog(int prerollDurationMs, int postrollDurationMs) {
        int startIndex = recognitionEvent.getStartIndex();
        int endIndex = recognitionEvent.getEndIndex();
        QvaLog.logTrace("startIndex=" + startIndex + ", endIndex=" + endIndex);
        return audioStreamProvider.getPdkReader(startIndex, endIndex, prerollDurationMs,
                postrollDurationMs);
    }

    /**
     * Returns the read file descriptor of the audio sink;
     * null if there is no audio sink.
     */
    public ParcelFileDescriptor getSinkReadFd() {
        if (audioSink != null) {
            return audioSink.getReadDescriptor();
        }
        return null;
    }

    public final ParcelFileDescriptor getSinkWriteFd() {
        if (audioSink != null) {
            return audioSink.getWriteDescriptor();
        }
        return null;
    }

    /**
     * Ignored unless IDLE, so a repeated call keeps the first event and model. The model
     * configuration must have HISTORY_BUFFER_DURATION.
     */
    public void initRecording(BigRenvaRel renvaRel, RecognitionEvent event,
                              AudioSaver saver) {
        if (state == State.IDLE) {
            this.recognitionEvent = event;
            this.renvaRel = renvaRel;

            int historyBufferDuration = renvaRel.getRenvaRelConfiguration().getInt(
                    DeviceConfigurationKey.HISTORY_BUFFER_DURATION.getKey());

            audioStreamProvider = new AudioBuffer(historyBufferDuration);
            audioSink = new SocketPair();
            // getSinkWriteFd must come after the socket pair is created above, or the action would
            // get a null descriptor.
            recordAction = new OneShotAudioRecordAction(recognitionEvent.getCaptureSession(),
                    audioStreamProvider, getSinkWriteFd(), saver);
            // Completion runs on a pool thread, so the restart is posted to the main looper.
            recordAction.setOnCompleteListener(this::scheduleRestart);

            State oldState = state;
            state = State.INIT;

            QvaLog.logTrace("mState from " + oldState.name() + " -> " + state.name());
            QvaLog.logStatus("mState from " + oldState.name() + " -> " + state.name());
        }
        logState("initRecording");
        QvaLog.logStatus("initRecording");
    }

    /**
     * Posts to the main thread and does not wait for the restart.
     */
    public final void scheduleRestart() {
        new Handler(Looper.getMainLooper()).post(() -> tryRestartRecognition());
    }

    public final void logState(String methodName) {
        String log = "methodName=" + methodName
                + ", RenvaRelKey=" + (renvaRel != null ? renvaRel.getRenvaRelKey() : null)
                + ", mRecognitionEvent=" + recognitionEvent
                + ", mState=" + state.name();
        QvaLog.logTrace(log);
    }

    /**
     * Order: stop capture first, then the buffer, then the sink it writes to.
     */
    public final void release() {
        QvaLog.logTrace("release");
        cancelRecordAction();
        releaseStreamProvider();
        closeAudioSink();
    }

    public void setEnabled(boolean enabled) {
        if (audioStreamProvider != null) {
            audioStreamProvider.setOpen(enabled);
        }
    }

    public void startRecording() {
        if (state == State.INIT) {
            // reinitialize resets the task's completion state so fork can run it again. fork
            // outside a ForkJoinPool uses the common pool.
            recordAction.reinitialize();
            recordAction.fork();

            State oldState = state;
            state = State.RECORDING;

            QvaLog.logTrace("mState from " + oldState.name() + " -> " + state.name());
            QvaLog.logStatus("mState from " + oldState.name() + " -> " + state.name());
        }
        logState("startRecording");
        QvaLog.logStatus("startRecording");
    }

    /**
     * Only from RECORDING. In INIT the prepared action and sink are left in place.
     */
    public void stopRecording() {
        if (state == State.RECORDING) {
            release();
            State oldState = state;
            state = State.IDLE;
            QvaLog.logTrace("mState from " + oldState.name() + " -> " + state.name());
            QvaLog.logStatus("mState from " + oldState.name() + " -> " + state.name());
        }
        logState("stopRecording");
    }

    public void tryRestartRecognition() {
        QvaLog.logSevere("tryRestartRecognition");
        // The module stops a model after its trigger (the session is then marked paused), so the
        // session manager turns recognition on again once capture ends, as the OneVoice path does;
        // a model still listening is left as it is. The model is cleared in either case.
        if (manager.getStatusInfo() != null) {
            QvaLog.logSevere("tryRestartRecognition - all");
            manager.release();
        }
        renvaRel = null;
    }

    /**
     * Lifecycle: IDLE to INIT in initRecording, to RECORDING in startRecording, back to IDLE in
     * stopRecording.
     */
    enum State {
       IDLE,
       INIT,
       RECORDING;
    }
}
