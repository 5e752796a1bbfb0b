/*
 * native-lib: hands MlylmSplashScreen the addresses of the ad-id and update services.
 * It keeps no address itself: each comes from a setting (an environment variable), and an
 * unset one gives an empty string.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL
Java_com_zalvirel_malayalamgkcurrentaffairsquizapp_MlylmSplashScreen_getAdsUrl(JNIEnv *env, jobject thiz) {
    return setting(env, "MLYLM_ADS_URL");
}

JNIEXPORT jstring JNICALL
Java_com_zalvirel_malayalamgkcurrentaffairsquizapp_MlylmSplashScreen_getUpdateUrl(JNIEnv *env, jobject thiz) {
    return setting(env, "MLYLM_UPDATE_URL");
}
