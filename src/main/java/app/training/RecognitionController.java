/*
 * Turns keyword detection on and off for a client group across two layers. The session manager is
 * keyed by the UUID of the model group that contains the client group, and the algorithm manager
 * is keyed by the client group's own UUID. turnOn starts the model group first and the client
 * layer second, and undoes the model-group start when the client layer rejects. turnOff stops the
 * model group first and then the client layer. Combined-model thresholds are recomputed from the
 * set of active groups before each start or stop. A dedicated handler thread runs the release-all
 * callback that the session manager triggers through setStateCleaner.
 */
package app.training;

import log.QvaLog;

import android.os.Handler;
import android.os.HandlerThread;

import com.sysalix.voice.activation.algorithm.AlgorithmResponseStatus;
import com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer;
import com.sysalix.voice.activation.llm.InputProviderService;
import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import app.algorithm.OneVoiceAlgorithmManager;
import app.algorithm.OneVoiceSessionManager;
import app.modelgroup.ModelGroup;
import app.renvarel.CombinedRenvaRel;
import app.renvarel.MspdkRenvaRel;
import app.renvarel.RenvaRelEntry;
import app.renrilin.RecognitionModels;
import detection.AlgorithmOutcome;
import engine.ActivationServices;
import voice.client.ClientGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class RecognitionController {

    public OneVoiceSessionManager recognizer;

    public OneVoiceAlgorithmManager runner;

    /**
     * Backed by a HandlerThread started in the constructor, so releaseAllSessions runs serially on
     * that one thread, away from whichever thread invokes the cleaner.
     */
    public final Handler handler;

    public RecognitionController(OneVoiceSessionManager recognizer,
            OneVoiceAlgorithmManager runner) {
        this.recognizer = recognizer;
        this.runner = runner;

        HandlerThread t = new HandlerThread("FsStateCallback");
        t.start();
        handler = new Handler(t.getLooper());

        // Registered only after the handler exists, because the cleaner posts to it. The
        // referenced method only posts, so whoever calls the cleaner is not blocked by the release
        // loop.
        recognizer.setStateCleaner(this::runReleaseAllOnHandler);
    }

    public AlgorithmOutcome getRecognizeResult() {
        // Delegates directly; no group or threshold bookkeeping is done here.
        return recognizer.forceTurnOnAll();
    }

    public final UUID buildUuid(String callerName, String groupName,
            RenvaRelConfig renvaRel) {
        // The UUID is name-based through UUID.nameUUIDFromBytes, so the same caller, group, file
        // name, user id and locale always yield the same UUID. For example, caller "app", group
        // "g1", file "kw.bin", user "0" and locale "en_US" hash the string
        // "app-g1-kw.bin-0-en_US".
        StringBuilder renvaRelStr = new StringBuilder().append(callerName).append("-")
                .append(groupName)
                .append("-")
                .append(renvaRel.getFileName())
                .append("-")
                .append(renvaRel.getUserId())
                .append("-")
                .append(renvaRel.getLocale());
        // getBytes uses the platform default charset, and those bytes are what the UUID is derived
        // from.
        byte[] bytes = renvaRelStr.toString().getBytes();
        return UUID.nameUUIDFromBytes(bytes);
    }

    // Indexes of the active groups in the model group; when turning on, the given group is included too.
    public final int[] collectSessionIds(ClientGroup clientGroup, boolean status) {
        // Indexes come from modelGroup.indexOfClient in getClientList order. Groups are matched to
        // the argument by group name, not by object identity.
        ModelGroup modelGroup = ActivationServices.getEventRouter().findGroupContaining(clientGroup);
        List<ClientGroup> clientGroups = modelGroup.getClientList();
        List<Integer> list = new ArrayList<>();
        for (ClientGroup group : clientGroups) {
            boolean active = isRecognitionActive(group);
            // Example with clients A (active), B (inactive) and C (active): turning on B yields
            // the indexes of A, B and C, while turning off A yields only C's index.
            if (status) {
                if (active || clientGroup.getGroupName().equals(group.getGroupName())) {
                    list.add(modelGroup.indexOfClient(group));
                }
            } else {
                if (active && !clientGroup.getGroupName().equals(group.getGroupName())) {
                    list.add(modelGroup.indexOfClient(group));
                }
            }
        }
        int[] intArray = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            intArray[i] = list.get(i);
        }
        // The array is empty when nothing qualifies, for example when turning off the only active
        // group.
        return intArray;
    }

    public OneVoiceAlgorithmManager getRunner() {
        return runner;
    }

    /**
     * Acts only when the group's preferred client is an LLM client, and then readies the speech
     * recognizer (loads it if it is not), so every keyword round of that client can be
     * transcribed.
     */
    public final void stopIfIdle(ClientGroup clientGroup) {
        // Reached from turnOn only after a successful result.
        if (clientGroup.getPreferredClient().isForLlmClient()) {
            ActivationServices.getSpeechRecognizer().initialize(null);
        }
    }

    public boolean isRecognitionActive(ClientGroup clientGroup) {
        ModelGroup modelGroup = ActivationServices.getEventRouter().findGroupContaining(clientGroup);
        // A client group that belongs to no model group counts as inactive rather than failing.
        if (modelGroup == null) {
            return false;
        }
        UUID uuid = modelGroup.getUuid();
        boolean active = recognizer.isRecognitionActive(uuid);
        QvaLog.logSevere("FS uuid=" + uuid.toString() + ", isRecognitionActive=" + active);
        // The client-layer check runs only when the model group is already active and the group
        // has session info. When it runs, its answer replaces the model-group answer.
        if (active && clientGroup.hasSessionInfo()) {
            UUID subUuid = clientGroup.getUuid();
            active = runner.isTaskActive(subUuid);
            QvaLog.logSevere("FS uuid=" + subUuid.toString() + ", isRecognitionActive=" + active);
        }
        return active;
    }

    public boolean isActiveWithParams(ClientGroup clientGroup, RenvaRelConfig config) {
        ModelGroup modelGroup = ActivationServices.getEventRouter().findGroupContaining(clientGroup);
        if (modelGroup == null) {
            return false;
        }
        UUID uuid = modelGroup.getUuid();
        boolean active = recognizer.isRecognitionActive(uuid);
        QvaLog.logSevere("FS uuid=" + uuid.toString() + ", isRecognitionActive=" + active);
        // Unlike isRecognitionActive, the client UUID is not read from the group. It is rebuilt
        // with buildUuid from the dispatcher's raw string for the group name plus the given
        // config. A null config skips this check and leaves the model-group answer.
        if (active && config != null && clientGroup.hasSessionInfo()) {
            String callerName = ActivationServices.getDispatcher().getRawString(clientGroup.getGroupName());
            UUID subUuid = buildUuid(callerName, clientGroup.getGroupName(), config);
            active = runner.isTaskActive(subUuid);
            QvaLog.logSevere("SS uuid=" + subUuid.toString() + ", isRecognitionActive=" + active);
        }
        return active;
    }

    /**
     * Only the model-group layer is consulted, and a null group gives false.
     */
    public boolean isActive(ModelGroup modelGroup) {
        if (modelGroup == null) {
            return false;
        }
        UUID uuid = modelGroup.getUuid();
        return recognizer.isRecognitionActive(uuid);
    }

    public final void releaseAllSessions() {
        // Walks every group in the settings map, not only the groups of one model group. It turns
        // off only the client layer, and groups without a UUID are skipped.
        Collection<ClientGroup> clientGroups =
                (Collection<ClientGroup>) ActivationServices.getSettings().getGroups().values();
        for (ClientGroup group : clientGroups) {
            if (group.getUuid() != null) {
                runner.turnOffDetection(group.getUuid());
            }
        }
    }

    public final void runReleaseAllOnHandler() {
        // Posts and returns at once; the release runs later on the handler thread.
        handler.post(this::releaseAllSessions);
    }

    public void releaseClient(ClientGroup clientGroup) {
        // A null group is ignored.
        if (clientGroup != null) {
            clientGroup.stopSession();
        }
    }

    public VoiceResult turnOff(ClientGroup clientGroup) {
        // The model-group stop runs first. The client layer is stopped only when that stop was
        // accepted and the group has session info, and in that case the returned outcome is the
        // client layer's.
        AlgorithmOutcome outcome = prepareSession(clientGroup);
        if (outcome.isAccepted()) {
            if (clientGroup.hasSessionInfo()) {
                UUID uuid = clientGroup.getUuid();
                outcome = runner.turnOffDetection(uuid);
            }
        }
        VoiceResult result = VoiceResult.fromAlgorithm(outcome);
        QvaLog.logFatal(
                "turnOff locale=" + clientGroup.getLocale() + ", responseResult=" + result.getMessage());
        BigRenvaRel renvaRel = clientGroup.getFirstRenvaRel();
        // releaseIfIdle is called only after a successful stop of a group that has a first model.
        if (result.isSuccess() && null != renvaRel) {
            InputProviderService.releaseIfIdle();
        }
        return result;
    }

    public final AlgorithmOutcome prepareSession(ClientGroup clientGroup) {
        ModelGroup modelGroup = ActivationServices.getEventRouter().findGroupContaining(clientGroup);
        UUID uuid = modelGroup.getUuid();
        CombinedRenvaRel model = modelGroup.getCombinedModel();
        // Thresholds are rebuilt without this group before stopping, so the combined model keeps
        // only the other active groups.
        if (model.usesThresholdArrayFlag()) {
            model.updateThresholds(collectSessionIds(clientGroup, false));
        }
        RecognitionModels recognitionModels = model.getRecognitionModel();
        // Stops the combined model of the model group in the session manager and returns that
        // outcome. The client layer is left to the caller.
        return recognizer.turnOffDetection(uuid, recognitionModels);
    }

    public VoiceResult turnOn(ClientGroup clientGroup, OneVoiceHotwordCapturer audioRecord) {
        // An already active group returns SUCCESS at once, so there is no second start and the
        // audio record is not used.
        if (isRecognitionActive(clientGroup)) {
            QvaLog.logFatal("turnOn client group already active, skip");
            return VoiceResult.SUCCESS;
        }
        AlgorithmOutcome outcome = startRecognition(clientGroup, audioRecord);
        if (outcome.isAccepted()) {
            if (clientGroup.hasSessionInfo()) {
                // When the client-layer start is rejected, prepareSession stops the model-group
                // layer again. The returned result then reports the client-layer outcome.
                outcome = restartRecognition(clientGroup, audioRecord);
                if (!outcome.isAccepted()) {
                    prepareSession(clientGroup);
                }
            }
        }
        VoiceResult result = VoiceResult.fromAlgorithm(outcome);
        QvaLog.logFatal(
                "turnOn locale=" + clientGroup.getLocale() + ", responseResult=" + result.getMessage());
        // stopIfIdle runs only after success, readying the speech recognizer for LLM clients.
        if (result.isSuccess()) {
            stopIfIdle(clientGroup);
        }
        return result;
    }

    public final AlgorithmOutcome startRecognition(ClientGroup clientGroup,
            OneVoiceHotwordCapturer audioRecord) {
        ModelGroup modelGroup = ActivationServices.getEventRouter().findGroupContaining(clientGroup);
        CombinedRenvaRel model = modelGroup.getCombinedModel();
        MspdkRenvaRel mspdkRenvaRel = modelGroup.getMspdkModel();
        // Without a combined model this returns ALGORITHM_NO_MODEL with type UNKNOWN, touching
        // neither the thresholds nor the recognizer.
        if (model == null) {
            QvaLog.logSevere("model unsufficient");
            return new AlgorithmOutcome(AlgorithmType.UNKNOWN,
                    AlgorithmResponseStatus.ALGORITHM_NO_MODEL);
        }
        // This group's index is included even though it is not active yet, so the thresholds cover
        // it from the start.
        if (model.usesThresholdArrayFlag()) {
            model.updateThresholds(collectSessionIds(clientGroup, true));
        }
        RecognitionModels recognitionModels = model.getRecognitionModel();
        UUID uuid = modelGroup.getUuid();
        AlgorithmOutcome outcome =
                recognizer.turnOnDetection(uuid, recognitionModels, mspdkRenvaRel, audioRecord);
        // On rejection the thresholds are recomputed without this group and the model group is
        // turned off, undoing the attempted start.
        if (!outcome.isAccepted()) {
            if (model.usesThresholdArrayFlag()) {
                model.updateThresholds(collectSessionIds(clientGroup, false));
            }
            RecognitionModels recognitionModels1 = model.getRecognitionModel();
            recognizer.turnOffDetection(uuid, recognitionModels1);
        }
        return outcome;
    }

    public final AlgorithmOutcome restartRecognition(ClientGroup clientGroup,
            OneVoiceHotwordCapturer audioRecord) {
        // The outcome stays null when the group has no UUID or no session, and the caller then
        // receives null.
        AlgorithmOutcome outcome = null;
        UUID uuid = clientGroup.getUuid();
        RenvaRelEntry session = clientGroup.getSession();
        if (uuid != null && session != null) {
            outcome = runner.turnOnDetection(uuid, session, audioRecord);
            // Cleanup on rejection targets only the client layer; undoing the model-group start is
            // left to turnOn.
            if (!outcome.isAccepted()) {
                runner.turnOffDetection(uuid);
            }
        }
        return outcome;
    }
}
