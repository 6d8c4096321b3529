/*
 * Stand-in for the app's native audio engine, libinstrument.so (the real one is an Oboe-based engine whose source is
 * not in the tree). It implements the JNI methods of com.belnonia.instrument.core.audio.InstrumentPlayer, and answers
 * the same methods of the older version's com.belnonia.percussao.other.InstrumentPlayer (see the end): it parses
 * and keeps the loaded pad sounds (16-bit PCM WAV, mixed down to mono), holds each pad's gain and pan, and takes
 * triggers and stops. The audio device is the silent part: nothing is played, a triggered pad only has its play
 * position reset to the start of its sample. Built by the Maven build with gcc for the machine it runs on
 * (src/build/android-resources.groovy) and loaded from java.library.path.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_belnonia_instrument_core_audio_InstrumentPlayer_##name

typedef struct {
    int16_t *samples;
    int32_t frames;
    int32_t position; /* next frame to play; == frames when idle */
    float gain;
    float pan;
} Pad;

static Pad *pads = NULL;
static int pad_count = 0;
static int stream_open = 0;
static int stream_started = 0;
static int output_reset = 0;

static uint32_t le32(const uint8_t *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t)p[3] << 24); }
static uint16_t le16(const uint8_t *p) { return (uint16_t)(p[0] | (p[1] << 8)); }

/* Parses a RIFF/WAVE file holding 16-bit PCM; returns mono frames (channels averaged) or NULL. */
static int16_t *parse_wav(const uint8_t *data, size_t size, int32_t *frames_out) {
    if (size < 12 || memcmp(data, "RIFF", 4) != 0 || memcmp(data + 8, "WAVE", 4) != 0) return NULL;
    int channels = 0, bits = 0, format = 0;
    size_t off = 12;
    while (off + 8 <= size) {
        uint32_t chunk = le32(data + off + 4);
        const uint8_t *body = data + off + 8;
        if (chunk > size - off - 8) chunk = (uint32_t)(size - off - 8);
        if (memcmp(data + off, "fmt ", 4) == 0 && chunk >= 16) {
            format = le16(body);
            channels = le16(body + 2);
            bits = le16(body + 14);
        } else if (memcmp(data + off, "data", 4) == 0) {
            if (format != 1 || bits != 16 || channels < 1) return NULL;
            int32_t frames = (int32_t)(chunk / (2u * (uint32_t)channels));
            int16_t *out = malloc(sizeof(int16_t) * (frames > 0 ? frames : 1));
            if (out == NULL) return NULL;
            for (int32_t f = 0; f < frames; f++) {
                int32_t sum = 0;
                for (int c = 0; c < channels; c++) sum += (int16_t)le16(body + 2 * ((size_t)f * channels + c));
                out[f] = (int16_t)(sum / channels);
            }
            *frames_out = frames;
            return out;
        }
        off += 8 + chunk + (chunk & 1);
    }
    return NULL;
}

static Pad *pad_at(jint index) { return (index >= 0 && index < pad_count) ? &pads[index] : NULL; }

JNIEXPORT jboolean JNICALL FN(loadWavAssetNative)(JNIEnv *env, jobject self, jbyteArray bytes, jfloat pan, jint channels) {
    (void)self; (void)channels;
    jsize size = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    if (data == NULL) return JNI_FALSE;
    int32_t frames = 0;
    int16_t *samples = parse_wav((const uint8_t *)data, (size_t)size, &frames);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    if (samples == NULL) return JNI_FALSE;
    Pad *grown = realloc(pads, sizeof(Pad) * (pad_count + 1));
    if (grown == NULL) { free(samples); return JNI_FALSE; }
    pads = grown;
    pads[pad_count++] = (Pad){ samples, frames, frames, 1.0f, pan };
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(unloadWavAssetsNative)(JNIEnv *env, jobject self) {
    (void)env; (void)self;
    for (int i = 0; i < pad_count; i++) free(pads[i].samples);
    free(pads);
    pads = NULL;
    pad_count = 0;
}

JNIEXPORT void JNICALL FN(setupAudioStreamNative)(JNIEnv *env, jobject self, jint num_channels) {
    (void)env; (void)self; (void)num_channels;
    stream_open = 1;
}

JNIEXPORT void JNICALL FN(startAudioStreamNative)(JNIEnv *env, jobject self) {
    (void)env; (void)self;
    if (stream_open) stream_started = 1;
}

JNIEXPORT void JNICALL FN(teardownAudioStreamNative)(JNIEnv *env, jobject self) {
    (void)env; (void)self;
    stream_open = 0;
    stream_started = 0;
}

JNIEXPORT void JNICALL FN(restartStream)(JNIEnv *env, jobject self) {
    (void)env; (void)self;
    if (stream_open) { stream_started = 1; output_reset = 1; }
}

JNIEXPORT void JNICALL FN(trigger)(JNIEnv *env, jobject self, jint index) {
    (void)env; (void)self;
    Pad *pad = pad_at(index);
    if (pad != NULL && stream_started) pad->position = 0;
}

JNIEXPORT void JNICALL FN(stopPad)(JNIEnv *env, jobject self, jint index) {
    (void)env; (void)self;
    Pad *pad = pad_at(index);
    if (pad != NULL) pad->position = pad->frames;
}

JNIEXPORT void JNICALL FN(setGain)(JNIEnv *env, jobject self, jint index, jfloat gain) {
    (void)env; (void)self;
    Pad *pad = pad_at(index);
    if (pad != NULL) pad->gain = gain;
}

JNIEXPORT jfloat JNICALL FN(getGain)(JNIEnv *env, jobject self, jint index) {
    (void)env; (void)self;
    Pad *pad = pad_at(index);
    return pad != NULL ? pad->gain : 0.0f;
}

JNIEXPORT void JNICALL FN(setPan)(JNIEnv *env, jobject self, jint index, jfloat pan) {
    (void)env; (void)self;
    Pad *pad = pad_at(index);
    if (pad != NULL) pad->pan = pan;
}

JNIEXPORT jfloat JNICALL FN(getPan)(JNIEnv *env, jobject self, jint index) {
    (void)env; (void)self;
    Pad *pad = pad_at(index);
    return pad != NULL ? pad->pan : 0.0f;
}

JNIEXPORT jboolean JNICALL FN(getOutputReset)(JNIEnv *env, jobject self) {
    (void)env; (void)self;
    return output_reset ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(clearOutputReset)(JNIEnv *env, jobject self) {
    (void)env; (void)self;
    output_reset = 0;
}

/* The device's rate and burst size: the silent device plays nothing, so there is nothing they set. */
JNIEXPORT void JNICALL FN(setDefaultStreamValues)(JNIEnv *env, jobject self, jint rate, jint burst) {
    (void)env; (void)self; (void)rate; (void)burst;
}

/* The older version's player (com.belnonia.percussao.other.InstrumentPlayer) loads the same engine: its JNI names are
 * aliases of the functions above. */
#define OLD_FN(name) Java_com_belnonia_percussao_other_InstrumentPlayer_##name
#define QUOTE(x) #x
#define NAME_OF(x) QUOTE(x)
#define ALSO_OLD(name) JNIEXPORT __typeof__(FN(name)) OLD_FN(name) __attribute__((alias(NAME_OF(FN(name)))));
ALSO_OLD(loadWavAssetNative)
ALSO_OLD(unloadWavAssetsNative)
ALSO_OLD(setupAudioStreamNative)
ALSO_OLD(startAudioStreamNative)
ALSO_OLD(teardownAudioStreamNative)
ALSO_OLD(restartStream)
ALSO_OLD(trigger)
ALSO_OLD(stopPad)
ALSO_OLD(setGain)
ALSO_OLD(getGain)
ALSO_OLD(setPan)
ALSO_OLD(getPan)
ALSO_OLD(getOutputReset)
ALSO_OLD(clearOutputReset)
ALSO_OLD(setDefaultStreamValues)

/* What the silent device would play, for the tests (padSounding in src/test's TestSupport.kt): a pad sounds from its
 * trigger until it is stopped (the silent device never plays it to its end). */
JNIEXPORT jboolean JNICALL Java_com_belnonia_instrument_TestSupportKt_padSounding(JNIEnv *env, jclass cls, jint index) {
    (void)env; (void)cls;
    Pad *pad = pad_at(index);
    return pad != NULL && pad->position < pad->frames ? JNI_TRUE : JNI_FALSE;
}
