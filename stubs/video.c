/*
 * Stand-in for libim360 (see im360.h): a scene's media. The engine plays video through the host:
 * it makes a com.im360.video.AndroidNativeVideo for the scene, whose nativeHandle is the scene's
 * media object, and turns that object's calls into events on the scene.
 */
#include "im360.h"

#include <stdlib.h>
#include <string.h>

static obj *media_of(obj *scene)
{
	return O(get_i(scene, "media", 0));
}

static obj *media_for(JNIEnv *env, obj *scene)
{
	obj *m = media_of(scene);
	if (m || !scene)
		return m;
	m = obj_new(K_MEDIA);
	set_i(m, "scene", H(scene));
	set_i(m, "texture", gl_name());
	jclass c = (*env)->FindClass(env, "com/im360/video/AndroidNativeVideo");
	jobject video = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(J)V"), H(m));
	m->ref = (*env)->NewGlobalRef(env, video);
	set_i(scene, "media", H(m));
	return m;
}

static void call_void(JNIEnv *env, obj *scene, const char *name);

/* a new clip: its events name it from the start, and its buffered range starts anew */
int scene_load_video(JNIEnv *env, obj *scene, const char *path)
{
	obj *m = media_for(env, scene);
	set_s(m, "url", path);
	set_d(m, "bufferedStart", -1);
	set_d(m, "bufferedEnd", -1);
	jmethodID load = jmethod(env, m, "loadVideo", "(Ljava/lang/String;Ljava/lang/String;)Z");
	return load && (*env)->CallBooleanMethod(env, m->ref, load, jstr(env, path), jstr(env, ""));
}

/* an image replaces the scene's video */
static int load_image(JNIEnv *env, obj *scene, const char *url)
{
	const char *path = url_path(url);
	int ok = scene && (file_exists(path) || (path == url && url && strstr(url, "://")));
	if (ok)
		call_void(env, scene, "release");
	return ok;
}

int scene_load_media(JNIEnv *env, obj *scene, const char *url)
{
	switch (media_type(url)) {
	case 1: return scene_load_video(env, scene, url);
	case 2: return load_image(env, scene, url);
	case 4: return scene_from_file(scene, url);
	default: return 0;
	}
}

/* the sdCardPath when that file exists, else the url */
JNI(jboolean, scene_BasicScene, jniLoadVideo)(JNIEnv *env, jobject self, jlong h, jstring url, jstring sdCardPath)
{
	char *u = cstr(env, url), *sd = cstr(env, sdCardPath);
	int ok = scene_load_video(env, O(h), file_exists(sd) ? sd : u ? u : "");
	free(u);
	free(sd);
	return ok;
}

JNI(jboolean, scene_BasicScene, jniLoadImage)(JNIEnv *env, jobject self, jlong h, jstring url)
{
	char *u = cstr(env, url);
	int ok = load_image(env, O(h), u);
	free(u);
	return ok;
}

JNI(jobject, scene_BasicScene, jniGetMediaPlayer)(JNIEnv *env, jobject self, jlong h)
{
	obj *m = media_of(O(h));
	return m ? (*env)->NewLocalRef(env, m->ref) : NULL;
}

/* the scene's playback goes to its video object; without one there is nothing to play */

static void call_void(JNIEnv *env, obj *scene, const char *name)
{
	obj *m = media_of(scene);
	jmethodID f = jmethod(env, m, name, "()V");
	if (f)
		(*env)->CallVoidMethod(env, m->ref, f);
}

void media_update(JNIEnv *env, obj *scene)
{
	call_void(env, scene, "update");
}

void media_set_active(JNIEnv *env, obj *scene, int active)
{
	call_void(env, scene, active ? "resume" : "suspend");
}

#define MEDIA_GET(jt, Name, java, sig, Call) \
JNI(jt, scene_BasicScene, jniGet##Name)(JNIEnv *env, jobject self, jlong h) \
{ \
	obj *m = media_of(O(h)); \
	jmethodID f = jmethod(env, m, java, sig); \
	return f ? (*env)->Call(env, m->ref, f) : 0; \
}
#define MEDIA_SET(jt, Name, java, sig) \
JNI(void, scene_BasicScene, jniSet##Name)(JNIEnv *env, jobject self, jlong h, jt v) \
{ \
	obj *m = media_of(O(h)); \
	jmethodID f = jmethod(env, m, java, sig); \
	if (f) \
		(*env)->CallVoidMethod(env, m->ref, f, v); \
}

MEDIA_GET(jboolean, Paused, "getPaused", "()Z", CallBooleanMethod)
MEDIA_SET(jboolean, Paused, "setPaused", "(Z)V")
MEDIA_GET(jfloat, Time, "getTime", "()F", CallFloatMethod)
MEDIA_SET(jfloat, Time, "setTime", "(F)V")
MEDIA_GET(jfloat, Duration, "getDuration", "()F", CallFloatMethod)
MEDIA_GET(jboolean, LoopEnabled, "getLoopEnabled", "()Z", CallBooleanMethod)
MEDIA_SET(jboolean, LoopEnabled, "setLoopEnabled", "(Z)V")

/* the video object's calls, raised as events on its scene */

static const char *media_events[] = { "MEDIA_LOADED", "MEDIA_UNLOADED", "MEDIA_PAUSED", "MEDIA_PLAYING",
	"MEDIA_ENDED", "MEDIA_ERROR", "MEDIA_STALLED", "MEDIA_STALL_RECOVERED" };
static const char *time_events[] = { "TIME_CHANGED", "DURATION_CHANGED", "BUFFERED_START_TIME_CHANGED",
	"BUFFERED_END_TIME_CHANGED" };
enum { MEDIA_LOADED, MEDIA_PAUSED = 2, MEDIA_PLAYING, MEDIA_ENDED, MEDIA_ERROR, MEDIA_STALLED, MEDIA_STALL_RECOVERED };

static obj *media_event(obj *m, int id)
{
	char url[4096];
	obj *e = event_new("MediaEvent", id, media_events[id]);
	set_s(e, "url", get_s(m, "url", "", url, sizeof url));
	raise_event(O(get_i(m, "scene", 0)), e);
	return e;
}

static void time_event(obj *m, int id, float time)
{
	obj *e = event_new("TimeChangeEvent", id, time_events[id]);
	set_d(e, "time", time);
	raise_event(O(get_i(m, "scene", 0)), e);
}

JNI(void, video_AndroidNativeVideo, jniOnMediaLoaded)(JNIEnv *env, jobject self, jlong h, jstring url)
{
	jset_s(env, O(h), "url", url);
	media_event(O(h), MEDIA_LOADED);
}

/* IMediaListener.PlayState: PLAYING, PAUSED, ENDED, STALLED, STALL_RECOVERED */
JNI(void, video_AndroidNativeVideo, jniOnMediaPlayStateChange)(JNIEnv *env, jobject self, jlong h, jint state)
{
	static const int ids[] = { MEDIA_PLAYING, MEDIA_PAUSED, MEDIA_ENDED, MEDIA_STALLED, MEDIA_STALL_RECOVERED };
	if (state >= 0 && state < 5)
		media_event(O(h), ids[state]);
}

JNI(void, video_AndroidNativeVideo, jniOnMediaError)(JNIEnv *env, jobject self, jlong h, jint error, jstring message)
{
	jset_s(env, media_event(O(h), MEDIA_ERROR), "message", message);
}

JNI(void, video_AndroidNativeVideo, jniOnMediaTimeChange)(JNIEnv *env, jobject self, jlong h, jfloat time)
{
	time_event(O(h), 0, time);
}

JNI(void, video_AndroidNativeVideo, jniOnMediaDurationChange)(JNIEnv *env, jobject self, jlong h, jfloat duration)
{
	time_event(O(h), 1, duration);
}

/* the buffered range: an event for each end that moved */
JNI(void, video_AndroidNativeVideo, jniOnMediaLoadedTimesChange)(JNIEnv *env, jobject self, jlong h, jfloat start, jfloat end)
{
	const char *keys[] = { "bufferedStart", "bufferedEnd" };
	float times[] = { start, end };
	for (int i = 0; i < 2; i++)
		if (get_d(O(h), keys[i], -1) != times[i]) {
			set_d(O(h), keys[i], times[i]);
			time_event(O(h), 2 + i, times[i]);
		}
}

JNI(jint, video_AndroidNativeVideo, jniGetTextureGLHandle)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "texture", 0);
}
