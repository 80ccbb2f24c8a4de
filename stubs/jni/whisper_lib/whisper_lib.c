/*
 * Stand-in for whisper_lib, the vendor's native speech-to-text library behind
 * com.qualcomm.whisper.WhisperNative (loaded by app.speech.WhisperTranscriber). It holds no model:
 * load only checks that the encoder, decoder and vocabulary files can be opened. The transcript of
 * a PCM buffer (16 kHz mono floats) is computed from its voiced stretches: the buffer is cut into
 * 10 ms frames, a frame whose RMS is at least 0.02 is voiced, and voiced frames less than 100 ms
 * apart form one stretch. The text names each stretch and its length, e.g.
 * "voiced 400 ms, voiced 300 ms"; a buffer with no voiced frame gives "[BLANK_AUDIO]".
 * The language is the one set with i(false, code), else "en".
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

#define FRAME_SAMPLES 160
#define FRAME_MS 10
#define VOICED_RMS 0.02f
#define JOIN_GAP_FRAMES 10
#define MAX_SAMPLES 480000L

static int loaded = 0;
static int mode = 0;
static int translate = 0;
static char language[16] = "en";

static int can_open(JNIEnv *env, jstring path) {
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    fclose(f);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_qualcomm_whisper_WhisperNative_load(JNIEnv *env, jobject self,
        jstring encoder, jstring decoder, jstring vocab) {
    loaded = can_open(env, encoder) && can_open(env, decoder) && can_open(env, vocab);
    return loaded ? 0 : 1;
}

JNIEXPORT void JNICALL Java_com_qualcomm_whisper_WhisperNative_h(JNIEnv *env, jobject self, jint m) {
    mode = m;
}

JNIEXPORT jstring JNICALL Java_com_qualcomm_whisper_WhisperNative_e(JNIEnv *env, jobject self) {
    char version[32];
    snprintf(version, sizeof version, "stand-in mode %d", mode);
    return (*env)->NewStringUTF(env, version);
}

JNIEXPORT jlong JNICALL Java_com_qualcomm_whisper_WhisperNative_d(JNIEnv *env, jobject self) {
    return MAX_SAMPLES;
}

JNIEXPORT void JNICALL Java_com_qualcomm_whisper_WhisperNative_a(JNIEnv *env, jobject self) {
    loaded = 0;
}

JNIEXPORT void JNICALL Java_com_qualcomm_whisper_WhisperNative_j(JNIEnv *env, jobject self, jboolean t) {
    translate = t;
}

JNIEXPORT void JNICALL Java_com_qualcomm_whisper_WhisperNative_i(JNIEnv *env, jobject self,
        jboolean autoDetect, jstring code) {
    if (autoDetect || code == NULL) {
        strcpy(language, "en");
        return;
    }
    const char *c = (*env)->GetStringUTFChars(env, code, NULL);
    snprintf(language, sizeof language, "%s", c);
    (*env)->ReleaseStringUTFChars(env, code, c);
}

JNIEXPORT jstring JNICALL Java_com_qualcomm_whisper_WhisperNative_b(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, language);
}

JNIEXPORT jstring JNICALL Java_com_qualcomm_whisper_WhisperNative_g(JNIEnv *env, jobject self,
        jfloatArray pcm) {
    if (!loaded || pcm == NULL) return (*env)->NewStringUTF(env, "");
    jsize n = (*env)->GetArrayLength(env, pcm);
    jfloat *s = (*env)->GetFloatArrayElements(env, pcm, NULL);
    char text[4096] = "";
    size_t used = 0;
    long start = -1, last = -1;  /* first and last voiced frame of the open stretch */
    long frames = n / FRAME_SAMPLES;
    for (long f = 0; f <= frames; f++) {
        int voiced = 0;
        if (f < frames) {
            double sum = 0;
            for (int k = 0; k < FRAME_SAMPLES; k++) {
                float v = s[f * FRAME_SAMPLES + k];
                sum += (double) v * v;
            }
            voiced = sqrt(sum / FRAME_SAMPLES) >= VOICED_RMS;
        }
        if (voiced) {
            if (start < 0) start = f;
            last = f;
        } else if (start >= 0 && (f == frames || f - last > JOIN_GAP_FRAMES)) {
            used += snprintf(text + used, sizeof text - used, "%svoiced %ld ms",
                             used ? ", " : "", (last - start + 1) * FRAME_MS);
            if (used >= sizeof text) used = sizeof text - 1;
            start = -1;
        }
    }
    (*env)->ReleaseFloatArrayElements(env, pcm, s, JNI_ABORT);
    return (*env)->NewStringUTF(env, used ? text : "[BLANK_AUDIO]");
}
