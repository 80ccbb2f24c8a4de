/*
 * Callbacks for recognition events; SpeechRecognizer calls onError with -2 when no ready engine
 * exists and -3 for invalid input.
 */
package app.speech;

import android.os.Bundle;

public interface RecognitionListener {
    public void onRecordingStopped();

    public void onSpeechStart();

    public void onSpeechEnd();

    public void onError(int errorCode, Exception exception);

    public void onTranscription(String str, String language,
                                 boolean isLastResponse, int processingTimeMs, Bundle bundle);
}
