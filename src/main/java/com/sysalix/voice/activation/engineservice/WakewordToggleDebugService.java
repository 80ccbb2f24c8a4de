/*
 * Loads, starts, stops, stores and removes wake-word sound models for a bound client, with the
 * binder built around this service instance and calling in through the static handle methods.
 * loadRenvaRel checks permissions and the client and model bundles, then parses the model from a
 * file descriptor. It keys the model by group name plus file name, user and locale, registers the
 * client and model in the group, and starts recognition before replying. The other operations each
 * make one call on the audio pipeline and, on success, reply first and then update the model store
 * or the group. The store, group registry and pipeline are fetched from ActivationServices once,
 * when the service object is created.
 */
package com.sysalix.voice.activation.engineservice;

import log.QvaLog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import engine.ActivationServices;

import permission.PermissionHelper;

import aidl.ResultCallback;

import voice.client.ClientGroup;
import voice.client.ClientGroupRegistry;

import app.training.ClientInfoParser;
import app.training.ModelConfig;
import app.training.ReplyUtils;
import app.training.RenvaRelConfig;
import app.training.RenvaRelSessionManager;
import app.training.VoiceResult;
import app.training.WakewordToggleDebugBinder;

import model.storage.RenvaRelStorage;

import app.renrilin.RenvaRelHelper;
import app.renrilin.RenvaRelKey;

public class WakewordToggleDebugService extends Service {
    /**
     * The binder is given this instance. The static handle and get methods each take a service
     * argument for calling back into it.
     */
    public final WakewordToggleDebugBinder binder = new WakewordToggleDebugBinder(this);

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service.
     */
    public final Handler handler = new Handler();
    /**
     * These three are read from ActivationServices at construction, so each keeps the instance
     * that was current then.
     */
    public final RenvaRelStorage modelRegistry = ActivationServices.getModelStore();
    public final ClientGroupRegistry sessionRegistry = ActivationServices.getSettings();
    public final RenvaRelSessionManager renvaRelManager = ActivationServices.getAudioPipeline();

    public static ClientGroupRegistry getSessionRegistry(WakewordToggleDebugService service) {
        return service.sessionRegistry;
    }

    public static Handler getHandler(WakewordToggleDebugService service) {
        return service.handler;
    }

    /**
     * Static counterpart of isModelLoaded for code holding a service reference.
     */
    public static boolean checkModelLoaded(WakewordToggleDebugService service, RenvaRelKey renvaRelKey) {
        return service.isModelLoaded(renvaRelKey);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Loaded here means active in the audio pipeline, not merely present in the store or a group.
     */
    public final boolean isModelLoaded(RenvaRelKey renvaRelKey) {
        return this.renvaRelManager.isActive(renvaRelKey);
    }

    /**
     * Gives the remote package only while a binder call is being handled.
     */
    public static String getCallerName() {
        return getCallingPackageName();
    }

    /**
     * The checks run in the order permissions, client info, model config, then parsing. The first
     * failure replies and returns before the group is touched, so the client and model are added
     * only after every check passes.
     */
    public final void loadRenvaRel(ClientGroup clientGroup, Bundle config,
            ParcelFileDescriptor fd, ResultCallback reply) {
        // Do permissions check
        Context context = ActivationServices.getContext();
        if (!PermissionHelper.hasPermissions(context)) {
            String errMsg = "permissions no granted";
            ReplyUtils.sendError(reply, errMsg);
            QvaLog.logError("loadRenvaRel - " + errMsg);
            return;
        }
        // Validate client info
        ClientInfoParser clientInfo = new ClientInfoParser(config);
        boolean isClientInfoValid = clientInfo.validate();
        if (!isClientInfoValid) {
            Bundle error = clientInfo.getError();
            // Validation failures reply with the validator's own error bundle rather than a
            // generic message.
            ReplyUtils.sendBundle(reply, error);
            return;
        }
        RenvaRelConfig modelConfig = new RenvaRelConfig(config);
        boolean isModelConfigValid = modelConfig.validate();
        if (!isModelConfigValid) {
            Bundle error = modelConfig.getError();
            ReplyUtils.sendBundle(reply, error);
            return;
        }
        // Parse the model from the file descriptor
        BigRenvaRel renvaRel = RenvaRelHelper.parseModelFromDescriptor(fd);
        if (renvaRel == null) {
            ReplyUtils.sendError(reply, "Parse sound model error");
            return;
        }
        // The key combines the group's name with the file name, user id and locale from the model
        // config, and its UUID is what the caller gets back on success.
        RenvaRelKey renvaRelKey = createRenvaRelKey(
                clientGroup.getGroupName(), modelConfig);
        renvaRel.setRenvaRelKey(renvaRelKey);
        // The model's configuration bundle is derived from the parsed model itself, the same way
        // applyConfigChange rebuilds it on restart.
        ModelConfig configFromModel = new ModelConfig(renvaRel);
        configFromModel.loadFromModel();
        Bundle configBundle = configFromModel.toBundle();
        renvaRel.setRenvaRelConfiguration(configBundle);
        // Add client
        String clientPackageName = clientInfo.getPackageName();
        String clientClassName = clientInfo.getClassName();
        boolean isLlmClient = clientInfo.isForLlmClient();
        clientGroup.addClient(clientPackageName, clientClassName, isLlmClient);
        // The package just added becomes the group's preferred client.
        clientGroup.selectPreferredClient(clientInfo.getPackageName());
        // Add model to group
        clientGroup.addRenvaRel(renvaRel);
        RenvaRelHelper.updateFirstStageData(renvaRel);
        Bundle response = ReplyUtils.createSuccessBundle();
        ParcelUuid uuid = new ParcelUuid(renvaRelKey.getUuid());
        response.putParcelable("RenvaRelInfo.UUID", uuid);
        replyWithLoadResult(renvaRel, reply);
    }

    /*
     * Starts recognition for the model and replies with its UUID.
     */
    public final void replyWithLoadResult(BigRenvaRel renvaRel,
            ResultCallback reply) {
        // The reply waits for startRecognition. Success carries the model's UUID under
        // "RenvaRelInfo.UUID", and failure carries the result's code and message.
        RenvaRelKey key = renvaRel.getRenvaRelKey();
        Bundle bundle = ReplyUtils.createSuccessBundle();
        ParcelUuid uuid = new ParcelUuid(key.getUuid());
        bundle.putParcelable("RenvaRelInfo.UUID", uuid);
        VoiceResult result = this.renvaRelManager.startRecognition(renvaRel,
                ActivationServices.getRecorder());
        if (result.isSuccess()) {
            ReplyUtils.sendResultBundle(reply, bundle);
        } else {
            int code = result.getCode();
            String message = result.getMessage();
            Bundle err = ReplyUtils.createErrorBundle(code, message);
            ReplyUtils.sendBundle(reply, err);
        }
    }

    /**
     * The group name comes from the client group, and the other three parts come from the
     * validated model config.
     */
    public static RenvaRelKey createRenvaRelKey(String groupName,
            RenvaRelConfig request) {
        String fileName = request.getFileName();
        String userId = request.getUserId();
        String localeCode = request.getLocale();
        return new RenvaRelKey(groupName, fileName, userId, localeCode);
    }

    public static void handleLoadRenvaRel(WakewordToggleDebugService service, ClientGroup group, Bundle config,
            ParcelFileDescriptor fd, ResultCallback reply) {
        service.loadRenvaRel(group, config, fd, reply);
    }

    public static void handleAddRenvaRel(WakewordToggleDebugService service, BigRenvaRel renvaRel,
            ResultCallback reply) {
        service.addRenvaRel(renvaRel, reply);
    }

    /**
     * Stops recognition for the model and, only on success, replies and then writes the model to
     * the store. On failure the store is left as it was and the result's code and message are sent
     * back.
     */
    public final void addRenvaRel(BigRenvaRel renvaRel, ResultCallback reply) {
        VoiceResult result = this.renvaRelManager.stopRecognition(renvaRel);
        if (result.isSuccess()) {
            ReplyUtils.sendResultBundle(reply, ReplyUtils.createSuccessBundle());
            modelRegistry.saveModel(renvaRel);
        } else {
            int code = result.getCode();
            String message = result.getMessage();
            Bundle err = ReplyUtils.createErrorBundle(code, message);
            ReplyUtils.sendBundle(reply, err);
        }
    }

    /**
     * Checks the key's status in the pipeline and, only on success, replies and then deletes the
     * stored model for that key. A failed check leaves the store unchanged.
     */
    public final void activateRenvaRel(RenvaRelKey renvaRelKey, ResultCallback reply) {
        VoiceResult result = this.renvaRelManager.checkStatus(renvaRelKey);
        if (result.isSuccess()) {
            ReplyUtils.sendResultBundle(reply, ReplyUtils.createSuccessBundle());
            modelRegistry.deleteModel(renvaRelKey);
        } else {
            int code = result.getCode();
            String message = result.getMessage();
            Bundle err = ReplyUtils.createErrorBundle(code, message);
            ReplyUtils.sendBundle(reply, err);
        }
    }

    public static void handleActivateRenvaRel(WakewordToggleDebugService service, RenvaRelKey renvaRelKey,
            ResultCallback reply) {
        service.activateRenvaRel(renvaRelKey, reply);
    }

    public static void handleUnloadRenvaRel(WakewordToggleDebugService service, RenvaRelKey renvaRelKey,
            ResultCallback reply) {
        service.unloadRenvaRel(renvaRelKey, reply);
    }

    /**
     * Stops the key's model through checkAndStop and logs the result message either way. On
     * success the reply goes out before the model is removed from its group, and a group that is
     * no longer registered is skipped.
     */
    public final void unloadRenvaRel(RenvaRelKey renvaRelKey, ResultCallback reply) {
        VoiceResult result = this.renvaRelManager.checkAndStop(renvaRelKey);
        QvaLog.logMarker("WakewordToggleDebugService unloadRenvaRel result message " + result.getMessage());
        if (result.isSuccess()) {
            ReplyUtils.sendResultBundle(reply, ReplyUtils.createSuccessBundle());
            String name = renvaRelKey.getGroupName();
            ClientGroup group = sessionRegistry.getGroup(name);
            if (group != null) {
                // Also remove the model from its group.
                group.removeRenvaRelByKey(renvaRelKey);
            }
        } else {
            int code = result.getCode();
            String message = result.getMessage();
            Bundle err = ReplyUtils.createErrorBundle(code, message);
            ReplyUtils.sendBundle(reply, err);
        }
    }

    /**
     * Same lookup as in the settings service: the current binder caller's uid mapped to a package
     * name.
     */
    public static String getCallingPackageName() {
        return ActivationServices.getPackageManager().getNameForUid(
                Binder.getCallingUid());
    }
}
