package result;

import android.os.Bundle;

/**
 * Result of one frame of com.qualcomm.qti.vad.DNNVAD: the native code and the Bundle it filled,
 * read with the keys of app.vad.ProcessResult plus "voice_detected" (1 once voice was heard since
 * the VAD's init or reset). The one-letter methods are the names app.speech.WhisperTranscriber calls.
 */
public class ProcessResult extends app.vad.ProcessResult {

    public ProcessResult(int resultCode, Bundle extras) {
        super(resultCode, extras);
    }

    public boolean isVoiceDetected() {
        return extras != null && extras.getInt("voice_detected", Integer.MIN_VALUE) == 1;
    }

    /**
     * The 10 ms frame where the speech started, 0 before it is found; MIN_VALUE without the key.
     */
    public int getStartFrame() {
        return extras != null ? extras.getInt("speech_detected_frame", Integer.MIN_VALUE) : Integer.MIN_VALUE;
    }

    public int b() {
        return getStartFrame();
    }

    public boolean e() {
        return isCommandEndDetected();
    }

    public boolean f() {
        return isSpeechDetected();
    }

    public boolean g() {
        return isVoiceDetected();
    }
}
