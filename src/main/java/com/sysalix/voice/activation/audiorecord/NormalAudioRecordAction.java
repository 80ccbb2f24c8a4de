/*
 * Records 16 kHz mono 16-bit PCM from the given audio source on a fork-join worker. Each chunk
 * goes to a listener and a saver, and recording stops once an end-point detector or a voice
 * activity detector reports a result; the constructor used decides which detector runs. compute
 * runs the whole lifecycle. It adds the package to the power whitelist and checks that no call or
 * other recording session is active. It then reads chunks until a read fails, the task is
 * cancelled or detection succeeds, and calls release on every exit from the read loop. The
 * listener gets raw chunks, the detection result, or onStop when recording could not start.
 */
package com.sysalix.voice.activation.audiorecord;

import log.AudioSaver;
import log.QvaLog;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;

import app.audio.PowerWhitelist;
import app.audio.reader.AudioConstants;
import app.audio.reader.AudioRecordListener;
import app.vad.ProcessResult;
import engine.ActivationServices;
import recognition.RecognitionResult;

import com.sysalix.voice.activation.onlineepd.EPD;
import com.sysalix.voice.activation.vad.DNNVAD;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.concurrent.RecursiveAction;

/**
 * This class is used to handle the recording of normal audio
 * that is used to detect speaker utterance using EPD or VAD.
 */
final class NormalAudioRecordAction extends RecursiveAction {
    /**
     * Exactly one of mEPD and mVAD is set, by whichever constructor runs. The other stays null,
     * and its process method then returns the EMPTY constant instead of calling a detector.
     */
    private final EPD mEPD;
    private final DNNVAD mVAD;
    private final AudioRecord mAudioRecord;
    private final AudioRecordListener mListener;
    private final AudioSaver mAudioStreamSaver;

    /**
     * Both constructors overwrite this value. It selects both the read chunk size and which
     * detector compute feeds.
     */
    private DetectionType mDetectionType = DetectionType.EPD;

    public NormalAudioRecordAction(int audioSource, AudioRecordListener listener,
                                   AudioSaver saver, EPD epd) {
        mListener = listener;
        // The sample rate, channel and encoding are fixed here, and the internal buffer size comes
        // from AudioConstants.getScaledByteRate(). toShortArray assumes this 16-bit little-endian
        // PCM.
        mAudioRecord = new AudioRecord(audioSource, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioConstants.getScaledByteRate());
        mAudioStreamSaver = saver;
        mEPD = epd;
        mVAD = null;
        mDetectionType = DetectionType.EPD;
    }

    public NormalAudioRecordAction(int audioSource, AudioRecordListener listener,
                                   AudioSaver saver, DNNVAD vad) {
        mListener = listener;
        mAudioRecord = new AudioRecord(audioSource, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioConstants.getScaledByteRate());
        mAudioStreamSaver = saver;
        mEPD = null;
        mVAD = vad;
        mDetectionType = DetectionType.VAD;
    }

    /**
     * Passes the package name, the value 300000 and the tag "QVA-TRAINING" to the power whitelist.
     * compute calls it before the start check, so it runs even when recording is then refused.
     */
    public final void acquireWakeLock() {
        PowerWhitelist.addToPowerWhitelist(
                ActivationServices.getContext().getPackageName(), 300000L, "QVA-TRAINING");
    }

    /**
     * Reads the first length bytes as little-endian 16-bit samples into length / 2 shorts,
     * dropping an odd trailing byte. For example, length 5 gives 2 shorts built from bytes 0 to 3.
     */
    public final short[] toShortArray(byte[] data, int length) {
        short[] result = new short[length / 2];
        ByteBuffer.wrap(data, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result);
        return result;
    }

    /**
     * Returns false when there is no AudioManager, when the mode is in-call or in-communication,
     * or when any active recording has a client session id other than this record's id. Recordings
     * that report no device are skipped, and an empty list gives true.
     */
    public final boolean canStartRecording() {
        AudioManager audioManager = (AudioManager)
                ActivationServices.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            QvaLog.logError("AudioManager null. Aborting.");
            return false;
        }
        int audioMode = audioManager.getMode();
        if (audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION) {
            QvaLog.logError("Voice call in progress. Aborting.");
            return false;
        }
        List<AudioRecordingConfiguration> activeRecordingConfigurations =
                audioManager.getActiveRecordingConfigurations();
        for (AudioRecordingConfiguration activeRecordingConfiguration :
                activeRecordingConfigurations) {
            AudioDeviceInfo di = activeRecordingConfiguration.getAudioDevice();
            if (di == null) {
                continue;
            }
            QvaLog.logVerbose(
                    "Audio Config: id=" + di.getId() + ", " +
                            "clientSessionId=" +
                            activeRecordingConfiguration.getClientAudioSessionId() + ", " +
                            "source=" + activeRecordingConfiguration.getAudioSource() + ", " +
                            "type=" + di.getType() + ", " +
                            "isSilenced=" + activeRecordingConfiguration.isClientSilenced());
            // At this point mAudioRecord has not been started yet, so any active recording here
            // belongs to another client or another session.
            if (activeRecordingConfiguration.getClientAudioSessionId() !=
                    mAudioRecord.getAudioSessionId()) {
                QvaLog.logError("Another audio record session found. Aborting.");
                return false;
            }
        }
        return true;
    }

    @Override
    public void compute() {
        acquireWakeLock();
        // On refusal the listener gets onStop and the record is released directly. This path
        // returns before the try, so release() is not called and the task is not marked cancelled.
        if (!canStartRecording()) {
            notifyAborted();
            mAudioRecord.release();
            return;
        }
        mAudioRecord.startRecording();
        QvaLog.logWarning("startRecording");
        // The buffer is allocated once and refilled on each read, so each chunk's bytes are only
        // valid until the next read.
        int readChunkSize = getReadBufferSize();
        byte[] data = new byte[readChunkSize];
        try {
            while (true) {
                int readSize = mAudioRecord.read(data, 0, readChunkSize);
                // A negative value is an error code from AudioRecord and ends recording through
                // the finally block. A zero-length read gives empty arrays, and the loop just
                // continues.
                if (readSize < 0) {
                    return;
                }
                short[] audio = toShortArray(data, readSize);
                // Send the audio chunk to the listener.
                notifyAudioData(audio);
                // Cancellation is checked after the listener has the chunk but before the saver
                // and the detector. A cancelled run therefore passes its last chunk only to the
                // listener.
                if (isCancelled()) {
                    return;
                }
                mAudioStreamSaver.onAudioData(data, 0, readSize);
                // Wrap the shorts without copying them
                ShortBuffer buffer = ShortBuffer.wrap(audio);
                // Each branch returns only when the result is both successful and positive, so a
                // failed or negative result keeps the loop reading.
                if (mDetectionType == DetectionType.EPD) {
                    RecognitionResult epdResult = processEpd(buffer);
                    QvaLog.logVerbose("EPD processEPD result = " + epdResult);
                    if (epdResult.isSuccess() && epdResult.isSpeechDetected()) {
                        notifyEpdResult(epdResult);
                        return;
                    }
                } else {
                    ProcessResult vadResult = processVad(buffer);
                    QvaLog.logVerbose("VAD processVad result = " + vadResult);
                    if (vadResult.isSuccess() && vadResult.isCommandEndDetected()) {
                        notifyVadResult(vadResult);
                        return;
                    }
                }
            }
        } finally {
            release();
        }
    }

    /**
     * Returns the size of one read chunk for the current detection type.
     */
    public final int getReadBufferSize() {
        // EPD reads short frames and VAD reads full frames, so the two detectors see chunks of
        // different sizes.
        return (mDetectionType == DetectionType.EPD) ? AudioConstants.getShortFrameBytes() :
                AudioConstants.getFrameBytes();
    }

    public final void notifyAudioData(short[] audioStream) {
        if (mListener != null) {
            mListener.onAudioData(audioStream);
        }
    }

    public final void notifyEpdResult(RecognitionResult result) {
        if (mListener != null) {
            mListener.onRecognition(result);
        }
    }

    public final void notifyAborted() {
        if (mListener != null) {
            mListener.onStop();
        }
    }

    public final void notifyVadResult(ProcessResult result) {
        if (mListener != null) {
            mListener.onTrainingResult(result);
        }
    }

    public final RecognitionResult processEpd(ShortBuffer recordingBuffer) {
        return mEPD == null ? EPD.EMPTY : mEPD.processEPD(recordingBuffer);
    }

    public final ProcessResult processVad(ShortBuffer recordingBuffer) {
        return mVAD == null ? DNNVAD.EMPTY : mVAD.processVAD(recordingBuffer);
    }

    /**
     * Synchronized because it can be called from outside while compute's finally also calls it. It
     * cancels first so the read loop stops at its next isCancelled check. The record is stopped
     * only while it is recording, and is always released.
     */
    public synchronized void release() {
        // For a ForkJoinTask the interrupt flag passed to cancel has no effect. The read loop only
        // notices the cancel at its next isCancelled check, after a read returns.
        if (!isCancelled()) {
            cancel(true);
        }
        if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
        }
    }

    enum DetectionType {
       UNKNOWN,
       EPD,
       VAD;
    }
}
