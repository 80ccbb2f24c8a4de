/*
 * Holds settings copied from a RecognizerConfig and a list of accepted language codes, and drives
 * a WhisperTranscriber engine that init() creates with this recognizer, both paths and the given
 * languages. Failures in transcribe() and the engine's parameter checks surface as negative codes
 * through the listener's onError, and init() also returns a code. The language list is shared
 * state edited by the constructor, addLanguage and setLanguages and read by isLanguageFiltered,
 * with languageFilterEmpty recomputed after each edit.
 */
package app.speech;

import android.util.Log;

import com.qualcomm.whisper.WhisperNative;

import java.io.File;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Copies its settings from RecognizerConfig and forwards work to a WhisperTranscriber engine. The
 * engine exists only after init() succeeds; before that, transcribe reports an error and
 * stop2/release only log.
 */
public class SpeechRecognizer {
    public static final String TAG = "g";
    /**
     * Null means no language: the constructor's addLanguage call ignores it and
     * languageFilterEmpty ends up true.
     */
    public static final String DEFAULT_LANGUAGE = null;
    private File modelFile;
    private int vadLenFuture;
    private int vadLenHangover;
    private int vadThreshold;
    private int vadCmdEndDetectionThreshold;
    private boolean translateEnabled;
    /**
     * Raw list of language code strings; empty means every language passes isLanguageFiltered.
     */
    private ArrayList languages;
    /**
     * Mirror of languages.isEmpty(), refreshed by addLanguage and setLanguages; edits made through
     * the list returned by getLanguages don't update it.
     */
    private boolean languageFilterEmpty;
    private boolean enableContinuousTranscription;
    private boolean suppressNonSpeech;
    private boolean showProgressIndicators;
    private RecognitionListener listener;
    /**
     * Null until init() builds it, and reset to null when the engine constructor rejects its
     * parameters; a non-null engine may still not be ready.
     */
    private WhisperTranscriber engine;
    private int mode;
    private boolean ready;

    /**
     * Not part of RecognizerConfig, so it keeps its 3000 default unless setSpeechStartTimeout is
     * called.
     */
    private int speechStartTimeout;
    private int noStartSpeechTimeout;
    private boolean partialTranscriptionsEnabled;

    /**
     * Field initialisers first set the same defaults as RecognizerConfig, then every value is
     * overwritten from the config; of the settings, only speechStartTimeout keeps its default.
     */
    public SpeechRecognizer(RecognizerConfig builder) {

        this.vadLenFuture = 0;
        this.vadLenHangover = 100;
        this.vadThreshold = 943718;
        this.vadCmdEndDetectionThreshold = 30;
        this.translateEnabled = false;
        this.languageFilterEmpty = false;
        this.enableContinuousTranscription = false;
        this.suppressNonSpeech = true;
        this.showProgressIndicators = false;
        this.speechStartTimeout = 3000;
        this.noStartSpeechTimeout = 5000;
        this.partialTranscriptionsEnabled = false;
        this.listener = null;
        this.engine = null;
        this.mode = 0;
        this.ready = false;
        this.languages = new ArrayList();

        this.vadLenFuture = RecognizerConfig.getVadLenFuture(builder);
        this.vadLenHangover = RecognizerConfig.getVadLenHangover(builder);
        this.vadThreshold = RecognizerConfig.getVadThreshold(builder);
        this.vadCmdEndDetectionThreshold = RecognizerConfig.getVadCmdEndDetectionThreshold(builder);
        this.translateEnabled = RecognizerConfig.isTranslateEnabled(builder);
        // Seeds the filter with the config's code; a null code is skipped, leaving the list empty.
        addLanguage(RecognizerConfig.getLanguageCode(builder));
        this.suppressNonSpeech = RecognizerConfig.isSuppressNonSpeech(builder);
        this.showProgressIndicators = RecognizerConfig.isShowProgressIndicators(builder);
        this.listener = RecognizerConfig.getListener(builder);
        // Recomputed from the code directly; this agrees with what addLanguage just set, since the
        // list is empty exactly when the code was null.
        this.languageFilterEmpty = RecognizerConfig.getLanguageCode(builder) == null;
        this.enableContinuousTranscription = RecognizerConfig.isEnableContinuousTranscription(builder);
        this.partialTranscriptionsEnabled = RecognizerConfig.isPartialTranscriptionsEnabled(builder);
        this.noStartSpeechTimeout = RecognizerConfig.getNoStartSpeechTimeout(builder);
        this.mode = RecognizerConfig.getMode(builder);
    }

    /**
     * Spells out each default explicitly; mode and listener are left at 0 and null.
     */
    public static SpeechRecognizer createDefault() {
        return new RecognizerConfig()
                .setVadLenFuture(0)
                .setVadLenHangover(100)
                .setVadThreshold(943718)
                .setVadCmdEndDetectionThreshold(30)
                .setTranslateEnabled(false)
                .setLanguageCode(DEFAULT_LANGUAGE)
                .setSuppressNonSpeech(true)
                .setShowProgressIndicators(false)
                .setEnableContinuousTranscription(false)
                .setPartialTranscriptionsEnabled(false)
                .setNoStartSpeechTimeout(5000)
                .build();
    }

    public void setSpeechStartTimeout(int speechStartTimeout) {
        this.speechStartTimeout = speechStartTimeout;
    }

    public void setTranslateEnabled(boolean translateEnabled) {
        this.translateEnabled = translateEnabled;
    }

    /**
     * Must follow a successful init(): the engine is asked directly to re-initialise its VAD with
     * the new hangover, and it is null before init().
     */
    public void setVadLenHangover(int vadLenHangover) {
        this.vadLenHangover = vadLenHangover;
        this.engine.reinitVad();
    }

    public void setShowProgressIndicators(boolean showProgressIndicators) {
        this.showProgressIndicators = showProgressIndicators;
    }

    public void transcribe(InputStream inputStream) {
        // The engine check comes first, so an uninitialised recognizer reports -2 even for a null
        // stream; with no listener both errors are silently dropped.
        if (this.engine == null || !this.engine.isReady()) {
            if (this.listener != null) {
                this.listener.onError(-2, new RuntimeException("Whisper not initialized!"));
            }
        } else {
            if (inputStream == null) {
                if (this.listener != null) {
                    this.listener.onError(-3, new InvalidParameterException("inputStream should not be null!"));
                }
            } else {
                // The stream goes straight to the engine's start2; this method neither reads nor
                // closes it.
                this.engine.start2(inputStream);
            }
        }
    }

    public void stop2() {
        if (this.engine == null) {
            Log.d(TAG, "stop(): Whisper not initialized. Ignoring.");
        } else {
            this.engine.stopCapture();
        }
    }

    /**
     * Appends a code once: adding "en" twice leaves [en] and logs the duplicate, and null returns
     * before the log or the empty flag are touched.
     */
    public void addLanguage(String language) {
        if (language == null) {
            return;
        }
        if (languages.contains(language)) {
            Log.d(TAG, "Already contains " + language);
        } else {
            languages.add(language);
        }
        languageFilterEmpty = languages.isEmpty();
        Log.d(TAG, "Language Filter: " + languages.toString());
    }

    public boolean isContinuousTranscription() {
        return enableContinuousTranscription;
    }

    public void release() {
        if (this.engine == null) {
            Log.d(TAG, "deInit(): Whisper not initialized. Ignoring.");
        } else {
            this.engine.release();
        }
    }

    public File getModelFile() {
        return modelFile;
    }

    public String getVersion() {
        return "1.19.0";
    }

    /**
     * Returns the live list, not a copy, so changes through it alter the filter directly.
     */
    public ArrayList getLanguages() {
        return languages;
    }

    public RecognitionListener getListener() {
        return listener;
    }

    public int getMode() {
        return mode;
    }

    public int getNoStartSpeechTimeout() {
        return noStartSpeechTimeout;
    }

    public int getSpeechStartTimeout() {
        return speechStartTimeout;
    }

    public String[] getSupportedLanguageNames() {
        return WhisperNative.b;
    }

    public String[] getSupportedLanguages() {
        return WhisperNative.c;
    }

    public int getVadCmdEndDetectionThreshold() {
        return vadCmdEndDetectionThreshold;
    }

    public int getVadLenFuture() {
        return vadLenFuture;
    }

    public int getVadLenHangover() {
        return vadLenHangover;
    }

    public int getVadThreshold() {
        return vadThreshold;
    }

    // True when a language filter is set and the given language is not in it.
    public boolean isLanguageFiltered(String str) {
        // Null codes always pass, as does every code while the list is empty; e.g. with [en, de],
        // "de" gives false and "fr" gives true.
        if (str == null || languages == null || languages.isEmpty()) {
            return false;
        }
        return !languages.contains(str);
    }

    public boolean isPartialTranscriptionsEnabled() {
        return partialTranscriptionsEnabled;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShowProgressIndicators() {
        return showProgressIndicators;
    }

    public boolean isSuppressNonSpeech() {
        return suppressNonSpeech;
    }

    public boolean isTranslateEnabled() {
        return translateEnabled;
    }

    /**
     * Returns 0 when the new engine reports ready, -2 when it exists but isn't ready (the engine
     * is kept, so transcribe then reports -2), and -1 when its constructor throws
     * InvalidParameterException, which is also passed to onError as -3.
     */
    public int init(String assetPath, String modelPath, String... languages) {
        try {
            this.engine = new WhisperTranscriber(this, assetPath, modelPath, languages);
        } catch (InvalidParameterException e) {
            this.engine = null;
            if (this.listener != null) {
                this.listener.onError(-3, e);
            }
            return -1;
        }
        if (this.engine.isReady()) {
            return 0;
        } else {
            return -2;
        }
    }

    /**
     * Replaces the whole filter; unlike addLanguage it keeps duplicates and doesn't skip null
     * entries, and a null or empty array clears it so every language passes.
     */
    public void setLanguages(String... strArr) {
        this.languages.clear();
        if (strArr != null) {
            Collections.addAll(this.languages, strArr);
        }
        this.languageFilterEmpty = this.languages.isEmpty();
        Log.d(TAG, "Language Filter: " + this.languages);
    }

    public void setListener(RecognitionListener recognitionListener) {
        this.listener = recognitionListener;
    }

    @Override
    public String toString() {
        // The language list is printed under the languageCode label.
        return "vadLenFuture=" + vadLenFuture  + ", vadLenHangover=" + vadLenHangover  + ", vadThreshold=" + vadThreshold  + ", vadCmdEndDetectionThreshold=" + vadCmdEndDetectionThreshold  + ", translateEnabled=" + translateEnabled  + ", languageCode=" + languages.toString()
                + ", suppressNonSpeech=" + suppressNonSpeech + ", showProgressIndicators=" + showProgressIndicators + ", enableContinuousTranscription=" + enableContinuousTranscription
                + ", mNoStartSpeechTimeout=" + noStartSpeechTimeout
                + ", mNoStartSpeechTimeout=" + speechStartTimeout + ", partialTranscriptionsEnabled=" + partialTranscriptionsEnabled;
    }

}
