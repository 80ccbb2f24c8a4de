/*
 * Receives a session's recognition events, errors, aborts and stops, each tagged with that
 * session's UUID.
 */
package app.algorithm;

import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import app.ralnelor.wrapper.KeyphraseEvent;

import java.util.UUID;

public interface SessionCallback {
    void onRecognitionEvent(UUID uuid, KeyphraseEvent keyphraseEvent);

    void onError(UUID uuid, QResponseStatus sessionIOStatus);

    void onAborted(UUID uuid);

    void onStopped(UUID uuid);
}
