/*
 * Turns service events fanned out by ServiceCallbackAdapter into changes on one
 * RalneLorController's session map and listeners. State and availability events flip the
 * controller's serviceDisabled flag and then reapply, pause or drop sessions. Recognition events
 * carry only a numeric handle, which findSessionByHandle maps back to a session before its
 * RecognitionListener is told.
 */
package app.voice;

import app.ralnelor.wrapper.KeyphraseEvent;
import com.sysalix.voice.activation.ralnelor.RalneLorSession;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;
import com.sysalix.voice.activation.wrapper.ralnelor.QRalneLor;
import log.QvaLog;

public class LegacyCallback implements RalneLorCallback {

    public final RalneLorController controller;

    /**
     * Creates a new instance.
     *
     * @param aHost The host object.
     */
    public LegacyCallback(final RalneLorController aHost) {
        controller = aHost;
    }

    /**
     * onServiceStateChanged, notifies that the sound trigger service state changed.
     *
     * @param state The service state.
     */
    @Override
    public void onServiceStateChanged(final QRalneLor.QServiceState state) {
        final boolean serviceDisabled = (state == QRalneLor.QServiceState.DISABLED);
        QvaLog.logSevere("onServiceStateChange(legacy) serviceDisabled = " + serviceDisabled);
        // 如果服务状态发生了变化
        if (serviceDisabled != controller.serviceDisabled) {
            controller.serviceDisabled = serviceDisabled;
            controller.updateAllSessions(true);
        }
    }

    @Override
    public void onServiceAvailabilityChanged(final boolean available) {
        // The service restarted, so every session's state is cleared. The flag is forced on so
        // that tryUpdateAllSessions, which acts only when disabled, always re-enables the
        // controller and reloads each session.
        controller.serviceDisabled = true;
        controller.pauseAll();
        if (available) {
            controller.tryUpdateAllSessions();
        } else {
            controller.releaseSessions();
        }
    }

    @Override
    public void onRecognitionSuccess(final KeyphraseEvent aEvent) {
        final int renvaRelHandle = aEvent.getRenvaRelHandle();
        final RecognitionSession session = controller.findSessionByHandle(renvaRelHandle);
        if (null == session) {
            QvaLog.logError("Session does not exist for handle = " + renvaRelHandle);
            return;
        }
        if (null == session.getListener()) {
            QvaLog.logError("Without session listener");
            return;
        }
        // The state is set before the listener runs, so anything the listener does with the
        // session sees it paused.
        session.setState(RalneLorSession.State.RECOGNITION_PAUSED);
        final RecognitionListener listener = session.getListener();
        if (null != listener) {
            listener.onRecognitionEvent(session.getHandle(), aEvent);
        }
    }

    /**
     * onRecognitionFailure, failed to recognize the keyphrase from the current context.
     */
    @Override
    public void onRecognitionFailure() {
        // A failure names no session, so every listener gets ERROR. This must come before
        // releaseSessions, which empties the map that notifyStatus walks.
        controller.notifyStatus(QResponseStatus.ERROR);
        controller.releaseSessions();
    }

    @Override
    public void onRecognitionAbort2(final KeyphraseEvent aEvent) {
        final int renvaRelHandle = aEvent.getRenvaRelHandle();
        final RecognitionSession session = controller.findSessionByHandle(renvaRelHandle);
        QvaLog.logSevere("onRecognitionAbort(legacy) " + renvaRelHandle);
        // Only sessions that are still recognizing are reported; an unknown handle is just logged.
        if (null != session && session.isRecognizing()) {
            session.setState(RalneLorSession.State.RECOGNITION_PAUSED);
            final RecognitionListener listener = session.getListener();
            if (null != listener) {
                listener.onRecognitionAborted(session.getHandle());
            }
        }
    }

    @Override
    public void onModelUnloaded(final int renvaRelHandle) {
        QvaLog.logSevere("onModelUnloaded(legacy) " + renvaRelHandle);
        // Nothing to do
    }

    /**
     * onResourcesAvailable, notifies when required resources for RalneLor available
     * again after a period of time being unavailable.
     */
    @Override
    public void onResourcesAvailable() {
        QvaLog.logSevere("onResourcesAvailable(legacy)");
        // Does nothing while serviceDisabled is set, since updateSession then returns OK without
        // touching any session.
        controller.updateAllSessions(true);
    }
}
