/*
 * Holds the shared state of one voice enrollment session: utterance ids, stored sample buffers,
 * sound model data with its pipe, and a recorder whose takes a subclass trains. A session is
 * configured with setRenvaRel, which loads post-roll padding and the audio source from config, and
 * with createTrainer, which builds the timeout timer. Each take then runs startTraining, which
 * starts the timer and the recorder. stopTraining, which the timer is also given as its callback,
 * stops both, runs the subclass doStop and clears the recorder session. cancelTraining and reset
 * undo that state, and sound model data reaches a client through openPipe followed by
 * writeRenvaRelToPipe.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.config.ConfigQuery;
import app.config.SmlParamsBuilder;
import app.renrilin.RenvaRelBuffer;
import app.renrilin.RenvaRelFileInfo;

import com.sysalix.voice.activation.audiorecord.TrainingAudioRecorder;
import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.EPDConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.xmlhelper.Type;

import engine.ActivationServices;
import log.AudioSaver;
import log.DumpSaverFactory;
import log.QvaLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class BaseTrainingSession {
    /**
     * Kind of enrollment a client asks for, sent as an int under "Enrollment.type". Values without
     * a type give UNKNOWN.
     */
    public enum EnrollmentType {
        PDK(0),
        TI(1),
        UNKNOWN(-1);

        public final int value;

        EnrollmentType(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants: fromValue(1) gives TI, while fromValue(5) finds no
         * match and falls through to UNKNOWN, as does -1.
         */
        public static EnrollmentType fromValue(int value) {
            for (EnrollmentType type : values()) {
                if (type.value == value)
                    return type;
            }
            return UNKNOWN;
        }
    }

    /**
     * Keys of the bundle that starts an enrollment.
     */
    public enum EnrollmentKey {
        PDK_SOUND_MODEL_FILE_NAME("Enrollment.pdkRenvaRelName"),
        USER_ID("Enrollment.userId"),
        LOCALE("Enrollment.locale"),
        RECORDING_TYPE("Enrollment.recordingType");

        public final String name;

        EnrollmentKey(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 0 makes getAllBuffers return only the recorder's buffers; any other value puts the stored
     * sample buffers in front of them.
     */
    public int bufferMode;
    public final ArrayList utterances;
    /**
     * Filled by putSamples; a raw HashMap, so collectStoredBuffers sees its entries in hash order,
     * not insertion order, and a repeated key replaces the earlier samples.
     */
    public final HashMap sampleBuffers;
    public String renvaRelName;
    public final String modelId;
    public ConfigManager configStore;
    public ResultListener resultCallback;
    public String audioSourceName;
    public int paddingFrames;
    public final TrainingAudioRecorder audioRecorder;
    public ByteBuffer audioBuffer;
    public Bundle options;
    public AudioSaver recognizer;
    public String renvaRelUserId;
    public int utteranceCount;
    public TimeoutTimer trainer;
    public RenvaRelBuffer renvaRelData;
    public RenvaRelFileInfo sessionCallbackTarget;
    public int postRollPadding;
    /**
     * Index 0 is the read end handed out by openPipe, index 1 the write end used by
     * writeRenvaRelToPipe; null when no pipe is open.
     */
    public ParcelFileDescriptor[] pipes;
    public String utteranceText;
    public int trainingThreshold;

    /**
     * Base class for the different types of training sessions.
     */
    public BaseTrainingSession(String modelId, ConfigManager configStore) {
        this.utterances = new ArrayList();
        sampleBuffers = new HashMap();
        this.modelId = modelId;
        this.configStore = configStore;
        audioRecorder = new TrainingAudioRecorder(new RecorderCallback(this));
        if (configStore.hasPlatformKey(modelId))
            recognizer = DumpSaverFactory.createPersistentSaver(modelId);
        else
            recognizer = DumpSaverFactory.createSaver(modelId);
        recognizer.onEnrollmentStart();
    }

    public static TimeoutTimer getTrainer(BaseTrainingSession _this) {
        return _this.trainer;
    }

    public static void logMessage(String message) {
        log(message);
    }

    private static void log(String message) {
        QvaLog.logVerbose(message);
    }

    /**
     * Writes the sound model data into the write end of the sound model pipe.
     */
    public void writeRenvaRelToPipe() {
        // Needs openPipe to have succeeded first. The whole backing array is written regardless of
        // the buffer's position or limit, and try-with-resources closes the write end so the
        // reader sees end of data; on IOException both ends are closed and pipes is reset to null.
        ByteBuffer buffer = renvaRelData.getBuffer();
        try (ParcelFileDescriptor.AutoCloseOutputStream pipeOut =
                     new ParcelFileDescriptor.AutoCloseOutputStream(pipes[1])) {
            pipeOut.write(buffer.array());
        } catch (IOException e) {
            QvaLog.logError("getExtendedRenvaRelFileDescriptor - IOException=" + e.toString());
            closePipes();
        }
    }

    public void putSamples(String key, short[] buffer) {
        sampleBuffers.put(key, buffer);
    }

    /**
     * Cancels training for a recently started utterance.
     */
    public void cancelTraining() {
        log("cancelUtteranceTraining");
        trainer.stop();
        audioRecorder.stopRecording();
        // The take's audio goes before clearSession resets its id, so a cancelled take is not
        // trained.
        audioRecorder.dropUtterance();
        audioRecorder.clearSession();
        recognizer.onReset();
    }

    /**
     * Can be called repeatedly: a null array returns at once, close errors are ignored, and the
     * array is cleared so the next openPipe starts fresh.
     */
    public final void closePipes() {
        if (pipes == null)
            return;
        try {
            if (pipes[0] != null)
                pipes[0].close();
            if (pipes[1] != null)
                pipes[1].close();
        } catch (IOException e) {}
        pipes = null;
    }

    /**
     * Copies each stored short[] into a new ShortBuffer of the same length, so later changes to
     * the arrays don't reach the result; an empty map gives an empty array.
     */
    public final ShortBuffer[] collectStoredBuffers() {
        ShortBuffer[] result = new ShortBuffer[sampleBuffers.size()];
        int i = 0;
        for (short[] buffer : (Collection<short[]>) sampleBuffers.values()) {
            ShortBuffer shortBuffer = ShortBuffer.allocate(buffer.length);
            shortBuffer.put(buffer);
            result[i] = shortBuffer;
            i++;
        }
        return result;
    }

    /**
     * Returns all buffers used for an utterance training. In buffer mode the stored buffers come
     * first, followed by the buffers of the recorder.
     * @return ShortBuffer[] array of buffers
     */

    public ShortBuffer[] getAllBuffers() {
        // Example: with 2 stored buffers and 3 recorder buffers the result has 5, stored ones at
        // indexes 0–1 and recorder ones at 2–4.
        if (bufferMode == 0)
            return audioRecorder.getAllBuffers();
        ShortBuffer[] buffers1 = collectStoredBuffers();
        ShortBuffer[] buffers2 = audioRecorder.getAllBuffers();
        ShortBuffer[] result = new ShortBuffer[buffers1.length + buffers2.length];
        System.arraycopy(buffers1, 0, result, 0, buffers1.length);
        System.arraycopy(buffers2, 0, result, buffers1.length, buffers2.length);
        return result;
    }

    /**
     * Maps a source name, in any letter case, to its paired number: "mic" gives 1 and
     * "voice_uplink" gives 2, while null, empty or unknown names give 6.
     */
    public final int getAudioSource(String str) {
        QvaLog.logVerbose("getAudioSource() source=" + str);
        if (TextUtils.isEmpty(str))
            return 6;
        byte b2 = -1;
        // The hash picks a candidate name and equals confirms it, so a different string with a
        // colliding hash leaves b2 at -1 and ends in the default.
        switch ((str = str.toUpperCase()).hashCode()) {
            case -2032180703:
                if (str.equals("DEFAULT"))
                    b2 = 0;
                break;
            case 76327:
                if (str.equals("MIC"))
                    b2 = 1;
                break;
            case 90505257:
                if (str.equals("VOICE_DOWNLINK"))
                    b2 = 3;
                break;
            case 813780970:
                if (str.equals("VOICE_RECOGNITION"))
                    b2 = 6;
                break;
            case 903022818:
                if (str.equals("VOICE_UPLINK"))
                    b2 = 2;
                break;
            case 1126640821:
                if (str.equals("UNPROCESSED"))
                    b2 = 9;
                break;
            case 1331256137:
                if (str.equals("VOICE_COMMUNICATION"))
                    b2 = 7;
                break;
            case 2119305781:
                if (str.equals("REMOTE_SUBMIX"))
                    b2 = 8;
                break;
            case -1909881542:
                if (str.equals("CAMCORDER"))
                    b2 = 5;
                break;
            case -1000727189:
                if (str.equals("VOICE_CALL"))
                    b2 = 4;
                break;
        }
        // Code 6 (VOICE_RECOGNITION) shares the default branch, and case 9 breaks out to the final
        // return.
        switch (b2) {
            default:
                return 6;
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                break;
        }
        return 9;
    }

    public String getModelId() {
        return modelId;
    }

    /**
     * Returns a bundle of configurations for the online Endpointer.
     *
     * @return  Bundle of online Endpointer configuration data
     */
    public Bundle getEpdConfiguration() {
        return buildEpdBundle(true);
    }

    /**
     * The flag picks which config-store lookup supplies the feature name: true for
     * getEpdConfiguration. Each EPD key's value is stored under its own name with the Bundle type
     * its Type reports, and keys of any other type are skipped.
     */
    public Bundle buildEpdBundle(boolean b) {
        Bundle result = new Bundle();
        String name = b? configStore.hasKey(modelId):
                configStore.getRawString(modelId);

        ConfigEntry config = new ConfigEntry(modelId, name, null, "sml_onlineEPD");

        for (ConfigQuery configQuery : EPDConfigurationKey.values()) {
            Type type = configQuery.getType();
            if (type.isFloat())
                result.putFloat(configQuery.getName(), configStore.getFloatValue(config, configQuery));
            else if (type.isInteger())
                result.putInt(configQuery.getName(), configStore.getIntValue(config, configQuery));
            else if (type.isBoolean())
                result.putBoolean(configQuery.getName(), configStore.getBooleanValue(config, configQuery));
            else if (type.isString())
                result.putString(configQuery.getName(), configStore.getStringValue(config, configQuery));
        }
        // Added after the loop, so it replaces any EPD entry that shares this name.
        result.putInt(ModelConfigurationKey.TRAINING_THRESHOLD.getName(), trainingThreshold);

        QvaLog.logVerbose("EPD parseEPDConfiguration params = " + result);
        return result;
    }

    /**
     * Opens the pipe for the sound model data.
     *
     * @return  read side of sound model pipe (null on error or when there is no
     *          sound model data).
     */

    public ParcelFileDescriptor openPipe() {
        // There must be sound model data with version 0 or higher. Only the read end is returned;
        // the write end stays in pipes[1] for writeRenvaRelToPipe.
        if (renvaRelData != null && renvaRelData.getVersion() >= 0) {
            try {
                pipes = ParcelFileDescriptor.createReliablePipe();
            } catch (IOException e) {
                QvaLog.logError(
                        "getExtendedRenvaRelFileDescriptor - IOException=" + e.toString());
                return null;
            }
            return pipes[0];
        }
        return null;
    }

    public Bundle getOptions() {
        return options;
    }

    /**
     * Returns the list of utterance infos and remembers their ids.
     * @return list of bundles with utterance id and text
     */
    public List getUtteranceInfos() {
        log("getUtterancesInfo");
        ArrayList result = new ArrayList();
        for (int i = 0; i < utteranceCount; i += 1) {
            String id = utteranceText + "_" + i;
            Bundle info = new Bundle();
            info.putString("UtteranceInfo.id", id);
            info.putString("UtteranceInfo.text", utteranceText);
            result.add(info);
            utterances.add(id);
        }
        return result;
    }

    /**
     * Does nothing until sessionCallbackTarget is set; it then sends the target's encrypted name
     * with the user id.
     */
    public void reportResult() {
        if (sessionCallbackTarget != null) {
            SmlParamsBuilder.getInstance()
                    .addTrainingParams(modelId, sessionCallbackTarget.getEncryptedName(), renvaRelUserId);
        }
    }

    public void reportEvent(String eventName, String info) {
        SmlParamsBuilder.getInstance()
                .addSmlParams(modelId, eventName, info, renvaRelUserId);
    }

    /**
     * Needs createTrainer to have run, since trainer is stopped without a null check; pipes are
     * closed after the recorder is reset.
     */
    public void reset() {
        sampleBuffers.clear();
        audioBuffer = null;
        renvaRelData = null;
        trainer.stop();
        audioRecorder.reset();
        closePipes();
        recognizer.onReset();
    }

    /**
     * Reads the enrollment audio source from the "common" section of the model's config, keeps its
     * name for startTraining's log label, and passes its mapped number to the recorder's
     * setBufferSize.
     */
    public final void loadAudioSource() {
        String sml_feature = ActivationServices.getDispatcher().getRawString(getModelId());
        ConfigEntry sml_config = new ConfigEntry(modelId, sml_feature, null, "common");
        audioSourceName = ActivationServices.getDispatcher().getStringValue(sml_config, DeviceConfigurationKey.ENROLLMENT_AUDIO_SOURCE);
        audioRecorder.setBufferSize(getAudioSource(audioSourceName));
    }

    /**
     *
     * @param data sound model
     */

    public void setRenvaRel(ByteBuffer data) {
        audioBuffer = data;
        loadPostRollPadding();
        loadAudioSource();
    }

    /**
     * Must run before startTraining, stopTraining, cancelTraining or reset, since each of them
     * calls trainer; when the timer runs out, its callback is stopTraining.
     */
    public void createTrainer(int duration) {
        trainer = new TimeoutTimer(duration, this::stopTraining);
    }

    public final void loadPostRollPadding() {
        String sml_feature = ActivationServices.getDispatcher().getRawString(getModelId());
        ConfigEntry sml_config = new ConfigEntry(modelId, sml_feature, null, "common");
        postRollPadding = ActivationServices.getDispatcher().getIntValue(sml_config, DeviceConfigurationKey.TRAINING_POST_ROLL_PADDING);
        audioRecorder.setFrameCount(postRollPadding);
    }

    /**
     * Starts the timer and the recording for an utterance.
     * @param id corresponding utterance id to train
     * @param callback callback that provides results
     */
    public void startTraining(String id, ResultListener callback) {
        log("startUtteranceTraining");
        resultCallback = callback;
        trainer.start();
        audioRecorder.startUtterance(id, recognizer);
        audioRecorder.startRecording();
        recognizer.onUtteranceStart(paddingFrames,  getAudioSource(audioSourceName) + "(" + audioSourceName + ")");
    }

    /**
     * Stops the currently active utterance training.
     */
    public void stopTraining() {
        log("stopUtteranceTraining");
        trainer.stop();
        audioRecorder.stopRecording();
        doStop();
        audioRecorder.clearSession();
    }

    public abstract void doStop();

    public abstract int getMinUtterances();

    public abstract void initRecognizer();

}
