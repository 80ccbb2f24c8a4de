package app.voice;

import app.renrilin.RenvaRelKey;

import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

/**
 * A session is stored under its RenvaRelKey UUID. key holds the sound model file name.
 */
public final class RecognitionSession extends DetectionSession {
    public final String key;
    public final RenvaRelKey handle;
    public RecognitionListener listener;

    public RecognitionSession(final RenvaRelKey handle) {
        super(handle.getUuid());
        this.key = handle.getRenvaRelFileName();
        this.handle = handle;
    }

    /**
     * Gets {@link #listener the registered listener}.
     *
     * @return The registered listener.
     */
    public RecognitionListener getListener() {
        return listener;
    }

    /**
     * Gets {@link #handle the handle}.
     *
     * @return The sound model handle.
     */
    public RenvaRelKey getHandle() {
        return handle;
    }

    /**
     * Sets {@link #listener the listener}.
     *
     * @param aListener The listener.
     */
    public void setListener(final RecognitionListener aListener) {
        listener = aListener;
    }

    @Override
    public void onFailure(QResponseStatus aRspStatus) {
        // Every listener callback is skipped while no listener is set. Status changes go out with
        // the RenvaRelKey.
        if (null != listener) {
            listener.onStatusChanged(handle, aRspStatus);
        }
    }

    @Override
    public void onRecognitionPaused() {
        // Reported to the listener as an abort.
        if (null != listener) {
            listener.onRecognitionAborted(handle);
        }
    }

    @Override
    public void onRecognitionStarted() {
        // Reported to the listener through onRecognitionFailed.
        if (null != listener) {
            listener.onRecognitionFailed(handle);
        }
    }
}
