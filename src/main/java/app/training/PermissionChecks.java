/*
 * Two static guards for binder entry points, each throwing SecurityException on refusal: one
 * requires the caller to hold RECORD_AUDIO, the other requires storage to allow the calling uid.
 * Both read the current binder caller, so they must run on the thread handling the incoming call.
 */
package app.training;

import android.os.Binder;

import engine.ActivationServices;

public abstract class PermissionChecks {
    public static void enforceRecordAudioPermission() {
        ActivationServices.getContext().enforceCallingPermission("android.permission.RECORD_AUDIO", null);
    }

    public static void enforceCallerIsValid() {
        if (!ActivationServices.getStorage().isCallerAllowed(Binder.getCallingUid()))
            throw new SecurityException("The caller is invalid");
    }
}
