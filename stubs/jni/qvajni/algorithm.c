/*
 * Stand-in for the native side of com.sysalix.voice.activation.algorithm.Algorithm (the
 * second-stage keyword / user-verification engine in libqvajni), written from its Java callers.
 * It scores the audio it is given by energy; it models no vendor engine.
 *
 * init(model, size, type)  -2 without a buffer, -10 (no model) when size <= 0, else 0.
 * start(params)            keeps the thresholds: "kwThreshold" (int, 0..100), "uvThreshold"
 *                          (float, 0..1, user verification) or "1P5.thresholds" (int[], one per
 *                          keyword of a middle stage). -6 before init.
 * process(pcm, firstStage, out, frameFlag)
 *                          cuts the samples into 10 ms frames and counts the speech-like ones
 *                          (RMS >= PCM_SPEECH_RMS). A HEAD or ONE_SHOT frame starts a new count.
 *                          confidence = 100 * speech frames / frames, so far. It writes
 *                          "confidence_score", "keyword_start_index" / "keyword_end_index" (byte
 *                          offsets of the first speech frame and past the last one, from the start
 *                          of the count; 10 ms frame numbers for a middle stage), and "detected": 1 once there is speech and confidence
 *                          reaches kwThreshold. For user verification "uv_score" is the
 *                          confidence, averaged with the caller's "1st_stage_uv_score" when given,
 *                          and is held against 100 * uvThreshold. For a middle stage
 *                          "detected_index" is the first keyword whose threshold is reached.
 *                          -6 before init, -9 before start, -8 for an unknown frame flag.
 * stop / cancel / deinit   0, or -6 before init; deinit frees the instance.
 */
#include "pcm_frames.h"

#define ALG_FN(name) Java_com_sysalix_voice_activation_algorithm_Algorithm_##name
#define FLAG_HEAD 1
#define FLAG_ONE_SHOT 4

enum { MODE_KW, MODE_UV, MODE_MS };

typedef struct {
    int started;
    int mode;
    int kwThreshold;
    float uvThreshold;
    int msCount;
    int msThresholds[16];
    long frames;
    long speech;
    long first;
    long last;
} algo_t;

JNIEXPORT jint JNICALL ALG_FN(init)(JNIEnv *env, jobject thiz, jobject data, jint size, jint type)
{
    if (data == NULL)
        return -2;
    if (size <= 0)
        return -10;
    free(ctx_get(env, thiz));
    ctx_set(env, thiz, calloc(1, sizeof(algo_t)));
    return 0;
}

JNIEXPORT jint JNICALL ALG_FN(start)(JNIEnv *env, jobject thiz, jobject params)
{
    algo_t *a = ctx_get(env, thiz);
    if (a == NULL)
        return -6;
    if (bundle_has(env, params, "uvThreshold")) {
        a->mode = MODE_UV;
        a->uvThreshold = bundle_float(env, params, "uvThreshold", 0);
    } else if (bundle_has(env, params, "1P5.thresholds")) {
        a->mode = MODE_MS;
        jstring k = (*env)->NewStringUTF(env, "1P5.thresholds");
        jintArray arr = (*env)->CallObjectMethod(env, params,
                (*env)->GetMethodID(env, (*env)->GetObjectClass(env, params), "getIntArray", "(Ljava/lang/String;)[I"), k);
        a->msCount = arr == NULL ? 0 : (*env)->GetArrayLength(env, arr);
        if (a->msCount > 16)
            a->msCount = 16;
        if (a->msCount > 0)
            (*env)->GetIntArrayRegion(env, arr, 0, a->msCount, a->msThresholds);
    } else {
        a->mode = MODE_KW;
        a->kwThreshold = bundle_int(env, params, "kwThreshold", 0);
    }
    a->started = 1;
    return 0;
}

JNIEXPORT jint JNICALL ALG_FN(process)(JNIEnv *env, jobject thiz, jobject pcm, jobject firstStage, jobject out, jint flag)
{
    algo_t *a = ctx_get(env, thiz);
    if (a == NULL)
        return -6;
    if (!a->started)
        return -9;
    if (flag < 0 || flag > FLAG_ONE_SHOT)
        return -8;
    if (flag == FLAG_HEAD || flag == FLAG_ONE_SHOT) {
        a->frames = a->speech = 0;
        a->first = a->last = -1;
    }
    jint n;
    jshort *s = pcm_read(env, pcm, &n);
    for (jint i = 0; i < n; i += PCM_FRAME) {
        jint len = n - i < PCM_FRAME ? n - i : PCM_FRAME;
        if (pcm_rms(s + i, len) >= PCM_SPEECH_RMS) {
            if (a->first < 0)
                a->first = a->frames;
            a->last = a->frames;
            a->speech++;
        }
        a->frames++;
    }
    free(s);

    int confidence = a->frames > 0 ? (int)(100 * a->speech / a->frames) : 0;
    int detected = 0;
    bundle_put_int(env, out, "confidence_score", confidence);
    if (a->speech > 0) {
        /* A middle stage counts in 10 ms frames, which its caller scales to bytes. */
        long unit = a->mode == MODE_MS ? 1 : PCM_FRAME * 2;
        bundle_put_int(env, out, "keyword_start_index", (jint)(a->first * unit));
        bundle_put_int(env, out, "keyword_end_index", (jint)((a->last + 1) * unit));
        if (a->mode == MODE_KW) {
            detected = confidence >= a->kwThreshold;
        } else if (a->mode == MODE_UV) {
            int score = confidence;
            if (bundle_has(env, firstStage, "1st_stage_uv_score"))
                score = (score + bundle_int(env, firstStage, "1st_stage_uv_score", 0)) / 2;
            bundle_put_int(env, out, "uv_score", score);
            detected = score >= 100 * a->uvThreshold;
        } else {
            for (int i = 0; i < a->msCount && !detected; i++) {
                if (confidence >= a->msThresholds[i]) {
                    bundle_put_int(env, out, "detected_index", i);
                    detected = 1;
                }
            }
        }
    } else if (a->mode == MODE_UV) {
        bundle_put_int(env, out, "uv_score", 0);
    }
    bundle_put_int(env, out, "detected", detected);
    return 0;
}

JNIEXPORT jint JNICALL ALG_FN(stop)(JNIEnv *env, jobject thiz)
{
    algo_t *a = ctx_get(env, thiz);
    if (a == NULL)
        return -6;
    a->started = 0;
    return 0;
}

JNIEXPORT jint JNICALL ALG_FN(cancel)(JNIEnv *env, jobject thiz)
{
    return ctx_get(env, thiz) == NULL ? -6 : 0;
}

JNIEXPORT jint JNICALL ALG_FN(deinit)(JNIEnv *env, jobject thiz)
{
    algo_t *a = ctx_get(env, thiz);
    if (a == NULL)
        return -6;
    free(a);
    ctx_set(env, thiz, NULL);
    return 0;
}
