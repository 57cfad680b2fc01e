/*
 * Stand-in for libim360 (see im360.h): the content entities of com.im360.ws.entities, their
 * children and their JSON (json-c). A value is kept under its accessor's name (ChannelId); its
 * JSON member is that name with a small first letter (channelId).
 */
#include "im360.h"
#include "entities.h"

#include <ctype.h>
#include <json.h>
#include <limits.h>
#include <stdlib.h>
#include <string.h>

#define LNG_LAT_EMPTY -9999.0

/* L long, I int, B boolean, F float, D double, G latitude or longitude, S string */
#define CHANNEL_FIELDS(X) X(Channel, L, ChannelId) X(Channel, S, ChannelName) \
	X(Channel, B, ChannelActive) X(Channel, B, ChannelPublic) X(Channel, S, ChannelDateAdded) \
	X(Channel, S, ChannelDateUpdated) X(Channel, L, ChannelParentId) X(Channel, S, ChannelThumbUrl)
#define PACKAGE_FIELDS(X) X(Package, L, PackageId) X(Package, S, PackageName) \
	X(Package, S, PackageFile) X(Package, S, PackageThumb) X(Package, S, PackageThumb2x) \
	X(Package, S, PackageKeywords) X(Package, S, PackageDescription) X(Package, S, PackageStart) \
	X(Package, S, PackageUrl) X(Package, S, PackageThumbUrl) X(Package, S, PackageThumb2xUrl) \
	X(Package, S, PackageCity) X(Package, S, PackageState) X(Package, S, PackageCountry) \
	X(Package, G, PackageLatitude) X(Package, G, PackageLongitude) \
	X(Package, S, PackageDateAdded) X(Package, S, PackageDateUpdated)
#define SOURCE_FIELDS(X) X(Source, L, SourceId) X(Source, S, SourceName) \
	X(Source, S, SourceDescription) X(Source, S, SourceKeywords) X(Source, S, SourceAddress) \
	X(Source, S, SourceCity) X(Source, S, SourceState) X(Source, S, SourceZip) \
	X(Source, S, SourceCountry) X(Source, G, SourceLatitude) X(Source, G, SourceLongitude) \
	X(Source, F, SourceFramesFps) X(Source, F, SourceCameraOffsetHeading) \
	X(Source, S, SourceDateAdded) X(Source, S, SourceDateUpdated)
#define VIDEO_FIELDS(X) X(Video, L, SourceId) X(Video, L, VideoId) X(Video, S, VideoName) \
	X(Video, S, VideoPath) X(Video, S, VideoFile) X(Video, L, VideoFilesize) \
	X(Video, S, VideoFormat) X(Video, I, VideoWidth) X(Video, I, VideoHeight) \
	X(Video, L, VideoBitrate) X(Video, S, VideoCodec) X(Video, F, VideoFps) \
	X(Video, F, VideoDuration) X(Video, I, VideoAudioChannels) X(Video, L, VideoAudioBitrate) \
	X(Video, L, VideoAudioFrequency) X(Video, S, VideoAudioCodec) X(Video, S, VideoThumb) \
	X(Video, S, VideoThumb2x) X(Video, S, VideoKeywords) X(Video, S, VideoDescription) \
	X(Video, S, VideoMetaComment) X(Video, S, VideoUrl) X(Video, S, VideoExternalUrl) \
	X(Video, S, VideoThumbUrl) X(Video, S, VideoThumb2xUrl) X(Video, S, VideoCity) \
	X(Video, S, VideoState) X(Video, S, VideoZip) X(Video, S, VideoCountry) \
	X(Video, G, VideoLatitude) X(Video, G, VideoLongitude) X(Video, S, VideoDateAdded) \
	X(Video, S, VideoDateUpdated)
#define THUMBNAIL_FIELDS(X) X(Thumbnail, I, ThumbnailWidth) X(Thumbnail, I, ThumbnailHeight) \
	X(Thumbnail, S, ThumbnailUrl)

#define ENTITY(ret, C, name) JNI(ret, ws_entities_##C##Entity, name)
#define GETTER(C, jt, N, expr) ENTITY(jt, C, jniGet##N)(JNIEnv *env, jobject self, jlong h) { return expr; }
#define SETTER(C, jt, N, stmt) ENTITY(void, C, jniSet##N)(JNIEnv *env, jobject self, jlong h, jt v) { stmt; }
#define ACCESSORS(C, T, N) ACCESSORS_##T(C, N)
#define ACCESSORS_L(C, N) GETTER(C, jlong, N, get_i(O(h), #N, 0)) SETTER(C, jlong, N, set_i(O(h), #N, v))
#define ACCESSORS_I(C, N) GETTER(C, jint, N, get_i(O(h), #N, 0)) SETTER(C, jint, N, set_i(O(h), #N, v))
#define ACCESSORS_B(C, N) GETTER(C, jboolean, N, get_i(O(h), #N, 0) != 0) SETTER(C, jboolean, N, set_i(O(h), #N, v))
#define ACCESSORS_F(C, N) GETTER(C, jfloat, N, get_d(O(h), #N, 0)) SETTER(C, jfloat, N, set_d(O(h), #N, v))
#define ACCESSORS_D(C, N) GETTER(C, jdouble, N, get_d(O(h), #N, 0)) SETTER(C, jdouble, N, set_d(O(h), #N, v))
#define ACCESSORS_G(C, N) GETTER(C, jdouble, N, get_d(O(h), #N, LNG_LAT_EMPTY)) SETTER(C, jdouble, N, set_d(O(h), #N, v))
#define ACCESSORS_S(C, N) GETTER(C, jstring, N, jget_s(env, O(h), #N, "")) SETTER(C, jstring, N, jset_s(env, O(h), #N, v))

CHANNEL_FIELDS(ACCESSORS)
PACKAGE_FIELDS(ACCESSORS)
SOURCE_FIELDS(ACCESSORS)
VIDEO_FIELDS(ACCESSORS)
THUMBNAIL_FIELDS(ACCESSORS)

typedef struct field { const char *name; char type; } field;
#define FIELD(C, T, N) { #N, #T[0] },

static const field channel_fields[] = { CHANNEL_FIELDS(FIELD) { NULL, 0 } };
static const field package_fields[] = { PACKAGE_FIELDS(FIELD) { NULL, 0 } };
static const field source_fields[] = { SOURCE_FIELDS(FIELD) { NULL, 0 } };
static const field video_fields[] = { VIDEO_FIELDS(FIELD) { NULL, 0 } };
static const field thumbnail_fields[] = { THUMBNAIL_FIELDS(FIELD) { NULL, 0 } };

/* each kind's fields and the kinds of its children, in the order that JSON lists them */
static const struct entity_kind {
	int kind;
	const char *array;
	const field *fields;
	int children[4];
} kinds[] = {
	{ K_CHANNEL, "channels", channel_fields, { K_CHANNEL, K_SOURCE, K_PACKAGE, K_VIDEO } },
	{ K_SOURCE, "sources", source_fields, { K_PACKAGE, K_VIDEO, K_THUMBNAIL } },
	{ K_PACKAGE, "packages", package_fields, { 0 } },
	{ K_VIDEO, "videos", video_fields, { 0 } },
	{ K_THUMBNAIL, "thumbnails", thumbnail_fields, { 0 } },
};

static const struct entity_kind *kind_of(int kind)
{
	for (int i = 0; i < 5; i++)
		if (kinds[i].kind == kind)
			return &kinds[i];
	return NULL;
}

static void member(const char *name, char *out)
{
	strcpy(out, name);
	out[0] = tolower((unsigned char)out[0]);
}

static json_object *to_json(obj *o)
{
	const struct entity_kind *k = kind_of(o->kind);
	json_object *j = json_object_new_object();
	char m[64], *text;
	for (const field *f = k->fields; f->name; f++) {
		json_object *v;
		member(f->name, m);
		switch (f->type) {
		case 'L': v = json_object_new_int64(get_i(o, f->name, 0)); break;
		case 'I': v = json_object_new_int(get_i(o, f->name, 0)); break;
		case 'B': v = json_object_new_boolean(get_i(o, f->name, 0) != 0); break;
		case 'F': case 'D': v = json_object_new_double(get_d(o, f->name, 0)); break;
		case 'G': v = json_object_new_double(get_d(o, f->name, LNG_LAT_EMPTY)); break;
		default:
			v = json_object_new_string(text = dup_s(o, f->name, ""));
			free(text);
		}
		json_object_object_add(j, m, v);
	}
	for (int c = 0; c < 4 && k->children[c]; c++) {
		json_object *a = json_object_new_array();
		for (int i = 0; i < o->kids.n; i++)
			if (o->kids.at[i]->kind == k->children[c])
				json_object_array_add(a, to_json(o->kids.at[i]));
		if (json_object_array_length(a))
			json_object_object_add(j, kind_of(k->children[c])->array, a);
		else
			json_object_put(a);
	}
	return j;
}

static void from_json(obj *o, json_object *j)
{
	const struct entity_kind *k = kind_of(o->kind);
	json_object *v;
	char m[64];
	for (const field *f = k->fields; f->name; f++) {
		member(f->name, m);
		if (!json_object_object_get_ex(j, m, &v))
			continue;
		if (f->type == 'L' || f->type == 'I' || f->type == 'B')
			set_i(o, f->name, json_object_get_int64(v));
		else if (f->type == 'S')
			set_s(o, f->name, json_object_get_string(v));
		else
			set_d(o, f->name, json_object_get_double(v));
	}
	for (int c = 0; c < 4 && k->children[c]; c++) {
		if (!json_object_object_get_ex(j, kind_of(k->children[c])->array, &v)
				|| !json_object_is_type(v, json_type_array))
			continue;
		kids_clear(o, k->children[c]);
		for (size_t i = 0; i < json_object_array_length(v); i++) {
			json_object *e = json_object_array_get_idx(v, i);
			if (!json_object_is_type(e, json_type_object))
				continue;
			obj *kid = obj_new(k->children[c]);
			from_json(kid, e);
			kid_insert(o, kid, INT_MAX);
		}
	}
}

static char *entity_json(obj *o)
{
	lock();
	json_object *j = to_json(o);
	char *s = strdup(json_object_to_json_string_ext(j, JSON_C_TO_STRING_PLAIN));
	json_object_put(j);
	unlock();
	return s;
}

int entity_parse(obj *o, const char *text)
{
	json_object *j = text ? json_tokener_parse(text) : NULL;
	int ok = j && json_object_is_type(j, json_type_object);
	if (ok) {
		lock();
		from_json(o, j);
		unlock();
	}
	json_object_put(j);
	return ok;
}

obj *entity_copy(obj *o, int depth)
{
	lock();
	obj *c = obj_new(o->kind);
	props_copy(c, o);
	for (int i = 0; depth > 0 && i < o->kids.n; i++)
		kid_insert(c, entity_copy(o->kids.at[i], depth - 1), INT_MAX);
	unlock();
	return c;
}

void entity_assign(obj *dst, obj *src)
{
	lock();
	props_clear(dst);
	kids_clear(dst, 0);
	props_copy(dst, src);
	for (int i = 0; i < src->kids.n; i++)
		kid_insert(dst, entity_copy(src->kids.at[i], INT_MAX), INT_MAX);
	unlock();
}

/* life, children and JSON, the same for each wrapper class */
#define ENTITY_COMMON(C, K) \
ENTITY(jlong, C, jniCreate)(JNIEnv *env, jobject self) \
{ \
	return H(obj_new(K)); \
} \
ENTITY(void, C, jniInit)(JNIEnv *env, jobject self, jlong h) {} \
ENTITY(jlong, C, jniDestroy)(JNIEnv *env, jobject self, jlong h) \
{ \
	return 0; \
} \
ENTITY(void, C, jniClear)(JNIEnv *env, jobject self, jlong h) \
{ \
	props_clear(O(h)); \
	kids_clear(O(h), 0); \
} \
ENTITY(jstring, C, jniGetJson)(JNIEnv *env, jobject self, jlong h) \
{ \
	if (!h) \
		return jstr(env, ""); \
	char *s = entity_json(O(h)); \
	jstring r = jstr(env, s); \
	free(s); \
	return r; \
} \
ENTITY(void, C, jniParseJson)(JNIEnv *env, jobject self, jlong h, jstring json) \
{ \
	char *s = cstr(env, json); \
	if (h) \
		entity_parse(O(h), s); \
	free(s); \
}

#define CHILDREN(C, Name, K) \
ENTITY(jlongArray, C, jniGet##Name)(JNIEnv *env, jobject self, jlong h) \
{ \
	return jkids(env, O(h), K); \
}

ENTITY_COMMON(Channel, K_CHANNEL)
ENTITY_COMMON(Package, K_PACKAGE)
ENTITY_COMMON(Source, K_SOURCE)
ENTITY_COMMON(Video, K_VIDEO)
ENTITY_COMMON(Thumbnail, K_THUMBNAIL)
CHILDREN(Channel, Channels, K_CHANNEL)
CHILDREN(Channel, Sources, K_SOURCE)
CHILDREN(Channel, Packages, K_PACKAGE)
CHILDREN(Channel, Videos, K_VIDEO)
CHILDREN(Source, Packages, K_PACKAGE)
CHILDREN(Source, Videos, K_VIDEO)
CHILDREN(Source, Thumbnails, K_THUMBNAIL)
