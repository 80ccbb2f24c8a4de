package com.sysalix.voice.activation.engineservice;

import log.QvaLog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.sysalix.voice.activation.R;
import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;

import app.config.ConfigEntry;
import app.voice2.NormalRecordingHandler;

import engine.ActivationServices;

/**
 * Foreground service of type microphone. It runs while any reason holds: a normal recording (TTS
 * and input provider), a recording for the keyword algorithm, or always-on on devices that need
 * it from the start. The last reason to end stops it.
 */
public final class ForegroundService extends Service {
    public static final String TAG = "ForegroundService";
    public static final String CHANNEL_ID = "voice_activation";
    public static final int NOTIFICATION_ID = 1;

    public static final int REASON_NORMAL_RECORDING = 1;
    public static final int REASON_RECORDING_ALGORITHM = 2;
    public static final int REASON_ALWAYS_ON = 4;

    /** Reasons currently held, as a bit set of the REASON_ values. */
    public static int reasons = 0;

    /** The running instance, between onStartCommand and onDestroy. */
    public static ForegroundService instance = null;

    /** Records the microphone for the speech recognizer during a normal recording. */
    public static NormalRecordingHandler normalRecording = null;

    /**
     * Read from the device configuration (Default/common), where the per-device configuration
     * file can set it.
     */
    public static boolean isProblemDevice() {
        ConfigEntry entry = new ConfigEntry(null, "Default", null, "common");
        return ActivationServices.getDispatcher().getBooleanValue(entry, DeviceConfigurationKey.FOREGROUND_ALWAYS_ON);
    }

    public static void startNormalRecording() {
        start(REASON_NORMAL_RECORDING);
        getNormalRecording().start();
    }

    public static void stopNormalRecording() {
        stop(REASON_NORMAL_RECORDING);
        getNormalRecording().stop();
    }

    public static synchronized NormalRecordingHandler getNormalRecording() {
        if (normalRecording == null) {
            normalRecording = new NormalRecordingHandler(ActivationServices.getContext());
        }
        return normalRecording;
    }

    public static void startRecordingAlgorithm() {
        start(REASON_RECORDING_ALGORITHM);
    }

    public static void stopRecordingAlgorithm() {
        stop(REASON_RECORDING_ALGORITHM);
    }

    public static void startAlwaysOn() {
        start(REASON_ALWAYS_ON);
    }

    /** Ends the always-on reason; the service keeps running while a recording holds it. */
    public static void stopForeground2() {
        stop(REASON_ALWAYS_ON);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ForegroundService.class);
    }

    public static synchronized void start(int reason) {
        int previous = reasons;
        reasons |= reason;
        QvaLog.logDebug(TAG + " start reason=" + reason + ", reasons=" + reasons);
        if (previous == 0) {
            Context context = ActivationServices.getContext();
            context.startForegroundService(createIntent(context));
        }
    }

    public static synchronized void stop(int reason) {
        if (reasons == 0) {
            return;
        }
        reasons &= ~reason;
        QvaLog.logDebug(TAG + " stop reason=" + reason + ", reasons=" + reasons);
        // A service still waiting for onStartCommand stops itself there.
        if (reasons == 0 && instance != null) {
            instance.stopForegroundAndSelf();
        }
    }

    public final void stopForegroundAndSelf() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    public final Notification buildNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.channel_description));
            manager.createNotificationChannel(channel);
        }
        return new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.channel_description))
                .setSmallIcon(R.drawable.app_icon_svg)
                .setOngoing(true)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground must follow startForegroundService even when every reason already ended.
        startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        synchronized (ForegroundService.class) {
            instance = this;
            if (reasons == 0) {
                stopForegroundAndSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (ForegroundService.class) {
            if (instance == this) {
                instance = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
