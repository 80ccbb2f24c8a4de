/*
 * Fluent builder holding recognizer settings: each setter stores one value and returns this so
 * calls chain, and build() hands the whole object to a new SpeechRecognizer. The recognizer's
 * constructor reads every field back through the static getters, which take the config as an
 * argument rather than being instance methods. A config can build any number of recognizers; each
 * copies the values at build time, so later setter calls don't reach one already built.
 */
package app.speech;

public class RecognizerConfig {

    private int vadLenFuture;
    private int vadLenHangover;
    private int vadThreshold;
    private int vadCmdEndDetectionThreshold;
    private boolean translateEnabled;
    /**
     * Null by default, which the recognizer takes to mean no language filter; a non-null code
     * becomes the first entry of its filter list.
     */
    private String languageCode;
    private boolean suppressNonSpeech;
    private boolean showProgressIndicators;
    /**
     * Copied into the recognizer as its listener; it is null after construction, and while the
     * recognizer's listener is null its onError reports are dropped.
     */
    private RecognitionListener listener;
    private boolean enableContinuousTranscription;
    private boolean partialTranscriptionsEnabled;
    /**
     * Defaults to 5000; the recognizer keeps it apart from its own speechStartTimeout, which has
     * no counterpart here and stays at 3000.
     */
    private int noStartSpeechTimeout;

    private int mode;

    /**
     * Defaults match the values createDefault passes explicitly, so new RecognizerConfig().build()
     * and SpeechRecognizer.createDefault() yield recognizers with the same settings.
     */
    public RecognizerConfig() {
        this.vadLenFuture = 0;
        this.vadLenHangover = 100;
        this.vadThreshold = 943718;
        this.vadCmdEndDetectionThreshold = 30;
        this.translateEnabled = false;
        this.languageCode = SpeechRecognizer.DEFAULT_LANGUAGE;
        this.noStartSpeechTimeout = 5000;
        this.suppressNonSpeech = true;
        this.showProgressIndicators = false;
        this.enableContinuousTranscription = false;
        this.partialTranscriptionsEnabled = false;
        this.mode = 0;
    }

    /**
     * Each call returns a fresh recognizer; it has no engine until its init() succeeds, so
     * transcribe on it reports error -2 to its listener.
     */
    public SpeechRecognizer build() {
        return new SpeechRecognizer(this);
    }

    public RecognizerConfig setNoStartSpeechTimeout(int timeout) {
        this.noStartSpeechTimeout = timeout;
        return this;
    }

    public RecognizerConfig setVadLenFuture(int vadLenFuture) {
        this.vadLenFuture = vadLenFuture;
        return this;
    }

    /**
     * Static accessors like this one are what SpeechRecognizer's constructor uses to read the
     * otherwise private fields.
     */
    public static int getVadLenFuture(RecognizerConfig recognizerConfig) {
        return recognizerConfig.vadLenFuture;
    }

    public static int getVadLenHangover(RecognizerConfig recognizerConfig) {
        return recognizerConfig.vadLenHangover;
    }

    public static int getVadThreshold(RecognizerConfig recognizerConfig) {
        return recognizerConfig.vadThreshold;
    }

    public static int getVadCmdEndDetectionThreshold(RecognizerConfig recognizerConfig) {
        return recognizerConfig.vadCmdEndDetectionThreshold;
    }

    public static boolean isTranslateEnabled(RecognizerConfig recognizerConfig) {
        return recognizerConfig.translateEnabled;
    }

    public static String getLanguageCode(RecognizerConfig recognizerConfig) {
        return recognizerConfig.languageCode;
    }

    public static boolean isSuppressNonSpeech(RecognizerConfig recognizerConfig) {
        return recognizerConfig.suppressNonSpeech;
    }

    public static boolean isShowProgressIndicators(RecognizerConfig recognizerConfig) {
        return recognizerConfig.showProgressIndicators;
    }

    public static RecognitionListener getListener(RecognizerConfig recognizerConfig) {
        return recognizerConfig.listener;
    }

    public static boolean isEnableContinuousTranscription(RecognizerConfig recognizerConfig) {
        return recognizerConfig.enableContinuousTranscription;
    }

    public static boolean isPartialTranscriptionsEnabled(RecognizerConfig recognizerConfig) {
        return recognizerConfig.partialTranscriptionsEnabled;
    }

    public static int getNoStartSpeechTimeout(RecognizerConfig recognizerConfig) {
        return recognizerConfig.noStartSpeechTimeout;
    }

    public static int getMode(RecognizerConfig recognizerConfig) {
        return recognizerConfig.mode;
    }

    public RecognizerConfig setEnableContinuousTranscription(boolean enableContinuousTranscription) {
        this.enableContinuousTranscription = enableContinuousTranscription;
        return this;
    }

    public RecognizerConfig setPartialTranscriptionsEnabled(boolean enabled) {
        this.partialTranscriptionsEnabled = enabled;
        return this;
    }

    /**
     * Null leaves the built recognizer with an empty language filter, so isLanguageFiltered
     * rejects no language.
     */
    public RecognizerConfig setLanguageCode(String lang) {
        this.languageCode = lang;
        return this;
    }

    public RecognizerConfig setSuppressNonSpeech(boolean suppressNonSpeech) {
        this.suppressNonSpeech = suppressNonSpeech;
        return this;
    }

    public RecognizerConfig setShowProgressIndicators(boolean showProgressIndicators) {
        this.showProgressIndicators = showProgressIndicators;
        return this;
    }

    /**
     * Changing hangover here affects only recognizers built afterwards; a built one needs its own
     * setVadLenHangover, which also re-initialises the engine's VAD.
     */
    public RecognizerConfig setVadLenHangover(int vadLenHangover) {
        this.vadLenHangover = vadLenHangover;
        return this;
    }

    public RecognizerConfig setVadThreshold(int vadThreshold) {
        this.vadThreshold = vadThreshold;
        return this;
    }

    public RecognizerConfig setVadCmdEndDetectionThreshold(int vadCmdEndDetectionThreshold) {
        this.vadCmdEndDetectionThreshold = vadCmdEndDetectionThreshold;
        return this;
    }

    public RecognizerConfig setTranslateEnabled(boolean enabled) {
        this.translateEnabled = enabled;
        return this;
    }

}
