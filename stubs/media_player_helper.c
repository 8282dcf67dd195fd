/*
 * Stand-in for Unity's native plug-in side of MobileMediaPlayer (libmedia_player_helper). It makes
 * no GL texture: it hands out texture names, keeps each player's event listener, and logs through
 * android.util.Log (tag media_player_helper) what Unity would receive.
 */
#include <jni.h>
#include <stdio.h>

#define MAX_PLAYERS 64

static jint next_texture = 1;
static jint listeners[MAX_PLAYERS];

static void log_line(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "media_player_helper");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static jint listener_of(jint index) {
    return index >= 0 && index < MAX_PLAYERS ? listeners[index] : 0;
}

JNIEXPORT jint JNICALL
Java_qualetec_mobilemediaplayer_MobileMediaPlayer_genSurfaceTexturePointer(JNIEnv *env, jobject self, jint index) {
    return next_texture++;
}

JNIEXPORT void JNICALL
Java_qualetec_mobilemediaplayer_MobileMediaPlayer_setMediaPlayerEventListener(JNIEnv *env, jobject self, jint index,
                                                                             jint listener) {
    if (index >= 0 && index < MAX_PLAYERS)
        listeners[index] = listener;
}

JNIEXPORT void JNICALL
Java_qualetec_mobilemediaplayer_MobileMediaPlayer_onMediaPlayerEvent(JNIEnv *env, jobject self, jint index,
                                                                    jobject event) {
    jclass type = (*env)->GetObjectClass(env, event);
    jmethodID name_method = (*env)->GetMethodID(env, type, "name", "()Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallObjectMethod(env, event, name_method);
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    char text[160];
    snprintf(text, sizeof text, "player %d event %s to listener %d", index, chars, listener_of(index));
    (*env)->ReleaseStringUTFChars(env, name, chars);
    log_line(env, text);
}

JNIEXPORT void JNICALL
Java_qualetec_mobilemediaplayer_MobileMediaPlayer_setSurfaceTextureMatrix(JNIEnv *env, jobject self, jint index,
                                                                         jfloatArray matrix) {
    jfloat values[16] = {0};
    jsize count = (*env)->GetArrayLength(env, matrix);
    (*env)->GetFloatArrayRegion(env, matrix, 0, count < 16 ? count : 16, values);
    char text[400];
    int used = snprintf(text, sizeof text, "player %d texture matrix", index);
    for (int i = 0; i < 16 && used < (int) sizeof text; i++)
        used += snprintf(text + used, sizeof text - used, " %g", values[i]);
    log_line(env, text);
}
