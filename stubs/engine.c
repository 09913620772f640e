/*
 * Stand-in for the native game engine (libgame), which is not rebuilt here.
 * It exports every native method of com.lormetro.playground.PlaygroundGame; each one logs its
 * call with its arguments through android.util.Log.v under the tag "PlaygroundEngine" and
 * returns 0 or "". getStoreType returns the environment variable PLAYGROUND_STORE_TYPE as a
 * number (0 when unset): 0 runs the Amazon build, 1 the Google Play build.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) Java_com_lormetro_playground_PlaygroundGame_##name

/* Logs one line, "name(arguments)", formatted with printf's rules. */
static void logCall(JNIEnv *env, const char *format, ...) {
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID v = (*env)->GetStaticMethodID(env, log, "v", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, v, (*env)->NewStringUTF(env, "PlaygroundEngine"),
                                (*env)->NewStringUTF(env, line));
}

/* A Java string's characters, or "null"; release with str_done. */
static const char *str(JNIEnv *env, jstring s) {
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void str_done(JNIEnv *env, jstring s, const char *chars) {
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void logNoArgs(JNIEnv *env, const char *name) { logCall(env, "%s()", name); }

static void logString(JNIEnv *env, const char *name, jstring a) {
    const char *ca = str(env, a);
    logCall(env, "%s(%s)", name, ca);
    str_done(env, a, ca);
}

static void logIntString(JNIEnv *env, const char *name, jint i, jstring a) {
    const char *ca = str(env, a);
    logCall(env, "%s(%d, %s)", name, i, ca);
    str_done(env, a, ca);
}

static void logItem(JNIEnv *env, const char *name, jstring id, jstring title, jstring description,
                    jstring price, jfloat amount, jstring currency) {
    const char *c1 = str(env, id), *c2 = str(env, title), *c3 = str(env, description),
               *c4 = str(env, price), *c6 = str(env, currency);
    logCall(env, "%s(%s, %s, %s, %s, %g, %s)", name, c1, c2, c3, c4, amount, c6);
    str_done(env, id, c1); str_done(env, title, c2); str_done(env, description, c3);
    str_done(env, price, c4); str_done(env, currency, c6);
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass c) { logNoArgs(env, "init"); }
JNIEXPORT void JNICALL FN(shutdown)(JNIEnv *env, jclass c) { logNoArgs(env, "shutdown"); }
JNIEXPORT void JNICALL FN(back)(JNIEnv *env, jclass c) { logNoArgs(env, "back"); }
JNIEXPORT void JNICALL FN(pause)(JNIEnv *env, jclass c) { logNoArgs(env, "pause"); }
JNIEXPORT void JNICALL FN(nativeRelease)(JNIEnv *env, jclass c) { logNoArgs(env, "nativeRelease"); }

JNIEXPORT jstring JNICALL FN(getFlurryId)(JNIEnv *env, jclass c) {
    logNoArgs(env, "getFlurryId");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL FN(drawFrame)(JNIEnv *env, jclass c) {
    logNoArgs(env, "drawFrame");
    return 0;
}

JNIEXPORT jint JNICALL FN(getStoreType)(JNIEnv *env, jclass c) {
    const char *storeType = getenv("PLAYGROUND_STORE_TYPE");
    jint result = storeType == NULL ? 0 : atoi(storeType);
    logCall(env, "getStoreType() = %d", result);
    return result;
}

JNIEXPORT void JNICALL FN(onAlertDismissed)(JNIEnv *env, jclass c, jint tag, jint buttonIndex) {
    logCall(env, "onAlertDismissed(%d, %d)", tag, buttonIndex);
}

JNIEXPORT jint JNICALL FN(alertGetValue)(JNIEnv *env, jclass c, jint tag) {
    logCall(env, "alertGetValue(%d)", tag);
    return 0;
}

JNIEXPORT void JNICALL FN(googlePurchaseResponse)(JNIEnv *env, jclass c, jint status, jstring receipt) {
    logIntString(env, "googlePurchaseResponse", status, receipt);
}

JNIEXPORT void JNICALL FN(amazonPurchaseResponse)(JNIEnv *env, jclass c, jint status, jstring receipt) {
    logIntString(env, "amazonPurchaseResponse", status, receipt);
}

JNIEXPORT void JNICALL FN(googleItemResponse)(JNIEnv *env, jclass c, jstring id, jstring title,
        jstring description, jstring price, jfloat amount, jstring currency) {
    logItem(env, "googleItemResponse", id, title, description, price, amount, currency);
}

JNIEXPORT void JNICALL FN(amazonItemResponse)(JNIEnv *env, jclass c, jstring id, jstring title,
        jstring description, jstring price, jfloat amount, jstring currency) {
    logItem(env, "amazonItemResponse", id, title, description, price, amount, currency);
}

JNIEXPORT void JNICALL FN(nativeInit)(JNIEnv *env, jclass c, jobject game) {
    logCall(env, "nativeInit(%s)", game == NULL ? "null" : "game");
}

JNIEXPORT void JNICALL FN(preInit)(JNIEnv *env, jclass c, jstring apk, jint keyHash, jstring locale,
        jstring model, jstring osVersion, jstring market, jstring player, jstring country,
        jstring timeZone, jstring cpu, jstring token) {
    jstring s[] = { apk, locale, model, osVersion, market, player, country, timeZone, cpu, token };
    const char *cs[10];
    for (int i = 0; i < 10; i++) cs[i] = str(env, s[i]);
    logCall(env, "preInit(%s, %d, %s, %s, %s, %s, %s, %s, %s, %s, %s)", cs[0], keyHash, cs[1], cs[2],
            cs[3], cs[4], cs[5], cs[6], cs[7], cs[8], cs[9]);
    for (int i = 0; i < 10; i++) str_done(env, s[i], cs[i]);
}

JNIEXPORT void JNICALL FN(keyEvent)(JNIEnv *env, jclass c, jint action, jint keyCode) {
    logCall(env, "keyEvent(%d, %d)", action, keyCode);
}

JNIEXPORT void JNICALL FN(touchEvent)(JNIEnv *env, jclass c, jlong time, jint action, jfloat x,
        jfloat y, jint touchId) {
    logCall(env, "touchEvent(%lld, %d, %g, %g, %d)", (long long) time, action, x, y, touchId);
}

JNIEXPORT void JNICALL FN(setDisplay)(JNIEnv *env, jclass c, jint width, jint height, jint stride,
        jint stateFlags, jint orientation) {
    logCall(env, "setDisplay(%d, %d, %d, %d, %d)", width, height, stride, stateFlags, orientation);
}

JNIEXPORT void JNICALL FN(makeP3NRequest)(JNIEnv *env, jclass c, jstring args) {
    logString(env, "makeP3NRequest", args);
}

JNIEXPORT void JNICALL FN(sendP3NMetric)(JNIEnv *env, jclass c, jstring name, jstring value) {
    const char *cn = str(env, name), *cv = str(env, value);
    logCall(env, "sendP3NMetric(%s, %s)", cn, cv);
    str_done(env, name, cn);
    str_done(env, value, cv);
}

JNIEXPORT void JNICALL FN(addApkFileHandle)(JNIEnv *env, jclass c, jobject fileDescriptor) {
    jint fd = -1;
    if (fileDescriptor != NULL) {
        jclass type = (*env)->GetObjectClass(env, fileDescriptor);
        fd = (*env)->GetIntField(env, fileDescriptor, (*env)->GetFieldID(env, type, "fd", "I"));
    }
    logCall(env, "addApkFileHandle(%d)", fd);
}

JNIEXPORT void JNICALL FN(addApkFileInfo)(JNIEnv *env, jclass c, jobject info) {
    if (info == NULL) {
        logCall(env, "addApkFileInfo(null)");
        return;
    }
    jclass type = (*env)->GetObjectClass(env, info);
    jstring name = (jstring) (*env)->GetObjectField(env, info,
            (*env)->GetFieldID(env, type, "name", "Ljava/lang/String;"));
    jlong start = (*env)->GetLongField(env, info, (*env)->GetFieldID(env, type, "start", "J"));
    jlong offset = (*env)->GetLongField(env, info, (*env)->GetFieldID(env, type, "offset", "J"));
    const char *cn = str(env, name);
    logCall(env, "addApkFileInfo(%s, %lld, %lld)", cn, (long long) start, (long long) offset);
    str_done(env, name, cn);
}

JNIEXPORT void JNICALL FN(registerDeviceTokenWithP3N)(JNIEnv *env, jclass c, jstring token) {
    logString(env, "registerDeviceTokenWithP3N", token);
}

JNIEXPORT void JNICALL FN(registerPushNotificationClickWithP3N)(JNIEnv *env, jclass c, jstring id) {
    logString(env, "registerPushNotificationClickWithP3N", id);
}

JNIEXPORT void JNICALL FN(mediaCompleteCallback)(JNIEnv *env, jclass c, jint index) {
    logCall(env, "mediaCompleteCallback(%d)", index);
}

JNIEXPORT void JNICALL FN(scanFolderForResources)(JNIEnv *env, jclass c, jstring path) {
    logString(env, "scanFolderForResources", path);
}
