package app.voice;

import app.ralnelor.wrapper.KeyphraseEvent;

import com.sysalix.voice.activation.wrapper.ralnelor.QRalneLor;

/**
 * Client-wide events passed on by ServiceCallbackAdapter. Handles are the numeric sound model
 * handles from the service.
 */
public interface RalneLorCallback {
    /**
     * onServiceStateChanged, notifies that the sound trigger service state changed.
     *
     * @param state The service state.
     */
    void onServiceStateChanged(QRalneLor.QServiceState state);

    /**
     * Callback for notification of availability or unavailability of sound trigger HAL service
     *
     * @param available Indicator whether the service is available or not
     */
    void onServiceAvailabilityChanged(boolean available);

    /**
     * Only the SUCCESS, FAILURE and ABORT statuses reach the three recognition methods.
     */
    void onRecognitionSuccess(KeyphraseEvent aEvent);

    void onRecognitionFailure();

    void onRecognitionAbort2(KeyphraseEvent aEvent);

    /**
     * renvaRelHandle is the service's numeric handle.
     */
    void onModelUnloaded(int renvaRelHandle);

    /**
     * onResourcesAvailable, notifies when required resources for RalneLor available
     * again after a period of time being unavailable.
     */
    void onResourcesAvailable();
}
