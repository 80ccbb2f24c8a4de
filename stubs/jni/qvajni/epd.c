/*
 * Stand-in for the native side of com.sysalix.voice.activation.onlineepd.EPD (the online end-point
 * detector in libqvajni that ends a training utterance), written from its Java callers. It tracks
 * the noise energy and the SNR of 10 ms frames; it models no vendor detector.
 *
 * init(params, model)  keeps the "EPD.*" parameters (a value <= 0 takes the default):
 *   minSnrOnset 10 dB, minSnrLeave 6 dB, forgettingFactorNoise 0.95, minNoiseEnergy 100 (mean
 *   square), numMinFramesInSpeech 3, numMaxFrameInSpeechGap 50, numMinFramesInPhrase 5,
 *   numMaxFrames 0 (no limit). Returns 0.
 * process(pcm, out)    per frame: SNR = 10*log10(energy / noise). Before speech, frames under the
 *   onset SNR update the noise (by the forgetting factor, never under minNoiseEnergy); speech
 *   starts after numMinFramesInSpeech frames at or above the onset SNR. In speech, frames under
 *   the leave SNR count as gap; numMaxFrameInSpeechGap of them end the speech, which counts only
 *   when it held numMinFramesInPhrase frames (otherwise the detector waits for speech again).
 *   Reaching numMaxFrames in speech also ends it. "speech_detected" is 1 from the end of the
 *   speech until reinit. Returns 0, or -6 before init.
 * reinit()             forgets the frames seen, keeps the parameters; release() frees. 0, or -6.
 */
#include "pcm_frames.h"

#define EPD_FN(name) Java_com_sysalix_voice_activation_onlineepd_EPD_##name

typedef struct {
    float onset, leave, forget, minNoise;
    int minSpeech, maxGap, minPhrase, maxFrames;
    double noise;
    int frames, run, inSpeech, speechFrames, gap, ended;
} epd_t;

static float positive_or_f(float v, float def)
{
    return v > 0 ? v : def;
}

static void epd_restart(epd_t *e)
{
    e->noise = 0;
    e->frames = e->run = e->inSpeech = e->speechFrames = e->gap = e->ended = 0;
}

JNIEXPORT jint JNICALL EPD_FN(init)(JNIEnv *env, jobject thiz, jobject params, jobject model)
{
    epd_t *e = ctx_get(env, thiz);
    if (e == NULL) {
        e = calloc(1, sizeof(epd_t));
        ctx_set(env, thiz, e);
    }
    e->onset = positive_or_f(bundle_float(env, params, "EPD.minSnrOnset", 0), 10);
    e->leave = positive_or_f(bundle_float(env, params, "EPD.minSnrLeave", 0), 6);
    e->forget = positive_or_f(bundle_float(env, params, "EPD.forgettingFactorNoise", 0), 0.95f);
    e->minNoise = positive_or_f(bundle_float(env, params, "EPD.minNoiseEnergy", 0), 100);
    e->minSpeech = positive_or(bundle_int(env, params, "EPD.numMinFramesInSpeech", 0), 3);
    e->maxGap = positive_or(bundle_int(env, params, "EPD.numMaxFrameInSpeechGap", 0), 50);
    e->minPhrase = positive_or(bundle_int(env, params, "EPD.numMinFramesInPhrase", 0), 5);
    e->maxFrames = bundle_int(env, params, "EPD.numMaxFrames", 0);
    epd_restart(e);
    return 0;
}

static void epd_frame(epd_t *e, const jshort *s, jint n)
{
    double rms = pcm_rms(s, n);
    double energy = rms * rms;
    if (e->frames++ == 0)
        e->noise = energy > e->minNoise ? energy : e->minNoise;
    double snr = 10 * log10((energy > 1 ? energy : 1) / e->noise);
    if (e->ended)
        return;
    if (!e->inSpeech) {
        if (snr >= e->onset) {
            if (++e->run >= e->minSpeech) {
                e->inSpeech = 1;
                e->speechFrames = e->run;
                e->gap = 0;
            }
        } else {
            e->run = 0;
            e->noise = e->forget * e->noise + (1 - e->forget) * energy;
            if (e->noise < e->minNoise)
                e->noise = e->minNoise;
        }
        return;
    }
    if (snr >= e->leave) {
        e->gap = 0;
        e->speechFrames++;
    } else {
        e->gap++;
    }
    if (e->maxFrames > 0 && e->speechFrames + e->gap >= e->maxFrames) {
        e->ended = 1;
    } else if (e->gap >= e->maxGap) {
        if (e->speechFrames >= e->minPhrase)
            e->ended = 1;
        e->inSpeech = e->run = 0;
    }
}

JNIEXPORT jint JNICALL EPD_FN(process)(JNIEnv *env, jobject thiz, jobject pcm, jobject out)
{
    epd_t *e = ctx_get(env, thiz);
    if (e == NULL)
        return -6;
    jint n;
    jshort *s = pcm_read(env, pcm, &n);
    for (jint i = 0; i < n; i += PCM_FRAME)
        epd_frame(e, s + i, n - i < PCM_FRAME ? n - i : PCM_FRAME);
    free(s);
    bundle_put_int(env, out, "speech_detected", e->ended);
    return 0;
}

JNIEXPORT jint JNICALL EPD_FN(reinit)(JNIEnv *env, jobject thiz)
{
    epd_t *e = ctx_get(env, thiz);
    if (e == NULL)
        return -6;
    epd_restart(e);
    return 0;
}

JNIEXPORT jint JNICALL EPD_FN(release)(JNIEnv *env, jobject thiz)
{
    epd_t *e = ctx_get(env, thiz);
    if (e == NULL)
        return -6;
    free(e);
    ctx_set(env, thiz, NULL);
    return 0;
}
