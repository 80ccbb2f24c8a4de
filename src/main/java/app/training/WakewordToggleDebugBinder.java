/*
 * Binder entry points that find the calling client's group in the service's session registry by
 * caller name, look up the sound model by UUID in that group, and post a task to the service
 * handler, passing the callback along. enableWakeword posts ModelStateTask, disableWakeword posts
 * RenvaRelLoadTask, queryWakeword posts ModelUnloadTask and testWakeword posts DebugToggleTask,
 * while isWakewordEnabled answers directly. Validation failures reply with ReplyUtils.sendError
 * and post nothing. Only disableWakeword and testWakeword also require the record-audio
 * permission.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;

import com.sysalix.voice.activation.engineservice.WakewordToggleDebugService;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import aidl.ResultCallback;
import binder.WakewordToggleDebugServiceStub;
import voice.client.ClientGroup;

public class WakewordToggleDebugBinder extends WakewordToggleDebugServiceStub {

    public final WakewordToggleDebugService service;

    public WakewordToggleDebugBinder(WakewordToggleDebugService service) {
        this.service = service;
    }

    @Override
    public void enableWakeword(android.os.ParcelUuid renvaRelUuid, ResultCallback callback) {
        PermissionChecks.enforceCallerIsValid();

        String callerName = WakewordToggleDebugService.getCallerName();
        ClientGroup group = WakewordToggleDebugService.getSessionRegistry(service).getGroup(callerName);
        // Checks run in a fixed order: unknown caller, then null UUID, then unknown model. The
        // first failure is the one reported.
        if (null == group) {
            ReplyUtils.sendError(callback, "Client [" + callerName + "] is not found");
            return;
        }
        if (null == renvaRelUuid) {
            ReplyUtils.sendError(callback, "renvaRelUuid is null");
            return;
        }

        BigRenvaRel renvaRel = group.getRenvaRelById(renvaRelUuid.getUuid());
        if (null == renvaRel) {
            ReplyUtils.sendError(callback,
                    "Sound Model tagged [" + renvaRelUuid.getUuid() + "] is not found");
            return;
        }

        // Only the model's key is captured, as resolved at call time.
        Runnable task = new ModelStateTask(service, renvaRel.getRenvaRelKey(), callback);
        WakewordToggleDebugService.getHandler(service).post(task);
    }

    @Override
    public void disableWakeword(android.os.ParcelUuid renvaRelUuid, ResultCallback callback) {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();

        String callerName = WakewordToggleDebugService.getCallerName();
        ClientGroup group = WakewordToggleDebugService.getSessionRegistry(service).getGroup(callerName);
        if (null == group) {
            ReplyUtils.sendError(callback, "Client [" + callerName + "] is not found");
            return;
        }
        if (null == renvaRelUuid) {
            ReplyUtils.sendError(callback, "renvaRelUuid is null");
            return;
        }

        BigRenvaRel renvaRel = group.getRenvaRelById(renvaRelUuid.getUuid());
        if (null == renvaRel) {
            ReplyUtils.sendError(callback,
                    "Sound Model tagged [" + renvaRelUuid.getUuid() + "] is not found");
            return;
        }

        // Here the whole model object is captured rather than its key.
        Runnable task = new RenvaRelLoadTask(service, renvaRel, callback);
        WakewordToggleDebugService.getHandler(service).post(task);
    }

    /**
     * Answers synchronously. An unknown caller, a null UUID or an unknown sound model gives false
     * instead of an error.
     */
    @Override
    public boolean isWakewordEnabled(android.os.ParcelUuid renvaRelUuid) {
        PermissionChecks.enforceCallerIsValid();

        String callerName = WakewordToggleDebugService.getCallerName();
        ClientGroup group = WakewordToggleDebugService.getSessionRegistry(service).getGroup(callerName);
        if (null == group || null == renvaRelUuid) {
            return false;
        }

        BigRenvaRel renvaRel = group.getRenvaRelById(renvaRelUuid.getUuid());
        if (null == renvaRel) {
            return false;
        }

        // Runs on the calling binder thread rather than being posted to the handler.
        return WakewordToggleDebugService.checkModelLoaded(service, renvaRel.getRenvaRelKey());
    }

    @Override
    public void testWakeword(Bundle args, ParcelFileDescriptor fds, ResultCallback callback) {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();

        String callerName = WakewordToggleDebugService.getCallerName();
        ClientGroup group = WakewordToggleDebugService.getSessionRegistry(service).getGroup(callerName);
        // An unknown caller gets a new group registered under its name instead of an error, so
        // later calls from that caller find the group.
        if (null == group) {
            group = new ClientGroup(callerName);
            WakewordToggleDebugService.getSessionRegistry(service).addGroup(group);
        }
        // The file descriptor and args go to the task as given, with no checks here.
        Runnable task = new DebugToggleTask(service, group, args, fds, callback);
        WakewordToggleDebugService.getHandler(service).post(task);
    }

    @Override
    public void queryWakeword(android.os.ParcelUuid renvaRelUuid, ResultCallback callback) {
        PermissionChecks.enforceCallerIsValid();
        String callerName = WakewordToggleDebugService.getCallerName();
        ClientGroup group = WakewordToggleDebugService.getSessionRegistry(service).getGroup(callerName);
        if (null == group) {
            ReplyUtils.sendError(callback, "Client [" + callerName + "] is not found");
            return;
        }
        if (null == renvaRelUuid) {
            ReplyUtils.sendError(callback, "renvaRelUuid is null");
            return;
        }

        BigRenvaRel renvaRel = group.getRenvaRelById(renvaRelUuid.getUuid());
        if (null == renvaRel) {
            ReplyUtils.sendError(callback,
                    "Sound Model tagged [" + renvaRelUuid.getUuid() + "] is not found");
            return;
        }

        Runnable task = new ModelUnloadTask(service, renvaRel.getRenvaRelKey(), callback);
        WakewordToggleDebugService.getHandler(service).post(task);
    }
}
