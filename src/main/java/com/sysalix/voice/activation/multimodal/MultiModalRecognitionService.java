/*
 * Service that hands MultiModalBinder to bound clients. Static accessors let that binder reach the
 * Handler, the RecognitionController taken from ActivationServices.getPowerPolicy, and the package
 * name of the current caller.
 */
package com.sysalix.voice.activation.multimodal;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import engine.ActivationServices;

import app.multimodal.MultiModalBinder;
import app.multimodal.RecognitionController;

public class MultiModalRecognitionService extends Service {

    public MultiModalBinder binder = new MultiModalBinder(this);

    public RecognitionController manager = ActivationServices.getPowerPolicy();
    /**
     * The no-argument Handler uses the looper of the constructing thread, which is the main thread
     * when Android creates the service.
     */
    public Handler handler = new Handler();

    public static Handler getHandler(MultiModalRecognitionService service) {
        return service.handler;
    }

    public static RecognitionController getManager(MultiModalRecognitionService service) {
        return service.manager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static String getCallingPackage() {
        return getCallingPackageName();
    }

    /**
     * Names the caller only while an incoming binder call is running; elsewhere the uid is this
     * process's own.
     */
    public static String getCallingPackageName() {
        return ActivationServices.getPackageManager().getNameForUid(Binder.getCallingUid());
    }

}
