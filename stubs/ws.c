/*
 * Stand-in for libim360 (see im360.h): web-service loading (com.im360.ws). The content server
 * cannot be had here, so the same documents come from the folder that Config's ws.im360.url
 * names (a path or a file: URL): sources/<id>.json, channels/<id>.json, packages/<id>.json, each
 * an entity's JSON, and channels.json, the channel list (an array of them).
 */
#include "entities.h"

#include <json.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *document_text(const char *document)
{
	char base[2048], path[4096];
	get_s(config(), "ws.im360.url", "", base, sizeof base);
	snprintf(path, sizeof path, "%s/%s", url_path(base), document);
	return read_file(path);
}

obj *ws_load(int kind, const char *document, int depth)
{
	char *text = document_text(document);
	obj *o = obj_new(kind);
	int ok = entity_parse(o, text);
	free(text);
	return ok ? entity_copy(o, depth) : NULL;
}

static obj *load_by_id(JNIEnv *env, int kind, const char *folder, jstring id, int depth)
{
	char *s = cstr(env, id), document[512];
	snprintf(document, sizeof document, "%s/%s.json", folder, s ? s : "");
	free(s);
	return ws_load(kind, document, depth);
}

/* the entities of the ids in a comma-separated list; an id with no document is left out */
static jlongArray load_csv(JNIEnv *env, int kind, const char *folder, jstring csv, int depth)
{
	char *s = cstr(env, csv), document[512], *rest;
	obj *found[256];
	int n = 0;
	for (char *id = s ? strtok_r(s, ", ", &rest) : NULL; id && n < 256; id = strtok_r(NULL, ", ", &rest)) {
		snprintf(document, sizeof document, "%s/%s.json", folder, id);
		if ((found[n] = ws_load(kind, document, depth)))
			n++;
	}
	free(s);
	return jhandles(env, found, n);
}

JNI(jlong, ws_Ws360, jniLoadSource)(JNIEnv *env, jobject self, jstring id, jint depth)
{
	return H(load_by_id(env, K_SOURCE, "sources", id, depth));
}

JNI(jlongArray, ws_Ws360, jniLoadSources)(JNIEnv *env, jobject self, jstring csv, jint depth)
{
	return load_csv(env, K_SOURCE, "sources", csv, depth);
}

JNI(jlong, ws_Ws360, jniLoadChannel)(JNIEnv *env, jobject self, jstring id, jint depth)
{
	return H(load_by_id(env, K_CHANNEL, "channels", id, depth));
}

JNI(jlongArray, ws_Ws360, jniLoadChannels)(JNIEnv *env, jobject self, jstring csv, jint depth)
{
	return load_csv(env, K_CHANNEL, "channels", csv, depth);
}

/* Channels */

JNI(jlong, ws_Channels, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_CHANNELS));
}

JNI(void, ws_Channels, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(jlong, ws_Channels, jniDestroy)(JNIEnv *env, jobject self, jlong h)
{
	return 0;
}

JNI(jint, ws_Channels, jniGetLastResponseCode)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "responseCode", 0);
}

/* adds to parent the channels of the list whose parent it is, down to depth levels */
static void add_sub_channels(obj *parent, obj *all, int depth)
{
	for (int i = 0; depth > 0 && i < all->kids.n; i++)
		if (get_i(all->kids.at[i], "ChannelParentId", 0) == get_i(parent, "ChannelId", 0)) {
			obj *c = entity_copy(all->kids.at[i], 0);
			add_sub_channels(c, all, depth - 1);
			kid_insert(parent, c, INT_MAX);
		}
}

JNI(jlongArray, ws_Channels, jniGetChannelList)(JNIEnv *env, jobject self, jlong h, jboolean asTreeRoot, jint depth)
{
	char *text = document_text("channels.json");
	json_object *list = text ? json_tokener_parse(text) : NULL;
	obj *all = obj_new(K_CHANNEL);
	free(text);
	set_i(O(h), "responseCode", list ? 200 : 404);
	for (size_t i = 0; list && json_object_is_type(list, json_type_array) && i < json_object_array_length(list); i++) {
		obj *c = obj_new(K_CHANNEL);
		if (entity_parse(c, json_object_to_json_string(json_object_array_get_idx(list, i))))
			kid_insert(all, c, INT_MAX);
	}
	json_object_put(list);
	obj *found[all->kids.n + 1];
	int n = 0;
	for (int i = 0; i < all->kids.n; i++) {
		obj *c = all->kids.at[i];
		if (!asTreeRoot)
			found[n++] = entity_copy(c, depth);
		else if (get_i(c, "ChannelParentId", 0) == 0) {
			found[n] = entity_copy(c, 0);
			add_sub_channels(found[n++], all, depth);
		}
	}
	return jhandles(env, found, n);
}

static void keep_first(obj *o, int kind, int amount)
{
	for (int i = 0, seen = 0; i < o->kids.n;)
		if (o->kids.at[i]->kind == kind && ++seen > amount)
			kid_remove(o, o->kids.at[i]);
		else
			i++;
}

JNI(jlong, ws_Channels, jniLoadChannel)(JNIEnv *env, jobject self, jlong h, jlong id, jint videoAmount, jint thumbAmount, jint depth)
{
	char document[64];
	snprintf(document, sizeof document, "channels/%lld.json", (long long)id);
	obj *c = ws_load(K_CHANNEL, document, depth);
	set_i(O(h), "responseCode", c ? 200 : 404);
	for (int i = 0; c && i < c->kids.n; i++)
		if (c->kids.at[i]->kind == K_SOURCE) {
			keep_first(c->kids.at[i], K_VIDEO, videoAmount);
			keep_first(c->kids.at[i], K_THUMBNAIL, thumbAmount);
		}
	return H(c);
}

/* Packages and their cache */

JNI(jlong, ws_Packages, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_PACKAGES));
}

JNI(void, ws_Packages, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(jlong, ws_Packages, jniDestroy)(JNIEnv *env, jobject self, jlong h)
{
	return 0;
}

JNI(jlong, ws_Packages, jniLoadPackage)(JNIEnv *env, jobject self, jlong h, jlong id, jint depth)
{
	char document[64];
	snprintf(document, sizeof document, "packages/%lld.json", (long long)id);
	return H(ws_load(K_PACKAGE, document, depth));
}

/* the cache keeps, under each source id, the handle of a copy; 0 is none */
JNI(jboolean, ws_Packages, jniRememberPackage)(JNIEnv *env, jobject self, jstring sourceId, jlong pkg)
{
	char *id = cstr(env, sourceId);
	int ok = id && pkg;
	if (ok)
		set_i(singleton(K_PACKAGES), id, H(entity_copy(O(pkg), INT_MAX)));
	free(id);
	return ok;
}

JNI(jboolean, ws_Packages, jniRecallPackage)(JNIEnv *env, jobject self, jstring sourceId, jlong pkg)
{
	char *id = cstr(env, sourceId);
	obj *kept = id ? O(get_i(singleton(K_PACKAGES), id, 0)) : NULL;
	free(id);
	if (kept && pkg)
		entity_assign(O(pkg), kept);
	return kept && pkg;
}

JNI(void, ws_Packages, jniForgetPackage)(JNIEnv *env, jobject self, jstring sourceId)
{
	char *id = cstr(env, sourceId);
	if (id)
		set_i(singleton(K_PACKAGES), id, 0);
	free(id);
}
