/*
 * Sends a boolean "result.code" to a remote ResultCallback, true through onSuccess and false
 * through onFailure. A null callback does nothing, and a RemoteException from the remote side is
 * swallowed, so neither method throws it.
 */
package com.sysalix.voice.activation.libupdate;

import android.os.Bundle;
import android.os.RemoteException;

import aidl.ResultCallback;

public abstract class ResultReporter {
    public static void reportSuccess(ResultCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("result.code", true);
            callback.onSuccess(bundle);
        } catch (RemoteException ignored) {
        }
    }

    public static void reportFailure(ResultCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("result.code", false);
            callback.onFailure(bundle);
        } catch (RemoteException ignored) {
        }
    }
}
