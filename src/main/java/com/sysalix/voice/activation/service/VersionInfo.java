/*
 * Bound service whose sole job is to return one VersionInfoBinder, created with this service, to
 * every client.
 */
package com.sysalix.voice.activation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import impl.VersionInfoBinder;

public class VersionInfo extends Service {

    public IBinder binder = new VersionInfoBinder(this, null);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
