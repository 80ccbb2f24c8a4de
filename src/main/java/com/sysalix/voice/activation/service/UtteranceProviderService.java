/*
 * Each dispatch resolves the caller's package name from the binder calling uid, wraps the client's
 * callback in an adapter built with this service, and passes both with the request Bundle to the
 * utterance manager. The V1 path uses the legacy callback, adapter and processLegacyRequest; V2
 * uses the newer ones and processRequest.
 */
package com.sysalix.voice.activation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import common.Components;
import common.LegacyRequestCallback;
import common.RequestCallback;

import engine.LegacyRequestListener;
import engine.RequestListener;

import impl.LegacyRequestAdapter;
import impl.RequestAdapter;
import impl.UtteranceProviderBinder;

/**
 * Forwards utterance requests from bound clients to the utterance manager,
 * tagged with the calling package.
 */
public class UtteranceProviderService extends Service {

    /**
     * Returned by onBind to every client.
     */
    public UtteranceProviderBinder utteranceBinder = new UtteranceProviderBinder(this, null);

    public static void accessDispatchRequestV1(UtteranceProviderService service, LegacyRequestCallback cb,
            Bundle params) {
        service.dispatchRequestV1(cb, params);
    }

    public static void accessDispatchRequestV2(UtteranceProviderService service, RequestCallback cb,
            Bundle params) {
        service.dispatchRequestV2(cb, params);
    }

    public static String getCallingPackageName() {
        // Binder.getCallingUid identifies the caller only while a binder transaction is being
        // handled on the current thread, so this must run on the incoming call's thread.
        return Components.getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    public final RequestListener createCallbackAdapter(RequestCallback cb) {
        return new RequestAdapter(this, cb);
    }

    /**
     * Wraps a client callback into a listener for the utterance manager.
     *
     * @param cb client callback
     * @return listener forwarding results to the callback
     */
    public final LegacyRequestListener createRequestCallback(LegacyRequestCallback cb) {
        return new LegacyRequestAdapter(this, cb);
    }

    public final void dispatchRequestV1(LegacyRequestCallback cb, Bundle params) {

        // Resolved first, while still inside the caller's transaction.
        String client = getCallingPackageName();

        LegacyRequestListener requestCallback = createRequestCallback(cb);

        Components.getUtteranceManager().processLegacyRequest(client, requestCallback, params);
    }

    public final void dispatchRequestV2(RequestCallback cb, Bundle params) {

        String client = getCallingPackageName();

        RequestListener requestCallback = createCallbackAdapter(cb);
        Components.getUtteranceManager().processRequest(client, requestCallback, params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return utteranceBinder;
    }
}
