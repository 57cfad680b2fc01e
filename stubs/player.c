/*
 * Stand-in for libim360 (see im360.h): the player and its config. The renderer is not rebuilt: a
 * frame is a plain placeholder of the viewport's size; touch and keys turn the scene's camera.
 */
#include "entities.h"

#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STARTED 1
#define CHANGED 2
#define KEY_STEP 5.0

static obj *scene_of(jlong player)
{
	return O(get_i(O(player), "scene", 0));
}

static float clamp(float v, float lo, float hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

JNI(jlong, player_Player, jniCreate)(JNIEnv *env, jobject self)
{
	obj *p = obj_new(K_PLAYER), *scene = scene_new();
	set_i(p, "scene", H(scene));
	set_i(scene, "player", H(p));
	set_i(p, "config", H(obj_new(K_PLAYERCONFIG)));
	return H(p);
}

JNI(jlong, player_Player, jniInit)(JNIEnv *env, jobject self, jlong h)
{
	return 0;
}

JNI(jlong, player_Player, jniDestroy)(JNIEnv *env, jobject self, jlong h)
{
	return 0;
}

JNI(jlong, player_Player, jniGetConfig)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "config", 0);
}

JNI(void, player_PlayerConfig, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

JNI(jint, player_PlayerConfig, jniGetRenderConfigType)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "renderConfigType", 0);
}

JNI(void, player_PlayerConfig, jniSetRenderConfigType)(JNIEnv *env, jobject self, jlong h, jint type)
{
	set_i(O(h), "renderConfigType", type);
}

JNI(void, player_Player, jniRender)(JNIEnv *env, jobject self, jlong h)
{
	media_update(env, scene_of(h));
}

JNI(void, player_Player, jniResize)(JNIEnv *env, jobject self, jlong h, jint w, jint hh)
{
	set_i(O(h), "width", w);
	set_i(O(h), "height", hh);
}

JNI(void, player_Player, jniRestoreResources)(JNIEnv *env, jobject self, jlong h) {}

JNI(void, player_Player, jniSetActive)(JNIEnv *env, jobject self, jlong h, jboolean active)
{
	media_set_active(env, scene_of(h), active);
}

JNI(jlong, player_Player, jniGetScene)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "scene", 0);
}

JNI(void, player_Player, jniSetScene)(JNIEnv *env, jobject self, jlong h, jlong scene)
{
	set_i(O(h), "scene", scene);
	set_i(O(scene), "player", h);
}

JNI(void, player_Player, jniSetViewMode)(JNIEnv *env, jobject self, jlong h, jint mode)
{
	set_i(O(h), "viewMode", mode);
}

JNI(jint, player_Player, jniGetViewMode)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "viewMode", 0);
}

/* touch: a pan's move turns the camera by (fov / viewport height) degrees a pixel, so that the
 * content follows the finger */
JNI(jboolean, player_Player, jniPan)(JNIEnv *env, jobject self, jlong h, jint status, jfloat x, jfloat y, jfloat px, jfloat py)
{
	obj *scene = scene_of(h), *camera = camera_of(scene);
	if (!camera || !(get_i(scene, "lookFlags", 0) & LM_FINGER))
		return JNI_FALSE;
	if (status == CHANGED) {
		int64_t height = get_i(O(h), "height", 0);
		float k = get_d(camera, "Fov", 60) / (height > 0 ? height : 1);
		set_d(camera, "RotationY", get_d(camera, "RotationY", 0) + (x - px) * k);
		set_d(camera, "RotationX", clamp(get_d(camera, "RotationX", 0) + (py - y) * k, -90, 90));
	}
	return JNI_TRUE;
}

JNI(jboolean, player_Player, jniPinch)(JNIEnv *env, jobject self, jlong h, jint status, jfloat scale)
{
	obj *camera = camera_of(scene_of(h));
	if (!camera)
		return JNI_FALSE;
	if (status == STARTED)
		set_d(O(h), "pinchFov", get_d(camera, "Fov", 60));
	else if (status == CHANGED && scale > 0)
		set_d(camera, "Fov", clamp(get_d(O(h), "pinchFov", 60) / scale,
				get_d(camera, "FovRangeMin", 30), get_d(camera, "FovRangeMax", 90)));
	return JNI_TRUE;
}

JNI(jboolean, player_Player, jniTap)(JNIEnv *env, jobject self, jlong h, jint id, jfloat x, jfloat y)
{
	obj *scene = scene_of(h), *e = event_new("TapEvent", 0, "Tapped");
	set_d(e, "screenX", x);
	set_d(e, "screenY", y);
	raise_event(scene, e);
	return scene != NULL;
}

/* the DPAD arrows (KEYCODE_DPAD_UP 19 to RIGHT 22) turn the camera a step on key down */
JNI(jboolean, player_Player, jniHandleKeyEvent)(JNIEnv *env, jobject self, jlong h, jint id, jint action, jint flags, jint keyCode, jint modifiers, jint metaState)
{
	static const char *keys[] = { "RotationX", "RotationX", "RotationY", "RotationY" };
	static const float steps[] = { KEY_STEP, -KEY_STEP, KEY_STEP, -KEY_STEP };
	obj *camera = camera_of(scene_of(h));
	int k = keyCode - 19;
	if (!camera || k < 0 || k > 3)
		return JNI_FALSE;
	if (action == 0) {
		float v = get_d(camera, keys[k], 0) + steps[k];
		set_d(camera, keys[k], k < 2 ? clamp(v, -90, 90) : v);
	}
	return JNI_TRUE;
}

/* the current frame: a binary PPM of the viewport's size in one solid colour */
JNI(jboolean, player_Player, jniToFile)(JNIEnv *env, jobject self, jlong h, jstring file)
{
	char *path = cstr(env, file);
	FILE *f = path && h ? fopen(path, "wb") : NULL;
	free(path);
	if (!f)
		return JNI_FALSE;
	int w = get_i(O(h), "width", 0), hh = get_i(O(h), "height", 0), ok = fprintf(f, "P6\n%d %d\n255\n", w, hh) > 0;
	static const unsigned char grey[3] = { 32, 32, 32 };
	for (long i = 0; ok && i < (long)w * hh; i++)
		ok = fwrite(grey, 3, 1, f) == 1;
	return fclose(f) == 0 && ok;
}

JNI(jboolean, player_Player, jniRenderEye)(JNIEnv *env, jobject self, jlong h, jint eye, jfloatArray view, jfloatArray projection)
{
	/* the renderer is not rebuilt, so an eye draws nothing */
	return h != 0;
}

/* loading into the player */

JNI(jboolean, player_Player, jniLoadMedia)(JNIEnv *env, jobject self, jlong h, jstring url)
{
	char *u = cstr(env, url);
	int ok = scene_load_media(env, scene_of(h), u);
	free(u);
	return ok;
}

static int load_video(JNIEnv *env, jlong h, obj *video)
{
	char url[4096], path[2048], file[2048];
	get_s(video, "VideoUrl", "", url, sizeof url);
	if (!*url)
		snprintf(url, sizeof url, "%s%s", get_s(video, "VideoPath", "", path, sizeof path),
				get_s(video, "VideoFile", "", file, sizeof file));
	return video && scene_load_video(env, scene_of(h), url);
}

JNI(jboolean, player_Player, jniLoadVideo)(JNIEnv *env, jobject self, jlong h, jlong video)
{
	return load_video(env, h, O(video));
}

JNI(jboolean, player_Player, jniLoadPackage)(JNIEnv *env, jobject self, jlong h, jlong pkg)
{
	char file[4096];
	get_s(O(pkg), "PackageFile", "", file, sizeof file);
	if (!file_exists(file))
		get_s(O(pkg), "PackageUrl", "", file, sizeof file);
	return pkg && scene_load_media(env, scene_of(h), file);
}

/* plays the first video of the source that the content folder serves */
JNI(jboolean, player_Player, jniLoadSourceById)(JNIEnv *env, jobject self, jlong h, jlong id)
{
	char document[64];
	snprintf(document, sizeof document, "sources/%lld.json", (long long)id);
	obj *source = ws_load(K_SOURCE, document, INT_MAX), *video = NULL;
	for (int i = 0; source && i < source->kids.n && !video; i++)
		if (source->kids.at[i]->kind == K_VIDEO)
			video = source->kids.at[i];
	return video && load_video(env, h, video);
}
