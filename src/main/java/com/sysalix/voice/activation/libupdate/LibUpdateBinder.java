/*
 * Serves the update call over binder: it checks the caller, compares the calling package name
 * against one fixed package, and then either reports failure straight back through the result
 * callback or starts a DownloadLibAction with the two lists and the callback.
 */
package com.sysalix.voice.activation.libupdate;

import log.QvaLog;

import android.os.Bundle;

import aidl.ResultCallback;

import binder.LibUpdateServiceStub;

import engine.ActivationServices;

import app.training.PermissionChecks;

import java.util.List;

public class LibUpdateBinder extends LibUpdateServiceStub {
    public final LibUpdateService service;

    /**
     * The marker argument is not used, so LibUpdateService passes null here.
     */
    public LibUpdateBinder(LibUpdateService service, LibUpdateMarker marker) {
        this(service);
    }

    public LibUpdateBinder(LibUpdateService service) {
        this.service = service;
    }

    @Override // binder.LibUpdateServiceStub
    public void update(Bundle bundle, List list, List list2, ResultCallback callback) {
        PermissionChecks.enforceCallerIsValid();
        // The package name comes from the binder calling uid, so this check has to run on the
        // thread serving the call, before any work is handed to another thread.
        if (!LibUpdateService.getCallerPackage().equals("com.qualcomm.qti.voice.assist.qvs")) {
            QvaLog.logError("package name verify failed");
            ResultReporter.reportFailure(callback);
        } else {
            new DownloadLibAction(ActivationServices.getContext(), list, list2, callback).fork();
        }
    }
}
