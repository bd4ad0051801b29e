/*
 * Stand-in for OziExplorer and its API (oziapi.dll), reached by qualavo.nat.OZIJava
 * through JNI. OziExplorer is a Windows host program and is not rebuilt here: this
 * library lets the program's own code run. It counts OziExplorer as running, prints
 * on stdout what OziExplorer would now show, keeps the path of each loaded track so
 * that a track can be saved again, and converts between equal datums only.
 * Returns as OZIJava's callers read them: 0 success, -1 failure.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_TRACKS 100

static char *tracks[MAX_TRACKS + 1];

static void print_loaded(JNIEnv *env, const char *what, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    printf("OziExplorer stand-in: loaded %s %s\n", what, p);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_jloadOziApiDll(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_jreleaseOziApiDll(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziFindOZI(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziLoadWPFile(JNIEnv *env, jclass cls, jstring f)
{
    print_loaded(env, "waypoint file", f);
    return 0;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziLoadMap(JNIEnv *env, jclass cls, jstring map)
{
    print_loaded(env, "map", map);
    return 0;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziLoadTrackFile(JNIEnv *env, jclass cls, jint n, jstring f)
{
    char what[32];
    const char *p;
    if (n < 1 || n > MAX_TRACKS) return -1;
    p = (*env)->GetStringUTFChars(env, f, NULL);
    free(tracks[n]);
    tracks[n] = strdup(p);
    (*env)->ReleaseStringUTFChars(env, f, p);
    snprintf(what, sizeof what, "track %d", (int)n);
    print_loaded(env, what, f);
    return 0;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziClearAllTracks(JNIEnv *env, jclass cls)
{
    int i;
    for (i = 0; i <= MAX_TRACKS; i++) {
        free(tracks[i]);
        tracks[i] = NULL;
    }
    return 0;
}

/* copies the file last loaded as track n to f */
JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziSaveTrackFile(JNIEnv *env, jclass cls, jint n, jstring f)
{
    char buf[4096];
    size_t len;
    int ok = 1;
    FILE *in, *out;
    const char *p;
    if (n < 1 || n > MAX_TRACKS || tracks[n] == NULL) return -1;
    in = fopen(tracks[n], "rb");
    if (in == NULL) return -1;
    p = (*env)->GetStringUTFChars(env, f, NULL);
    out = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, f, p);
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    while ((len = fread(buf, 1, sizeof buf, in)) > 0)
        if (fwrite(buf, 1, len, out) != len) ok = 0;
    fclose(in);
    if (fclose(out) != 0) ok = 0;
    return ok ? 0 : -1;
}

/* there are no datum tables here: only a conversion between equal datums succeeds */
JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziConvertDatum(JNIEnv *env, jclass cls,
        jstring dat1, jstring dat2, jdouble dlat, jdouble dlong)
{
    const char *d1, *d2;
    int same;
    if (dat1 == NULL || dat2 == NULL) return -1;
    d1 = (*env)->GetStringUTFChars(env, dat1, NULL);
    d2 = (*env)->GetStringUTFChars(env, dat2, NULL);
    same = strcmp(d1, d2) == 0;
    (*env)->ReleaseStringUTFChars(env, dat1, d1);
    (*env)->ReleaseStringUTFChars(env, dat2, d2);
    if (!same) return -1;
    (*env)->SetStaticDoubleField(env, cls, (*env)->GetStaticFieldID(env, cls, "dlat", "D"), dlat);
    (*env)->SetStaticDoubleField(env, cls, (*env)->GetStaticFieldID(env, cls, "dlong", "D"), dlong);
    return 0;
}

/* no map is on screen */
JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziGetPixelXY(JNIEnv *env, jclass cls,
        jdouble dlat, jdouble dlong, jint px, jint py)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziSaveMap(JNIEnv *env, jclass cls, jstring map)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziSaveMapImage(JNIEnv *env, jclass cls, jstring map)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziMapDblClickON(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_qualavo_nat_OZIJava_joziMapDblClickOFF(JNIEnv *env, jclass cls)
{
    return 0;
}
