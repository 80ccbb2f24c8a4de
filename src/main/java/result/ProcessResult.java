package result;

import android.os.Bundle;

/**
 * Result of one frame of com.qualcomm.qti.vad.DNNVAD: the native code and the Bundle it filled,
 * read with the keys of app.vad.ProcessResult plus "voice_detected" (1 while the frame holds
 * voice). The one-letter methods are the names app.speech.WhisperTranscriber calls.
 */
public class ProcessResult extends app.vad.ProcessResult {

    public ProcessResult(int resultCode, Bundle extras) {
        super(resultCode, extras);
    }

    public boolean isCmdEnd() {
        return isCommandEndDetected();
    }

    public boolean isVoiceDetected() {
        return extras != null && extras.getInt("voice_detected", Integer.MIN_VALUE) == 1;
    }

    /**
     * The 10 ms frame at which the speech started; Integer.MIN_VALUE while unknown.
     */
    public int getStartFrame() {
        return extras != null ? extras.getInt("speech_detected_frame", Integer.MIN_VALUE) : Integer.MIN_VALUE;
    }

    public int b() {
        return getStartFrame();
    }

    public boolean e() {
        return isCmdEnd();
    }

    public boolean f() {
        return isSpeechDetected();
    }

    public boolean g() {
        return isVoiceDetected();
    }
}
