/*
 * Stand-in for com.qualcomm.whisper.WhisperNative, the Java side of the vendor's on-device
 * speech-to-text library (whisper_lib), which cannot be had here. Only the members that
 * app.speech.SpeechRecognizer and app.speech.WhisperTranscriber call exist, under the names they
 * call. The work is done by the whisper_lib native stand-in (stubs/jni/whisper_lib), which
 * WhisperTranscriber loads: its transcript describes the voiced stretches of the PCM it is given.
 */
package com.qualcomm.whisper;

public class WhisperNative {
    /**
     * Names of the supported languages, in the order of their codes in c.
     */
    public static String[] b = {"English", "German", "Spanish", "French", "Chinese"};
    /**
     * Codes of the supported languages.
     */
    public static String[] c = {"en", "de", "es", "fr", "zh"};

    public enum WhisperErrorCode {
        WHISPER_SUCCESS,
        WHISPER_ERROR
    }

    /**
     * Language name of a code from c; an unknown code is returned as it is.
     */
    public static String c(String code) {
        for (int i = 0; i < c.length; i++) {
            if (c[i].equals(code)) {
                return b[i];
            }
        }
        return code;
    }

    /**
     * Loads the model from the encoder, decoder and vocabulary files.
     */
    public WhisperErrorCode f(String encoder, String decoder, String vocab) {
        return load(encoder, decoder, vocab) == 0 ? WhisperErrorCode.WHISPER_SUCCESS
                : WhisperErrorCode.WHISPER_ERROR;
    }

    private native int load(String encoder, String decoder, String vocab);

    /** Sets the processing mode. */
    public native void h(int mode);

    /** Library version. */
    public native String e();

    /** Most samples one transcription takes. */
    public native long d();

    /** Frees the model. */
    public native void a();

    /** Translate to English or not. */
    public native void j(boolean translate);

    /** Detects the language, or uses the given one. */
    public native void i(boolean autoDetect, String language);

    /** Transcribes 16 kHz mono samples in [-1, 1). */
    public native String g(float[] pcm);

    /** Code of the language of the last transcription. */
    public native String b();
}
