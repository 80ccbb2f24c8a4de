package app.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.system.Os;
import android.util.Log;

import result.ProcessResult;

import com.qualcomm.qti.vad.DNNVAD;
import com.qualcomm.whisper.WhisperNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * WhisperTranscriber
 * <p>
 * A Java class that manages audio capture, voice activity detection (VAD), and real-time speech
 * transcription using the Whisper model. Handles audio buffering, processes speech segments,
 * and delivers partial or final transcription results.
 */
public class WhisperTranscriber {
    /**
     * Logging tag for the WhisperTranscriber class.
     */
    public static String TAG = "d";

    /**
     * Handle to native Whisper
     */
    public WhisperNative whisper;
    /**
     * Reference to the SpeechRecognizer configuration settings.
     */
    public SpeechRecognizer config;
    /**
     * The buffer for appeding all spoken audio.
     */
    public byte[] audioBuffer;
    /**
     * Maximum size of the main data buffer in bytes.
     */
    public int maxDataLength;
    /**
     * The initial buffer for opening and continuously spliced to transcribe partial results.
     */
    public byte[] spliceBuffer;
    /**
     * Current splice offset in bytes.
     */
    public int spliceOffset = 0;
    /**
     * Maximum number of bytes to be buffered before splicing.
     */
    public int maxSpliceBytes;
    /**
     * Number of bytes of silent audio.
     */
    public int silentBytes = 0;
    /**
     * Main thread handler used for posting delayed or scheduled tasks.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Indicates if speech has been detected in recent audio input.
     */
    public boolean speechDetected;
    /**
     * Flag indicating whether a timeout is pending.
     */
    public boolean timeoutPending = false;
    /**
     * Timeout runnable instance of {@link TimeoutRunnable}.
     */
    public Runnable timeoutTask = new TimeoutRunnable(this);
    /**
     * Indicates whether transcription or audio capture has started.
     */
    public boolean started = false;

    /**
     * Maximum buffer length in milliseconds based on audio characteristics.
     */
    public static int maxBufferMs = 30000;
    /**
     * Maximum buffer length in bytes based on actual audio length.
     */
    public static int maxBufferBytes = 30000 * 16000 * 2 / 1000;
    /**
     * Minimum required speech audio in bytes to consider as a valid segment.
     */
    public static int minSpeechBytes;
    /**
     * Current length of audio data in the buffer.
     */
    public int audioDataLength;
    /**
     * The accumulated transcript received so far.
     */
    public String partialTranscript;
    /**
     * Total number of milliseconds processed.
     */
    public int processedMs;
    /**
     * Input stream providing the audio to capture.
     */
    public InputStream inputStream;
    /**
     * {@link CaptureThread} for reading and processing audio in a background thread.
     */
    public CaptureThread captureThread;
    /**
     * File handle for previous full PCM recording.
     */
    public File fullPcmFile = null;
    /**
     * File handle for previous full transcription recording.
     */
    public File fullTranscriptionFile = null;
    /**
     * File handle for transcript output.
     */
    public File transcriptFile = null;
    /**
     * Output stream writer for the full PCM audio.
     */
    public FileOutputStream fullPcmStream = null;
    /**
     * Output stream writer for the full transcription.
     */
    public FileOutputStream fullTranscriptionStream = null;
    /**
     * Output stream writer for the transcript.
     */
    public FileOutputStream transcriptStream = null;
    /**
     * Persistent executor service for processing tasks.
     */
    public static ExecutorService executor;
    /**
     * Voice activity detector instance.
     */
    public DNNVAD vad;

    /**
     * Timestamp in milliseconds of the latest detected speech.
     */
    public static long speechStartTime;
    /**
     * Whether speech has started being detected.
     */
    public static boolean speechStarted;

    /**
     * Formatter for timestamps used in output filenames.
     */
    public static final DateFormat timestampFormat = new SimpleDateFormat("MMddyy_HHmmss");

    /**
     * Static block to load the native Whisper library.
     */
    static {
        try {
            Log.d(TAG, "Loaded whisper_lib");
            System.loadLibrary("whisper_lib");
        } catch (Exception exception) {
            Log.e(TAG, "whisper_lib load failed");
        }
        speechStartTime = 0;

        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Constructs a new {@code WhisperTranscriber} with the given configuration and model file paths.
     *
     * @param config        The {@link SpeechRecognizer} configuration.
     * @param adspPath      Path to the DSP library.
     * @param vadPath       Path to the VAD model.
     * @param modelFilePath Paths to the Whisper vocabulary, encoder, and decoder files.
     * @throws InvalidParameterException if required parameters are missing or invalid.
     */
    public WhisperTranscriber(SpeechRecognizer config, String adspPath,
                              String vadPath, String... modelFilePath) {
        // The model paths are read by position: index 0 is the vocabulary, 1 the encoder, 2 the
        // decoder, so fewer than three entries is rejected here rather than failing on array
        // access below.
        if (adspPath == null || adspPath.isEmpty() || vadPath == null || vadPath.isEmpty()
                || modelFilePath == null || modelFilePath.length < 3) {
            throw new InvalidParameterException("Invalid ADSP Path or missing arguments!");
        }
        try {
            String defAdspLibPaths = ";/vendor/lib/rfsa/adsp;/dsp;";
            String currentAdspLibPaths = Os.getenv("ADSP_LIBRARY_PATH");
            // Appends the fixed directories and then adspPath to any existing value, e.g. an
            // existing "X" becomes "X;/vendor/lib/rfsa/adsp;/dsp;" followed by adspPath; with no
            // existing value the fixed part comes first.
            String updatedAdspLibPaths = currentAdspLibPaths != null ? currentAdspLibPaths + defAdspLibPaths + adspPath :
                    defAdspLibPaths + adspPath;
            // The overwrite flag is true, so the combined value replaces the old one; this runs
            // before the model and VAD are created below.
            Os.setenv("ADSP_LIBRARY_PATH", updatedAdspLibPaths, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception with TranscriptionManager. Cannot run Whisper.");
            throw new InvalidParameterException("Exception in TranscriptionManager! " + e.getMessage());
        }

        File encoderFile = new File(modelFilePath[1]);
        File decoderFile = new File(modelFilePath[2]);
        File vocabFile = new File(modelFilePath[0]);

        if (!encoderFile.exists() || !decoderFile.exists() || !vocabFile.exists()) {
            throw new InvalidParameterException("Models not found or invalid.");
        }

        Log.d(TAG, "Begin initialization");
        this.config = config;

        // initWhisper takes encoder, decoder, vocab, which differs from the array order of vocab,
        // encoder, decoder.
        whisper = initWhisper(modelFilePath[1], modelFilePath[2], modelFilePath[0]);
        initVad(vadPath);
        Log.d(TAG, "Initialization complete.");
        // 32000 is bytes per second for 16 kHz mono 16-bit audio, e.g. a 500 ms timeout gives
        // 16000 bytes. The product fits in an int only for timeouts up to 67108 ms. The field is
        // static, so the last constructed instance sets it for all.
        minSpeechBytes = (config.getSpeechStartTimeout() * 32000 / 1000);
    }

    /**
     * Initializes the Whisper native model.
     *
     * @param encoder Path to encoder file.
     * @param decoder Path to decoder file.
     * @param vocab   Path to vocabulary file.
     * @return Initialized {@link WhisperNative} instance.
     */
    public final WhisperNative initWhisper(String encoder, String decoder, String vocab) {
        // The field is assigned before init so the calls below can use it; on a failed init it is
        // set back to null, which makes isReady() return false.
        this.whisper = new WhisperNative();

        Log.d(TAG, "Creating whisper: " + System.lineSeparator() +
                "encoder=" + encoder + System.lineSeparator() +
                "decoder=" + decoder + System.lineSeparator() +
                "vocab=" + vocab);

        // The mode is applied before the model files are loaded by the next call.
        whisper.h(config.getMode());
        WhisperNative.WhisperErrorCode whisperErrorCode = whisper.f(encoder, decoder, vocab);

        Log.d(TAG, "Whisper SDK Version=" + config.getVersion());
        Log.d(TAG, "Whisper Version=" + whisper.e());
        Log.d(TAG, "maxChunkSamples=" + whisper.d());

        // Integer division truncates to whole seconds before scaling, e.g. 480000 gives 30000 ms
        // and then 960000 bytes; 20000 gives 1000 ms, not 1250.
        maxBufferMs = (int) (whisper.d() / 16000L) * 1000;
        maxBufferBytes = 16000 * 2 * maxBufferMs / 1000;
        Log.d(TAG, "DEFAULT_MAX_BUFFER_MS=" + maxBufferMs + ", DEFAULT_MAX_BUFFER_BYTES=" + maxBufferBytes);

        if (WhisperNative.WhisperErrorCode.WHISPER_SUCCESS != whisperErrorCode) {
            Log.e(TAG, "Failed to init model " + encoder + ", " + decoder);
            this.whisper = null;
        } else {
            Log.d(TAG, "Successfully initialized model " + encoder + ", " + decoder);
        }

        return this.whisper;
    }

    /**
     * Releases native and resource-related handles, threads, and VAD models.
     */
    public void release() {
        // An exception in any step skips the steps after it, so the VAD or native handle may stay
        // alive if stopCapture or deinit throws.
        try {
            stopCapture();
            vad.deinitVAD();
            whisper.a();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts audio capture using the provided input stream. If a capture thread is not already
     * running, it initializes and starts one to handle real-time audio processing.
     *
     * @param is The input stream providing raw audio data for processing.
     */
    public void start2(final InputStream is) {
        Log.d(TAG, "start(InputStream)");
        inputStream = is;
        processedMs = 0;
        speechStarted = false;
        speechStartTime = System.currentTimeMillis();
        updateBufferLimits();

        // Only one capture thread exists at a time; a second call swaps inputStream and resets
        // counters but keeps the running thread.
        if (captureThread == null) {
            captureThread = new CaptureThread(this);
            captureThread.start();
        } else {
            Log.d(TAG, "Thread already running.");
        }
    }

    /**
     * Updates internal audio buffer thresholds and native model limits based on the current config
     * and current model configuration.
     */
    public final void updateBufferLimits() {
        // Recomputed on every start so changes to the config timeout take effect; whisper must be
        // non-null here.
        minSpeechBytes = (config.getSpeechStartTimeout() * 32000 / 1000);

        maxBufferMs = (int) (whisper.d() / 16000L) * 1000;
        maxBufferBytes = 16000 * 2 * maxBufferMs / 1000;
        Log.d(TAG, "DEFAULT_MAX_BUFFER_MS=" + maxBufferMs + ", DEFAULT_MAX_BUFFER_BYTES=" + maxBufferBytes);
    }

    /**
     * Stops any ongoing audio capture and cleans up associated resources such as threads,
     * streams, and file writes.
     */
    public void stopCapture() {
        try {
            if (captureThread != null) {
                // The thread is asked to stop before the files are closed, so it stops appending
                // to them.
                captureThread.requestStop();
                if (fullPcmStream != null) {
                    try {
                        fullPcmStream.close();
                        // The stream is closed before copying so the WAV gets every byte written.
                        // Only the file name has "bin" swapped; the directory is kept as is.
                        copyWavFile(fullPcmFile, new File(fullPcmFile.getParentFile(), fullPcmFile.getName().replace("bin", "wav")));
                    } catch (IOException ignored) {
                    }

                    fullPcmStream = null;
                }
                if (fullTranscriptionStream != null) {
                    try {
                        fullTranscriptionStream.close();
                    } catch (Exception ignored) {
                    }

                    fullTranscriptionStream = null;
                }
                if (transcriptStream != null) {
                    try {
                        transcriptStream.close();
                    } catch (Exception ignored) {
                    }

                    transcriptStream = null;
                }

                try {
                    // Waits at most 500 ms; the field is cleared even if the thread is still
                    // running, so a later start2 can create a new one.
                    captureThread.join(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                captureThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the configured listener of an error and stops the capture process.
     *
     * @param errorCode The error code indicating the specific issue.
     */
    public final void reportError(int errorCode) {
        // Only asks the thread to stop; files stay open until stopCapture runs.
        if (captureThread != null) {
            captureThread.requestStop();
        }
        if (this.config.getListener() != null) {
            this.config.getListener().onError(errorCode, new Exception("Exception code=" + errorCode));
        }
    }

    /**
     * Finalizes the accumulated audio buffer and submits it for transcription. Also resets the
     * buffer for new data.
     *
     * @param auidoLengthMs VAD frame index forwarded to the transcription.
     */
    public final void submitBuffer(int auidoLengthMs) {
        Log.d(TAG, "max=" + maxDataLength);
        Log.d(TAG, "submitBuffer(), mAudioDataLength=" + audioDataLength);

        // Only transcribe if speech was detected
        if (speechDetected) {
            transcribe(false, auidoLengthMs);
        }

        // Clear buffer
        Arrays.fill(audioBuffer, (byte) 0);
        audioDataLength = 0;
    }

    /**
     * Creates a job that processes the given audio chunk.
     *
     * @param audioData The raw bytes of audio to process.
     * @return A {@link Runnable} that calls {@link #processChunk(byte[])}.
     */
    public final Runnable createProcessJob(byte[] audioData) {
        // The lambda holds the array reference, not a copy, so the caller must not refill it
        // before the job runs.
        return () -> processChunk(audioData);
    }

    /**
     * Initializes the neural network VAD model
     *
     * @param vadPath Path to the VAD model
     */
    public final void initVad(String vadPath) {
        vad = new DNNVAD(config, vadPath);
        vad.initVAD();
    }

    /**
     * Returns whether the {@link #whisper} and {@link #vad} handles are ready
     *
     * @return copy of the ready state
     */
    public boolean isReady() {
        return vad != null && whisper != null;
    }

    /**
     * Processes a chunk of audio data for transcription. Uses {@link DNNVAD} for VAD preprocessing.
     * Appends the data to the main buffer and partial buffer for transcribing partial results later.
     * Checks for conditions such as speech start/end and reports errors, control timeouts, or submits
     * data to the transcription buffer.
     *
     * @param audioData The raw bytes of audio to process.
     */
    public final void processChunk(byte[] audioData) {
        // Chunks that arrive after a stop request are dropped without touching the VAD or buffers.
        if (captureThread == null || captureThread.isStopped()) {
            return;
        }
        long currentTime = System.currentTimeMillis();

        // Uses VAD to determine if recording and if speech is detected
        ProcessResult processResult = vad.processVAD(audioData);

        // Appending happens before speechDetected is updated, so a splice or full-buffer
        // transcription triggered here uses the previous chunk's speech state.
        appendAudio(audioData, processResult.b());

        // Determine if there's speech
        speechDetected = processResult.g() && processResult.f();

        if (speechDetected) {
            Log.d(TAG, "speech detected");
            // speechStarted and speechStartTime are static and shared across instances, so
            // onSpeechStart fires once for all of them until the flag changes.
            if (!speechStarted) {
                Log.d(TAG, "__SPEECH DETECTED__");
                if (config.getListener() != null) {
                    config.getListener().onSpeechStart();
                }

                speechStarted = true;
                speechStartTime = currentTime;
            }
        } else {
            // No speech has started within the timeout
            if (!speechStarted && (currentTime - speechStartTime) > config.getNoStartSpeechTimeout()) {
                Log.d(TAG, ">>>>> NO SPEECH TIMEOUT <<<<<<");
                reportError(-4);
                return;
            }
            // Non-continuous mode: no speech within the timeout since the last speech start
            if (!config.isContinuousTranscription()
                    && (currentTime - speechStartTime) > config.getNoStartSpeechTimeout()) {
                Log.d(TAG, ">>>>> NO SPEECH TIMEOUT - NON-CONTINUOUS MODE <<<<<<");
                reportError(-4);
                return;
            }
        }

        // Check for end of speech
        if (processResult.g() && processResult.f() && processResult.e()) {
            Log.d(TAG, "__END OF SPEECH__");

            // Called while speechDetected is still true, so the buffered audio is transcribed; the
            // flag is cleared only after the VAD reset below.
            submitBuffer(processResult.b());

            if (config.getListener() != null) {
                config.getListener().onSpeechEnd();
            }

            // In single-shot mode capture stops after the first end of speech and the full-session
            // files are closed, the PCM one also copied to WAV.
            if (!config.isContinuousTranscription()) {
                if (captureThread != null) {
                    captureThread.requestStop();
                }
                if (fullPcmStream != null) {
                    try {
                        fullPcmStream.close();
                        copyWavFile(fullPcmFile, new File(fullPcmFile.getParentFile(), fullPcmFile.getName().replace("bin", "wav")));
                    } catch (IOException ignored) {
                    }

                    fullPcmStream = null;
                }
                if (fullTranscriptionStream != null) {
                    try {
                        fullTranscriptionStream.close();
                    } catch (Exception ignored) {
                    }

                    fullTranscriptionStream = null;
                }
                if (transcriptStream != null) {
                    try {
                        transcriptStream.close();
                    } catch (Exception ignored) {
                    }

                    transcriptStream = null;
                }
            }
            vad.resetVAD();
            speechDetected = false;
        }
    }

    /**
     * Reinitializes the VAD parameters from the configuration settings
     */
    public void reinitVad() {
        vad.reInitVAD();
    }

    /**
     * Appends PCM audio data to the main audio buffer and optionally to the splice buffer.
     *
     * @param audioData       The audio data to append.
     * @param audioDurationMs VAD frame index forwarded to the transcription.
     */
    public final void appendAudio(byte[] audioData, int audioDurationMs) {
        // audioBuffer must hold audioDataLength plus this chunk; since submission happens only
        // once maxDataLength is reached, it must be at least maxDataLength plus one chunk long, or
        // arraycopy throws.
        System.arraycopy(audioData, 0, audioBuffer, audioDataLength, audioData.length);
        audioDataLength += audioData.length;

        if (config.isPartialTranscriptionsEnabled()) {
            // Stores a separate buffer for splice that resets for every partial transcriptions
            System.arraycopy(audioData, 0, spliceBuffer, spliceOffset, audioData.length);
            spliceOffset += audioData.length;

            // A partial transcription runs each time maxSpliceBytes is reached, but only while
            // speech was seen; the splice buffer restarts either way.
            if (spliceOffset >= maxSpliceBytes) {
                Log.d(TAG, "Max splice bytes, mSpeechDetected=" + speechDetected);
                if (speechDetected) {
                    transcribe(true, audioDurationMs);
                }
                spliceOffset = 0;
                Arrays.fill(spliceBuffer, (byte) 0);
            }
        }

        // Checked after the splice step, so a chunk that fills both produces the partial first and
        // then the final.
        if (audioDataLength >= maxDataLength) {
            Log.d(TAG, ("Max full bytes recorded. mSpeechDetected=" + speechDetected));
            submitBuffer(audioDurationMs);
        }
    }

    /**
     * Submits the current audio data to the Whisper model for transcription. Processes both partial
     * and final transcriptions.
     *
     * @param isPartial              {@code true} for partial audio, {@code false} for full buffer.
     * @param audioDurationTimestamp VAD frame index; multiplied by 10 to give the speech start in milliseconds.
     */
    public final void transcribe(boolean isPartial, int audioDurationTimestamp) {
        Log.d(TAG, "transcribe isPartial=" + isPartial);
        short[] pcmBuf;

        byte[] audioData;
        if (isPartial) {
            audioData = new byte[spliceOffset];
            System.arraycopy(spliceBuffer, 0, audioData, 0, spliceOffset);
            // An odd trailing byte is dropped by the division. Reading from spliceBuffer gives the
            // same samples as the copy because both start at offset 0 and only pcmBuf.length
            // shorts are read.
            pcmBuf = new short[audioData.length / 2];
            ByteBuffer.wrap(spliceBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmBuf);
        } else {
            audioData = new byte[audioDataLength];
            System.arraycopy(audioBuffer, 0, audioData, 0, audioDataLength);
            pcmBuf = new short[audioData.length / 2];
            ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmBuf);
        }

        // With no samples there is no listener callback and nothing is saved.
        if (pcmBuf.length <= 0) {
            Log.d(TAG, "pcmBuf is empty.");
            return;
        }

        // Convert to float and scale 32768.0 for normalized sound wave input to model
        float[] convertedPcmBuf = new float[pcmBuf.length];
        for (int i = 0; i < pcmBuf.length; i++) {
            // Maps 16-bit samples into [-1, 1), e.g. -32768 becomes -1.0 and 32767 about 0.99997.
            convertedPcmBuf[i] = pcmBuf[i] / 32768.0f;
        }

        whisper.j(config.isTranslateEnabled());
        ArrayList<String> languages = config.getLanguages();
        // A language is forced only when exactly one is configured; none or several fall back to
        // automatic detection.
        if (languages.isEmpty() || languages.size() > 1) {
            Log.d(TAG, "auto detect");
            whisper.i(true, null);
        } else {
            Log.d(TAG, "1 language");
            whisper.i(false, languages.get(0));
        }

        // Transcribe using the whisper engine
        final int numSamples = pcmBuf.length;

        final long startTimeMs = System.currentTimeMillis();
        // Two bytes per sample, e.g. 16000 samples are 32000 bytes, or 1000 ms.
        final long audioLengthMs = bytesToMillis(numSamples * 2);
        Log.d(TAG, "process " + numSamples + " samples (" + audioLengthMs + " ms)");

        final String transcription = whisper.g(convertedPcmBuf);
        final String detectedLanguageCode = whisper.b();
        final String detectedLanguage = WhisperNative.c(detectedLanguageCode);

        String transcriptionLog =
                this.config.toString() + System.lineSeparator() + System.lineSeparator() +
                        "samples=" + numSamples + " (" + audioLengthMs + " ms)" + System.lineSeparator() + System.lineSeparator() +
                        "Language=" + detectedLanguage + " [" + detectedLanguageCode + "]" + System.lineSeparator() +
                        "isPartial=" + isPartial + System.lineSeparator() +
                        "RawTranscription=" + transcription + System.lineSeparator();

        // A filtered language is saved to the log files but reported to no listener.
        if (config.isLanguageFiltered(detectedLanguageCode)) {
            Log.d(TAG, "Detected " + detectedLanguageCode + ", not supported. Ignoring");
            transcriptionLog += "Error: Detected " + detectedLanguageCode + ", not supported. Ignoring." + System.lineSeparator();
            saveTranscription(transcriptionLog, isPartial, startTimeMs, audioData);
            return;
        }

        Log.d(TAG, "Detected detectedLanguageCode: " + detectedLanguageCode);
        // For this code the listener gets empty text with result code 2 and no bundle.
        if (detectedLanguageCode.equals("nn")) {
            Log.d(TAG, "nn language detected!!!! throwing away invalid");
            transcriptionLog += "Error: nn language detected!!!! throwing away invalid" + System.lineSeparator();
            saveTranscription(transcriptionLog, isPartial, startTimeMs, audioData);
            if (config.getListener() != null) {
                config.getListener().onTranscription("", "", !isPartial, 2, null);
            }
            return;
        }

        String proccessedTranscription = processTranscription(transcription, isPartial);
        transcriptionLog += "Transcription=" + proccessedTranscription + System.lineSeparator();

        final long latency = System.currentTimeMillis() - startTimeMs;
        Log.d(TAG, "Latency=" + latency);
        transcriptionLog += "ms=" + audioLengthMs + System.lineSeparator();
        transcriptionLog += "Latency=" + latency + System.lineSeparator();

        Bundle bundle = null;
        if (!isPartial) {
            bundle = new Bundle();
            // The value is scaled by 10, e.g. 150 gives 1500 ms; only final results carry a
            // bundle, partials pass null.
            int timestampMs = 10 * audioDurationTimestamp;
            transcriptionLog += "StartOfSpeechFrame(ms)=" + timestampMs;
            bundle.putInt("SPEECH_TIMESTAMP", timestampMs);
        }

        processedMs += audioLengthMs;

        // Result code 0 carries text; empty text or text containing [BLANK_AUDIO] is reported as
        // code 1 with empty text.
        if (!proccessedTranscription.isEmpty() && !proccessedTranscription.contains("[BLANK_AUDIO]")) {
            if (timeoutPending) {
                // Passing null removes every pending callback and message on the main handler, not
                // only the timeout task.
                mainHandler.removeCallbacksAndMessages(null);
                timeoutPending = false;
            }

            if (config.getListener() != null) {
                config.getListener().onTranscription(proccessedTranscription, detectedLanguage, !isPartial, 0, bundle);
            }

            // Only final results go to the running transcript file, and only once
            // saveTranscription has opened it.
            if (config.isReady() && !isPartial) {
                if (transcriptStream != null) {
                    try {
                        transcriptStream.write(proccessedTranscription.getBytes());
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            if (config.getListener() != null) {
                config.getListener().onTranscription("", detectedLanguage, !isPartial, 1, bundle);
            }
        }

        Log.d(TAG, "transcriptionLog" + System.lineSeparator() + "---------------" + System.lineSeparator() + transcriptionLog);
        saveTranscription(transcriptionLog, isPartial, startTimeMs, audioData);
    }

    /**
     * Processes the raw transcription text. Optionally removes bracketed noise (e.g., {@code *music*}),
     * filters punctuation from partial results and appends them to the partial transcript buffer.
     *
     * @param transcription The raw transcribed text.
     * @param isPartial     {@code true} if this is a partial result.
     * @return The processed transcription string.
     */
    public final String processTranscription(String transcription, boolean isPartial) {
        Log.d(TAG, "Whisper Transcription: " + transcription);

        if (config.isSuppressNonSpeech()) {
            // Between parentheses
            transcription = transcription.replaceAll("\\(.*?\\)", "");
            // Between square brackets
            transcription = transcription.replaceAll("\\[.*?\\]", "");
            // Between asterisks
            transcription = transcription.replaceAll("\\*.*?\\*", "");
            Log.d(TAG, "SuppressNonSpeech: " + transcription);
        }

        if (isPartial) {
            // Removes ASCII punctuation, then appends to the earlier partials; a final result
            // resets the accumulated text to empty.
            transcription = transcription.replaceAll("\\p{Punct}", "");
            transcription = (partialTranscript + transcription);
            partialTranscript = transcription;
            Log.d(TAG, "Final Partial: " + transcription);
        } else {
            partialTranscript = "";
        }
        return transcription;
    }

    /**
     * Saves a copy of the provided results and audio data into files.
     *
     * @param transcription The {@link String} transcript.
     * @param isPartial     {@code true} if this is a partial result.
     * @param startTimeMs   Timestamp in milliseconds when transcription started.
     * @param data          Accompanying PCM transcription buffer to save as a '.bin' and .wav file.
     */
    public final void saveTranscription(String transcription, boolean isPartial, long startTimeMs, byte[] data) {
        if (config.isReady()) {
            File file = config.getModelFile();

            // Names have one-second resolution, so two results of the same kind started in the
            // same second overwrite each other's files.
            String dateStr = timestampFormat.format(startTimeMs);
            String suffix = isPartial ? "_partial" : "_final";
            File partialPcmFile = new File(file, dateStr + suffix + "_pcm.bin");
            File partialTranscriptionFile = new File(file, dateStr + suffix + "_transcription.txt");

            // The per-result files are closed by this block; the full-session streams opened below
            // stay open until end of speech in single-shot mode or stopCapture.
            try (FileOutputStream partialPcmStream = new FileOutputStream(partialPcmFile);
                 FileOutputStream partialTranscriptionStream = new FileOutputStream(partialTranscriptionFile)
            ) {
                partialTranscriptionStream.write(transcription.getBytes());
                partialPcmStream.write(data);

                if (!isPartial) {
                    if (fullPcmStream == null) {
                        // Full-session files take their name from the first final result and are
                        // reused after that.
                        fullPcmFile = new File(file, dateStr + "_full_pcm.bin");
                        fullPcmStream = new FileOutputStream(fullPcmFile);
                    }
                    fullPcmStream.write(data);

                    if (fullTranscriptionStream == null) {
                        fullTranscriptionFile = new File(file, dateStr + "_full_transcription.txt");
                        fullTranscriptionStream = new FileOutputStream(fullTranscriptionFile);
                    }
                    if (transcriptStream == null) {
                        transcriptFile = new File(file, dateStr + "_transcript.txt");
                        transcriptStream = new FileOutputStream(transcriptFile);
                    }

                    String seperatedTranscriptionText = dateStr + System.lineSeparator() +
                            "----------------------" + System.lineSeparator() +
                            transcription + System.lineSeparator();

                    fullTranscriptionStream.write(seperatedTranscriptionText.getBytes());
                }
            } catch (Exception ignored) {
            }

            // Runs after the block above has closed the PCM file, so the WAV copy sees all of it.
            copyWavFile(partialPcmFile, new File(file, dateStr + suffix + "_pcm.wav"));
        }
    }

    /**
     * Copies a PCM file into a WAV file by adding a WAV header. Existing files with the same name
     * are overwritten.
     *
     * @param pcmFile PCM audio file.
     * @param wavFile WAV output file.
     */
    public static void copyWavFile(File pcmFile, File wavFile) {
        Log.d(TAG, "copyWavFile " + pcmFile + " to " + wavFile);
        byte[] buffer = new byte[640];

        try (FileInputStream fis = new FileInputStream(pcmFile);
             FileOutputStream fos = new FileOutputStream(wavFile)
        ) {
            // The header records the PCM size read before copying; only the low 32 bits of each
            // size field fit in the header.
            fos.write(buildWavHeader(fis.getChannel().size()), 0, 44);
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 44-byte wav header
     *
     * @param length Length of the PCM audio data in bytes
     * @return The built {@code byte[]} header format
     */
    public static byte[] buildWavHeader(long length) {
        long totalAudioLength = length + 36;
        long totalDataLength = length;
        long sampleRate = 16000; // sample rate in Hz

        int channels = 1;
        int bitsPerSample = 16;
        // 16 bits times 16000 Hz times 1 channel over 8 gives 32000 bytes per second; all
        // multi-byte fields are written little-endian.
        long byteRate = bitsPerSample * sampleRate * channels / 8;

        byte[] header = new byte[]{
                'R', 'I', 'F', 'F', // chunk id
                (byte) (totalAudioLength & 0xff), (byte) ((totalAudioLength >> 8) & 0xff),
                (byte) ((totalAudioLength >> 16) & 0xff), (byte) ((totalAudioLength >> 24) & 0xff), // chunk size
                'W', 'A', 'V', 'E', // format
                'f', 'm', 't', ' ', // chunk sub-id
                16, 0, 0, 0, // chunk sub-size
                1, 0, // audio format
                (byte) channels, 0, // number of channels
                (byte) (sampleRate & 0xff), (byte) ((sampleRate >> 8) & 0xff),
                (byte) ((sampleRate >> 16) & 0xff), (byte) ((sampleRate >> 24) & 0xff),
                (byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
                (byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff),
                (byte) (channels * bitsPerSample / 8), 0, // block align
                (byte) bitsPerSample, 0, // bits per sample
                'd', 'a', 't', 'a', // chunk data id
                (byte) (totalDataLength & 0xff), (byte) ((totalDataLength >> 8) & 0xff),
                (byte) ((totalDataLength >> 16) & 0xff), (byte) ((totalDataLength >> 24) & 0xff), // chunk data size
        };
        return header;
    }

    /**
     * Converts an amount of bytes to time in milliseconds
     *
     * @param bytes Total amount of data bytes
     * @return The time in milliseconds
     */
    public static long bytesToMillis(final long bytes) {
        float sampleRate = 16000f;
        int bitsPerSample = 16;
        int channels = 1;
        float bytesPerSecond = bitsPerSample * sampleRate * channels / 8;
        // Float division, e.g. 32000 bytes give 1000 ms and 48000 give 1500; the result is
        // truncated toward zero.
        long milli = (long) (bytes / bytesPerSecond * 1000);
        return milli;
    }
}
