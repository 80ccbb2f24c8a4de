/*
 * Records hotword audio from a capture session through an AudioRecord from AudioRecordFactory, and
 * copies every chunk to a writable descriptor, an AudioBuffer and a saver. A capturer's
 * initRecording creates it and startRecording forks it; the constructor already tells the saver
 * that recording has started. compute ends when a read returns zero or less, the task is cancelled
 * or an exception is thrown. The same cleanup also runs when the record fails to start: the
 * descriptor is closed, the buffer cancelled and the completion callback fired once.
 */
package com.sysalix.voice.activation.audiorecord;

import log.AudioSaver;
import log.QvaLog;

import android.media.AudioRecord;
import android.os.ParcelFileDescriptor;

import app.audio.AudioRecordFactory;
import app.audio.PowerWhitelist;
import app.audio.reader.AudioBuffer;
import app.audio.reader.AudioConstants;
import app.audio.reader.Callback;
import engine.ActivationServices;

import java.util.Arrays;
import java.util.concurrent.RecursiveAction;

/**
 * This class records audio into a writable descriptor and the audio buffer.
 */
final class OneShotAudioRecordAction extends RecursiveAction {

    /**
     * The session number comes from RecognitionEvent.getCaptureSession() and selects the capture
     * session the record is opened on.
     */
    private final int mSessionNum;
    private final AudioBuffer mAudioStreamProvider;
    private final ParcelFileDescriptor mWritableParcelFileDescriptor;
    private final AudioSaver mAudioStreamSaver;

    /**
     * mAudioRecordBufferSize sizes the record's internal buffer, while mReadBufferSize is the
     * chunk read and forwarded on each loop pass.
     */
    private final int mAudioRecordBufferSize;
    private final int mReadBufferSize;

    /**
     * The callback is nulled after it fires, so a later run of the same task fires nothing unless
     * a new listener is set.
     */
    private Callback mOnCompleteListener;

    public OneShotAudioRecordAction(
            int sessionNumber,
            AudioBuffer audioStreamProvider,
            ParcelFileDescriptor writableParcelFileDescriptor,
            AudioSaver saver) {
        mSessionNum = sessionNumber;
        mAudioStreamProvider = audioStreamProvider;
        mWritableParcelFileDescriptor = writableParcelFileDescriptor;
        mAudioRecordBufferSize = AudioConstants.getScaledByteRate();
        mReadBufferSize = AudioConstants.getChunkBytes();
        mAudioStreamSaver = saver;
        mAudioStreamSaver.onAppRecordingStart();
    }

    public final void acquireWakeLock() {
        PowerWhitelist.addToPowerWhitelist(
                ActivationServices.getContext().getPackageName(), 300000L, "QVA-HOTWORD");
    }

    public final AudioRecord createAudioRecord() {
        return AudioRecordFactory.createAudioRecord(mAudioRecordBufferSize, mSessionNum);
    }

    public void setOnCompleteListener(Callback callback) {
        mOnCompleteListener = callback;
    }

    @Override
    public void compute() {
        QvaLog.logTrace("OneShotAudioRecordAction - compute enter");
        QvaLog.beginTrace("OneShotRecording");
        AudioRecord audioRecord = null;
        // Exceptions from creating or starting the record are only logged. The state check below
        // then decides whether to go on.
        try {
            acquireWakeLock();
            QvaLog.beginTrace("CallInitAudioRecord");
            audioRecord = createAudioRecord();
            QvaLog.endTrace();
            QvaLog.beginTrace("CallStartRecording");
            audioRecord.startRecording();
            QvaLog.endTrace();
        } catch (Exception e) {
            QvaLog.logTrace(Arrays.toString(e.getStackTrace()));
        }
        // This covers both a failed create and a record that did not reach the recording state.
        // The cleanup matches the finally block except for stop(), since the record never started.
        if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            QvaLog.logTrace("AudioRecord state error, cancelled");
            mAudioStreamSaver.logMessage("AudioRecord initialization error!");
            if (audioRecord != null) {
                audioRecord.release();
            }
            try {
                mWritableParcelFileDescriptor.close();
            } catch (Exception ignore) {
            }
            mAudioStreamProvider.cancel();
            if (mOnCompleteListener != null) {
                mOnCompleteListener.onEvent();
                mOnCompleteListener = null;
            }
            QvaLog.endTrace();
            return;
        }
        try (ParcelFileDescriptor.AutoCloseOutputStream outStream =
                     new ParcelFileDescriptor.AutoCloseOutputStream(mWritableParcelFileDescriptor)) {
            byte[] readBuffer = new byte[mReadBufferSize];
            while (true) {
                int readSize = audioRecord.read(readBuffer, 0, readBuffer.length);
                // Unlike the normal recorder, a zero-length read ends the loop here.
                if (readSize <= 0) {
                    break;
                }
                outStream.write(readBuffer, 0, readSize);
                mAudioStreamProvider.write(readBuffer, readSize);
                mAudioStreamSaver.onBufferedAudio(readBuffer, 0, readSize);
                // Cancellation is checked only after the chunk reached all three sinks, so the
                // descriptor, the buffer and the saver end on the same chunk.
                if (isCancelled()) {
                    break;
                }
                QvaLog.logTrace("readSize=" + readSize);
            }
        } catch (Exception e) {
            QvaLog.logTrace(Arrays.toString(e.getStackTrace()));
        } finally {
            QvaLog.logTrace("finally - stop");
            try {
                mWritableParcelFileDescriptor.close();
            } catch (Exception ignore) {
            }
            audioRecord.stop();
            audioRecord.release();
            // The buffer is cancelled before its write index is logged as the last keyword end
            // index.
            mAudioStreamProvider.cancel();
            mAudioStreamSaver.logMessage(
                    "\nwriting last keyword end index "
                            + mAudioStreamProvider.getWriteIndex());
            mAudioStreamSaver.onStopRecording();
            // For the capturers this callback posts tryRestartRecognition to the main looper.
            if (mOnCompleteListener != null) {
                mOnCompleteListener.onEvent();
                mOnCompleteListener = null;
            }
            QvaLog.endTrace();
        }
        QvaLog.logTrace("OneShotAudioRecordAction - compute exit");
    }
}
