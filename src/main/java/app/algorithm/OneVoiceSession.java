/*
 * Detection session keyed by client UUID that forwards its failure, pause and start callbacks to
 * an optional SessionCallback, skipping them when none is set.
 */
package app.algorithm;

import app.voice.DetectionSession;

import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import java.util.UUID;

/**
 * 表示一个基于 ST 框架（app.voice.*）的单语音会话。
 * <p>
 * 该类继承自 {@link DetectionSession}，把各种回调转发给 {@code callback}。
 */
public class OneVoiceSession extends DetectionSession {
    public SessionCallback callback;

    /**
     * 根据客户端 UUID 创建会话。
     */
    public OneVoiceSession(UUID uuid) {
        super(uuid);
    }

    public SessionCallback getCallback() {
        return callback;
    }

    public void setCallback(SessionCallback sessionCallback) {
        callback = sessionCallback;
    }

    @Override
    public void onFailure(QResponseStatus qResponseStatus) {
        // Copied into a local so that a setCallback between the null check and the call cannot
        // turn this into a null dereference.
        SessionCallback sessionCb = callback;
        if (sessionCb != null) {
            sessionCb.onError(uuid, qResponseStatus);
        }
    }

    @Override
    public void onRecognitionPaused() {
        SessionCallback sessionCb = callback;
        if (sessionCb != null) {
            sessionCb.onAborted(uuid);
        }
    }

    /**
     * A started recognition is reported through onStopped, and a paused one (above) through
     * onAborted.
     */
    @Override
    public void onRecognitionStarted() {
        SessionCallback sessionCb = callback;
        if (sessionCb != null) {
            sessionCb.onStopped(uuid);
        }
    }

}
