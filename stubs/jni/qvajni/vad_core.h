/*
 * Energy VAD shared by the stand-ins dnnvad.c (com.sysalix.voice.activation.vad.DNNVAD, libqvajni)
 * and dnnvad_jni.c (com.qualcomm.qti.vad.DNNVAD, libdnnvad_jni). It works on 10 ms frames
 * (PCM_FRAME samples) numbered from 1 since init or reset.
 *
 * A frame's speech probability is its level mapped linearly from -60 dBFS (0) to -20 dBFS (100).
 * A frame is voiced when that reaches "VAD.nnvad_threshold" (default 50). Speech starts after
 * "VAD.nnvad_len_future" voiced frames in a row (default 3); a drop of the level is bridged for
 * "VAD.nnvad_len_hangover" frames (default 10). The command ends once
 * "VAD.cmd_end_detection_threshold" frames (default 50) follow the speech without voice.
 */
#ifndef QVA_VAD_CORE_H
#define QVA_VAD_CORE_H

#include "pcm_frames.h"

typedef struct {
    int threshold;
    int future;
    int hangover;
    int endFrames;
    int frame;
    int voiced;
    int run;
    int quiet;
    int speech;
    int speechFrame;
    int lastSpeechFrame;
    int cmdEnd;
} vad_t;

static inline void vad_configure(JNIEnv *env, vad_t *v, jobject params)
{
    v->threshold = positive_or(bundle_int(env, params, "VAD.nnvad_threshold", 0), 50);
    v->future = positive_or(bundle_int(env, params, "VAD.nnvad_len_future", 0), 3);
    v->hangover = positive_or(bundle_int(env, params, "VAD.nnvad_len_hangover", 0), 10);
    v->endFrames = positive_or(bundle_int(env, params, "VAD.cmd_end_detection_threshold", 0), 50);
}

/* Clears what the frames so far have shown; the parameters stay. */
static inline void vad_reset(vad_t *v)
{
    v->frame = v->voiced = v->run = v->quiet = 0;
    v->speech = v->speechFrame = v->lastSpeechFrame = v->cmdEnd = 0;
}

static inline void vad_frame(vad_t *v, const jshort *s, jint n)
{
    double rms = pcm_rms(s, n);
    double db = 20 * log10(rms > 1 ? rms / 32768.0 : 1 / 32768.0);
    int prob = (int)((db + 60) * 100 / 40);
    int voice = prob >= v->threshold;
    v->frame++;
    if (voice)
        v->voiced = 1;
    if (v->cmdEnd)
        return;
    if (!v->speech) {
        v->run = voice ? v->run + 1 : 0;
        if (v->run >= v->future) {
            v->speech = 1;
            v->speechFrame = v->frame - v->run + 1;
            v->lastSpeechFrame = v->frame;
        }
        return;
    }
    if (voice) {
        v->quiet = 0;
        v->lastSpeechFrame = v->frame;
    } else if (++v->quiet > v->hangover + v->endFrames) {
        v->cmdEnd = 1;
        v->lastSpeechFrame += v->hangover;
    }
}

/* Runs every 10 ms frame of the samples, then writes what is known into out. */
static inline void vad_process(JNIEnv *env, vad_t *v, jobject pcm, jobject out)
{
    jint n;
    jshort *s = pcm_read(env, pcm, &n);
    for (jint i = 0; i < n; i += PCM_FRAME)
        vad_frame(v, s + i, n - i < PCM_FRAME ? n - i : PCM_FRAME);
    free(s);
    bundle_put_int(env, out, "speech_detected", v->speech);
    bundle_put_int(env, out, "speech_detected_frame", v->speech ? v->speechFrame : 0);
    bundle_put_int(env, out, "command_end_detected", v->cmdEnd);
    bundle_put_int(env, out, "command_end_frame", v->cmdEnd ? v->lastSpeechFrame : 0);
}

#endif
