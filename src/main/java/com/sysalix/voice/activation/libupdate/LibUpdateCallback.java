/*
 * Completion contract for a library update: onSuccess carries no detail, and onFailure carries a
 * LibUpdateResult.
 */
package com.sysalix.voice.activation.libupdate;

public interface LibUpdateCallback {
    void onFailure(LibUpdateResult libUpdateResult);

    void onSuccess();
}
