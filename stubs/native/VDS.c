/*
 * STAND-IN for the native video data service library (libVDS) that tv.pelbevex.vds.VideoDataService
 * loads, which cannot be had here. It passes URLs through: addProgram gives a handle for a URL, and
 * startPlay fills the map with one default definition ("*SD") pointing at that URL.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "tv_pelbevex_vds_VideoDataService.h"

#define MAX_PROGRAMS 256

static char *programs[MAX_PROGRAMS];
static int program_count = 0;

static void set_result(JNIEnv *env, jobject data, const char *text)
{
    jclass type = (*env)->GetObjectClass(env, data);
    jfieldID field = (*env)->GetFieldID(env, type, "result", "Ljava/lang/String;");
    (*env)->SetObjectField(env, data, field, (*env)->NewStringUTF(env, text));
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_vds_VideoDataService_addProgram(JNIEnv *env, jobject self,
        jstring url, jint type, jobject out)
{
    char handle[32];
    if (url == NULL || program_count >= MAX_PROGRAMS) return -1;
    const char *text = (*env)->GetStringUTFChars(env, url, NULL);
    programs[program_count] = strdup(text);
    (*env)->ReleaseStringUTFChars(env, url, text);
    snprintf(handle, sizeof handle, "vds-handle-%d", program_count++);
    set_result(env, out, handle);
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_vds_VideoDataService_getVersion(JNIEnv *env, jobject self, jobject out)
{
    set_result(env, out, "VDS stand-in 1.0");
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_vds_VideoDataService_removeProgram(JNIEnv *env, jobject self)
{
    for (int i = 0; i < program_count; i++) free(programs[i]);
    program_count = 0;
    return 0;
}

JNIEXPORT jboolean JNICALL Java_tv_pelbevex_vds_VideoDataService_start(JNIEnv *env, jobject self,
        jstring serial, jstring key, jstring version, jstring pushInfo)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_vds_VideoDataService_startPlay(JNIEnv *env, jobject self,
        jstring handle, jobject map)
{
    int index = -1;
    if (handle == NULL || map == NULL) return -1;
    const char *text = (*env)->GetStringUTFChars(env, handle, NULL);
    if (sscanf(text, "vds-handle-%d", &index) != 1) index = -1;
    (*env)->ReleaseStringUTFChars(env, handle, text);
    if (index < 0 || index >= program_count) return -1;
    jclass type = (*env)->GetObjectClass(env, map);
    jmethodID put = (*env)->GetMethodID(env, type, "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    (*env)->CallObjectMethod(env, map, put, (*env)->NewStringUTF(env, "*SD"),
            (*env)->NewStringUTF(env, programs[index]));
    return 0;
}

JNIEXPORT jboolean JNICALL Java_tv_pelbevex_vds_VideoDataService_stop(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_tv_pelbevex_vds_VideoDataService_stopPlay(JNIEnv *env, jobject self, jstring handle)
{
    return 0;
}
