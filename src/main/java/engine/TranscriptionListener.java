/*
 * Turns speech recognizer results into a running transcription and sends every update to the input
 * receiver. Final segments are appended to a buffer, partials are sent as buffer plus current
 * partial, and a session ends on recording stop or on error code -3 or -2, each sending a final
 * result and then calling release.
 */
package engine;

import com.sysalix.voice.activation.asr.IResultListener;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sysalix.voice.activation.engineservice.ForegroundService;

import log.QvaLog;

// Accumulates transcription results and forwards them to the input receiver.
public class TranscriptionListener implements IResultListener {

    /**
     * lastPartial holds the last partial sent, so repeats can be dropped; the buffer stays null
     * until the first final segment.
     */
    public String lastPartial = "";
    public StringBuilder transcriptionBuffer = null;

    /**
     * Clears both text fields so the next session starts empty, resets the recognizer (creating
     * one if none exists) and stops every recording path.
     */
    public final void release() {
        QvaLog.logDebug("release");
        lastPartial = "";
        transcriptionBuffer = null;
        ActivationServices.getSpeechRecognizer().reset();
        stopRecording();
    }

    /**
     * With no receiver set the text is dropped, not queued; a RemoteException is printed and
     * swallowed, so the session carries on.
     */
    public final void sendTranscription(String transcription, boolean isfinal) {
        QvaLog.logDebug("sendTranscription inputReceiverCallback = " + ActivationServices.getInputReceiver());
        if (ActivationServices.getInputReceiver() != null) {
            Bundle params = new Bundle();
            params.putString("LLMClient.textInput", transcription);
            params.putBoolean("LLMClient.finish", isfinal);
            QvaLog.logDebug("sendTranscription params = " + params);
            try {
                ActivationServices.getInputReceiver().onInput(params);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public final void stopRecording() {
        QvaLog.logDebug("stopRecording");
        ActivationServices.getActivationController().abortRecording();
        ActivationServices.getSpeechController().stopRecordingOnException();
        ForegroundService.stopNormalRecording();
    }

    @Override
    public void onError(int code, Exception error) {
        // error must be non-null, since its message is read for the log.
        QvaLog.logInfo("onError errorCode=" + code + "  " +error.getLocalizedMessage());
        // Codes -3 and -2 end the session with an empty final result
        if((code == -3)||(code == -2)){
            sendTranscription("", true);
            release();
        }

    }

    @Override
    public void onRecordingStopped() {
        QvaLog.logDebug("onRecordingStopped");
        // If no final segment arrived the buffer is null and the final text sent is empty.
        sendTranscription(transcriptionBuffer != null ? transcriptionBuffer.toString() : "", true);
        release();
    }

    @Override
    public void onSpeechEnd() {
        QvaLog.logDebug("onSpeechEnd");
    }

    @Override
    public void onSpeechStart() {
        QvaLog.logDebug("onSpeechStart");
    }

    /**
     * Example: final "hello " sends "hello "; partial "wor" sends "hello wor"; repeating "wor"
     * sends nothing; final "world" sends "hello world". No update here sets the finish flag; only
     * onRecordingStopped and onError do.
     */
    @Override
    public void onTranscription(String transcription, String language, boolean isLast, int state) {
        QvaLog.logDebug("onTranscription transcription= " + transcription + ",language= " + language + ", last= " +isLast + ", code= " + state);
        if (isLast == true) {  // Last segment: append it to the accumulated text
            if (null == transcriptionBuffer) {
                transcriptionBuffer = new StringBuilder();
            }
            // Cleared so a later partial equal to the one before this final segment is still sent.
            lastPartial = "";
            transcriptionBuffer.append(transcription);
            QvaLog.logDebug("onTranscription lastTranscription= " + transcriptionBuffer.toString());
            sendTranscription(transcriptionBuffer.toString(), false);

        } else {    // Partial result: send only when it changed
            if (!TextUtils.equals(lastPartial, transcription)) {
                lastPartial = transcription;
                sendTranscription((transcriptionBuffer != null ? transcriptionBuffer.toString() : "") + transcription, false);
            }
        }
    }
}
