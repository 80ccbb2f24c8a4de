/*
 * Captures microphone audio on a dedicated handler thread and feeds it to the speech recognizer
 * while also writing it to a WAV sink. start and stop flip an AtomicBoolean, so repeated calls
 * post at most one startRecording or stopRecording per transition, and both run in posting order
 * on the same thread. startRecording creates the sink and the recording stream; stopRecording
 * flushes the sink and closes the stream.
 */
package app.voice2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import app.audio.reader.RecordInputStream;
import engine.ActivationServices;
import log.QvaLog;
import log.WavRecorder;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class NormalRecordingHandler {
    public final Context context;
    public final Handler handler;
    /**
     * True from start until stop; compareAndSet keeps a second start or stop from posting a
     * duplicate task.
     */
    public final AtomicBoolean started;

    public WavRecorder asrSink;
    public RecordInputStream recorder;


    public NormalRecordingHandler(Context context) {
        this.handler = createHandler();
        this.started = new AtomicBoolean(false);
        this.context = context;
    }

    public final Handler createHandler() {
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        return new Handler(thread.getLooper());
    }

    public void start() {
        if (started.compareAndSet(false, true)) {
            handler.post(this::startRecording);
        }
    }

    public final void startRecording() {
        // Without RECORD_AUDIO nothing is opened and recognition does not start, yet started stays
        // true, so further start calls post nothing until stop is called.
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            if (asrSink == null) {
                asrSink = new WavRecorder(context);
            }
            asrSink.startRecording();

            // 16 kHz mono 16-bit PCM with a 64000-byte buffer: 16000 samples x 2 bytes is 32000
            // bytes per second, so the buffer holds 2 seconds of audio.
            AudioRecord recorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    16_000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    64000);
            recorder.startRecording();

            // Pairs the AudioRecord with asrSink in a RecordInputStream, which the recognizer then
            // reads from.
            this.recorder = new RecordInputStream(recorder, asrSink);

            QvaLog.logDebug("NormalRecordingHandler startRecording start asr");
            ActivationServices
                    .getSpeechRecognizer()
                    .startRecognition(this.recorder);
        }
    }

    public void stop() {
        if (started.compareAndSet(true, false)) {
            handler.post(this::stopRecording);
        }
    }

    public final void stopRecording() {
        QvaLog.logDebug("NormalRecordingHandler stopNormalRecording");
        // With no recorder, as after a denied permission, there is nothing to flush or close.
        if (recorder != null) {
            if (asrSink != null) {
                // The sink is flushed before the stream closes, and asrSink is reset so the next
                // startRecording creates a new WavRecorder.
                asrSink.flushRecording();
                asrSink = null;
            }

            try {
                recorder.close();
                // recorder keeps its value if close throws.
                recorder = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
