package recognition;

import android.os.Bundle;

import app.vad.ProcessResult;

/**
 * Result of one online EPD call: the native return code and the Bundle it filled. The EPD writes
 * the same "speech_detected" flag as the VAD, set to 1 once the end of the speech is found.
 */
public class RecognitionResult extends ProcessResult {

    public RecognitionResult(int resultCode, Bundle extras) {
        super(resultCode, extras);
    }

    @Override
    public String toString() {
        return "EPD.RecognitionResult[" + resultCode + "]=" + (isSuccess() ? "success" : "fail") + "[speech detected =" + isSpeechDetected() + "]";
    }
}
