/*
 * Runs a single hotword capture for a model group through the states IDLE, INIT and RECORDING, and
 * each public step acts only in its expected state. initRecording builds an AudioBuffer sized from
 * the group's history buffer duration and a socket pair, and passes the write end to a
 * OneShotAudioRecordAction. startRecording forks that action, and stopRecording tears everything
 * down through release and returns to IDLE. Readers over the buffered audio can be taken at the
 * keyword indexes of the recognition event or at explicit indexes. When the action finishes, a
 * task on the main looper asks the controller to resume recognition.
 */
package com.sysalix.voice.activation.audiorecord;

import log.AudioSaver;
import log.QvaLog;

import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import app.audio.reader.AudioBuffer;
import app.audio.reader.FrameReader;
import app.audio.reader.SocketPair;
import app.modelgroup.ModelGroup;
import app.training.RecognitionController;

public class OneVoiceHotwordCapturer {
    public final RecognitionController manager;

    public RecognitionEvent recognitionEvent;
    public SocketPair audioSink;
    public AudioBuffer audioStreamProvider;
    public OneShotAudioRecordAction recordAction;
    /**
     * Only initRecording (IDLE to INIT), startRecording (INIT to RECORDING) and stopRecording
     * (RECORDING to IDLE) change this field; a call made in any other state only logs.
     */
    public State state = State.IDLE;

    public OneVoiceHotwordCapturer(RecognitionController controller) {
        manager = controller;
    }

    /**
     * Clears the field after cancelling, so repeated calls do nothing.
     */
    public final void cancelRecordAction() {
        if (recordAction != null) {
            QvaLog.logTrace("OneVoice closeAudioRecord");
            recordAction.cancel(true);
            recordAction = null;
        }
    }

    public final void closeAudioSink() {
        if (audioSink != null) {
            QvaLog.logTrace("OneVoice closeAudioSink");
            audioSink.close();
            audioSink = null;
        }
    }

    /**
     * Unlike the sink and the action, the buffer stays referenced after cancel, so readers can
     * still be requested from it after release.
     */
    public final void releaseStreamProvider() {
        if (audioStreamProvider != null) {
            audioStreamProvider.cancel();
        }
    }

    /**
     * Returns a normal reader over the audio of the detected keyword.
     * @param offsetMs The offset passed to the reader
     * @param lengthMs The length passed to the reader
     * @return A reader over the keyword audio
     */
    public FrameReader getAudioSegment(int offsetMs, int lengthMs) {
        // recognitionEvent and audioStreamProvider are set only by initRecording, so the reader
        // methods need it to have run first.
        int startIndex = recognitionEvent.getStartIndex();
        int endIndex = recognitionEvent.getEndIndex();
        return audioStreamProvider.getNormalReader(startIndex, endIndex, offsetMs, lengthMs);

    }

    public FrameReader getAudioSegmentFromStart(int preroll, int postroll) {
        int startIndex = recognitionEvent.getStartIndex();
        int endIndex = recognitionEvent.getEndIndex();
        return audioStreamProvider.getOneShotReader(startIndex, endIndex, preroll, postroll);
    }

    /**
     * This uses the same pdk reader as getRawAudioSegment, but with the keyword indexes taken from
     * the recognition event.
     */
    public FrameReader getAudioSegmentFromEnd(int preroll, int postroll) {
        int startIndex = recognitionEvent.getStartIndex();
        int endIndex = recognitionEvent.getEndIndex();
        return audioStreamProvider.getPdkReader(startIndex, endIndex, preroll, postroll);
    }

    /**
     * Returns the buffer's DNN VAD reader for the given index; the event's indexes are not used
     * here.
     */
    public FrameReader getAudioFromIndex(int index) {
        return audioStreamProvider.getDnnVadReader(index);
    }

    /**
     * The caller supplies the indexes directly, instead of taking them from the recognition event.
     */
    public FrameReader getRawAudioRange(int startIndex, int endIndex, int offset1, int offset2) {
        return audioStreamProvider.getTiuvReader(startIndex, endIndex, offset1, offset2);
    }

    public FrameReader getRawAudioSegment(int startIndex, int endIndex, int offset1, int offset2) {
        return audioStreamProvider.getPdkReader(startIndex, endIndex, offset1, offset2);
    }

    /**
     * Returns the end that a consumer reads the captured audio from. It is null before
     * initRecording and after release.
     */
    public ParcelFileDescriptor getSinkReadFd() {
        if (audioSink != null) {
            return audioSink.getReadDescriptor();
        } else {
            return null;
        }
    }

    public final ParcelFileDescriptor getSinkWriteFd() {
        if (audioSink != null) {
            return audioSink.getWriteDescriptor();
        } else {
            return null;
        }
    }

    public void initRecording(ModelGroup modelGroup, RecognitionEvent event,
                              AudioSaver saver) {
        // Outside IDLE nothing changes and only the status line is logged, so a second call keeps
        // the first event and buffer.
        if (State.IDLE == state) {
            int bufferDuration = modelGroup.getConfig().toBundle()
                    .getInt(DeviceConfigurationKey.HISTORY_BUFFER_DURATION.getKey());

            recognitionEvent = event;
            audioStreamProvider = new AudioBuffer(bufferDuration);
            audioSink = new SocketPair();
            // getSinkWriteFd cannot return null here, because audioSink was assigned on the line
            // above.
            recordAction = new OneShotAudioRecordAction(recognitionEvent.getCaptureSession(),
                    audioStreamProvider, getSinkWriteFd(), saver);
            recordAction.setOnCompleteListener(this::scheduleRestart);

            State oldState = state;
            state = State.INIT;

            QvaLog.logTrace("OneVoice hotword capturer " +
                    "mState from " + oldState.name() + " -> " + state.name());
            QvaLog.logStatus("OneVoice hotword capturer " +
                    "mState from " + oldState.name() + " -> " + state.name());
        }
        QvaLog.logStatus("OneVoice initRecording");
    }

    /**
     * Posting to the main looper moves the restart off the worker thread that runs compute.
     */
    public final void scheduleRestart() {
        new Handler(Looper.getMainLooper()).post(() -> tryRestartRecognition());
    }

    /**
     * The order is: stop the recorder, then cancel the buffer, then close the sink. release leaves
     * state unchanged; stopRecording is what returns it to IDLE.
     */
    public final void release() {
        QvaLog.logTrace("OneVoice release");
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
        if (State.INIT == state) {
            // reinitialize resets the task's completion status so it can be forked. Forking from a
            // thread outside a pool submits it to the common pool.
            recordAction.reinitialize();
            recordAction.fork();

            State oldState = state;
            state = State.RECORDING;

            QvaLog.logStatus("OneVoice hotword mState from " + oldState.name() + " -> " + state.name());
        }
        QvaLog.logStatus("OneVoice startRecording");
    }

    public void stopRecording() {
        if (State.RECORDING == state) {
            // Calling release before the state change means a later initRecording starts from a
            // fresh action, buffer and sink.
            release();

            State oldState = state;
            state = State.IDLE;

            QvaLog.logStatus("OneVoice hotword mState from " + oldState.name() + " -> " + state.name());
        }
        QvaLog.logStatus("OneVoice stopRecording");
    }

    /**
     * On completion this asks the controller to turn every first stage on again. The capturer's own
     * state is left as it is.
     */
    public void tryRestartRecognition() {
        QvaLog.logSevere("tryRestartRecognition-ModelGroup(OneVoice) - all");
        manager.getRecognizeResult();
    }

    enum State {
       IDLE,
       INIT,
       RECORDING;
    }
}
