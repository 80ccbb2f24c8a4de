/*
 * Base service that, when bound, records the caller's isOneVoice extra and binds in turn to
 * UtteranceProviderService. It unbinds from that provider when its own clients unbind. The
 * callback and the service connection are built once per instance with a reference to this
 * service. Connection state and the provider interface come back into public fields through the
 * static setters. Subclasses decide what to do with recognized text and with keyword audio.
 */
package com.sysalix.voice.activation.llm;

import log.QvaLog;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.engineservice.UtteranceProviderService;

import aidl.UtteranceProvider;
import aidl.UtteranceReceiverCallback;

import app.voice2.RecognitionServiceConnection;
import app.voice2.SecondDetectionCallback;

public abstract class AbstractRecognitionService extends Service {
    public final UtteranceReceiverCallback binder = new SecondDetectionCallback(this);

    public final ServiceConnection utteranceConnection = new RecognitionServiceConnection(this);

    /**
     * Written only through setUtteranceConnected. In this class it is read only by the onUnbind
     * log line.
     */
    public boolean mUtteranceConnected;

    /**
     * True from the bindService call in onBind until onUnbind releases it, so unbindService runs
     * at most once per bind.
     */
    private boolean mUtteranceBound;

    /**
     * Stays null until the connection helper stores a provider through setListener.
     */
    public UtteranceProvider listener;

    public boolean oneVoice;

    // Accessors used by the connection and callback helpers of this service.
    public static boolean isOneVoice(AbstractRecognitionService service) {
        return service.oneVoice;
    }

    public static UtteranceReceiverCallback getBinder(AbstractRecognitionService service) {
        return service.binder;
    }

    public static UtteranceProvider getListener(AbstractRecognitionService service) {
        return service.listener;
    }

    public static void setUtteranceConnected(AbstractRecognitionService service, boolean connected) {
        service.mUtteranceConnected = connected;
    }

    public static void setListener(AbstractRecognitionService service, UtteranceProvider listener) {
        service.listener = listener;
    }

    public abstract void onText(String text);

    public abstract void onKeywordData(ParcelFileDescriptor pfd, int startIndex);

    @Override
    public IBinder onBind(Intent intent) {
        QvaLog.logDebug("first stage detect success and bind UtteranceProviderService");
        Bundle extras = intent.getExtras();
        // A missing extras bundle and a missing key both leave oneVoice false.
        oneVoice = extras != null && extras.getBoolean("isOneVoice");
        // The explicit component in this app's own package, together with BIND_AUTO_CREATE, starts
        // the provider service if it is not already running.
        bindService(new Intent().setClassName(AbstractRecognitionService.this,
                UtteranceProviderService.class.getName()), utteranceConnection, BIND_AUTO_CREATE);
        mUtteranceBound = true;
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        QvaLog.logDebug("onUnbind mUtteranceConnected=" + mUtteranceConnected);
        // Android throws IllegalArgumentException when unbinding a connection that is not bound,
        // hence the flag check.
        if (mUtteranceBound) {
            mUtteranceBound = false;
            unbindService(utteranceConnection);
        }
        return super.onUnbind(intent);
    }
}
