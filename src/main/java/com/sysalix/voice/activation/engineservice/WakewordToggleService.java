/*
 * Binds a service that turns wakeword recognition on and off for named client groups and reports
 * whether it is on. The binder reaches the instance through the static call* and get* accessors,
 * and those calls forward to enableRecognition, disableRecognition and isRecognitionEnabled.
 * Groups whose name has a platform key in the config manager go through the recognition controller
 * and the stage model groups. Other groups go through the keyword session manager, where each
 * model is found by a key built from the group name, file name, user id and locale. Results go
 * back to the ResultCallback through ReplyUtils, and the enable paths then start
 * ReenableWakewordService.
 */
package com.sysalix.voice.activation.engineservice;

import log.QvaLog;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import engine.ActivationServices;

import aidl.ResultCallback;

import app.config.ConfigManager;
import app.modelgroup.ModelGroup;
import app.modelgroup.ModelGroupManager;
import app.renvarel.ModelFactory;
import app.renvarel.RenvaRelEntry;
import app.renrilin.RenvaRelHelper;
import app.renrilin.RenvaRelKey;
import app.training.ClientInfoParser;
import app.training.ModelConfig;
import app.training.RecognitionController;
import app.training.ReplyUtils;
import app.training.RenvaRelConfig;
import app.training.RenvaRelSessionManager;
import app.training.VoiceResult;
import app.training.WakewordBinder;

import java.util.HashMap;
import java.util.Iterator;

import model.storage.ModelStorage;
import model.storage.RenvaRelStorage;

import permission.PermissionHelper;

import voice.client.ClientGroup;
import voice.client.ClientGroupRegistry;

public final class WakewordToggleService extends Service {
    public final WakewordBinder binder = new WakewordBinder(this, null);
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, and
     * the binder reads it through getHandler.
     */
    public final Handler handler = new Handler();
    /**
     * Each collaborator below is fetched from ActivationServices once, when the service object is
     * built, and every request shares it.
     */
    public final RenvaRelStorage wakewordStore = ActivationServices.getModelStore();
    public final ModelStorage clientStatusManager = ActivationServices.getModelUpdater();
    public final ClientGroupRegistry clientRegistry = ActivationServices.getSettings();
    public final RenvaRelSessionManager keywordManager = ActivationServices.getAudioPipeline();
    public final RecognitionController recognitionManager = ActivationServices.getRecognitionHost();
    public final ConfigManager oneVoiceManager = ActivationServices.getDispatcher();
    public final ModelGroupManager stageModelManager = ActivationServices.getEventRouter();
    public final app.training.ModelStorage modelFileManager = ActivationServices.getNotifier();

    // Accessors used by the binder
    public static ClientGroupRegistry getClientRegistry(WakewordToggleService service) {
        return service.clientRegistry;
    }

    public static Handler getHandler(WakewordToggleService service) {
        return service.handler;
    }

    public static void callDisableRecognition(WakewordToggleService service, String str, Bundle bundle, ResultCallback resultCallback) {
        service.disableRecognition(str, bundle, resultCallback);
    }

    public static void callEnableRecognition(WakewordToggleService service, String str, Bundle bundle, ParcelFileDescriptor parcelFileDescriptor, ResultCallback resultCallback) {
        service.enableRecognition(str, bundle, parcelFileDescriptor, resultCallback);
    }

    public static boolean callIsRecognitionEnabled(WakewordToggleService service, ClientGroup clientGroup, Bundle bundle) {
        return service.isRecognitionEnabled(clientGroup, bundle);
    }

    /**
     * An unknown group gets an error reply before any trace begins. Platform-key groups abort
     * recording and are turned off through the recognition controller. Other groups stop recording
     * and then remove either all of their models or the one the bundle names. The helper that
     * finishes the request ends the trace begun here.
     */
    public final void disableRecognition(String str, Bundle bundle, ResultCallback resultCallback) {
        ClientGroup group = this.clientRegistry.getGroup(str);
        if (group == null) {
            ReplyUtils.sendError(resultCallback, "Client [" + str + "] is not found");
            return;
        }
        QvaLog.beginTrace("DisableRecognition");
        if (this.oneVoiceManager.hasPlatformKey(group.getGroupName())) {
            ActivationServices.getActivationController().abortRecording();
            QvaLog.logSevere("disable onevoice recognition");
            disableOneVoiceRecognition(group, resultCallback);
            return;
        }
        ActivationServices.getSpeechController().stopRecordingOnException();
        // A null bundle means every sound model of the group. Each removal sends its own reply, so
        // the callback can be called once per model; a group with none gets one success.
        if (bundle == null) {
            QvaLog.logSevere("disable all recognition by client");
            disableAllModels(group, resultCallback);
            return;
        }
        QvaLog.logSevere("disable an recognition by sound model");
        disableModel(group, bundle, resultCallback);
    }

    /**
     * The checks run in this order: permissions, client info, then model config. Each failed check
     * replies with an error and ends the trace before any group is touched.
     */
    public final void enableRecognition(String str, Bundle bundle, ParcelFileDescriptor parcelFileDescriptor, ResultCallback resultCallback) {
        QvaLog.beginTrace("EnableRecognition");
        if (!PermissionHelper.hasPermissions(ActivationServices.getContext())) {
            ReplyUtils.sendError(resultCallback, "permissions no granted");
            QvaLog.endTrace();
            return;
        }
        ClientInfoParser clientInfoParser = new ClientInfoParser(bundle);
        if (!clientInfoParser.validate()) {
            ReplyUtils.sendBundle(resultCallback, clientInfoParser.getError());
            QvaLog.endTrace();
            return;
        }
        RenvaRelConfig renvaRelConfig = new RenvaRelConfig(bundle);
        if (!renvaRelConfig.validate()) {
            ReplyUtils.sendBundle(resultCallback, renvaRelConfig.getError());
            QvaLog.endTrace();
            return;
        }
        ClientGroup group = this.clientRegistry.getGroup(str);
        // An unknown group is created and added to the registry here, before the model is parsed,
        // so it stays registered even if parsing later fails.
        if (group == null) {
            group = new ClientGroup(str);
            this.clientRegistry.addGroup(group);
        }
        if (this.oneVoiceManager.hasPlatformKey(group.getGroupName())) {
            // This one fixed group name is routed to enableWakewordRecognitionForQvs, which parses
            // the descriptor itself and builds its models from the bundle.
            if (group.getGroupName().equals("com.qualcomm.qti.voice.assist.qvs")) {
                enableWakewordRecognitionForQvs(group, bundle, parcelFileDescriptor, resultCallback, clientInfoParser, renvaRelConfig);
                return;
            }
            // A null entry means the descriptor could not be parsed into a model with this config.
            RenvaRelEntry createFromDescriptor = ModelFactory.createFromDescriptor(parcelFileDescriptor, renvaRelConfig);
            if (createFromDescriptor == null) {
                ReplyUtils.sendError(resultCallback, "Parse sound model error");
                QvaLog.endTrace();
                return;
            }
            createFromDescriptor.applyConfig(this.oneVoiceManager);
            // The caller's package and class are recorded as a client of the group and made the
            // preferred one, and the requested locale is stored on the group.
            group.addClient(clientInfoParser.getPackageName(), clientInfoParser.getClassName(), clientInfoParser.isForLlmClient());
            group.selectPreferredClient(clientInfoParser.getPackageName());
            group.setLocale(renvaRelConfig.getLocale());
            // A session this group already runs is turned off before it is replaced, so no task
            // of it stays behind.
            if (this.recognitionManager.isRecognitionActive(group)) {
                this.recognitionManager.turnOff(group);
            }
            group.updateSession(createFromDescriptor);
            // If no stage model group holds this client group yet, it is attached to an existing
            // one that fits or added as a new one. The lookup then runs again so that the group it
            // just joined is used.
            ModelGroup findGroupContaining = this.stageModelManager.findGroupContaining(group);
            if (findGroupContaining == null) {
                ModelGroup findGroupFor = this.stageModelManager.findGroupFor(group);
                if (findGroupFor == null) {
                    this.stageModelManager.addClient(group);
                } else {
                    this.stageModelManager.attachClient(findGroupFor, group);
                }
                findGroupContaining = this.stageModelManager.findGroupContaining(group);
            }
            // The raw string looked up by group name is resolved against the locale twice, once
            // for the FStage model file and once for the MStage file. The MStage model is built
            // only when the second name is not empty, and null is passed otherwise.
            String rawString = this.oneVoiceManager.getRawString(group.getGroupName());
            String stringWithDefault = this.oneVoiceManager.getStringWithDefault(rawString, renvaRelConfig.getLocale());
            String rawStringWithDefault = this.oneVoiceManager.getRawStringWithDefault(rawString, renvaRelConfig.getLocale());
            findGroupContaining.setModels(ModelFactory.createCombined(this.modelFileManager.getModelFile(stringWithDefault, app.training.ModelStorage.ModelType.FStage).getAbsolutePath(), this.oneVoiceManager),
                    !TextUtils.isEmpty(rawStringWithDefault)
                    ? ModelFactory.createMspdk(this.modelFileManager.getModelFile(rawStringWithDefault, app.training.ModelStorage.ModelType.MStage).getAbsolutePath(), this.oneVoiceManager) : null);
            // updateClientState turns recognition on and sends the reply. The client is released
            // and ReenableWakewordService is started whether turnOn succeeded or not.
            updateClientState(group, resultCallback);
            this.recognitionManager.releaseClient(group);
            QvaLog.endTrace();
            startService(ReenableWakewordService.createStartIntent());
            return;
        }
        // Groups without a platform key use a single parsed model managed by the keyword session
        // manager.
        BigRenvaRel renvaRel = RenvaRelHelper.parseModelFromDescriptor(parcelFileDescriptor);
        if (renvaRel == null) {
            ReplyUtils.sendError(resultCallback, "Parse sound model error");
            QvaLog.endTrace();
            return;
        }
        // The key must be set before ModelConfig reads the model. The config loaded from the model
        // is then written back onto it as a bundle.
        renvaRel.setRenvaRelKey(createKeywordKey(group.getGroupName(), renvaRelConfig));
        ModelConfig modelConfig = new ModelConfig(renvaRel);
        modelConfig.loadFromModel();
        renvaRel.setRenvaRelConfiguration(modelConfig.toBundle());
        group.addClient(clientInfoParser.getPackageName(), clientInfoParser.getClassName(), clientInfoParser.isForLlmClient());
        group.selectPreferredClient(clientInfoParser.getPackageName());
        // The model joins the group before it is turned on, so it stays in the group even if
        // turnOn fails. Only the store save in registerRenvaRel depends on success.
        group.addRenvaRel(renvaRel);
        RenvaRelHelper.updateFirstStageData(renvaRel);
        QvaLog.logMarker("enableWakewordRecognition " + renvaRel.toString());
        registerRenvaRel(renvaRel, resultCallback);
        QvaLog.endTrace();
        startService(ReenableWakewordService.createStartIntent());
    }

    /**
     * Runs inside the trace begun by enableRecognition and ends it on every path. The client and
     * locale are recorded before parsing, so a parse error leaves them set on the group.
     */
    public final void enableWakewordRecognitionForQvs(ClientGroup clientGroup, Bundle bundle, ParcelFileDescriptor parcelFileDescriptor, ResultCallback resultCallback, ClientInfoParser clientInfoParser, RenvaRelConfig renvaRelConfig) {
        QvaLog.logSevere("enableWakewordRecognitionForQVS");
        clientGroup.addClient(clientInfoParser.getPackageName(), clientInfoParser.getClassName(), clientInfoParser.isForLlmClient());
        clientGroup.selectPreferredClient(clientInfoParser.getPackageName());
        clientGroup.setLocale(renvaRelConfig.getLocale());
        BigRenvaRel parseModelFromDescriptor = RenvaRelHelper.parseModelFromDescriptor(parcelFileDescriptor);
        if (parseModelFromDescriptor == null) {
            ReplyUtils.sendError(resultCallback, "Parse sound model error");
            QvaLog.endTrace();
            return;
        }
        ModelGroup findGroupContaining = this.stageModelManager.findGroupContaining(clientGroup);
        if (findGroupContaining == null) {
            ModelGroup findGroupFor = this.stageModelManager.findGroupFor(clientGroup);
            // Bundle.getInt yields 0 when the key is absent, so the client then goes to slot 0.
            int i = bundle.getInt("1p5StageKW.index");
            if (findGroupFor == null) {
                this.stageModelManager.addClientAt(clientGroup, "cc5c9716", i);
            } else {
                findGroupFor.putClient(i, clientGroup);
            }
            findGroupContaining = this.stageModelManager.findGroupContaining(clientGroup);
        }
        // Both stage models and the session are built from the parsed model together with the
        // bundle, not from files in model storage.
        findGroupContaining.setModels(ModelFactory.createCombinedFromBundle(parseModelFromDescriptor, bundle), ModelFactory.createMspdkFromBundle(parseModelFromDescriptor, bundle));
        clientGroup.updateSession(ModelFactory.createSessionFromBundle(parseModelFromDescriptor, bundle));
        // The reply follows the turnOn result directly. Unlike updateClientState, this path does
        // not load the group into the status manager.
        VoiceResult turnOn = this.recognitionManager.turnOn(clientGroup, ActivationServices.getRecordingController());
        if (turnOn.isSuccess()) {
            ReplyUtils.sendResultBundle(resultCallback, ReplyUtils.createSuccessBundle());
        } else {
            ReplyUtils.sendBundle(resultCallback, ReplyUtils.createErrorBundle(turnOn.getCode(), turnOn.getMessage()));
        }
        this.recognitionManager.releaseClient(clientGroup);
        QvaLog.endTrace();
        startService(ReenableWakewordService.createStartIntent());
    }

    /**
     * Returns false whenever the bundle's config fails validation. Otherwise, platform-key groups
     * ask the recognition controller with the config, and other groups check the keyword session
     * under the key built from the group name and config. clientGroup must be non-null.
     */
    public final boolean isRecognitionEnabled(ClientGroup clientGroup, Bundle bundle) {
        boolean hasPlatformKey = this.oneVoiceManager.hasPlatformKey(clientGroup.getGroupName());
        RenvaRelConfig renvaRelConfig = new RenvaRelConfig(bundle);
        boolean enabled = false;
        if (renvaRelConfig.validate()) {
            if (hasPlatformKey) {
                enabled = this.recognitionManager.isActiveWithParams(clientGroup, renvaRelConfig);
            } else {
                enabled = this.keywordManager.isActive(createKeywordKey(clientGroup.getGroupName(), renvaRelConfig));
            }
        }
        QvaLog.logFatal("isWakewordRecognitionEnabled =" + enabled);
        return enabled;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Only on a successful turnOff is the success reply sent, the group deleted from the status
     * manager and its session cleared. On failure the group keeps its state and the error code and
     * message go back.
     */
    public final void disableOneVoiceRecognition(ClientGroup clientGroup, ResultCallback resultCallback) {
        VoiceResult turnOff = this.recognitionManager.turnOff(clientGroup);
        if (turnOff.isSuccess()) {
            ReplyUtils.sendResultBundle(resultCallback, ReplyUtils.createSuccessBundle());
            this.clientStatusManager.deleteGroup(clientGroup);
            clientGroup.clearSession();
        } else {
            ReplyUtils.sendBundle(resultCallback, ReplyUtils.createErrorBundle(turnOff.getCode(), turnOff.getMessage()));
        }
        QvaLog.endTrace();
    }

    /**
     * The success reply is sent before loadGroup runs with false. On failure the group is not
     * loaded and the turnOn code and message are returned.
     */
    public final void updateClientState(ClientGroup clientGroup, ResultCallback resultCallback) {
        VoiceResult turnOn = this.recognitionManager.turnOn(clientGroup, ActivationServices.getRecordingController());
        if (turnOn.isSuccess()) {
            ReplyUtils.sendResultBundle(resultCallback, ReplyUtils.createSuccessBundle());
            this.clientStatusManager.loadGroup(clientGroup, false);
        } else {
            ReplyUtils.sendBundle(resultCallback, ReplyUtils.createErrorBundle(turnOn.getCode(), turnOn.getMessage()));
        }
    }

    public final void disableAllModels(ClientGroup clientGroup, ResultCallback resultCallback) {
        // Iterates a copy so removeKeyword can take models out of the group during the loop. With
        // no models, a single success reply is sent and the trace is ended.
        HashMap models = new HashMap(clientGroup.getSoundModels());
        if (models.isEmpty()) {
            ReplyUtils.sendResultBundle(resultCallback, ReplyUtils.createSuccessBundle());
            QvaLog.endTrace();
            return;
        }
        Iterator it = models.values().iterator();
        while (it.hasNext()) {
            // Each removeKeyword call replies and ends the trace on its own, so a group with three
            // models produces three replies.
            removeKeyword(((BigRenvaRel) it.next()).getRenvaRelKey(), resultCallback);
        }
    }

    /**
     * An invalid config replies with the parser's error bundle and ends the trace. A valid one
     * removes only the model whose key matches the group name and config.
     */
    public final void disableModel(ClientGroup clientGroup, Bundle bundle, ResultCallback resultCallback) {
        RenvaRelConfig renvaRelConfig = new RenvaRelConfig(bundle);
        if (!renvaRelConfig.validate()) {
            ReplyUtils.sendBundle(resultCallback, renvaRelConfig.getError());
            QvaLog.endTrace();
        } else {
            removeKeyword(createKeywordKey(clientGroup.getGroupName(), renvaRelConfig), resultCallback);
        }
    }

    /**
     * On success the reply goes out first, then the model is deleted from the store and dropped
     * from its group. If the registry no longer has the group, only the store is updated. Either
     * way the trace is ended.
     */
    public final void removeKeyword(RenvaRelKey renvaRelKey, ResultCallback resultCallback) {
        VoiceResult turnOff = this.keywordManager.turnOff(renvaRelKey);
        if (turnOff.isSuccess()) {
            ReplyUtils.sendResultBundle(resultCallback, ReplyUtils.createSuccessBundle());
            this.wakewordStore.deleteModel(renvaRelKey);
            ClientGroup group = this.clientRegistry.getGroup(renvaRelKey.getGroupName());
            if (group != null) {
                group.removeRenvaRelByKey(renvaRelKey);
            }
        } else {
            ReplyUtils.sendBundle(resultCallback, ReplyUtils.createErrorBundle(turnOff.getCode(), turnOff.getMessage()));
        }
        QvaLog.endTrace();
    }

    /**
     * Saves the model only after turnOn succeeds. It does not end the trace, which the caller
     * does.
     */
    public final void registerRenvaRel(BigRenvaRel bigRenvaRel, ResultCallback resultCallback) {
        VoiceResult turnOn = this.keywordManager.turnOn(bigRenvaRel, ActivationServices.getRecorder());
        if (turnOn.isSuccess()) {
            ReplyUtils.sendResultBundle(resultCallback, ReplyUtils.createSuccessBundle());
            this.wakewordStore.saveModel(bigRenvaRel);
        } else {
            ReplyUtils.sendBundle(resultCallback, ReplyUtils.createErrorBundle(turnOn.getCode(), turnOn.getMessage()));
        }
    }

    /**
     * Enable, disable and the enabled check all build the key the same way, so a model can be
     * found later only with the same file name, user id and locale it was enabled with.
     */
    public static RenvaRelKey createKeywordKey(String str, RenvaRelConfig renvaRelConfig) {
        return new RenvaRelKey(str, renvaRelConfig.getFileName(), renvaRelConfig.getUserId(), renvaRelConfig.getLocale());
    }

    public static String callerPackageName() {
        return getCallingPackageName();
    }

    /**
     * Binder.getCallingUid gives the caller's uid only during an incoming binder call, and outside
     * one it gives this process's own uid. getNameForUid may return null for an unknown uid.
     */
    public static String getCallingPackageName() {
        return ActivationServices.getPackageManager().getNameForUid(Binder.getCallingUid());
    }
}
