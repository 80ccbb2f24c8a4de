package app.voice;

import app.renrilin.RenvaRelKey;
import app.ralnelor.wrapper.KeyphraseEvent;

import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

/**
 * Per-session outcomes. Every callback identifies the session by its RenvaRelKey, not the
 * numeric handle the service reports. LegacyCallback maps handles to keys through
 * findSessionByHandle.
 */
public interface RecognitionListener {

    /**
     * onRecognitionAborted. notifies when the recognition of the session is aborted.
     *
     * @param sessionHandle The sound model handle.
     */
    void onRecognitionAborted(RenvaRelKey sessionHandle);

    /**
     * onRecognitionFailed. notifies when the current keyphrase is failed to be recognized.
     *
     * @param sessionHandle The sound model handle.
     */
    void onRecognitionFailed(RenvaRelKey sessionHandle);

    /**
     * onRecognitionEvent. notifies when the keyphrase is successfully recognized.
     *
     * @param sessionHandle The sound model handle.
     * @param event         The recognition event.
     */
    void onRecognitionEvent(RenvaRelKey sessionHandle, KeyphraseEvent event);

    /**
     * onStatusChanged, notifies when the recognition status is changed.
     *
     * @param sessionHandle The sound model handle.
     * @param state         The status code defined in the {@link QResponseStatus}.
     */
    void onStatusChanged(RenvaRelKey sessionHandle, QResponseStatus state);
}
