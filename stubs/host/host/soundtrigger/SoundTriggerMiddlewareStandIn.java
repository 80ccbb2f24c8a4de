/*
 * Keeps all module state in this one object, guarded by its own lock. Unlike the real middleware
 * service, it checks no permissions: every Identity argument, the middleman's and isTrusted
 * included, is ignored.
 */
package host.soundtrigger;

import android.media.permission.Identity;
import android.media.soundtrigger.ConfidenceLevel;
import android.media.soundtrigger.PhraseRecognitionEvent;
import android.media.soundtrigger.PhraseRecognitionExtra;
import android.media.soundtrigger.PhraseSoundModel;
import android.media.soundtrigger.Properties;
import android.media.soundtrigger.RecognitionConfig;
import android.media.soundtrigger.RecognitionEvent;
import android.media.soundtrigger.RecognitionStatus;
import android.media.soundtrigger.SoundModel;
import android.media.soundtrigger.Status;
import android.media.soundtrigger_middleware.ISoundTriggerCallback;
import android.media.soundtrigger_middleware.ISoundTriggerInjection;
import android.media.soundtrigger_middleware.ISoundTriggerMiddlewareService;
import android.media.soundtrigger_middleware.ISoundTriggerModule;
import android.media.soundtrigger_middleware.PhraseRecognitionEventSys;
import android.media.soundtrigger_middleware.SoundTriggerModuleDescriptor;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceSpecificException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the device's sound-trigger middleware service ("soundtrigger_middleware", the
 * ISoundTriggerMiddlewareService that android.hardware.soundtrigger.SoundTrigger reaches through
 * ServiceManager) and the one HAL module behind it. ShadowSoundTriggerMiddleware hands it to the
 * framework's SoundTrigger, so SoundTrigger.listModulesAsOriginator / attachModuleAsOriginator and
 * SoundTriggerModule work off-device.
 *
 * It offers one module (handle MODULE_HANDLE) with an implementer version, a model limit and
 * concurrent capture. The module loads phrase models (handles counted up from 1), starts and
 * stops recognition and unloads, refusing what a HAL refuses: unknown handles (bad value), a
 * second start or an unload while recognizing (invalid operation), more models than the limit
 * (busy). The test plays the person who speaks: speak(...) delivers a phrase recognition event
 * for a started model to the module's callback, with the opaque data the test built; the model
 * then stops recognizing, as a HAL does after a trigger. killModule() lets the module die: its
 * callback hears onModuleDied, its models are gone, and later calls on it fail as dead objects.
 */
public final class SoundTriggerMiddlewareStandIn extends ISoundTriggerMiddlewareService.Stub {

    public static final int MODULE_HANDLE = 1;

    private static SoundTriggerMiddlewareStandIn sInstance;

    /** Implementer version reported in the module properties (0x0105 reads as SVA8.0). */
    public int version = 0x0105;
    public int maxSoundModels = 4;
    public boolean concurrentCapture = true;

    private int nextModelHandle = 1;
    private int nextCaptureSession = 1;
    private Module current;
    private int attachCount;

    public static synchronized SoundTriggerMiddlewareStandIn get() {
        if (sInstance == null) {
            sInstance = new SoundTriggerMiddlewareStandIn();
        }
        return sInstance;
    }

    public static synchronized void reset() {
        sInstance = null;
    }

    /** How many times a client attached to the module. */
    public synchronized int getAttachCount() {
        return attachCount;
    }

    public synchronized boolean isLoaded(int modelHandle) {
        return current != null && current.models.containsKey(modelHandle);
    }

    public synchronized boolean isRecognizing(int modelHandle) {
        Model model = current == null ? null : current.models.get(modelHandle);
        return model != null && model.config != null;
    }

    /** The model handle of the first recognizing model, or -1. */
    public synchronized int getRecognizingModel() {
        if (current != null) {
            for (Model model : current.models.values()) {
                if (model.config != null) {
                    return model.handle;
                }
            }
        }
        return -1;
    }

    /** The type UUID the model under handle was loaded with, or null. */
    public synchronized String getModelUuid(int modelHandle) {
        Model model = current == null ? null : current.models.get(modelHandle);
        return model == null ? null : model.uuid;
    }

    /**
     * Delivers a successful phrase recognition for the recognizing model: phrase extra for its
     * first phrase with the given confidence, event data = opaqueData. Returns the capture
     * session of the event.
     */
    public int speak(int modelHandle, byte[] opaqueData, int confidenceLevel) throws RemoteException {
        ISoundTriggerCallback callback;
        PhraseRecognitionEventSys event = new PhraseRecognitionEventSys();
        int captureSession;
        synchronized (this) {
            Model model = current == null ? null : current.models.get(modelHandle);
            if (model == null || model.config == null) {
                throw new IllegalStateException("model " + modelHandle + " is not recognizing");
            }
            captureSession = nextCaptureSession++;
            RecognitionEvent common = new RecognitionEvent();
            common.status = RecognitionStatus.SUCCESS;
            common.captureAvailable = model.config.captureRequested;
            common.data = opaqueData;
            common.recognitionStillActive = false;
            PhraseRecognitionExtra extra = new PhraseRecognitionExtra();
            extra.id = model.phraseIds.length > 0 ? model.phraseIds[0] : 0;
            extra.recognitionModes = model.phraseModes.length > 0 ? model.phraseModes[0] : 0;
            extra.confidenceLevel = confidenceLevel;
            extra.levels = new ConfidenceLevel[0];
            PhraseRecognitionEvent phraseEvent = new PhraseRecognitionEvent();
            phraseEvent.common = common;
            phraseEvent.phraseExtras = new PhraseRecognitionExtra[] {extra};
            event.phraseRecognitionEvent = phraseEvent;
            event.halEventReceivedMillis = System.currentTimeMillis();
            event.token = new Binder();
            model.config = null;
            callback = current.callback;
        }
        callback.onPhraseRecognition(modelHandle, event, captureSession);
        return captureSession;
    }

    /** The module dies: its models are dropped and its client hears onModuleDied. */
    public void killModule() throws RemoteException {
        Module dead;
        synchronized (this) {
            dead = current;
            if (dead == null) {
                throw new IllegalStateException("no module attached");
            }
            dead.dead = true;
            dead.models.clear();
            current = null;
        }
        dead.callback.onModuleDied();
    }

    @Override
    public synchronized SoundTriggerModuleDescriptor[] listModulesAsOriginator(Identity identity) {
        SoundTriggerModuleDescriptor descriptor = new SoundTriggerModuleDescriptor();
        descriptor.handle = MODULE_HANDLE;
        Properties p = new Properties();
        // Apart from version, the model limit and concurrent capture, which tests set through the
        // public fields, these properties are fixed. A real module reports its HAL's own values.
        p.implementor = "stand-in";
        p.description = "sound-trigger middleware stand-in";
        p.version = version;
        p.uuid = UUID.nameUUIDFromBytes(p.description.getBytes()).toString();
        p.supportedModelArch = "stand-in";
        p.maxSoundModels = maxSoundModels;
        p.maxKeyPhrases = maxSoundModels;
        p.maxUsers = 1;
        p.recognitionModes = 0x3;
        p.captureTransition = true;
        p.maxBufferMs = 2000;
        p.concurrentCapture = concurrentCapture;
        p.triggerInEvent = false;
        p.powerConsumptionMw = 0;
        p.audioCapabilities = 0;
        descriptor.properties = p;
        return new SoundTriggerModuleDescriptor[] {descriptor};
    }

    @Override
    public SoundTriggerModuleDescriptor[] listModulesAsMiddleman(Identity middleman, Identity originator) {
        return listModulesAsOriginator(originator);
    }

    @Override
    public synchronized ISoundTriggerModule attachAsOriginator(int handle, Identity identity, ISoundTriggerCallback callback) {
        if (handle != MODULE_HANDLE) {
            throw new IllegalArgumentException("no module " + handle);
        }
        attachCount++;
        // Each attach replaces the tracked module, so only the latest client is reached by speak
        // and killModule. The real service keeps a separate session for every attached client.
        current = new Module(callback);
        return current;
    }

    @Override
    public ISoundTriggerModule attachAsMiddleman(int handle, Identity middleman, Identity originator,
            ISoundTriggerCallback callback, boolean isTrusted) {
        return attachAsOriginator(handle, originator, callback);
    }

    @Override
    public void attachFakeHalInjection(ISoundTriggerInjection injection) {
        throw new UnsupportedOperationException();
    }

    private static final class Model {
        final int handle;
        final String uuid;
        final int[] phraseIds;
        final int[] phraseModes;
        RecognitionConfig config;

        Model(int handle, String uuid, int[] phraseIds, int[] phraseModes) {
            this.handle = handle;
            this.uuid = uuid;
            this.phraseIds = phraseIds;
            this.phraseModes = phraseModes;
        }
    }

    private final class Module extends ISoundTriggerModule.Stub {
        final ISoundTriggerCallback callback;
        final Map<Integer, Model> models = new LinkedHashMap<>();
        boolean dead;

        Module(ISoundTriggerCallback callback) {
            this.callback = callback;
        }

        private Model model(int handle) throws RemoteException {
            if (dead) {
                throw new DeadObjectException();
            }
            Model model = models.get(handle);
            if (model == null) {
                throw new IllegalArgumentException("no model " + handle);
            }
            return model;
        }

        @Override
        public int loadModel(SoundModel soundModel) {
            // Only phrase models load here. The real module also loads generic sound models
            // through this call.
            throw new ServiceSpecificException(Status.OPERATION_NOT_SUPPORTED, "phrase models only");
        }

        @Override
        public int loadPhraseModel(PhraseSoundModel soundModel) throws RemoteException {
            synchronized (SoundTriggerMiddlewareStandIn.this) {
                if (dead) {
                    throw new DeadObjectException();
                }
                if (models.size() >= maxSoundModels) {
                    throw new ServiceSpecificException(Status.RESOURCE_CONTENTION, "model limit reached");
                }
                int count = soundModel.phrases == null ? 0 : soundModel.phrases.length;
                int[] ids = new int[count];
                int[] modes = new int[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = soundModel.phrases[i].id;
                    modes[i] = soundModel.phrases[i].recognitionModes;
                }
                int handle = nextModelHandle++;
                models.put(handle, new Model(handle, soundModel.common.uuid, ids, modes));
                return handle;
            }
        }

        @Override
        public void unloadModel(int modelHandle) throws RemoteException {
            synchronized (SoundTriggerMiddlewareStandIn.this) {
                if (model(modelHandle).config != null) {
                    throw new IllegalStateException("model " + modelHandle + " is recognizing");
                }
                models.remove(modelHandle);
            }
        }

        @Override
        public IBinder startRecognition(int modelHandle, RecognitionConfig config) throws RemoteException {
            synchronized (SoundTriggerMiddlewareStandIn.this) {
                Model model = model(modelHandle);
                if (model.config != null) {
                    throw new IllegalStateException("model " + modelHandle + " is already recognizing");
                }
                model.config = config;
                return new Binder();
            }
        }

        @Override
        public void stopRecognition(int modelHandle) throws RemoteException {
            synchronized (SoundTriggerMiddlewareStandIn.this) {
                model(modelHandle).config = null;
            }
        }

        @Override
        public void forceRecognitionEvent(int modelHandle) {
            // This call, like the model-parameter setters and getters below, is refused outright
            // here. The real module forwards it to the HAL.
            throw new UnsupportedOperationException();
        }

        @Override
        public void setModelParameter(int modelHandle, int modelParam, int value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getModelParameter(int modelHandle, int modelParam) {
            throw new UnsupportedOperationException();
        }

        @Override
        public android.media.soundtrigger.ModelParameterRange queryModelParameterSupport(int modelHandle, int modelParam) {
            // The real service returns null only for a parameter the HAL does not support. Here
            // every parameter reads as unsupported.
            return null;
        }

        @Override
        public void detach() throws RemoteException {
            synchronized (SoundTriggerMiddlewareStandIn.this) {
                if (dead) {
                    throw new DeadObjectException();
                }
                if (!models.isEmpty()) {
                    throw new IllegalStateException("models still loaded");
                }
                if (current == this) {
                    current = null;
                }
            }
        }
    }
}
