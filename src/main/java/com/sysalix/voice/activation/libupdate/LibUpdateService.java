/*
 * Bound Android service that hands every client one LibUpdateBinder; its static helpers turn the
 * uid of the current binder caller into a package name, which the binder checks before it accepts
 * an update.
 */
package com.sysalix.voice.activation.libupdate;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import engine.ActivationServices;

public final class LibUpdateService extends Service {
    public final LibUpdateBinder binder = new LibUpdateBinder(this, null);

    public static String getCallerPackage() {
        return getCallingPackageName();
    }

    public static String getCallingPackageName() {
        // Binder.getCallingUid gives the uid of the process making the current IPC call, so the
        // result only means something on the thread serving that call.
        return ActivationServices.getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
