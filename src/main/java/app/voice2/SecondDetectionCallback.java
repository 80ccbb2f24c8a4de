/*
 * Receives the outcome of a second keyword detection pass from the remote provider. On success it
 * hands the audio descriptor and keyword end index to the service. On failure it passes the
 * failure reason to the service as text, closes the descriptor and, on a new thread, calls
 * registerCallback with a null callback and the isOneVoice flag to stop utterance recording.
 */
package app.voice2;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import com.sysalix.voice.activation.llm.AbstractRecognitionService;

import aidl.UtteranceReceiverCallbackStub;
import log.QvaLog;

public class SecondDetectionCallback extends UtteranceReceiverCallbackStub {
    public final AbstractRecognitionService service;

    public SecondDetectionCallback(AbstractRecognitionService service) {
        super();
        this.service = service;
    }

    @Override
    public void onAudioReady(ParcelFileDescriptor audioFd, Bundle params) {
        // getInt returns 0 for a missing key, which the check below treats as unset; for example,
        // no stage index and an AudioMetaData index of 320 gives 320.
        int index = params.getInt("1.5Stage.keywordEndIndex");
        // Fall back to the audio metadata index when the stage index is not set
        if (index <= 0) {
            index = params.getInt("AudioMetaData.keywordEndIndex");
        }

        QvaLog.logDebug("second detection success");
        // The descriptor is passed on here and not closed in this class.
        service.onKeywordData(audioFd, index);
    }

    @Override
    public void onAudioEnd(ParcelFileDescriptor audioFd, Bundle params) {
        // Null when the reason key is missing; it is forwarded as is.
        String result = params.getString("VerificationFailure.error_reason");

        QvaLog.logDebug("second detection failed");
        service.onText(result);

        if (audioFd != null) {
            try {
                // Closed here because, unlike in onAudioReady, the descriptor is not handed to the
                // service.
                audioFd.close();
            } catch (IOException e) {
                QvaLog.logError("close audio fd, " + e.getLocalizedMessage());
            }
        }

        // The stop call runs on its own thread, so this binder callback returns without waiting on
        // the outgoing call.
        new Thread(SecondDetectionCallback.this::stopUtteranceRecording).start();
    }

    public final void stopUtteranceRecording() {
        try {
            QvaLog.logDebug("isOneVoice = " + AbstractRecognitionService.isOneVoice(service));
            Bundle params = new Bundle();
            params.putBoolean("isOneVoice", AbstractRecognitionService.isOneVoice(service));
            AbstractRecognitionService.getListener(service).registerCallback(null, params);
        } catch (Exception e) {
            QvaLog.logError("stop utterance recording, " + e.getLocalizedMessage());
        }
    }
}
