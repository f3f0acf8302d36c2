/*
 * Stand-in for the native library L and the touch controller behind /dev/melroto_debug, which
 * can't be had here. It implements the seven native methods of ZCalibNative and nothing more:
 * registers keep the bytes written to them, the gathering window is echoed, and gathering reads
 * take their samples from a readings file, one line of whitespace-separated values per gathering.
 * The file is the one named by MELROTO_DEVICE, else the device path given to init.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    long long address;
    int length;
    unsigned char *bytes;
} Write;

static FILE *device = NULL;
static Write *writes = NULL;
static int writeCount = 0;
static jint window = 0;

static void clearWrites(void) {
    for (int i = 0; i < writeCount; i++) {
        free(writes[i].bytes);
    }
    free(writes);
    writes = NULL;
    writeCount = 0;
}

static jboolean keep(JNIEnv *env, jint address, jbyteArray buffer, jint length) {
    if (device == NULL || buffer == NULL) {
        return JNI_FALSE;
    }
    jsize available = (*env)->GetArrayLength(env, buffer);
    int count = length < available ? length : available;
    if (count < 0) {
        count = 0;
    }
    writes = realloc(writes, (writeCount + 1) * sizeof(Write));
    Write *w = &writes[writeCount++];
    w->address = (unsigned int) address;
    w->length = count;
    w->bytes = malloc(count > 0 ? count : 1);
    (*env)->GetByteArrayRegion(env, buffer, 0, count, (jbyte *) w->bytes);
    return JNI_TRUE;
}

static jbyteArray handOver(JNIEnv *env, unsigned char *out, jint length) {
    jbyteArray result = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, result, 0, length, (jbyte *) out);
    free(out);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_melroto_zcalib_standalone_api_ZCalibNative_init(
        JNIEnv *env, jobject self, jint cols, jint rows, jstring devicePath) {
    if (device != NULL) {
        fclose(device);
        device = NULL;
    }
    clearWrites();
    window = 0;

    const char *fromEnv = getenv("MELROTO_DEVICE");
    const char *path = devicePath == NULL ? NULL : (*env)->GetStringUTFChars(env, devicePath, NULL);
    const char *name = (fromEnv != NULL && fromEnv[0] != '\0') ? fromEnv : path;
    if (name != NULL) {
        device = fopen(name, "r");
    }
    if (path != NULL) {
        (*env)->ReleaseStringUTFChars(env, devicePath, path);
    }
    return device != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_melroto_zcalib_standalone_api_ZCalibNative_uninit(
        JNIEnv *env, jobject self) {
    if (device != NULL) {
        fclose(device);
        device = NULL;
    }
}

JNIEXPORT jbyteArray JNICALL Java_com_melroto_zcalib_standalone_api_ZCalibNative_getVreg(
        JNIEnv *env, jobject self, jint address, jint length) {
    if (device == NULL || length < 0) {
        return NULL;
    }
    unsigned char *out = calloc(length > 0 ? length : 1, 1);
    long long start = (unsigned int) address;
    for (int i = 0; i < writeCount; i++) {
        for (int j = 0; j < writes[i].length; j++) {
            long long at = writes[i].address + j - start;
            if (at >= 0 && at < length) {
                out[at] = writes[i].bytes[j];
            }
        }
    }
    return handOver(env, out, length);
}

JNIEXPORT jboolean JNICALL Java_com_melroto_zcalib_standalone_api_ZCalibNative_setVreg(
        JNIEnv *env, jobject self, jint address, jbyteArray buffer, jint length) {
    return keep(env, address, buffer, length);
}

JNIEXPORT jboolean JNICALL Java_com_melroto_zcalib_standalone_api_ZCalibNative_setUcode(
        JNIEnv *env, jobject self, jbyteArray buffer, jint address, jint length) {
    return keep(env, address, buffer, length);
}

JNIEXPORT jint JNICALL Java_com_melroto_zcalib_standalone_api_ZCalibNative_setGatheringBuf(
        JNIEnv *env, jobject self, jint word) {
    if (device == NULL) {
        return 0;
    }
    window = word;
    return word;
}

JNIEXPORT jbyteArray JNICALL Java_com_melroto_zcalib_standalone_api_ZCalibNative_setGatheringRead(
        JNIEnv *env, jobject self, jint address, jint length) {
    if (device == NULL || length < 0) {
        return NULL;
    }
    unsigned char *out = calloc(length > 0 ? length : 1, 1);
    int words = length / 2;
    if (words > 0) {
        unsigned int endFrame = ((unsigned int) window >> 16) & 0xFFFF & ~0x7000u;
        out[0] = endFrame & 0xFF;
        out[1] = (endFrame >> 8) & 0xFF;
    }

    char *line = NULL;
    size_t capacity = 0;
    if (getline(&line, &capacity, device) != -1) {
        long *samples = NULL;
        int sampleCount = 0;
        char *cursor = line;
        char *end;
        for (long value = strtol(cursor, &end, 10); end != cursor; value = strtol(cursor, &end, 10)) {
            samples = realloc(samples, (sampleCount + 1) * sizeof(long));
            samples[sampleCount++] = value;
            cursor = end;
        }
        for (int i = 1; sampleCount > 0 && i < words; i++) {
            long sample = samples[(i - 1) % sampleCount];
            out[2 * i] = sample & 0xFF;
            out[2 * i + 1] = (sample >> 8) & 0xFF;
        }
        free(samples);
    }
    free(line);

    return handOver(env, out, length);
}
