/*
 * Records one training utterance at a time and keeps each utterance's samples as a list of
 * ShortBuffers keyed by its id. startUtterance, from UNINITIALIZED, builds a record action around
 * the EPD or VAD and moves to INITIALIZED. startRecording forks that action, stopRecording
 * releases it and moves to STOP_RECORDING, and clearSession returns to UNINITIALIZED. Capture
 * events come back through eventHandler, which reads this object's fields through the static
 * accessors and relays audio, results and endpoints to the TrainingListener. Callers read the
 * audio back as concatenated buffers.
 */
package com.sysalix.voice.activation.audiorecord;

import app.audio.reader.TrainingListener;
import app.audio.reader.TrainingRecordAdapter;
import app.vad.ProcessResult;
import engine.ActivationServices;
import log.AudioSaver;
import log.QvaLog;
import recognition.RecognitionResult;

import android.os.Bundle;

import com.sysalix.voice.activation.onlineepd.EPD;
import com.sysalix.voice.activation.vad.DNNVAD;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TrainingAudioRecorder {

    public final TrainingRecordAdapter eventHandler = new TrainingRecordAdapter(this);

    /**
     * Number of silent frames stopRecording appends; each frame is 16 samples, so 0 appends none.
     */
    public int frameCount = 0;

    public int bufferSize;

    public DNNVAD vad;

    public EPD epd;

    public String utteranceId;

    /**
     * Maps an utterance id to an ArrayList<ShortBuffer>; getBuffer, dropUtterance and
     * getAllBuffers lock on this map.
     */
    public final HashMap utteranceBuffers;

    public final TrainingListener callback;

    public State state;

    /**
     * Set by startUtterance and nulled by stopRecording; clearSession releases it but keeps the
     * reference.
     */
    public NormalAudioRecordAction recordAction;

    // Static accessors used by the event handler.
    public static String getUtteranceId(TrainingAudioRecorder recorder) {
        return recorder.utteranceId;
    }

    public static HashMap getUtteranceBuffers(TrainingAudioRecorder recorder) {
        return recorder.utteranceBuffers;
    }

    public static State getState(TrainingAudioRecorder recorder) {
        return recorder.state;
    }

    public static void forwardAudio(TrainingAudioRecorder recorder, String key, short[] s) {
        recorder.notifyAudio(key, s);
    }

    public static void forwardEvent(TrainingAudioRecorder recorder, RecognitionResult r) {
        recorder.notifyEvent(r);
    }

    public static void forwardEndpoint(TrainingAudioRecorder recorder) {
        recorder.notifyEndpoint();
    }

    public static void forwardResult(TrainingAudioRecorder recorder, ProcessResult result) {
        recorder.notifyResult(result);
    }

    /**
     * A failure is only logged, and the field keeps the released instance.
     */
    public final void releaseEpd() {
        if (this.epd == null)
            return;
        else if (!this.epd.releaseEPD().isSuccess())
            QvaLog.logFine("EPD release error");
    }

    public final void releaseVad() {
        if (this.vad == null)
            return;
        else if (this.vad.deinitVAD() != 0)
            QvaLog.logFine("VAD release error");
    }

    public final void reinitEpd() {
        if (this.epd == null)
            return;
        else if (!this.epd.reInitEPD().isSuccess())
            QvaLog.logFine("EPD reinit error");
    }

    public final void reinitVad() {
        if (this.vad == null)
            return;
        else if (this.vad.reInitVAD() != 0)
            QvaLog.logFine("VAD reinit error");
    }

    /**
     * Each callback relay below does nothing when no listener was given.
     */
    public final void notifyStateChange() {
        if (this.callback != null)
            this.callback.onStateChanged(this.state);
    }

    public final void notifyAudio(String key, short[] s) {
        if (this.callback != null)
            this.callback.onTrainingSample(key, s);
    }

    public final void notifyResult(ProcessResult result) {
        if (this.callback != null) this.callback.onTrainingResult(result);
    }

    public final void notifyEvent(RecognitionResult r) {
        if (this.callback != null) this.callback.onRecognition(r);
    }

    public final void notifyEndpoint() {
        if (this.callback != null) this.callback.onStop();
    }

    public final void logState() {
        QvaLog.logFine("utteranceId=" + this.utteranceId + ", state=" + this.state.name());
    }

    /**
     * Copies both whole backing arrays and ignores positions, so 160 + 160 samples give 320. The
     * result's position is left at its end, so a reader must rewind it or read array().
     */
    public static ShortBuffer concatBuffers(ShortBuffer sb1, ShortBuffer sb2) {
        short[] s1 = sb1.array();
        short[] s2 = sb2.array();

        return ShortBuffer.allocate(s1.length + s2.length)
                .put(s1)
                .put(s2);
    }

    public static ShortBuffer[] createBufferArray(int size) {
        return new ShortBuffer[size];
    }

    /**
     * Reduces the list pairwise. An empty list gives an empty buffer, and a one-element list gives
     * back that same buffer, not a copy.
     */
    public final ShortBuffer concatUtterance(ArrayList<ShortBuffer> buffers) {
        return buffers.stream()
                .reduce(TrainingAudioRecorder::concatBuffers)
                .orElse(ShortBuffer.allocate(0));
    }

    /**
     * For example, a frameCount of 10 gives 160 zero samples.
     */
    public final short[] newZeroedSamples() {
        short[] s = new short[this.frameCount * 16];

        Arrays.fill(s, (short)0);

        return s;
    }

    public TrainingAudioRecorder(TrainingListener callback) {
        this.callback = callback;
        this.utteranceBuffers = new HashMap<>();
        this.state = State.UNINITIALIZED;

        logState();
    }

    public void stopRecording() {
        if (this.state == State.START_RECORDING) {
            this.recordAction.release();

            // The zero samples reach the handler while the state is still START_RECORDING, before
            // setState moves it on.
            if (this.frameCount > 0) this.eventHandler.onAudioData(newZeroedSamples());

            setState(State.STOP_RECORDING);

            this.recordAction = null;
        }
        logState();
    }

    /**
     * stopRecording runs first so that clearSession finds STOP_RECORDING. A reset from INITIALIZED
     * leaves the state and the utterance id unchanged, because clearSession only resets from
     * STOP_RECORDING.
     */
    public void reset() {
        stopRecording();
        clearSession();

        this.utteranceBuffers.clear();

        releaseEpd();
        releaseVad();

        logState();
    }

    public void startRecording() {
        if (this.state == State.INITIALIZED) {
            // The state changes before the capture starts: samples arriving outside
            // START_RECORDING are dropped.
            setState(State.START_RECORDING);
            this.recordAction.fork();
        }

        logState();
    }

    /**
     * Joins the current utterance's chunks into one buffer, or returns an empty buffer when the
     * current id has no entry, as after dropUtterance.
     */
    public ShortBuffer getBuffer() {
        synchronized (this.utteranceBuffers) {
            ArrayList<ShortBuffer> buffers = (ArrayList<ShortBuffer>) this.utteranceBuffers.get(this.utteranceId);

            if (buffers != null)
                return concatUtterance(buffers);

        }
        return ShortBuffer.allocate(0);
    }

    /**
     * Drops the current utterance's audio, so a rejected take is not trained.
     */
    public void dropUtterance() {
        synchronized (this.utteranceBuffers) {
            this.utteranceBuffers.remove(this.utteranceId);
        }
    }

    /**
     * This is a read-only view, not a copy, so later changes to the map show through it.
     */
    public Map getUnmodifiableBuffers() {
        return Collections.unmodifiableMap(this.utteranceBuffers);
    }

    /**
     * Returns one concatenated buffer per utterance, in HashMap iteration order, which need not
     * match the order in which the utterances were started.
     */
    public ShortBuffer[] getAllBuffers() {
        synchronized (this.utteranceBuffers) {
            return ((Map<String, ArrayList<ShortBuffer>>) getUnmodifiableBuffers())
                    .values()
                    .stream()
                    .map(this::concatUtterance)
                    .toArray(TrainingAudioRecorder::createBufferArray);
        }
    }

    public String getUtteranceIdValue() {
        return this.utteranceId;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void clearSession() {
        NormalAudioRecordAction action = this.recordAction;

        if (action != null)
            action.release();

        // Only a stopped session returns to UNINITIALIZED. The field is set directly, so the
        // listener gets no onStateChanged for this step.
        if (this.state == State.STOP_RECORDING) {
            this.utteranceId = null;
            this.state = State.UNINITIALIZED;
        }

        logState();
    }

    public void initVad() {
        this.vad = new DNNVAD(ActivationServices.getDispatcher());
        this.vad.initVAD();
    }

    public void initEpd(ByteBuffer audioModel, Bundle models) {
        this.epd = new EPD(audioModel, models);

        if (!this.epd.initEPD().isSuccess())
            QvaLog.logFine("EPD init error");
    }

    public void startUtterance(String utteranceId, AudioSaver saver) {
        // Any earlier action is cancelled even if the state check below rejects this call.
        if (this.recordAction != null) {
            this.recordAction.cancel(true);
        }

        if (this.state == State.UNINITIALIZED) {
            this.utteranceId = utteranceId;

            // When both detectors are set, the EPD is used and only it is re-initialised; when
            // neither is set, no new action is made.
            if (this.epd != null) {
                this.recordAction = new NormalAudioRecordAction(this.bufferSize, this.eventHandler, saver, this.epd);

                reinitEpd();
            } else if (this.vad != null) {
                this.recordAction = new NormalAudioRecordAction(this.bufferSize, this.eventHandler, saver, this.vad);

                reinitVad();
            }
            // Replaces any buffers already stored under the same id.
            this.utteranceBuffers.put(this.utteranceId, new ArrayList());
            setState(State.INITIALIZED);
        }
        logState();
    }

    /**
     * Each state change made through here is reported to the listener.
     */
    public final void setState(State newState) {
        this.state = newState;
        notifyStateChange();
    }

    public enum State {
       UNINITIALIZED,
       INITIALIZED,
       START_RECORDING,
       STOP_RECORDING;
    }
}
