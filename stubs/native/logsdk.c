/*
 * STAND-IN for the native log SDK library (liblogsdk) that tv.pelbevex.logsdk.logSDK loads, which
 * cannot be had here. It sends nothing: init succeeds, and every record it is given is printed on
 * standard error and, when the environment variable LOGSDK_RECORDS names a file, appended there.
 */
#include <stdio.h>
#include <stdlib.h>
#include "tv_pelbevex_logsdk_logSDK.h"

static void print_record(JNIEnv *env, const char *kind, jint type, jstring a, jstring b, jstring c)
{
    jstring parts[3] = {a, b, c};
    const char *path = getenv("LOGSDK_RECORDS");
    FILE *file = path && *path ? fopen(path, "a") : NULL;
    fprintf(stderr, "logsdk %s %d", kind, type);
    if (file) fprintf(file, "%s %d", kind, type);
    for (int i = 0; i < 3; i++) {
        if (!parts[i]) continue;
        const char *text = (*env)->GetStringUTFChars(env, parts[i], NULL);
        fprintf(stderr, " %s", text);
        if (file) fprintf(file, " %s", text);
        (*env)->ReleaseStringUTFChars(env, parts[i], text);
    }
    fprintf(stderr, "\n");
    fflush(stderr);
    if (file) {
        fprintf(file, "\n");
        fclose(file);
    }
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_logsdk_logSDK_logger(JNIEnv *env, jobject self, jstring uniqueTag,
        jstring tag, jstring message)
{
    print_record(env, "logger", 0, uniqueTag, tag, message);
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_logsdk_logSDK_setLoggerTag(JNIEnv *env, jobject self, jstring tag)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_logsdk_logSDK_setLogFieldByKey(JNIEnv *env, jobject self, jstring key,
        jstring value)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_logsdk_logSDK_sendLogger(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jboolean JNICALL Java_tv_pelbevex_logsdk_logSDK_init(JNIEnv *env, jobject self, jstring serverUrl,
        jstring cacheDir, jstring appName, jstring appVersion, jstring dbDir, jstring name)
{
    print_record(env, "init", 0, serverUrl, cacheDir, appName);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_logsdk_logSDK_logUpload(JNIEnv *env, jobject self, jint type, jstring data)
{
    print_record(env, "upload", type, data, NULL, NULL);
    return 0;
}

JNIEXPORT jstring JNICALL Java_tv_pelbevex_logsdk_logSDK_getVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "logsdk stand-in 1.0");
}
