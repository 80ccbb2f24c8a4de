/*
 * Stand-in for the native side of com.sysalix.voice.activation.vad.DNNVAD (the DNN voice activity
 * detector in libqvajni, used by DNNVADAction and the training recorder), written from its Java
 * callers. It runs the energy VAD of vad_core.h; it models no vendor network.
 *
 * init(model, size, params)  -1 without a model, else 0 with the "VAD.*" parameters.
 * process(pcm, out)          runs the 10 ms frames and writes "speech_detected",
 *                            "speech_detected_frame", "command_end_detected" and
 *                            "command_end_frame" (frame numbers, 10 ms each, from 1). Returns 0.
 *                            Without init (the Java side skips it when no "speech*.eai" asset is
 *                            found) it runs with the default parameters.
 * deinit()                   frees the instance; 0.
 */
#include "vad_core.h"

#define VAD_FN(name) Java_com_sysalix_voice_activation_vad_DNNVAD_##name

JNIEXPORT jint JNICALL VAD_FN(init)(JNIEnv *env, jobject thiz, jobject model, jint size, jobject params)
{
    if (model == NULL || size <= 0)
        return -1;
    vad_t *v = ctx_get(env, thiz);
    if (v == NULL) {
        v = calloc(1, sizeof(vad_t));
        ctx_set(env, thiz, v);
    }
    vad_configure(env, v, params);
    vad_reset(v);
    return 0;
}

JNIEXPORT jint JNICALL VAD_FN(process)(JNIEnv *env, jobject thiz, jobject pcm, jobject out)
{
    vad_t *v = ctx_get(env, thiz);
    if (v == NULL) {
        v = calloc(1, sizeof(vad_t));
        vad_configure(env, v, NULL);
        ctx_set(env, thiz, v);
    }
    vad_process(env, v, pcm, out);
    return 0;
}

JNIEXPORT jint JNICALL VAD_FN(deinit)(JNIEnv *env, jobject thiz)
{
    free(ctx_get(env, thiz));
    ctx_set(env, thiz, NULL);
    return 0;
}
