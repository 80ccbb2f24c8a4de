package app.speech;

import android.util.Log;

import com.qualcomm.qti.vad.DNNVAD;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the transcriber's input stream in chunks of one VAD frame and hands each chunk to the
 * transcriber's executor. It sizes the transcriber's buffers before the first read. When the
 * stream ends or a stop is requested, it queues onRecordingStopped behind the chunks already
 * handed over, so the listener hears it after their results.
 */
public class CaptureThread extends Thread {
    /**
     * Bytes of one VAD frame: 160 16-bit samples, 10 ms at 16 kHz.
     */
    public static final int CHUNK_BYTES = DNNVAD.MAX_INP_FRAME_SIZE * 2;

    public final WhisperTranscriber transcriber;
    public volatile boolean stopRequested = false;

    public CaptureThread(WhisperTranscriber transcriber) {
        super("CaptureThread");
        this.transcriber = transcriber;
    }

    public void requestStop() {
        stopRequested = true;
    }

    public boolean isStopped() {
        return stopRequested;
    }

    @Override
    public void run() {
        transcriber.maxDataLength = WhisperTranscriber.maxBufferBytes;
        transcriber.maxSpliceBytes = WhisperTranscriber.minSpeechBytes;
        transcriber.audioBuffer = new byte[transcriber.maxDataLength + CHUNK_BYTES];
        transcriber.spliceBuffer = new byte[transcriber.maxSpliceBytes + CHUNK_BYTES];
        transcriber.audioDataLength = 0;
        transcriber.spliceOffset = 0;
        transcriber.partialTranscript = "";

        byte[] chunk = new byte[CHUNK_BYTES];
        try {
            while (!stopRequested) {
                int length = readChunk(chunk);
                if (length <= 0) {
                    break;
                }
                WhisperTranscriber.executor.submit(
                        transcriber.createProcessJob(Arrays.copyOf(chunk, length)));
            }
        } catch (IOException e) {
            Log.d(WhisperTranscriber.TAG, "capture ended: " + e.getMessage());
        }

        WhisperTranscriber.executor.submit(() -> {
            if (transcriber.config.getListener() != null) {
                transcriber.config.getListener().onRecordingStopped();
            }
        });
    }

    /**
     * Fills the chunk unless the stream ends first (a read of 0 or less, as a closed recorder stream
     * gives); returns the bytes read, or -1 at the end.
     */
    public final int readChunk(byte[] chunk) throws IOException {
        int total = 0;
        while (total < chunk.length && !stopRequested) {
            int read = transcriber.inputStream.read(chunk, total, chunk.length - total);
            if (read <= 0) {
                break;
            }
            total += read;
        }
        return total > 0 ? total : -1;
    }
}
