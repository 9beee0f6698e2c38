/*
 * Stand-in for the USB Bluetooth dongle's native library libbleBThost_jni.so (a device), which
 * com.dallavo.remoter.sp.service.HbgBtHostDriver loads. It is a dongle that is plugged in:
 *  - setBLEMode(10) and setBLEMode(11) answer ready (1) the first time a driver asks; later
 *    calls from that driver wait a second and answer 0 (the mode is set, the dongle stays
 *    plugged in), so DongleService.initUSB connects once. Other modes answer 1.
 *  - getBtData(1) gives the remote's key state as one byte: 0 idle, 1 voice key held, 2 the F5
 *    key, read as a number from the file that the environment variable REMOTER_DONGLE_KEY_FILE
 *    names; idle when it is unset, missing or holds no number.
 *  - getBtData(2) gives the dongle's 6-byte Bluetooth address.
 *  - sendVoiceData gives an empty array: the remote sends no audio.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

#define MAX_DRIVERS 64

static const jbyte dongle_address[6] = {0x02, 0x48, 0x42, 0x47, 0x00, 0x01};
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jweak drivers[MAX_DRIVERS];
static int modes_set[MAX_DRIVERS]; /* per driver: bit 1 mode 10 answered, bit 2 mode 11 */

/* Marks the mode bit as set for this driver; 1 when it was not set before. */
static int first_set(JNIEnv *env, jobject driver, int bit)
{
    int i, slot = -1, first = 0;

    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_DRIVERS && slot < 0; i++)
        if (drivers[i] != NULL && (*env)->IsSameObject(env, drivers[i], driver))
            slot = i;
    for (i = 0; i < MAX_DRIVERS && slot < 0; i++)
        if (drivers[i] == NULL) {
            drivers[i] = (*env)->NewWeakGlobalRef(env, driver);
            slot = i;
        }
    if (slot >= 0 && !(modes_set[slot] & bit)) {
        modes_set[slot] |= bit;
        first = 1;
    }
    pthread_mutex_unlock(&lock);
    return first;
}

static jbyte key_state(void)
{
    const char *path = getenv("REMOTER_DONGLE_KEY_FILE");
    FILE *f;
    int state = 0;

    if (path == NULL || (f = fopen(path, "r")) == NULL)
        return 0;
    if (fscanf(f, "%d", &state) != 1)
        state = 0;
    fclose(f);
    return (jbyte) state;
}

JNIEXPORT jint JNICALL
Java_com_dallavo_remoter_sp_service_HbgBtHostDriver_setBLEMode(JNIEnv *env, jobject driver, jint mode)
{
    if (mode != 10 && mode != 11)
        return 1;
    if (first_set(env, driver, mode == 10 ? 1 : 2))
        return 1;
    sleep(1);
    return 0;
}

JNIEXPORT jbyteArray JNICALL
Java_com_dallavo_remoter_sp_service_HbgBtHostDriver_getBtData(JNIEnv *env, jobject driver, jint type)
{
    jbyte state;
    jbyteArray data;

    if (type == 2) {
        data = (*env)->NewByteArray(env, 6);
        (*env)->SetByteArrayRegion(env, data, 0, 6, dongle_address);
    } else {
        state = key_state();
        data = (*env)->NewByteArray(env, 1);
        (*env)->SetByteArrayRegion(env, data, 0, 1, &state);
    }
    return data;
}

JNIEXPORT jbyteArray JNICALL
Java_com_dallavo_remoter_sp_service_HbgBtHostDriver_sendVoiceData(JNIEnv *env, jobject driver,
                                                                  jbyteArray encodeBuff, jint len)
{
    return (*env)->NewByteArray(env, 0);
}
