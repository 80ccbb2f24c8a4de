/*
 * Drives one sound model through the RalneLor module. turnOnDetection loads the model if idle and
 * starts recognition if paused; turnOffDetection stops recognition if recognizing and unloads the
 * model if paused. Each step changes the state only when the module returns OK. Subclasses supply
 * onRecognitionStarted, onRecognitionPaused and onFailure, which the start and stop steps call
 * only when pNotifyListener is true. Load and start pass the values set through setRenvaRel and
 * setRecognitionConfig straight to the module.
 */
package app.voice;

import static com.sysalix.voice.activation.ralnelor.RalneLorSession.State.IDLE;
import static com.sysalix.voice.activation.ralnelor.RalneLorSession.State.RECOGNITION_PAUSED;
import static com.sysalix.voice.activation.ralnelor.RalneLorSession.State.RECOGNIZING;

import log.QvaLog;

import app.algorithm.OneVoiceSession;
import app.ralnelor.wrapper.RecognitionConfigWrapper;
import app.ralnelor.wrapper.RenvaRelWrapper;
import app.ralnelor.wrapper.RalneLorModuleWrapper;

import com.sysalix.voice.activation.ralnelor.RalneLorSession;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import java.util.UUID;

/**
 * Tracks one sound model through IDLE (not loaded), RECOGNITION_PAUSED (loaded, not listening) and
 * RECOGNIZING. A renvaRelHandle of Integer.MIN_VALUE means no model is loaded.
 */
public abstract class DetectionSession {
    public UUID uuid;
    public int renvaRelHandle;
    public RecognitionConfigWrapper recognitionConfig;
    public RenvaRelWrapper renvaRel;
    public RalneLorSession.State state;
    /**
     * Set through setRequested and cleared by reset, but clearState leaves it unchanged; no other
     * method here reads it except isRequested.
     */
    public boolean requested;

    public DetectionSession(UUID pUuid) {
        this.uuid = pUuid;
        this.state = IDLE;
        this.renvaRelHandle = Integer.MIN_VALUE;
        this.requested = false;
    }

    /**
     * Returns to IDLE without asking the module to unload and keeps requested, unlike reset.
     */
    public void clearState() {
        this.state = IDLE;
        this.renvaRelHandle = Integer.MIN_VALUE;
    }

    public int getRenvaRelHandle() {
        return this.renvaRelHandle;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public boolean isIdle() {
        return this.state == IDLE;
    }

    public boolean isPaused() {
        return this.state == RECOGNITION_PAUSED;
    }

    public boolean isRecognizing() {
        return this.state == RECOGNIZING;
    }

    public boolean isRequested() {
        QvaLog.logSevere(getLogPrefix() + "isRequested = " + requested);
        return requested;
    }

    public final QResponseStatus loadRenvaRel(RalneLorModuleWrapper pRalneLorModule) {
        // Try to load the sound model if it is not already loaded.
        QResponseStatus method_return = QResponseStatus.OK;
        // The handle, not the state, decides whether to load, so an already loaded session returns
        // OK at once without reloading.
        if (this.renvaRelHandle == Integer.MIN_VALUE) {
            // A one-element array acts as an out-parameter; the module writes the new handle into
            // slot 0.
            int[] renvaRelHandleRet = new int[]{Integer.MIN_VALUE};

            QvaLog.logSevere(getLogPrefix() + "mQKeyphraseRenvaRel=" + renvaRel);
            method_return = pRalneLorModule.loadRenvaRel(this.renvaRel, renvaRelHandleRet);

            if (method_return.isOk()) {
                // Save sound model handle and change state so we know
                // when to load and unload
                this.renvaRelHandle = renvaRelHandleRet[0];
                this.state = RECOGNITION_PAUSED;
                QvaLog.logSevere(getLogPrefix() + "loadRenvaRel success;  renvaRelHandle = " + this.renvaRelHandle);
            } else {
                // On failure the handle stays MIN_VALUE and the state is unchanged, so a later
                // turnOnDetection tries the load again.
                QvaLog.logError(getLogPrefix() + "loadRenvaRel failed cause of " + method_return.getReason());
            }
            QvaLog.logSevere(getLogPrefix() + "loadRenvaRel status = " + method_return.getReason());
        }
        return method_return;
    }

    public QResponseStatus loadRenvaRelIfIdle(RalneLorModuleWrapper pRalneLorModule) {
        QResponseStatus method_return = QResponseStatus.OK;
        if (isIdle()) {
            method_return = loadRenvaRel(pRalneLorModule);
        }
        return method_return;
    }

    public abstract void onRecognitionStarted();

    public abstract void onRecognitionPaused();

    public abstract void onFailure(QResponseStatus pQResponseStatus);

    public final QResponseStatus startRecognition(RalneLorModuleWrapper pRalneLorModule, boolean pNotifyListener) {
        QvaLog.logSevere(getLogPrefix() + "mQRecognitionConfig=" + recognitionConfig);
        // Neither handle nor state is checked here; startRecognitionIfPaused calls this only from
        // RECOGNITION_PAUSED.
        QResponseStatus method_return = pRalneLorModule.startRecognition(this.renvaRelHandle, this.recognitionConfig);
        if (method_return.isOk()) {
            this.state = RECOGNIZING;
            if (pNotifyListener) {
                this.onRecognitionStarted();
            }
        } else {
            // The state is left as it was, so a session that was paused stays RECOGNITION_PAUSED
            // and turnOnDetection can unload it.
            QvaLog.logError(getLogPrefix() + "startRecognition failed with " + method_return.getReason());
            if (pNotifyListener) {
                this.onFailure(method_return);
            }
        }
        QvaLog.logSevere(getLogPrefix() + "startRecognition status = " + method_return.getReason());
        return method_return;
    }

    public QResponseStatus startRecognitionIfPaused(RalneLorModuleWrapper pRalneLorModule, boolean pNotifyListener) {
        QResponseStatus method_return = QResponseStatus.OK;
        if (isPaused()) {
            method_return = startRecognition(pRalneLorModule, pNotifyListener);
        }
        return method_return;
    }

    public final QResponseStatus stopRecognition(RalneLorModuleWrapper pRalneLorModule, boolean pNotifyListener) {
        QResponseStatus method_return = QResponseStatus.OK;

        // This gates on the handle rather than the state, so a loaded but paused session still
        // sends a stop to the module and, on OK, calls onRecognitionPaused again.
        if (this.renvaRelHandle != Integer.MIN_VALUE) {
            method_return = pRalneLorModule.stopRecognition(this.renvaRelHandle);
            if (method_return.isOk()) {
                this.state = RECOGNITION_PAUSED;
                if (pNotifyListener) {
                    this.onRecognitionPaused();
                }
            } else {
                QvaLog.logError(getLogPrefix() + "stopRecognition failed with " + method_return.getReason());
                if (pNotifyListener) {
                    this.onFailure(method_return);
                }
            }
        }
        QvaLog.logSevere(getLogPrefix() + "stopRecognition status = " + method_return.getReason());
        return method_return;
    }

    public QResponseStatus stopRecognitionIfRecognizing(RalneLorModuleWrapper pRalneLorModule, boolean pNotifyListener) {
        QResponseStatus method_return = QResponseStatus.OK;
        if (isRecognizing()) {
            method_return = stopRecognition(pRalneLorModule, pNotifyListener);
        }
        return method_return;
    }

    public final QResponseStatus unloadRenvaRel(RalneLorModuleWrapper pRalneLorModule) {
        QResponseStatus method_return = QResponseStatus.OK;
        // With no handle the module is not called, so a second unload just returns OK.
        if (this.renvaRelHandle != Integer.MIN_VALUE) {
            method_return = pRalneLorModule.unloadRenvaRel(this.renvaRelHandle);
            if (method_return.isOk()) {
                this.state = IDLE;
                this.renvaRelHandle = Integer.MIN_VALUE;
            } else {
                QvaLog.logError(getLogPrefix() + "unloadRenvaRel failed with " + method_return.getReason());
            }
        }
        QvaLog.logSevere(getLogPrefix() + "unloadRenvaRel status = " + method_return.getReason());
        return method_return;
    }

    public QResponseStatus unloadIfPaused(RalneLorModuleWrapper pRalneLorModule) {
        QResponseStatus method_return = QResponseStatus.OK;
        if (isPaused()) {
            method_return = unloadRenvaRel(pRalneLorModule);
        }
        return method_return;
    }

    /**
     * Clears all three fields without calling the module; turnOffDetection calls it only after
     * both stop and unload have returned OK.
     */
    public void reset() {
        state = IDLE;
        renvaRelHandle = Integer.MIN_VALUE;
        requested = false;
    }

    public QResponseStatus turnOffDetection(RalneLorModuleWrapper pRalneLorModule,
                                            boolean pNotifyListener) {
        // Example: a RECOGNIZING session stops to RECOGNITION_PAUSED, then unloads to IDLE with
        // its handle cleared, and reset also clears requested. If the stop fails, the state stays
        // RECOGNIZING, no unload is attempted and the stop status is returned.
        QResponseStatus method_return = stopRecognitionIfRecognizing(pRalneLorModule, pNotifyListener);
        if (method_return.isOk()) {
            method_return = unloadIfPaused(pRalneLorModule);
            if (method_return.isOk()) {
                reset();
            }
        }

        QvaLog.logSevere(getLogPrefix() + "turnOffDetection status = " + method_return.getReason());
        return method_return;
    }

    public QResponseStatus turnOnDetection(RalneLorModuleWrapper pRalneLorModule,
                                           boolean pNotifyListener) {
        // A session that is already RECOGNIZING passes both gates untouched and gets OK back.
        QResponseStatus method_return = loadRenvaRelIfIdle(pRalneLorModule);
        if (method_return.isOk()) {
            method_return = startRecognitionIfPaused(pRalneLorModule, pNotifyListener);
            if (!method_return.isOk()) {
                // If the start fails, the paused model is unloaded so the session falls back to
                // IDLE; the unload status is discarded and the caller sees the start failure.
                unloadIfPaused(pRalneLorModule);
            }
        }
        QvaLog.logSevere(getLogPrefix() + "turnOnDetection status = " + method_return.getReason());
        return method_return;
    }

    public final String getLogPrefix() {
        String logPrefix = null;
        // Subclasses other than these two get null, which string concatenation prints as "null" in
        // the log lines.
        if (this instanceof RecognitionSession) {
            logPrefix = " legacy ";
        } else if (this instanceof OneVoiceSession) {
            logPrefix = " oneVoice ";
        }
        return logPrefix;
    }

    public void setRenvaRel(RenvaRelWrapper renvaRel) {
        this.renvaRel = renvaRel;
    }

    public void setRecognitionConfig(RecognitionConfigWrapper recognitionConfig) {
        this.recognitionConfig = recognitionConfig;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    /**
     * Changes only the state field; the handle and the module are left as they are.
     */
    public void setState(RalneLorSession.State state) {
        this.state = state;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
