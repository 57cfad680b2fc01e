/*
 * Stand-in for libim360 (see im360.h): settings (PropertyBag and its singleton Config), the log,
 * device information, media types and the shader program pool.
 */
#include "im360.h"

#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* settings */

JNI(jlong, util_PropertyBag, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_BAG));
}

JNI(void, util_PropertyBag, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(void, util_PropertyBag, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}
JNI(jlong, Config, jniGetHandle)(JNIEnv *env, jobject self)
{
	return H(config());
}
JNI(void, Config, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(void, Config, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

static char *trim(char *s)
{
	while (isspace((unsigned char)*s))
		s++;
	for (char *e = s + strlen(s); e > s && isspace((unsigned char)e[-1]);)
		*--e = 0;
	return s;
}

/* "key = value" lines; blank lines and # comments are skipped */
JNI(jboolean, util_PropertyBag, jniFromFile)(JNIEnv *env, jobject self, jlong h, jstring path)
{
	char *p = cstr(env, path), *text = h ? read_file(p) : NULL, *rest;
	free(p);
	if (!text)
		return JNI_FALSE;
	for (char *line = strtok_r(text, "\r\n", &rest); line; line = strtok_r(NULL, "\r\n", &rest)) {
		char *eq = strchr(line, '=');
		line = trim(line);
		if (!*line || *line == '#' || !eq)
			continue;
		*eq = 0;
		set_s(O(h), trim(line), trim(eq + 1));
	}
	free(text);
	return JNI_TRUE;
}

JNI(jstring, util_PropertyBag, jniGetString)(JNIEnv *env, jobject self, jlong h, jstring key, jstring def)
{
	char *k = cstr(env, key), *d = cstr(env, def);
	jstring r = jget_s(env, O(h), k, d ? d : "");
	free(k);
	free(d);
	return r;
}

JNI(void, util_PropertyBag, jniSetString)(JNIEnv *env, jobject self, jlong h, jstring key, jstring v)
{
	char *k = cstr(env, key);
	jset_s(env, O(h), k, v);
	free(k);
}

#define BAG_NUMBER(Name, jt, get, set) \
JNI(jt, util_PropertyBag, jniGet##Name)(JNIEnv *env, jobject self, jlong h, jstring key, jt def) \
{ \
	char *k = cstr(env, key); \
	jt r = (jt)get(O(h), k, def); \
	free(k); \
	return r; \
} \
JNI(void, util_PropertyBag, jniSet##Name)(JNIEnv *env, jobject self, jlong h, jstring key, jt v) \
{ \
	char *k = cstr(env, key); \
	set(O(h), k, v); \
	free(k); \
}

static int64_t get_bool(obj *o, const char *key, int64_t def)
{
	return get_i(o, key, def) != 0;
}

BAG_NUMBER(Bool, jboolean, get_bool, set_i)
BAG_NUMBER(Int, jint, get_i, set_i)
BAG_NUMBER(Float, jfloat, get_d, set_d)
BAG_NUMBER(Double, jdouble, get_d, set_d)

/* the log */

static FILE *log_file;

JNI(jlong, util_Logger, jniGetHandle)(JNIEnv *env, jobject self)
{
	return H(singleton(K_LOGGER));
}

JNI(void, util_Logger, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(void, util_Logger, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

static void make_parents(char *path)
{
	for (char *s = strchr(path + 1, '/'); s; s = strchr(s + 1, '/')) {
		*s = 0;
		mkdir(path, 0777);
		*s = '/';
	}
}

JNI(jboolean, util_Logger, jniOpen)(JNIEnv *env, jobject self, jlong h, jstring file, jboolean overwrite)
{
	char *p = cstr(env, file);
	if (!p)
		return JNI_FALSE;
	make_parents(p);
	lock();
	if (log_file)
		fclose(log_file);
	log_file = fopen(p, overwrite ? "w" : "a");
	unlock();
	free(p);
	return log_file != NULL;
}

static void log_line(JNIEnv *env, const char *level, jstring tag, jstring message)
{
	char *t = cstr(env, tag), *m = cstr(env, message);
	lock();
	if (log_file) {
		fprintf(log_file, "%s %s: %s\n", level, t ? t : "", m ? m : "");
		fflush(log_file);
	}
	unlock();
	free(t);
	free(m);
}

#define LOG_LEVEL(Name, level) \
JNI(void, util_Logger, jni##Name)(JNIEnv *env, jobject self, jlong h, jstring tag, jstring message) \
{ \
	log_line(env, level, tag, message); \
}

LOG_LEVEL(Debug, "DEBUG")
LOG_LEVEL(Info, "INFO")
LOG_LEVEL(Warn, "WARN")
LOG_LEVEL(Error, "ERROR")

/* device information */

JNI(jlong, device_DeviceInfo, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_DEVICEINFO));
}

JNI(void, device_DeviceInfo, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(void, device_DeviceInfo, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

JNI(jboolean, device_DeviceInfo, jniIsHandleValid)(JNIEnv *env, jobject self, jlong h)
{
	return h && O(h)->kind == K_DEVICEINFO;
}

/* degrees for the ScreenOrientation ordinals PORTRAIT, PORTRAIT_UPSIDE_DOWN, LANDSCAPE_RIGHT and
 * LANDSCAPE_LEFT */
float orientation_degrees(int ordinal)
{
	static const float degrees[] = { 0, 180, 90, 270 };
	return ordinal >= 0 && ordinal < 4 ? degrees[ordinal] : 0;
}

JNI(jfloat, device_DeviceInfo, jniGet2DScreenRotation)(JNIEnv *env, jobject self, jlong h)
{
	return orientation_degrees(get_i(config(), "info.screenOrientation", 0));
}

/* media types: 1 video, 2 image, 3 audio, 4 scene, 0 unknown */

int media_type(const char *file)
{
	static const char *types[] = { "", " mp4 m4v mov 3gp mkv webm ", " jpg jpeg png gif bmp webp ",
		" mp3 wav ogg m4a aac ", " json " };
	const char *dot = file ? strrchr(file, '.') : NULL;
	char ext[16];
	if (!dot || strchr(dot, '/') || strlen(dot) > 10)
		return 0;
	snprintf(ext, sizeof ext, " %s ", dot + 1);
	for (char *c = ext; *c; c++)
		*c = tolower((unsigned char)*c);
	for (int t = 1; t < 5; t++)
		if (strstr(types[t], ext))
			return t;
	return 0;
}

JNI(jint, util_MediaUtil, jniGetMediaType)(JNIEnv *env, jobject self, jstring file)
{
	char *f = cstr(env, file);
	int t = media_type(f);
	free(f);
	return t;
}

/* the shader program pool */

JNI(jlong, render_ShaderProgramPool, jniGetHandle)(JNIEnv *env, jobject self)
{
	return H(singleton(K_SHADERPOOL));
}

JNI(void, render_ShaderProgramPool, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(void, render_ShaderProgramPool, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

/* the renderer is not rebuilt, so no shader is read from the root path */
JNI(void, render_ShaderProgramPool, jniSetRootPath)(JNIEnv *env, jobject self, jlong h, jstring path) {}

/* the renderer is not rebuilt, so the pool holds no programs to drop */
JNI(void, render_ShaderProgramPool, jniClearAll)(JNIEnv *env, jobject self, jlong h) {}
