/*
 * Stand-in for the vendor sound-model codec behind
 * com.sysalix.voice.activation.renvarel.RenvaRelCodec (17 static natives, part of libqvajni).
 * It is a plain codec of its own, written from the Java callers; it knows nothing of the vendor's
 * model format. Every answer is computed from the arguments.
 *
 * Model file layout (what query parses; integers little-endian):
 *   u32 magic          any value; handed to BigRenvaRel.setMagicNumber as "0x%08x"
 *   u32 version        an SVAVersion value, e.g. 0x0800; BigRenvaRel.setVersion(int)
 *   str keyword        str = u16 byte length + UTF-8 bytes; BigRenvaRel.setKeyword
 *   str user           BigRenvaRel.setUserId
 *   str locale         BigRenvaRel.setBigRenvaRelLocale
 *   u16 unit count     at least 1
 *   per unit:
 *     u32 configuration id (ConfigurationId value, 1 = first stage)
 *     u16 major, u16 minor  -> RenvaRel.setAlgorithmType(id, major, minor)
 *     u32 size, then size bytes -> RenvaRel.setData
 * A file that runs short, has no unit, or has bytes after its last unit does not parse (-1).
 *
 * First-stage model (createFirstStageSM / getByteBufferSize): u16 count, then per first-stage
 * unit of the BigRenvaRel (configuration id 1) u32 size + data.
 *
 * User model (extend, createUserModel): a model of the layout above. Its header is the unit
 * model's, with the second label (removed, the user) as user when one is given; its units are
 * the unit model's [+ the old model's], then one user unit (configuration id 4, DNN_UV 5.0)
 * whose data is the user record:
 *   u32 tag 0x43455255, str label, u32 user print id, s32 keyword id (-1 when none),
 *   u32 recording count, f32 mean RMS of the recordings.
 * The record's label is extend's first label (added), createUserModel's added, or removed when
 * added is null.
 * mergeModel(a, b) -> a's header (with b's user when b names one), a's units, then b's units.
 * A missing unit model, or one (or an old model) that does not parse, gives -1, as sizes too.
 * Buffers are read from index 0: a direct buffer over its capacity, a heap buffer over its
 * capacity from arrayOffset. Recordings (ShortBuffer) are read over [0, limit).
 *
 * Scores: recordings are cut into 160-sample frames. snr = 20*log10(loudest frame RMS / quietest
 * frame RMS) in dB. userMatch (0..100) is 100*min/max of the recordings' RMS for the enrolment
 * calls, and 100*min/max of the recording's RMS and the stored record's RMS for
 * verifyUserRecording (the record under the given label; without one, the share of frames at
 * least 6 dB above the quietest). A recording under 6 dB SNR gives status -26.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RC_FN(name) Java_com_sysalix_voice_activation_renvarel_RenvaRelCodec_##name
#define USER_TAG 0x43455255u
#define USER_UNIT_ID 4
#define FRAME 160
#define LOW_SNR_DB 6.0
#define STATUS_LOW_SNR (-26)

/* ---- buffers ---- */

typedef struct {
    const uint8_t *p;
    size_t n;
    size_t pos;
    int bad;
} rd_t;

/* Copies the bytes of a ByteBuffer (index 0 .. capacity). Caller frees. */
static uint8_t *bb_read(JNIEnv *env, jobject buf, size_t *len)
{
    *len = 0;
    if (buf == NULL)
        return NULL;
    jclass cls = (*env)->GetObjectClass(env, buf);
    jint cap = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "capacity", "()I"));
    uint8_t *out = malloc(cap > 0 ? (size_t)cap : 1);
    void *addr = (*env)->GetDirectBufferAddress(env, buf);
    if (addr != NULL) {
        memcpy(out, addr, (size_t)cap);
    } else {
        jbyteArray arr = (jbyteArray)(*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, cls, "array", "()[B"));
        jint off = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
        if ((*env)->ExceptionCheck(env) || arr == NULL) {
            (*env)->ExceptionClear(env);
            free(out);
            return NULL;
        }
        (*env)->GetByteArrayRegion(env, arr, off, cap, (jbyte *)out);
    }
    *len = (size_t)cap;
    return out;
}

/* Writes len bytes at index 0 of a ByteBuffer; -1 when it does not fit. */
static int bb_write(JNIEnv *env, jobject buf, const uint8_t *data, size_t len)
{
    if (buf == NULL)
        return -1;
    jclass cls = (*env)->GetObjectClass(env, buf);
    jint cap = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "capacity", "()I"));
    if ((size_t)cap < len)
        return -1;
    void *addr = (*env)->GetDirectBufferAddress(env, buf);
    if (addr != NULL) {
        memcpy(addr, data, len);
        return 0;
    }
    jbyteArray arr = (jbyteArray)(*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, cls, "array", "()[B"));
    jint off = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
    if ((*env)->ExceptionCheck(env) || arr == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    (*env)->SetByteArrayRegion(env, arr, off, (jsize)len, (const jbyte *)data);
    return 0;
}

/* Samples [0, limit) of a ShortBuffer. Caller frees. */
static short *sb_read(JNIEnv *env, jobject buf, size_t *len)
{
    *len = 0;
    if (buf == NULL)
        return NULL;
    jclass cls = (*env)->GetObjectClass(env, buf);
    jint lim = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "limit", "()I"));
    jmethodID get = (*env)->GetMethodID(env, cls, "get", "(I)S");
    short *out = malloc(lim > 0 ? (size_t)lim * sizeof(short) : 1);
    for (jint i = 0; i < lim; i++)
        out[i] = (*env)->CallShortMethod(env, buf, get, i);
    *len = (size_t)lim;
    return out;
}

/* ---- signal measures ---- */

static double rms_of(const short *s, size_t n)
{
    if (n == 0)
        return 0.0;
    double acc = 0.0;
    for (size_t i = 0; i < n; i++)
        acc += (double)s[i] * (double)s[i];
    return sqrt(acc / (double)n);
}

/* SNR in dB between the loudest and quietest frame; voiced = share of frames 6 dB over the quietest. */
static double snr_of(const short *s, size_t n, double *voiced)
{
    size_t frames = n / FRAME;
    if (frames == 0) {
        if (voiced)
            *voiced = 0.0;
        return 0.0;
    }
    double lo = 1e30, hi = 0.0;
    double *r = malloc(frames * sizeof(double));
    for (size_t f = 0; f < frames; f++) {
        r[f] = rms_of(s + f * FRAME, FRAME);
        if (r[f] < lo)
            lo = r[f];
        if (r[f] > hi)
            hi = r[f];
    }
    double floor = lo < 1.0 ? 1.0 : lo;
    if (voiced) {
        size_t v = 0;
        for (size_t f = 0; f < frames; f++)
            if (r[f] >= floor * 2.0)
                v++;
        *voiced = (double)v / (double)frames;
    }
    free(r);
    return hi <= floor ? 0.0 : 20.0 * log10(hi / floor);
}

static double ratio_pct(double a, double b)
{
    double mx = a > b ? a : b, mn = a > b ? b : a;
    return mx <= 0.0 ? 0.0 : 100.0 * mn / mx;
}

/* Mean RMS of the recordings and 100*min/max between them. */
static void measure_recordings(JNIEnv *env, jobjectArray recs, int *count, float *mean, int *match)
{
    int n = recs == NULL ? 0 : (*env)->GetArrayLength(env, recs);
    double sum = 0.0, lo = 1e30, hi = 0.0;
    for (int i = 0; i < n; i++) {
        size_t len;
        short *s = sb_read(env, (*env)->GetObjectArrayElement(env, recs, i), &len);
        double r = rms_of(s, len);
        free(s);
        sum += r;
        if (r < lo)
            lo = r;
        if (r > hi)
            hi = r;
    }
    *count = n;
    *mean = n > 0 ? (float)(sum / n) : 0.0f;
    *match = n > 0 ? (int)lround(ratio_pct(lo, hi)) : 0;
}

static void set_confidence(JNIEnv *env, jobject cd, int match, float snr)
{
    if (cd == NULL)
        return;
    jclass cls = (*env)->GetObjectClass(env, cd);
    (*env)->SetIntField(env, cd, (*env)->GetFieldID(env, cls, "userMatch", "I"), match);
    (*env)->SetFloatField(env, cd, (*env)->GetFieldID(env, cls, "snr", "F"), snr);
}

/* ---- little-endian writer / reader ---- */

static void put_u16(uint8_t *p, uint16_t v) { p[0] = v & 0xff; p[1] = v >> 8; }
static void put_u32(uint8_t *p, uint32_t v) { for (int i = 0; i < 4; i++) p[i] = (v >> (8 * i)) & 0xff; }

static uint32_t rd_u(rd_t *r, int bytes)
{
    if (r->bad || r->pos + bytes > r->n) {
        r->bad = 1;
        return 0;
    }
    uint32_t v = 0;
    for (int i = 0; i < bytes; i++)
        v |= (uint32_t)r->p[r->pos + i] << (8 * i);
    r->pos += bytes;
    return v;
}

/* Reads a str into a new NUL-terminated string, or NULL when it runs short. */
static char *rd_str(rd_t *r)
{
    uint32_t len = rd_u(r, 2);
    if (r->bad || r->pos + len > r->n) {
        r->bad = 1;
        return NULL;
    }
    char *s = malloc(len + 1);
    memcpy(s, r->p + r->pos, len);
    s[len] = 0;
    r->pos += len;
    return s;
}

static size_t label_len(JNIEnv *env, jstring s)
{
    return s == NULL ? 0 : (size_t)(*env)->GetStringUTFLength(env, s);
}

static size_t record_size(JNIEnv *env, jstring label)
{
    return 4 + 2 + label_len(env, label) + 4 + 4 + 4 + 4;
}

static size_t write_record(JNIEnv *env, uint8_t *p, jstring label, int printId, int keywordId, int count, float mean)
{
    size_t ll = label_len(env, label);
    size_t o = 0;
    put_u32(p + o, USER_TAG); o += 4;
    put_u16(p + o, (uint16_t)ll); o += 2;
    if (ll > 0) {
        const char *c = (*env)->GetStringUTFChars(env, label, NULL);
        memcpy(p + o, c, ll);
        (*env)->ReleaseStringUTFChars(env, label, c);
    }
    o += ll;
    put_u32(p + o, (uint32_t)printId); o += 4;
    put_u32(p + o, (uint32_t)keywordId); o += 4;
    put_u32(p + o, (uint32_t)count); o += 4;
    uint32_t f;
    memcpy(&f, &mean, 4);
    put_u32(p + o, f); o += 4;
    return o;
}

/* Finds the last user record under label in data; returns its mean RMS, or -1. */
static double find_record(const uint8_t *d, size_t n, const char *label)
{
    double found = -1.0;
    size_t ll = strlen(label);
    for (size_t i = 0; i + 22 <= n; i++) {
        rd_t r = { d, n, i, 0 };
        if (rd_u(&r, 4) != USER_TAG)
            continue;
        uint32_t len = rd_u(&r, 2);
        if (r.bad || len != ll || r.pos + len + 16 > n || memcmp(d + r.pos, label, ll) != 0)
            continue;
        r.pos += len + 12;
        uint32_t f = rd_u(&r, 4);
        float mean;
        memcpy(&mean, &f, 4);
        found = mean;
    }
    return found;
}

/* A model's parts, pointing into its bytes. */
typedef struct {
    uint32_t magic, version, count;
    const uint8_t *str[3]; /* keyword, user, locale */
    size_t strLen[3];
    const uint8_t *units;
    size_t unitsLen;
} model_t;

/* 0 when d is one whole model of the layout above, -1 otherwise. */
static int parse_model(const uint8_t *d, size_t n, model_t *m)
{
    if (d == NULL)
        return -1;
    rd_t r = { d, n, 0, 0 };
    m->magic = rd_u(&r, 4);
    m->version = rd_u(&r, 4);
    for (int i = 0; i < 3; i++) {
        m->strLen[i] = rd_u(&r, 2);
        if (r.bad || r.pos + m->strLen[i] > n)
            return -1;
        m->str[i] = d + r.pos;
        r.pos += m->strLen[i];
    }
    m->count = rd_u(&r, 2);
    size_t start = r.pos;
    for (uint32_t i = 0; i < m->count && !r.bad; i++) {
        rd_u(&r, 4);
        rd_u(&r, 2);
        rd_u(&r, 2);
        uint32_t size = rd_u(&r, 4);
        if (r.bad || r.pos + size > n)
            r.bad = 1;
        else
            r.pos += size;
    }
    m->units = d + start;
    m->unitsLen = r.pos - start;
    return !r.bad && m->count > 0 && r.pos == n ? 0 : -1;
}

/* Appends bytes at o; with p NULL it only counts them. */
typedef struct {
    uint8_t *p;
    size_t o;
} wr_t;

static void w_put(wr_t *w, const void *src, size_t n)
{
    if (w->p != NULL && n > 0)
        memcpy(w->p + w->o, src, n);
    w->o += n;
}

static void w_u(wr_t *w, uint32_t v, int bytes)
{
    uint8_t b[4];
    put_u32(b, v);
    w_put(w, b, (size_t)bytes);
}

/* h's header with the given user, h's units, more's units, then a user unit holding rec. */
static void put_model(wr_t *w, const model_t *h, const uint8_t *user, size_t userLen,
                      const model_t *more, const uint8_t *rec, size_t recLen)
{
    w_u(w, h->magic, 4);
    w_u(w, h->version, 4);
    for (int i = 0; i < 3; i++) {
        w_u(w, (uint32_t)(i == 1 ? userLen : h->strLen[i]), 2);
        w_put(w, i == 1 ? user : h->str[i], i == 1 ? userLen : h->strLen[i]);
    }
    w_u(w, h->count + (more != NULL ? more->count : 0) + (rec != NULL ? 1 : 0), 2);
    w_put(w, h->units, h->unitsLen);
    if (more != NULL)
        w_put(w, more->units, more->unitsLen);
    if (rec != NULL) {
        w_u(w, USER_UNIT_ID, 4);
        w_u(w, 5, 2);
        w_u(w, 0, 2);
        w_u(w, (uint32_t)recLen, 4);
        w_put(w, rec, recLen);
    }
}

/* ---- Java calls ---- */

static void call_void_str(JNIEnv *env, jobject obj, const char *name, const char *value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;)V"), s);
}

JNIEXPORT jint JNICALL RC_FN(query)(JNIEnv *env, jclass clazz, jobject model, jobject big)
{
    size_t n;
    uint8_t *d = bb_read(env, model, &n);
    if (d == NULL || big == NULL) {
        free(d);
        return -1;
    }
    rd_t r = { d, n, 0, 0 };
    uint32_t magic = rd_u(&r, 4);
    uint32_t version = rd_u(&r, 4);
    char *keyword = rd_str(&r);
    char *user = rd_str(&r);
    char *locale = rd_str(&r);
    uint32_t count = rd_u(&r, 2);
    /* The whole layout is checked before the model is touched. */
    size_t units = r.pos;
    model_t m;
    int ok = parse_model(d, n, &m) == 0;
    if (ok) {
        char hex[16];
        snprintf(hex, sizeof hex, "0x%08x", magic);
        jclass bigCls = (*env)->GetObjectClass(env, big);
        call_void_str(env, big, "setMagicNumber", hex);
        (*env)->CallVoidMethod(env, big, (*env)->GetMethodID(env, bigCls, "setVersion", "(I)V"), (jint)version);
        call_void_str(env, big, "setKeyword", keyword);
        call_void_str(env, big, "setUserId", user);
        call_void_str(env, big, "setBigRenvaRelLocale", locale);
        jclass unitCls = (*env)->FindClass(env, "com/sysalix/voice/activation/renvarel/RenvaRel");
        jmethodID ctor = (*env)->GetMethodID(env, unitCls, "<init>", "()V");
        jmethodID setType = (*env)->GetMethodID(env, unitCls, "setAlgorithmType", "(III)V");
        jmethodID setData = (*env)->GetMethodID(env, unitCls, "setData", "([B)V");
        jmethodID add = (*env)->GetMethodID(env, bigCls, "addRenvaRel", "(Lcom/sysalix/voice/activation/renvarel/RenvaRel;)V");
        r.pos = units;
        for (uint32_t i = 0; i < count; i++) {
            jint cfg = (jint)rd_u(&r, 4);
            jint major = (jint)rd_u(&r, 2);
            jint minor = (jint)rd_u(&r, 2);
            uint32_t size = rd_u(&r, 4);
            jobject unit = (*env)->NewObject(env, unitCls, ctor);
            (*env)->CallVoidMethod(env, unit, setType, cfg, major, minor);
            jbyteArray data = (*env)->NewByteArray(env, (jsize)size);
            (*env)->SetByteArrayRegion(env, data, 0, (jsize)size, (const jbyte *)(d + r.pos));
            r.pos += size;
            (*env)->CallVoidMethod(env, unit, setData, data);
            (*env)->CallVoidMethod(env, big, add, unit);
            (*env)->DeleteLocalRef(env, data);
            (*env)->DeleteLocalRef(env, unit);
        }
    }
    free(keyword);
    free(user);
    free(locale);
    free(d);
    return ok ? 0 : -1;
}

/* Collects the data arrays of the BigRenvaRel's first-stage units (configuration id 1). */
static int first_stage_units(JNIEnv *env, jobject big, jbyteArray *out, int max)
{
    jclass bigCls = (*env)->GetObjectClass(env, big);
    jobject list = (*env)->CallObjectMethod(env, big, (*env)->GetMethodID(env, bigCls, "getRenvaRelList", "()Ljava/util/List;"));
    jclass listCls = (*env)->FindClass(env, "java/util/List");
    jint n = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, listCls, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, listCls, "get", "(I)Ljava/lang/Object;");
    jclass unitCls = (*env)->FindClass(env, "com/sysalix/voice/activation/renvarel/RenvaRel");
    jclass idCls = (*env)->FindClass(env, "com/sysalix/voice/activation/renvarel/ConfigurationId");
    jmethodID getId = (*env)->GetMethodID(env, unitCls, "getConfigurationId", "()Lcom/sysalix/voice/activation/renvarel/ConfigurationId;");
    jmethodID getValue = (*env)->GetMethodID(env, idCls, "getValue", "()I");
    jmethodID getData = (*env)->GetMethodID(env, unitCls, "getData", "()[B");
    int found = 0;
    for (jint i = 0; i < n && found < max; i++) {
        jobject unit = (*env)->CallObjectMethod(env, list, get, i);
        jobject id = (*env)->CallObjectMethod(env, unit, getId);
        if (id != NULL && (*env)->CallIntMethod(env, id, getValue) == 1)
            out[found++] = (jbyteArray)(*env)->CallObjectMethod(env, unit, getData);
    }
    return found;
}

#define MAX_UNITS 64

JNIEXPORT jint JNICALL RC_FN(getByteBufferSize)(JNIEnv *env, jclass clazz, jobject big)
{
    if (big == NULL)
        return -1;
    jbyteArray units[MAX_UNITS];
    int n = first_stage_units(env, big, units, MAX_UNITS);
    jint size = 2;
    for (int i = 0; i < n; i++)
        size += 4 + (units[i] == NULL ? 0 : (*env)->GetArrayLength(env, units[i]));
    return size;
}

JNIEXPORT jint JNICALL RC_FN(createFirstStageSM)(JNIEnv *env, jclass clazz, jobject big, jobject out)
{
    if (big == NULL)
        return -1;
    jbyteArray units[MAX_UNITS];
    int n = first_stage_units(env, big, units, MAX_UNITS);
    size_t size = 2;
    for (int i = 0; i < n; i++)
        size += 4 + (units[i] == NULL ? 0 : (size_t)(*env)->GetArrayLength(env, units[i]));
    uint8_t *p = malloc(size);
    size_t o = 0;
    put_u16(p, (uint16_t)n); o += 2;
    for (int i = 0; i < n; i++) {
        jsize len = units[i] == NULL ? 0 : (*env)->GetArrayLength(env, units[i]);
        put_u32(p + o, (uint32_t)len); o += 4;
        if (len > 0)
            (*env)->GetByteArrayRegion(env, units[i], 0, len, (jbyte *)(p + o));
        o += (size_t)len;
    }
    int ret = bb_write(env, out, p, size);
    free(p);
    return ret;
}

/* The user model of unit [+ old] (see the layout above); its size only when out is NULL. */
static jint build_user_model(JNIEnv *env, jobject unit, jobject old, jstring label, jstring user, int printId,
                             int keywordId, jobjectArray recs, jobject out, jobject cd)
{
    size_t n1, n2 = 0;
    uint8_t *a = bb_read(env, unit, &n1);
    uint8_t *b = old == NULL ? NULL : bb_read(env, old, &n2);
    model_t ma, mb;
    if (parse_model(a, n1, &ma) != 0 || (old != NULL && parse_model(b, n2, &mb) != 0)) {
        free(a);
        free(b);
        return -1;
    }
    const char *u = user == NULL ? NULL : (*env)->GetStringUTFChars(env, user, NULL);
    int count = 0, match = 0;
    float mean = 0.0f;
    if (out != NULL)
        measure_recordings(env, recs, &count, &mean, &match);
    size_t recLen = record_size(env, label);
    uint8_t *rec = malloc(recLen);
    write_record(env, rec, label, printId, keywordId, count, mean);
    const uint8_t *userBytes = u != NULL ? (const uint8_t *)u : ma.str[1];
    size_t userLen = u != NULL ? label_len(env, user) : ma.strLen[1];
    wr_t w = { NULL, 0 };
    put_model(&w, &ma, userBytes, userLen, old == NULL ? NULL : &mb, rec, recLen);
    jint ret = (jint)w.o;
    if (out != NULL) {
        w.p = malloc(w.o);
        w.o = 0;
        put_model(&w, &ma, userBytes, userLen, old == NULL ? NULL : &mb, rec, recLen);
        ret = bb_write(env, out, w.p, w.o);
        free(w.p);
        /* SNR of the enrolment is that of its first recording. */
        double snr = 0.0;
        if (recs != NULL && (*env)->GetArrayLength(env, recs) > 0) {
            size_t len;
            short *s = sb_read(env, (*env)->GetObjectArrayElement(env, recs, 0), &len);
            snr = snr_of(s, len, NULL);
            free(s);
        }
        set_confidence(env, cd, match, (float)snr);
    }
    if (u != NULL)
        (*env)->ReleaseStringUTFChars(env, user, u);
    free(rec);
    free(a);
    free(b);
    return ret;
}

static jstring pick_label(jstring added, jstring removed)
{
    return added != NULL ? added : removed;
}

JNIEXPORT jint JNICALL RC_FN(extend__Ljava_nio_ByteBuffer_2Ljava_nio_ByteBuffer_2Ljava_lang_String_2Ljava_lang_String_2I_3Ljava_nio_ShortBuffer_2Ljava_nio_ByteBuffer_2Lcom_sysalix_voice_activation_renvarel_ConfidenceData_2)(
    JNIEnv *env, jclass clazz, jobject unit, jobject old, jstring added, jstring removed, jint printId,
    jobjectArray recs, jobject out, jobject cd)
{
    if (out == NULL)
        return -1;
    return build_user_model(env, unit, old, added, removed, printId, -1, recs, out, cd);
}

JNIEXPORT jint JNICALL RC_FN(extend__Ljava_nio_ByteBuffer_2Ljava_lang_String_2Ljava_lang_String_2I_3Ljava_nio_ShortBuffer_2Ljava_nio_ByteBuffer_2Lcom_sysalix_voice_activation_renvarel_ConfidenceData_2)(
    JNIEnv *env, jclass clazz, jobject unit, jstring added, jstring removed, jint printId,
    jobjectArray recs, jobject out, jobject cd)
{
    if (out == NULL)
        return -1;
    return build_user_model(env, unit, NULL, added, removed, printId, -1, recs, out, cd);
}

JNIEXPORT jint JNICALL RC_FN(getSizeWhenExtended__Ljava_nio_ByteBuffer_2Ljava_nio_ByteBuffer_2Ljava_lang_String_2Ljava_lang_String_2)(
    JNIEnv *env, jclass clazz, jobject unit, jobject old, jstring added, jstring removed)
{
    return build_user_model(env, unit, old, added, removed, 0, -1, NULL, NULL, NULL);
}

JNIEXPORT jint JNICALL RC_FN(getSizeWhenExtended__Ljava_nio_ByteBuffer_2Ljava_lang_String_2Ljava_lang_String_2)(
    JNIEnv *env, jclass clazz, jobject unit, jstring added, jstring removed)
{
    return build_user_model(env, unit, NULL, added, removed, 0, -1, NULL, NULL, NULL);
}

JNIEXPORT jint JNICALL RC_FN(createUserModel__Ljava_nio_ByteBuffer_2Ljava_lang_String_2Ljava_lang_String_2II_3Ljava_nio_ShortBuffer_2Ljava_nio_ByteBuffer_2Lcom_sysalix_voice_activation_renvarel_ConfidenceData_2)(
    JNIEnv *env, jclass clazz, jobject unit, jstring added, jstring removed, jint printId, jint keywordId,
    jobjectArray recs, jobject out, jobject cd)
{
    if (out == NULL)
        return -1;
    return build_user_model(env, unit, NULL, pick_label(added, removed), removed, printId, keywordId, recs, out, cd);
}

JNIEXPORT jint JNICALL RC_FN(createUserModel__Ljava_nio_ByteBuffer_2Ljava_lang_String_2Ljava_lang_String_2I_3Ljava_nio_ShortBuffer_2Ljava_nio_ByteBuffer_2Lcom_sysalix_voice_activation_renvarel_ConfidenceData_2)(
    JNIEnv *env, jclass clazz, jobject unit, jstring added, jstring removed, jint printId,
    jobjectArray recs, jobject out, jobject cd)
{
    if (out == NULL)
        return -1;
    return build_user_model(env, unit, NULL, pick_label(added, removed), removed, printId, -1, recs, out, cd);
}

JNIEXPORT jint JNICALL RC_FN(getSizeWhenCreateUserModel__Ljava_nio_ByteBuffer_2Ljava_lang_String_2Ljava_lang_String_2)(
    JNIEnv *env, jclass clazz, jobject unit, jstring added, jstring removed)
{
    return build_user_model(env, unit, NULL, pick_label(added, removed), removed, 0, -1, NULL, NULL, NULL);
}

JNIEXPORT jint JNICALL RC_FN(getSizeWhenCreateUserModel__Ljava_nio_ByteBuffer_2Ljava_lang_String_2Ljava_lang_String_2I)(
    JNIEnv *env, jclass clazz, jobject unit, jstring added, jstring removed, jint keywordId)
{
    return build_user_model(env, unit, NULL, pick_label(added, removed), removed, 0, keywordId, NULL, NULL, NULL);
}

/* a merged with b (see the layout above); its size only when out is NULL. */
static jint merge_models(JNIEnv *env, jobject a, jobject b, jobject out)
{
    size_t na, nb;
    uint8_t *pa = bb_read(env, a, &na);
    uint8_t *pb = bb_read(env, b, &nb);
    model_t ma, mb;
    jint ret = -1;
    if (parse_model(pa, na, &ma) == 0 && parse_model(pb, nb, &mb) == 0) {
        const model_t *u = mb.strLen[1] > 0 ? &mb : &ma;
        wr_t w = { NULL, 0 };
        put_model(&w, &ma, u->str[1], u->strLen[1], &mb, NULL, 0);
        ret = (jint)w.o;
        if (out != NULL) {
            w.p = malloc(w.o);
            w.o = 0;
            put_model(&w, &ma, u->str[1], u->strLen[1], &mb, NULL, 0);
            ret = bb_write(env, out, w.p, w.o);
            free(w.p);
        }
    }
    free(pa);
    free(pb);
    return ret;
}

JNIEXPORT jint JNICALL RC_FN(getMergedModelSize)(JNIEnv *env, jclass clazz, jobject a, jobject b)
{
    return merge_models(env, a, b, NULL);
}

JNIEXPORT jint JNICALL RC_FN(mergeModel)(JNIEnv *env, jclass clazz, jobject a, jobject b, jobject out)
{
    return out == NULL ? -1 : merge_models(env, a, b, out);
}

JNIEXPORT jint JNICALL RC_FN(verifyUserRecording)(JNIEnv *env, jclass clazz, jobject model, jstring label,
                                                  jobject recording, jint threshold, jobject cd)
{
    size_t n, len;
    uint8_t *d = bb_read(env, model, &n);
    short *s = sb_read(env, recording, &len);
    double voiced;
    double snr = snr_of(s, len, &voiced);
    double rms = rms_of(s, len);
    double stored = -1.0;
    if (d != NULL && label != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, label, NULL);
        stored = find_record(d, n, c);
        (*env)->ReleaseStringUTFChars(env, label, c);
    }
    int match = stored >= 0.0 ? (int)lround(ratio_pct(rms, stored)) : (int)lround(100.0 * voiced);
    set_confidence(env, cd, match, (float)snr);
    free(d);
    free(s);
    return snr < LOW_SNR_DB ? STATUS_LOW_SNR : 0;
}

JNIEXPORT jint JNICALL RC_FN(verifyUserRecordingEnergyBased)(JNIEnv *env, jclass clazz, jobject bundle,
                                                             jobject recording, jobject cd)
{
    size_t len;
    short *s = sb_read(env, recording, &len);
    double voiced;
    double snr = snr_of(s, len, &voiced);
    set_confidence(env, cd, (int)lround(100.0 * voiced), (float)snr);
    free(s);
    return snr < LOW_SNR_DB ? STATUS_LOW_SNR : 0;
}

/* The parameters only tune the real codec's enrolment; a missing bundle is a bad value. */
JNIEXPORT jint JNICALL RC_FN(setSMLTIParams)(JNIEnv *env, jclass clazz, jobject bundle)
{
    return bundle == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL RC_FN(setSMLPDKParams)(JNIEnv *env, jclass clazz, jobject bundle)
{
    return bundle == NULL ? -1 : 0;
}
