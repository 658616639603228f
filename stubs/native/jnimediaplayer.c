/*
 * Stand-in for the app's native player library (libjnimediaplayer), which cannot be had here.
 * A plain stand-in of a renderer, not a decoder: naInit reads the duration from a WAV header,
 * the position advances with the clock times the speed while playing, the effect setters keep
 * their values, and a native thread calls jniOnCompletion() on the Java player when the position
 * reaches the duration while playing. No sound and no video are made.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_com_galratix_SpeedChangeMusicPlayer_galratixMediaPlayer_MediaPlayer_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *vm;
static jobject javaPlayer;
static int watcherStarted;

static int durationMs, playing, prepared, ended;
static double baseMs, anchorSec, speed = 1;
static int bmpWidth, bmpHeight;
static double pitch, eq[5], volL, volR, reverbScale, seekSec = -1;
static char reverbPath[1024];
static int lenReverb, bassVoice, skipSilence, skipMaxMs, skipSwscale;
static int plays, resumes, stops;

static double now(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Position in ms; called with the lock held. */
static double position(void) {
	double p = baseMs;
	if (playing) p += (now() - anchorSec) * 1000 * speed;
	return p > durationMs ? durationMs : p;
}

/* Fixes the position as the new base before playing, speed or position change. */
static void rebase(void) {
	baseMs = position();
	anchorSec = now();
}

static unsigned le32(const unsigned char *b) {
	return b[0] | b[1] << 8 | b[2] << 16 | (unsigned) b[3] << 24;
}

/* Duration in ms from a RIFF/WAVE header, or -1 when the file is no WAV file. */
static int wavDurationMs(const char *path) {
	FILE *f = fopen(path, "rb");
	unsigned char h[12], c[8], fmt[16];
	unsigned byteRate = 0;
	int result = -1;
	if (!f) return -1;
	if (fread(h, 1, 12, f) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
		while (fread(c, 1, 8, f) == 8) {
			unsigned size = le32(c + 4);
			if (!memcmp(c, "fmt ", 4) && size >= 16) {
				if (fread(fmt, 1, 16, f) != 16) break;
				byteRate = le32(fmt + 8);
				size -= 16;
			} else if (!memcmp(c, "data", 4)) {
				if (byteRate) result = (int) (size * 1000.0 / byteRate);
				break;
			}
			if (fseek(f, size + (size & 1), SEEK_CUR)) break;
		}
	}
	fclose(f);
	return result;
}

/* Calls jniOnCompletion() once each time the position reaches the duration while playing. */
static void *watch(void *arg) {
	JNIEnv *env;
	(void) arg;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	for (;;) {
		jobject target = NULL;
		usleep(5000);
		pthread_mutex_lock(&lock);
		if (playing && !ended && durationMs > 0 && position() >= durationMs) {
			ended = 1;
			if (javaPlayer) target = (*env)->NewLocalRef(env, javaPlayer);
		}
		pthread_mutex_unlock(&lock);
		if (target) {
			jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), "jniOnCompletion", "()V");
			if (m) (*env)->CallVoidMethod(env, target, m);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
			(*env)->DeleteLocalRef(env, target);
		}
	}
	return NULL;
}

JNIEXPORT jint JNICALL FN(naInit)(JNIEnv *env, jclass cls, jstring path) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int d = wavDurationMs(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	pthread_mutex_lock(&lock);
	durationMs = d < 0 ? 0 : d;
	playing = prepared = ended = 0;
	baseMs = 0;
	pthread_mutex_unlock(&lock);
	return d < 0 ? -1 : 0;
}

JNIEXPORT void JNICALL FN(naJavaMethod)(JNIEnv *env, jobject thiz) {
	pthread_t t;
	pthread_mutex_lock(&lock);
	if (javaPlayer) (*env)->DeleteGlobalRef(env, javaPlayer);
	javaPlayer = (*env)->NewGlobalRef(env, thiz);
	if (!watcherStarted) {
		(*env)->GetJavaVM(env, &vm);
		if (pthread_create(&t, NULL, watch, NULL) == 0) {
			pthread_detach(t);
			watcherStarted = 1;
		}
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(naPlay)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	plays++;
	rebase();
	playing = prepared = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(naPause)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	rebase();
	playing = 0;
	pthread_mutex_unlock(&lock);
}

/* Audio only: there is no video to pause. */
JNIEXPORT void JNICALL FN(naPauseOnlyVideo)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL FN(naResume)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	resumes++;
	if (!playing) {
		rebase();
		playing = 1;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(naStop)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	stops++;
	playing = prepared = ended = 0;
	baseMs = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(naFree)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	playing = prepared = ended = 0;
	baseMs = 0;
	durationMs = 0;
	if (javaPlayer) (*env)->DeleteGlobalRef(env, javaPlayer);
	javaPlayer = NULL;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(naCommonFree)(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT void JNICALL FN(naResetFlag)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	rebase();
	playing = prepared = ended = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(naGetDuration)(JNIEnv *env, jclass cls) {
	return durationMs;
}

JNIEXPORT jint JNICALL FN(naGetCurrentPosition)(JNIEnv *env, jclass cls) {
	int p;
	pthread_mutex_lock(&lock);
	p = (int) position();
	pthread_mutex_unlock(&lock);
	return p;
}

JNIEXPORT jint JNICALL FN(naSeekTo)(JNIEnv *env, jclass cls, jdouble sec) {
	pthread_mutex_lock(&lock);
	seekSec = sec;
	baseMs = sec < 0 ? 0 : sec * 1000 > durationMs ? durationMs : sec * 1000;
	anchorSec = now();
	ended = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jboolean JNICALL FN(naGetSpeedPrepared)(JNIEnv *env, jclass cls) {
	return prepared ? JNI_TRUE : JNI_FALSE;
}

/* A speed of 0 or less (start() sends 0 when no speed was set) keeps the speed in force. */
JNIEXPORT jfloat JNICALL FN(naSetPlaybackSpeed)(JNIEnv *env, jclass cls, jfloat s) {
	float applied;
	pthread_mutex_lock(&lock);
	if (s > 0) {
		rebase();
		speed = s;
	}
	applied = (float) speed;
	pthread_mutex_unlock(&lock);
	return applied;
}

JNIEXPORT void JNICALL FN(naSetSkipSwscale)(JNIEnv *env, jclass cls, jint mode) {
	skipSwscale = mode;
}

JNIEXPORT jint JNICALL FN(naGetVideoWidth)(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT jint JNICALL FN(naGetVideoHeight)(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT void JNICALL FN(naSetSurface)(JNIEnv *env, jclass cls, jobject surface) {
}

JNIEXPORT jint JNICALL FN(naSetWidthHeight)(JNIEnv *env, jclass cls, jint w, jint h) {
	bmpWidth = w;
	bmpHeight = h;
	return 0;
}

JNIEXPORT jint JNICALL FN(naSetWidthHeight2)(JNIEnv *env, jclass cls, jint w, jint h) {
	bmpWidth = w;
	bmpHeight = h;
	return 0;
}

JNIEXPORT jint JNICALL FN(naGetBmpWidth)(JNIEnv *env, jclass cls) {
	return bmpWidth;
}

JNIEXPORT jint JNICALL FN(naGetBmpHeight)(JNIEnv *env, jclass cls) {
	return bmpHeight;
}

JNIEXPORT void JNICALL FN(naSetEqualizer)(JNIEnv *env, jclass cls, jdouble a, jdouble b, jdouble c, jdouble d, jdouble e) {
	eq[0] = a; eq[1] = b; eq[2] = c; eq[3] = d; eq[4] = e;
}

JNIEXPORT void JNICALL FN(naSetLRVolume)(JNIEnv *env, jclass cls, jdouble l, jdouble r) {
	volL = l;
	volR = r;
}

JNIEXPORT void JNICALL FN(naSkipSilence)(JNIEnv *env, jclass cls, jboolean on, jint maxMs) {
	skipSilence = on;
	skipMaxMs = maxMs;
}

/* Nothing is decoded, so no silence is ever skipped. */
JNIEXPORT jdouble JNICALL FN(naGetSilentTimeMilliSec)(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT void JNICALL FN(naSetFlagBassVoice)(JNIEnv *env, jclass cls, jboolean on) {
	bassVoice = on;
}

JNIEXPORT void JNICALL FN(naSetPitchSemiTones)(JNIEnv *env, jclass cls, jdouble semiTones) {
	pitch = semiTones;
}

/* Nothing is decoded, so the arrays are left as they are. */
JNIEXPORT void JNICALL FN(naGetFFT)(JNIEnv *env, jclass cls, jdoubleArray real, jdoubleArray img) {
}

JNIEXPORT void JNICALL FN(naSetReverbImpulsePathAndLenreverb)(JNIEnv *env, jclass cls, jstring path, jint len, jdouble scale) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(reverbPath, sizeof reverbPath, "%s", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	lenReverb = len;
	reverbScale = scale;
}

/* Test hook: the calls and values the stand-in has received, for the tests' NativePlayerState. */
JNIEXPORT jstring JNICALL Java_com_galratix_SpeedChangeMusicPlayer_galratixMediaPlayer_NativePlayerState_naState(JNIEnv *env, jclass cls) {
	char s[1400];
	pthread_mutex_lock(&lock);
	snprintf(s, sizeof s, "play=%d resume=%d stop=%d seek=%.3f speed=%g pitch=%g eq=%g,%g,%g,%g,%g lr=%g,%g"
			" reverb=%s,%d,%g bass=%d skip=%d,%d", plays, resumes, stops, seekSec, speed, pitch,
			eq[0], eq[1], eq[2], eq[3], eq[4], volL, volR, reverbPath, lenReverb, reverbScale,
			bassVoice, skipSilence, skipMaxMs);
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, s);
}
