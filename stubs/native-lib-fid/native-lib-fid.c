// Stand-in for the native library 'native-lib-fid' that holds the signing keys (ai.soldavik.fid.FidKeys).
// It keeps no key: getFidToken returns the setting FID_SIGNING_KEY and getFidTokenProd returns
// FID_SIGNING_KEY_RELEASE (an empty string when unset); the server stand-in reads the same settings.
#include <jni.h>
#include <stdlib.h>

static jstring fromEnv(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

JNIEXPORT jstring JNICALL Java_ai_soldavik_fid_FidKeys_getFidToken(JNIEnv *env, jobject thiz) {
    return fromEnv(env, "FID_SIGNING_KEY");
}

JNIEXPORT jstring JNICALL Java_ai_soldavik_fid_FidKeys_getFidTokenProd(JNIEnv *env, jobject thiz) {
    return fromEnv(env, "FID_SIGNING_KEY_RELEASE");
}
