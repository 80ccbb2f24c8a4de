package com.sysalix.voice.activation.engineservice;

import log.QvaLog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import app.training.ReenableHandler;

import engine.ActivationServices;

/**
 * Restores the saved models of both stores after the process starts. Keyword (non-OneVoice)
 * models report 10001 and OneVoice models 10003 to the ReenableHandler, which stops this service
 * and ends the process when nothing is left active. It is restarted with the process (sticky),
 * so the models come back after the process was killed.
 */
public final class ReenableWakewordService extends Service {
    public static final String TAG = "ReenableWakewordService";
    public static final int MSG_NON_ONE_VOICE_REENABLED = 10001;
    public static final int MSG_ONE_VOICE_REENABLED = 10003;

    public ReenableHandler handler;

    /** Started once a model was enabled, so the models are restored after a restart. */
    public static Intent createStartIntent() {
        return new Intent(ActivationServices.getContext(), ReenableWakewordService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QvaLog.logInfo(TAG + " restore saved models");
        handler = new ReenableHandler(Looper.getMainLooper());
        // Each store loads on its own thread and reports from there.
        ActivationServices.getModelStore().loadSoundModels(
                () -> handler.sendEmptyMessage(MSG_NON_ONE_VOICE_REENABLED));
        ActivationServices.getModelUpdater().loadModels(
                () -> handler.sendEmptyMessage(MSG_ONE_VOICE_REENABLED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
