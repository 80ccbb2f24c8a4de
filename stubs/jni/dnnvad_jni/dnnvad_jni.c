/*
 * Stand-in for libdnnvad_jni, the natives of com.qualcomm.qti.vad.DNNVAD (the speech-recognition
 * VAD used by app.speech.WhisperTranscriber), written from its Java callers. It runs the energy
 * VAD of ../qvajni/vad_core.h on the 160-sample frames it is handed; it models no vendor network.
 *
 * init(model, length, params)  -1 without a model, else 0 with the "VAD.*" parameters.
 * process(frame, out)          writes the keys of vad_core.h plus "voice_detected" (1 once any
 *                              frame since init or reset was voiced). 0, or -1 before init.
 * reset()                      forgets the frames seen, keeps the parameters; 0, or -1.
 * deinit()                     frees the instance; 0.
 */
#include "../qvajni/vad_core.h"

#define DV_FN(name) Java_com_qualcomm_qti_vad_DNNVAD_##name

JNIEXPORT jint JNICALL DV_FN(init)(JNIEnv *env, jobject thiz, jobject model, jint length, jobject params)
{
    if (model == NULL || length <= 0)
        return -1;
    vad_t *v = ctx_get(env, thiz);
    if (v == NULL) {
        v = calloc(1, sizeof(vad_t));
        ctx_set(env, thiz, v);
    }
    vad_configure(env, v, params);
    /* The recognizer gives the threshold as a Q20 probability (943718 = 0.9); vad_core wants 0..100. */
    if (v->threshold > 100)
        v->threshold = (int)(((long long) v->threshold * 100) >> 20);
    vad_reset(v);
    return 0;
}

JNIEXPORT jint JNICALL DV_FN(process)(JNIEnv *env, jobject thiz, jobject frame, jobject out)
{
    vad_t *v = ctx_get(env, thiz);
    if (v == NULL)
        return -1;
    vad_process(env, v, frame, out);
    bundle_put_int(env, out, "voice_detected", v->voiced);
    return 0;
}

JNIEXPORT jint JNICALL DV_FN(reset)(JNIEnv *env, jobject thiz)
{
    vad_t *v = ctx_get(env, thiz);
    if (v == NULL)
        return -1;
    vad_reset(v);
    return 0;
}

JNIEXPORT jint JNICALL DV_FN(deinit)(JNIEnv *env, jobject thiz)
{
    free(ctx_get(env, thiz));
    ctx_set(env, thiz, NULL);
    return 0;
}
