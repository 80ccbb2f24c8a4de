/*
 * Builds the app's component graph and exposes it through static getters. init stores a new
 * instance in the static field and every getter reads that field, so init must run before any
 * getter or listener callback, or they throw NullPointerException. The constructor wires
 * components in dependency order and hands this object to two recognition listeners, whose events
 * call back through the getters. The speech recognizer and its result listener are created lazily
 * on first request, and a short partial wake lock is renewed on each recognition.
 */
package engine;

import aidl.InputReceiverCallback;

import app.algorithm.OneVoiceAlgorithmManager;
import app.algorithm.OneVoiceSessionManager;
import app.config.ConfigManager;
import app.modelgroup.ModelGroupManager;
import app.training.ModelStorage;
import app.training.PrefsStore;
import app.training.RecognitionController;
import app.training.RecognitionController2;
import app.training.RecognitionManager;
import app.training.RenvaRelSessionManager;
import app.tts.TtsEngineManager;
import app.voice.RalneLorController;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.sysalix.voice.activation.asr.IResultListener;
import com.sysalix.voice.activation.audiorecord.HotwordCapturer;
import com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer;
import com.sysalix.voice.activation.libupdate.LibUpdateManager;
import com.sysalix.voice.activation.receiver.PackageChangedReceiver;

import detection.DetectionManager;
import model.storage.RenvaRelStorage;
import security.signature.CallerChecker;
import transcription.SpeechRecognizer;
import voice.client.ClientGroupRegistry;

public final class ActivationServices {
    /**
     * Public and replaced by every init call; objects already holding an older graph keep it,
     * while all static getters switch to the new one.
     */
    public static ActivationServices instance = null;

    static {
        // Runs once, when the class is first initialised and before any instance exists; if the
        // native library can't be found this throws UnsatisfiedLinkError and the class can't be
        // used.
        System.loadLibrary("qvajni");
    }

    public final Context context;
    public final PrefsStore preferenceStore;
    public final ClientGroupRegistry settings;
    public final ConfigManager dispatcher;
    public final RenvaRelStorage modelStore;
    public final CallerChecker storage;
    public final RalneLorController ralneLor;
    public final RenvaRelSessionManager audioPipeline;
    public final DetectionManager lifecycle;
    public final RecognitionController2 speechController;
    public final HotwordCapturer recorder;
    public final OneVoiceAlgorithmManager modelLoader;
    public final OneVoiceSessionManager recognitionManager;
    public final RecognitionController recognitionHost;
    public final RecognitionManager activationController;
    public final OneVoiceHotwordCapturer recordingController;
    public final ModelStorage notifier;
    public final LibUpdateManager libraryUpdater;
    public final model.storage.ModelStorage modelUpdater;
    public final TtsEngineManager serviceStatusStore;
    public final ModelGroupManager eventRouter;
    public final app.multimodal.RecognitionController powerPolicy;
    public final NameCipher nameCipher;
    /**
     * Created on the first holdWakeLock call and reused afterwards, under that method's lock.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Null until the first getSpeechRecognizer call, which creates it together with resultListener
     * and attaches the listener.
     */
    public SpeechRecognizer speechRecognizer;

    public IResultListener resultListener;

    /**
     * Stays null until setInputReceiver runs; TranscriptionListener drops text while it is null.
     */
    public InputReceiverCallback inputReceiver;

    /**
     * The order of construction follows dependencies: each component gets ones built above it. For
     * example, audioPipeline needs ralneLor and lifecycle, and recorder needs audioPipeline.
     * The fields are final, so each one must be assigned before it is read.
     */
    public ActivationServices(Context context) {
        this.context = context;
        PackageChangedReceiver.registerPackageReceiver(context);
        settings = new ClientGroupRegistry();
        storage = CallerChecker.create(context);
        modelStore = RenvaRelStorage.create(context, settings);
        dispatcher = new ConfigManager(context);
        eventRouter = new ModelGroupManager(dispatcher);

        // The listener receives this before construction ends but only stores it; its callbacks
        // reach components through the static getters, so they need init to have finished setting
        // instance.
        ralneLor = new RalneLorController(new RenvaRelRecognitionListener(this));
        lifecycle = new DetectionManager();
        audioPipeline = new RenvaRelSessionManager(ralneLor, lifecycle);
        recorder = new HotwordCapturer(audioPipeline);
        speechController = new RecognitionController2(context, lifecycle, recorder);
        // Same pattern as above, for the session manager's callbacks.
        recognitionManager = new OneVoiceSessionManager(new ModelRecognitionListener(this));
        modelLoader = new OneVoiceAlgorithmManager();
        recognitionHost = new RecognitionController(recognitionManager, modelLoader);
        recordingController = new OneVoiceHotwordCapturer(recognitionHost);
        activationController = new RecognitionManager(context, recognitionManager, modelLoader, recordingController);
        notifier = new ModelStorage(context);
        preferenceStore = new PrefsStore(context);
        libraryUpdater = new LibUpdateManager(context);
        modelUpdater = model.storage.ModelStorage.create(context, eventRouter);
        serviceStatusStore = new TtsEngineManager(context);
        powerPolicy = new app.multimodal.RecognitionController(context);
        nameCipher = new NameCipher();

    }

    /**
     * Static entry used by both recognition listeners; it renews the lock of the object passed in,
     * which is the graph the listener was built with.
     */
    public static void refreshWakeLock(ActivationServices services) {
        services.holdWakeLock();
    }

    /**
     * Creates the recognizer from the stored context on first use and returns the same object
     * later; TranscriptionListener.release also calls this, so it can create a recognizer if none
     * exists yet.
     */
    public static SpeechRecognizer getSpeechRecognizer() {
        if (instance.speechRecognizer == null) {
            instance.speechRecognizer = new SpeechRecognizer(getContext());
        }
        if(instance.resultListener == null){ // the listener is attached once, when first created
            instance.resultListener  = new TranscriptionListener();
            instance.speechRecognizer.setListener(instance.resultListener);
        }
        return instance.speechRecognizer;
    }

    public static Context getContext() {
        return instance.context;
    }

    public static ClientGroupRegistry getSettings() {
        return instance.settings;
    }

    public static ConfigManager getDispatcher() {
        return instance.dispatcher;
    }

    public static HotwordCapturer getRecorder() {
        return instance.recorder;
    }

    public static InputReceiverCallback getInputReceiver() {
        return instance.inputReceiver;
    }

    public static LibUpdateManager getLibraryUpdater() {
        return instance.libraryUpdater;
    }

    public static ModelGroupManager getEventRouter() {
        return instance.eventRouter;
    }

    public static app.multimodal.RecognitionController getPowerPolicy() {
        return instance.powerPolicy;
    }

    public static model.storage.ModelStorage getModelUpdater() {
        return instance.modelUpdater;
    }

    public static OneVoiceHotwordCapturer getRecordingController() {
        return instance.recordingController;
    }

    public static ModelStorage getNotifier() {
        return instance.notifier;
    }

    public static RecognitionManager getActivationController() {
        return instance.activationController;
    }

    public static RecognitionController getRecognitionHost() {
        return instance.recognitionHost;
    }

    /**
     * Fetched from the stored context on each call, not cached.
     */
    public static PackageManager getPackageManager() {
        return instance.context.getPackageManager();
    }

    public static PrefsStore getPreferenceStore() {
        return instance.preferenceStore;
    }

    public static RecognitionController2 getSpeechController() {
        return instance.speechController;
    }

    public static RalneLorController getRalneLor() {
        return instance.ralneLor;
    }

    public static CallerChecker getStorage() {
        return instance.storage;
    }

    public static RenvaRelStorage getModelStore() {
        return instance.modelStore;
    }

    public static RenvaRelSessionManager getAudioPipeline() {
        return instance.audioPipeline;
    }

    public static TtsEngineManager getServiceStatusStore() {
        return instance.serviceStatusStore;
    }

    public static NameCipher getNameCipher() {
        return instance.nameCipher;
    }

    /**
     * Each call builds a whole new graph, registering the package receiver again and creating
     * fresh components.
     */
    public static void init(Context context) {
        instance = new ActivationServices(context);
    }

    /**
     * Sets the receiver that TranscriptionListener.sendTranscription reads; passing null stops
     * transcriptions being sent.
     */
    public static void setInputReceiver(InputReceiverCallback receiver) {
        instance.inputReceiver = receiver;
    }

    /**
     * Synchronized so concurrent recognitions can't create two locks or interleave release and
     * acquire. Releasing a held lock first keeps the reference count at one, and acquire(500) then
     * starts a fresh 500 ms window: events at 0 ms and 300 ms keep the CPU awake until 800 ms.
     */
    public final synchronized void holdWakeLock() {
        if (wakeLock == null) {
            PowerManager pManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Recognition");
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock.acquire(500);
    }

}
