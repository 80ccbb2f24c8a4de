/*
 * Shared helpers of the audio stand-ins algorithm.c, epd.c, dnnvad.c (libqvajni) and
 * dnnvad_jni.c (libdnnvad_jni): the per-instance native context kept in the Java field
 * "long mNativeContext", PCM read from a ShortBuffer (direct or array-backed), Bundle access, and
 * the level of a 10 ms frame. Written from the Java callers; no vendor code.
 */
#ifndef QVA_PCM_FRAMES_H
#define QVA_PCM_FRAMES_H

#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* 10 ms of 16 kHz mono 16-bit PCM: the frame every stand-in measures. */
#define PCM_FRAME 160

/* A frame is speech-like when its RMS reaches this level (about -36 dBFS). */
#define PCM_SPEECH_RMS 500.0

static inline void *ctx_get(JNIEnv *env, jobject obj)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "mNativeContext", "J");
    return (void *)(intptr_t)(*env)->GetLongField(env, obj, f);
}

static inline void ctx_set(JNIEnv *env, jobject obj, void *ctx)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "mNativeContext", "J");
    (*env)->SetLongField(env, obj, f, (jlong)(intptr_t)ctx);
}

/* Copies the remaining samples [position, limit) of a ShortBuffer. Caller frees; NULL if none. */
static inline jshort *pcm_read(JNIEnv *env, jobject sb, jint *count)
{
    *count = 0;
    if (sb == NULL)
        return NULL;
    jclass c = (*env)->GetObjectClass(env, sb);
    jint pos = (*env)->CallIntMethod(env, sb, (*env)->GetMethodID(env, c, "position", "()I"));
    jint n = (*env)->CallIntMethod(env, sb, (*env)->GetMethodID(env, c, "remaining", "()I"));
    if (n <= 0)
        return NULL;
    jshort *out = malloc(sizeof(jshort) * (size_t)n);
    jshort *direct = (*env)->GetDirectBufferAddress(env, sb);
    if (direct != NULL) {
        memcpy(out, direct + pos, sizeof(jshort) * (size_t)n);
    } else {
        jshortArray arr = (*env)->CallObjectMethod(env, sb, (*env)->GetMethodID(env, c, "array", "()[S"));
        jint off = (*env)->CallIntMethod(env, sb, (*env)->GetMethodID(env, c, "arrayOffset", "()I"));
        (*env)->GetShortArrayRegion(env, arr, off + pos, n, out);
    }
    *count = n;
    return out;
}

static inline double pcm_rms(const jshort *s, jint n)
{
    double sum = 0;
    for (jint i = 0; i < n; i++)
        sum += (double)s[i] * s[i];
    return n > 0 ? sqrt(sum / n) : 0;
}

static inline int bundle_has(JNIEnv *env, jobject b, const char *key)
{
    if (b == NULL)
        return 0;
    jstring k = (*env)->NewStringUTF(env, key);
    jboolean r = (*env)->CallBooleanMethod(env, b,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, b), "containsKey", "(Ljava/lang/String;)Z"), k);
    (*env)->DeleteLocalRef(env, k);
    return r;
}

static inline jint bundle_int(JNIEnv *env, jobject b, const char *key, jint def)
{
    if (b == NULL)
        return def;
    jstring k = (*env)->NewStringUTF(env, key);
    jint r = (*env)->CallIntMethod(env, b,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, b), "getInt", "(Ljava/lang/String;I)I"), k, def);
    (*env)->DeleteLocalRef(env, k);
    return r;
}

static inline jfloat bundle_float(JNIEnv *env, jobject b, const char *key, jfloat def)
{
    if (b == NULL)
        return def;
    jstring k = (*env)->NewStringUTF(env, key);
    jfloat r = (*env)->CallFloatMethod(env, b,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, b), "getFloat", "(Ljava/lang/String;F)F"), k, def);
    (*env)->DeleteLocalRef(env, k);
    return r;
}

static inline void bundle_put_int(JNIEnv *env, jobject b, const char *key, jint v)
{
    if (b == NULL)
        return;
    jstring k = (*env)->NewStringUTF(env, key);
    (*env)->CallVoidMethod(env, b,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, b), "putInt", "(Ljava/lang/String;I)V"), k, v);
    (*env)->DeleteLocalRef(env, k);
}

/* The int if positive, else the default: configuration that is absent reads as 0. */
static inline jint positive_or(jint v, jint def)
{
    return v > 0 ? v : def;
}

#endif
