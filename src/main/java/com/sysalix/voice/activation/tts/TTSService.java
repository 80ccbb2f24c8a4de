/*
 * Android bound service that runs text-to-speech requests from client packages on one background
 * thread. Static call helpers forward to post methods, which queue a lambda on mHandler. On that
 * thread each handle method calls the matching load, play, stop or release, which delegates to the
 * engine manager fetched in onCreate. Requests therefore run one at a time in arrival order, and
 * once onDestroy clears the handler, new posts are dropped.
 */
package com.sysalix.voice.activation.tts;

import app.tts.TtsBinder;
import app.tts.TtsEngineManager;

import aidl.ResultCallback;
import aidl.SpeakProgressCallback;

import engine.ActivationServices;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * This service can load engine to speak text.
 */
public class TTSService extends Service {
    /**
     * The same binder is returned to every client from onBind, and it is built with this service
     * as its owner.
     */
    public final TtsBinder mBinder = new TtsBinder(this);
    public Handler mHandler;
    public HandlerThread mHandlerThread;
    public TtsEngineManager mTtsEngine;

    public static void callRelease(TTSService service, String pkgName) {
        service.postRelease(pkgName);
    }

    public static String callGetCallingPackage(TTSService service) {
        return service.getCallingPackage();
    }

    public static void callLoad(TTSService service, String pkgName, String sttEngine, ResultCallback callback) {
        service.postLoad(pkgName, sttEngine, callback);
    }

    public static void callPlay(TTSService service, String pkgName, Bundle params, SpeakProgressCallback callback) {
        service.postPlay(pkgName, params, callback);
    }

    public static void callStop(TTSService service, String packageName) {
        service.postStop(packageName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler must exist before requests arrive, because the post methods silently ignore
        // a null handler.
        mHandler = startHandlerThread();
        mTtsEngine = ActivationServices.getServiceStatusStore();
    }

    @Override
    public void onDestroy() {
        // Queued requests are discarded rather than run, then the looper thread ends; nulling the
        // handler turns later post calls into no-ops.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        mHandlerThread = null;
        mHandler = null;
    }

    public final Handler startHandlerThread() {
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        return new Handler(mHandlerThread.getLooper());
    }

    public final void postLoad(String pkgName, String sttEngine, ResultCallback callback) {
        // Reads the field once so that the null check and the post act on the same reference.
        Handler handler = mHandler;
        if (handler != null) handler.post(() -> handleLoad(pkgName, sttEngine, callback));
    }

    public final void handleLoad(String pkgName, String sttEngine, ResultCallback callback) {
        load(pkgName, sttEngine, callback);
    }

    public final void load(String pkgName, String sttEngine, ResultCallback callback) {
        mTtsEngine.initEngine(pkgName, sttEngine, callback);
    }

    public final void postRelease(String pkgName) {
        Handler handler = mHandler;
        if (handler != null) handler.post(() -> handleRelease(pkgName));
    }

    public final void handleRelease(String pkgName) {
        release(pkgName);
    }

    public final void postPlay(String pkgName, Bundle params, SpeakProgressCallback callback) {
        Handler handler = mHandler;
        if (handler != null) handler.post(() -> handlePlay(pkgName, params, callback));
    }

    public final void handlePlay(String pkgName, Bundle params, SpeakProgressCallback callback) {
        play(pkgName, params, callback);
    }

    public final void play(String pkgName, Bundle params, SpeakProgressCallback callback) {
        this.mTtsEngine.speak(pkgName, params, callback);
    }

    /**
     * Releases the engine. Stopping speech alone is done by stop.
     */
    public final void release(String pkgName) {
        this.mTtsEngine.releaseEngine(pkgName);
    }

    public final void postStop(String packageName) {
        Handler handler = mHandler;
        if (handler != null) handler.post(() -> handleStop(packageName));
    }

    public final void handleStop(String packageName) {
        stop(packageName);
    }

    public final void stop(String packageName) {
        this.mTtsEngine.stopSpeaking(packageName);
    }

    public final String getCallingPackage() {
        // Binder.getCallingUid gives the client's uid only while a binder call is being handled on
        // the current thread; from the handler thread it would give this process's own uid, so
        // resolve the package before posting.
        return ActivationServices.getPackageManager().getNameForUid(Binder.getCallingUid());
    }
}
