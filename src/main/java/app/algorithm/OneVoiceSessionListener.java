/*
 * Receives engine callbacks for the one-voice recognition path and passes them to the owning
 * OneVoiceSessionManager and to per-session SessionCallbacks. State and availability changes
 * update the manager's shared serviceDisabled flag and then call the manager's static refresh or
 * cleanup helpers. Recognition events are routed by model handle to the matching session, which is
 * set to RECOGNITION_PAUSED before its callback is told, while a recognition failure reports ERROR
 * to the manager and clears its sessions.
 */
package app.algorithm;

import app.voice.RalneLorCallback;

import log.QvaLog;

import app.ralnelor.wrapper.KeyphraseEvent;

import com.sysalix.voice.activation.ralnelor.RalneLorSession;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;
import com.sysalix.voice.activation.wrapper.ralnelor.QRalneLor.QServiceState;

public class OneVoiceSessionListener implements RalneLorCallback {
    public final OneVoiceSessionManager owner;

    public OneVoiceSessionListener(OneVoiceSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceStateChanged(QServiceState state) {
        // Only a real change of the disabled flag triggers updateAll, so repeated reports of the
        // same state do nothing beyond logging.
        boolean z = state == QServiceState.DISABLED;
        QvaLog.logSevere("onServiceStateChange(oneVoice) serviceDisabled = " + z);
        if (z != owner.serviceDisabled) {
            owner.serviceDisabled = z;
            OneVoiceSessionManager.updateAll(owner, true);
        }
    }

    @Override
    public void onServiceAvailabilityChanged(boolean z) {
        // The flag is forced to true and sessions are released before branching; if the service
        // became available tryUpdateAll runs, otherwise the sessions are cleared.
        owner.serviceDisabled = true;
        OneVoiceSessionManager.releaseSessions(owner);
        if (z) {
            OneVoiceSessionManager.tryUpdateAll(owner);
        } else {
            OneVoiceSessionManager.clearSessions(owner);
        }
    }

    @Override
    public void onRecognitionSuccess(KeyphraseEvent keyphraseEvent) {
        int renvaRelHandle = keyphraseEvent.getRenvaRelHandle();
        // The handle carried in the event selects the session; an unknown handle or a session with
        // no callback is only logged.
        OneVoiceSession session = OneVoiceSessionManager.findSession(owner, renvaRelHandle);
        if (session == null) {
            QvaLog.logError("OneVoice Session does not exist for handle = " + renvaRelHandle);
        } else if (session.getCallback() == null) {
            QvaLog.logError("Without OneVoice session listener");
        } else {
            // The session is paused first, so its state is already RECOGNITION_PAUSED when the
            // callback receives the event.
            session.setState(RalneLorSession.State.RECOGNITION_PAUSED);
            SessionCallback callback = session.getCallback();
            if (callback != null) {
                callback.onRecognitionEvent(session.getUuid(), keyphraseEvent);
            }
        }
    }

    @Override
    public void onRecognitionFailure() {
        OneVoiceSessionManager.notifyStatus(owner, QResponseStatus.ERROR);
        OneVoiceSessionManager.clearSessions(owner);
    }

    @Override
    public void onRecognitionAbort2(KeyphraseEvent keyphraseEvent) {
        int renvaRelHandle = keyphraseEvent.getRenvaRelHandle();
        OneVoiceSession session = OneVoiceSessionManager.findSession(owner, renvaRelHandle);
        QvaLog.logSevere("onRecognitionAbort(oneVoice) " + renvaRelHandle);
        // Aborts reach the callback only for a session that is currently recognizing; any other
        // case is just logged.
        if (session != null && session.isRecognizing()) {
            session.setState(RalneLorSession.State.RECOGNITION_PAUSED);
            SessionCallback callback = session.getCallback();
            if (callback != null) {
                callback.onAborted(session.getUuid());
            }
        }
    }

    @Override
    public void onModelUnloaded(int i) {
        StringBuilder sb = new StringBuilder();
        sb.append("onModelUnloaded(oneVoice) ");
        sb.append(i);
        QvaLog.logSevere(sb.toString());
    }

    @Override
    public void onResourcesAvailable() {
        QvaLog.logSevere("onResourcesAvailable(oneVoice)");
        // Newly available resources trigger the same forced updateAll as a service state change.
        OneVoiceSessionManager.updateAll(owner, true);
    }
}
