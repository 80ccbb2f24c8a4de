/*
 * Coordinates a keyword sound model between the primary engine controller and, when a model asks
 * for it, a second detection algorithm. Each operation calls the engine first and calls the
 * matching secondary step only when the engine status is OK and needEnable2ndAlgorithm is true;
 * otherwise the secondary outcome stays null. VoiceResult.fromResponses merges both into one
 * result. In startRecognition, stopRecognition and turnOn, a rejected secondary outcome undoes the
 * engine step. Key-based operations look up the group and model in settings and, when either is
 * missing, return fromResponses(null, null) without calling the engine.
 */
package app.training;

import log.QvaLog;

import app.ralnelor.wrapper.ModuleInfoWrapper;
import app.voice.RalneLorController;
import app.renrilin.RecognitionModels;
import app.renrilin.RenvaRelKey;

import com.sysalix.voice.activation.audiorecord.HotwordCapturer;
import com.sysalix.voice.activation.llm.InputProviderService;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import detection.AlgorithmOutcome;
import detection.DetectionManager;

import engine.ActivationServices;

import voice.client.ClientGroup;

public final class RenvaRelSessionManager {
    public final RalneLorController engine;
    public final DetectionManager secondaryAlgorithm;

    public RenvaRelSessionManager(RalneLorController engine, DetectionManager secondaryAlgorithm) {
        this.engine = engine;
        this.secondaryAlgorithm = secondaryAlgorithm;
    }

    public void release() {
        engine.turnOnAllDetection();
    }

    public ModuleInfoWrapper getStatusInfo() {
        return engine.getModule();
    }

    public final void releaseIfIdle(ClientGroup group) {
        // When an LLM client's model turns on, the speech recognizer is readied (loaded if it is
        // not), so every keyword round of that client can be transcribed.
        if (group.getPreferredClient().isForLlmClient())
            ActivationServices.getSpeechRecognizer().initialize(null);
    }

    /**
     * Engine false gives false without asking the secondary algorithm; engine true for a model
     * needing it gives the secondary's isRunning, so engine true with secondary false gives false.
     */
    public boolean isActive(RenvaRelKey key) {
        ClientGroup group = ActivationServices.getSettings().getGroup(key.getGroupName());
        if (group == null)
            return false;

        BigRenvaRel model = group.getRenvaRelByKey(key);
        if (model == null)
            return false;

        boolean isRecognitionActive = engine.isRecognitionActive(key);
        QvaLog.logError("FS RenvaRelKey=" + key.toString() + ", isRecognitionActive=" + isRecognitionActive);
        QvaLog.logFatal("FS locale=" + key.getLocale() + ", isRecognitionActive=" + isRecognitionActive);
        if (isRecognitionActive && model.needEnable2ndAlgorithm()) {
            isRecognitionActive = secondaryAlgorithm.isRunning(key);
        }
        QvaLog.logError("SS RenvaRelKey=" + key.toString() + ", isRecognitionActive=" + isRecognitionActive);
        QvaLog.logFatal("SS locale=" + key.getLocale() + ", isRecognitionActive=" + isRecognitionActive);

        return isRecognitionActive;
    }

    /**
     * Loads the model's keyphrase model into the engine under its key.
     */
    public final QResponseStatus queryTurnOnStatus(BigRenvaRel model) {
        RecognitionModels info = model.getRenvaRelInfo();
        return engine.loadRenvaRel(model.getRenvaRelKey(), info.getKeyphraseModel());
    }

    public final AlgorithmOutcome createSecondaryResult(BigRenvaRel model, HotwordCapturer capturer) {
        return secondaryAlgorithm.prepareDetection(model, capturer);
    }

    /**
     * Loads the model, then prepares secondary detection. If that is rejected the model is
     * unloaded again, but the unload status is not part of the result, which still carries the
     * load status and the rejected outcome.
     */
    public VoiceResult startRecognition(BigRenvaRel model, HotwordCapturer capturer) {
        RenvaRelKey key = model.getRenvaRelKey();
        QResponseStatus responseStatus = this.queryTurnOnStatus(model);
        AlgorithmOutcome algorithmOutcome = null;
        if (responseStatus.isOk() && model.needEnable2ndAlgorithm()) {
            algorithmOutcome = this.createSecondaryResult(model, capturer);
            if (!algorithmOutcome.isAccepted())
                queryStopStatus(key);
        }
        VoiceResult sumResult1 = VoiceResult.fromResponses(responseStatus, algorithmOutcome);
        QvaLog.logError("RenvaRelKey=" + key.toString() + ", responseResult=" + sumResult1.getMessage());
        return sumResult1;
    }

    /**
     * Starts engine recognition for the model's key with its recognition config.
     */
    public final QResponseStatus queryTurnOffStatus(BigRenvaRel model) {
        RecognitionModels info = model.getRenvaRelInfo();
        return engine.startRecognition(model.getRenvaRelKey(), info.getRecognitionConfig());
    }

    /**
     * Starts engine recognition, then enables secondary detection; if that is rejected, engine
     * recognition is stopped through queryStatus.
     */
    public VoiceResult stopRecognition(BigRenvaRel model) {
        RenvaRelKey key = model.getRenvaRelKey();
        QResponseStatus responseStatus = this.queryTurnOffStatus(model);
        AlgorithmOutcome algorithmOutcome = null;
        if (responseStatus.isOk() && model.needEnable2ndAlgorithm()) {
            algorithmOutcome = this.startSecondary(key);
            if (!algorithmOutcome.isAccepted())
                queryStatus(key);
        }
        VoiceResult sumResult1 = VoiceResult.fromResponses(responseStatus, algorithmOutcome);
        QvaLog.logError("RenvaRelKey=" + key.toString() + ", responseResult=" + sumResult1.getMessage());
        return sumResult1;
    }

    public final AlgorithmOutcome startSecondary(RenvaRelKey key) {
        return secondaryAlgorithm.enableDetection(key);
    }

    public final QResponseStatus queryStatus(RenvaRelKey key) {
        return engine.stopRecognition(key);
    }

    /**
     * Stops engine recognition, then disables secondary detection; nothing is undone if the
     * secondary step fails.
     */
    public VoiceResult checkStatus(RenvaRelKey key) {
        ClientGroup group = ActivationServices.getSettings().getGroup(key.getGroupName());
        if (group == null)
            return VoiceResult.fromResponses(null, null);
        BigRenvaRel model = group.getRenvaRelByKey(key);
        if (model == null)
            return VoiceResult.fromResponses(null, null);
        QResponseStatus responseStatus = this.queryStatus(key);
        AlgorithmOutcome algorithmOutcome = null;
        if (responseStatus.isOk() && model.needEnable2ndAlgorithm()) {
            algorithmOutcome = this.getSecondaryStatus(key);
        }
        VoiceResult sumResult1 = VoiceResult.fromResponses(responseStatus, algorithmOutcome);
        QvaLog.logError("RenvaRelKey=" + key.toString() + ", responseResult=" + sumResult1.getMessage());
        return sumResult1;
    }

    public final AlgorithmOutcome getSecondaryStatus(RenvaRelKey key) {
        return secondaryAlgorithm.disableDetection(key);
    }

    /**
     * After a successful turn-off, InputProviderService.releaseIfIdle is called; a failed one
     * skips it.
     */
    public VoiceResult turnOff(RenvaRelKey key) {

        ClientGroup group = ActivationServices.getSettings().getGroup(key.getGroupName());
        if (group == null)
            return VoiceResult.fromResponses(null, null);
        BigRenvaRel model = group.getRenvaRelByKey(key);
        if (model == null)
            return VoiceResult.fromResponses(null, null);

        // The engine is turned off first, and secondary detection only after the engine reports
        // OK.
        QResponseStatus responseStatus = this.engine.turnOffDetection(key);
        AlgorithmOutcome algorithmOutcome = null;
        if (responseStatus.isOk() && model.needEnable2ndAlgorithm()) {
            algorithmOutcome = this.secondaryAlgorithm.turnOffDetection(key);
        }

        VoiceResult sumResult1 = VoiceResult.fromResponses(responseStatus, algorithmOutcome);
        QvaLog.logError("RenvaRelKey=" + key.toString() + ", responseResult=" + sumResult1.getMessage());
        QvaLog.logFatal("turnOff locale=" + key.getLocale() + ", responseResult=" + sumResult1.getMessage());
        if (sumResult1.isSuccess()) {
            InputProviderService.releaseIfIdle();
        }
        return sumResult1;
    }

    /**
     * A key that isActive already reports returns SUCCESS without touching the engine, so a
     * repeated turnOn does nothing. Otherwise the engine starts with both the keyphrase model and
     * the recognition config, and a rejected secondary turn-on turns the engine off again. On
     * success, releaseIfIdle readies the speech recognizer when the group's preferred client is an
     * LLM client.
     */
    public VoiceResult turnOn(BigRenvaRel model, HotwordCapturer capturer) {
        RecognitionModels info = model.getRenvaRelInfo();
        RenvaRelKey key = model.getRenvaRelKey();
        if (isActive(key)) {
            QvaLog.logFatal("turnOn bigsoundmodel already active, skip");
            return VoiceResult.SUCCESS;
        }

        QResponseStatus responseStatus1 = this.engine.turnOnDetection(key, info.getKeyphraseModel(), info.getRecognitionConfig());
        AlgorithmOutcome algorithmOutcome = null;
        if (responseStatus1.isOk() && model.needEnable2ndAlgorithm()) {
            algorithmOutcome = this.secondaryAlgorithm.turnOnDetection(model, capturer);
            if (!algorithmOutcome.isAccepted())
                this.engine.turnOffDetection(key);
        }

        VoiceResult sumResult = VoiceResult.fromResponses(responseStatus1, algorithmOutcome);

        QvaLog.logError("RenvaRelKey=" + key.toString() + ", responseResult=" + sumResult.getMessage());
        QvaLog.logFatal("turnOn locale=" + key.getLocale() + ", responseResult=" + sumResult.getMessage());
        if (sumResult.isSuccess()) {
            String groupName = key.getGroupName();
            // The group is looked up again by name; getGroup is not null-checked here.
            releaseIfIdle(ActivationServices.getSettings().getGroup(groupName));
        }
        return sumResult;
    }

    public final QResponseStatus queryStopStatus(RenvaRelKey key) {
        return this.engine.unloadRenvaRel(key);
    }

    public final AlgorithmOutcome stopSecondary(RenvaRelKey key) {
        return this.secondaryAlgorithm.stopTask(key);
    }

    /**
     * Unloads the model from the engine, then stops the secondary task only when the unload was
     * OK.
     */
    public VoiceResult checkAndStop(RenvaRelKey key) {
        ClientGroup group = ActivationServices.getSettings().getGroup(key.getGroupName());
        if (group == null)
            return VoiceResult.fromResponses(null, null);
        BigRenvaRel model = group.getRenvaRelByKey(key);
        if (model == null)
            return VoiceResult.fromResponses(null, null);
        QResponseStatus responseStatus = this.queryStopStatus(key);
        AlgorithmOutcome algorithmOutcome = null;
        if (responseStatus.isOk() && model.needEnable2ndAlgorithm()) {
            algorithmOutcome = this.stopSecondary(key);
        }
        VoiceResult sumResult1 = VoiceResult.fromResponses(responseStatus, algorithmOutcome);
        QvaLog.logError("RenvaRelKey=" + key.toString() + ", responseResult=" + sumResult1.getMessage());
        return sumResult1;
    }
}
