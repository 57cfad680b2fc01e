/*
 * Stand-in for libim360 (see im360.h): the catalog of installed channels, packages and videos,
 * kept in memory as the catalog's children. Installs take copies and finish at once; what a
 * lookup gives is a fresh copy, since the wrapper owns it.
 */
#include "entities.h"

#include <limits.h>
#include <stdlib.h>

enum { SUCCESS, ERROR_ALREADY_INSTALLED, ERROR_PACKAGE_NOT_FOUND = 4, ERROR_ENTITY_NOT_FOUND = 6, ERROR_INVALID_ENTITY };

static int64_t id_of(obj *e)
{
	const char *key = e->kind == K_CHANNEL ? "ChannelId" : e->kind == K_PACKAGE ? "PackageId" : "VideoId";
	return get_i(e, key, 0);
}

static obj *find(obj *o, int kind, int64_t id)
{
	for (int i = 0; o && i < o->kids.n; i++)
		if (o->kids.at[i]->kind == kind && id_of(o->kids.at[i]) == id)
			return o->kids.at[i];
	return NULL;
}

static obj *installed(int kind, int64_t id)
{
	return find(singleton(K_CATALOG), kind, id);
}

JNI(jlong, catalog_Catalog, jniGetHandle)(JNIEnv *env, jobject self)
{
	return H(singleton(K_CATALOG));
}

JNI(void, catalog_Catalog, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(void, catalog_Catalog, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

JNI(jint, catalog_Catalog, jniCancelInstall)(JNIEnv *env, jobject self, jlong h, jstring identifier)
{
	return ERROR_ENTITY_NOT_FOUND;
}

/* installs a package (type 0) or a video (type 1) and raises its CatalogEvent on the catalog */
static jint install(JNIEnv *env, jstring identifier, obj *e, int type)
{
	if (!e)
		return ERROR_INVALID_ENTITY;
	lock();
	int64_t id = id_of(e);
	int known = installed(e->kind, id) != NULL;
	if (!known)
		kid_insert(singleton(K_CATALOG), entity_copy(e, INT_MAX), INT_MAX);
	unlock();
	obj *ev = event_new("CatalogEvent", 0, "INSTALL_STATUS");
	set_i(ev, "statusCode", known ? 1 : 0);
	jset_s(env, ev, "sourceFile", identifier);
	set_i(ev, "entityId", id);
	set_i(ev, "installType", type);
	raise_event(singleton(K_CATALOG), ev);
	return known ? ERROR_ALREADY_INSTALLED : SUCCESS;
}

JNI(jint, catalog_Catalog, jniInstallPackage)(JNIEnv *env, jobject self, jlong h, jstring identifier, jlong pack)
{
	return install(env, identifier, O(pack), 0);
}

JNI(jint, catalog_Catalog, jniInstallVideo)(JNIEnv *env, jobject self, jlong h, jstring identifier, jlong video)
{
	return install(env, identifier, O(video), 1);
}

/* a channel is kept with its own values and the packages and videos that it lists */
JNI(jint, catalog_Catalog, jniInstallChannel)(JNIEnv *env, jobject self, jlong h, jlong channel)
{
	if (!channel)
		return ERROR_INVALID_ENTITY;
	lock();
	int known = installed(K_CHANNEL, id_of(O(channel))) != NULL;
	if (!known)
		kid_insert(singleton(K_CATALOG), entity_copy(O(channel), 1), INT_MAX);
	unlock();
	return known ? ERROR_ALREADY_INSTALLED : SUCCESS;
}

static obj *channel_view(obj *stored, int childDepth, int packageDepth, int videoDepth)
{
	obj *c = entity_copy(stored, 0), *cat = singleton(K_CATALOG), *e;
	for (int i = 0; i < stored->kids.n; i++) {
		obj *listed = stored->kids.at[i];
		int depth = listed->kind == K_PACKAGE ? packageDepth : listed->kind == K_VIDEO ? videoDepth : 0;
		if (depth > 0 && (e = installed(listed->kind, id_of(listed))))
			kid_insert(c, entity_copy(e, depth - 1), INT_MAX);
	}
	for (int i = 0; childDepth > 0 && i < cat->kids.n; i++) {
		e = cat->kids.at[i];
		if (e->kind == K_CHANNEL && get_i(e, "ChannelParentId", 0) == id_of(stored) && e != stored)
			kid_insert(c, channel_view(e, childDepth - 1, packageDepth, videoDepth), INT_MAX);
	}
	return c;
}

JNI(jlong, catalog_Catalog, jniGetChannel)(JNIEnv *env, jobject self, jlong h, jlong id, jint childDepth, jint packageDepth, jint videoDepth)
{
	lock();
	obj *stored = installed(K_CHANNEL, id);
	obj *c = stored ? channel_view(stored, childDepth, packageDepth, videoDepth) : NULL;
	unlock();
	return H(c);
}

static jlong get_copy(int kind, int64_t id)
{
	lock();
	obj *e = installed(kind, id);
	obj *c = e ? entity_copy(e, INT_MAX) : NULL;
	unlock();
	return H(c);
}

JNI(jlong, catalog_Catalog, jniGetPackage)(JNIEnv *env, jobject self, jlong h, jlong id)
{
	return get_copy(K_PACKAGE, id);
}

JNI(jlong, catalog_Catalog, jniGetVideo)(JNIEnv *env, jobject self, jlong h, jlong id)
{
	return get_copy(K_VIDEO, id);
}

JNI(jboolean, catalog_Catalog, jniIsPackageInstalled)(JNIEnv *env, jobject self, jlong h, jlong id)
{
	return installed(K_PACKAGE, id) != NULL;
}

JNI(jboolean, catalog_Catalog, jniIsVideoInstalled)(JNIEnv *env, jobject self, jlong h, jlong id)
{
	return installed(K_VIDEO, id) != NULL;
}

static int count(int kind)
{
	obj *cat = singleton(K_CATALOG);
	int n = 0;
	lock();
	for (int i = 0; i < cat->kids.n; i++)
		n += cat->kids.at[i]->kind == kind;
	unlock();
	return n;
}

JNI(jlong, catalog_Catalog, jniGetInstalledPackageCount)(JNIEnv *env, jobject self, jlong h)
{
	return count(K_PACKAGE);
}

JNI(jlong, catalog_Catalog, jniGetInstalledVideoCount)(JNIEnv *env, jobject self, jlong h)
{
	return count(K_VIDEO);
}

/* copies of the installed entities of kind that channel lists, or of all of them without one */
static jlongArray copies(JNIEnv *env, obj *channel, int kind)
{
	obj *cat = singleton(K_CATALOG);
	lock();
	obj *found[cat->kids.n + 1];
	int n = 0;
	for (int i = 0; i < cat->kids.n; i++) {
		obj *e = cat->kids.at[i];
		if (e->kind == kind && (!channel || find(channel, kind, id_of(e))))
			found[n++] = entity_copy(e, INT_MAX);
	}
	unlock();
	return jhandles(env, found, n);
}

JNI(jlongArray, catalog_Catalog, jniGetPackages)(JNIEnv *env, jobject self, jlong h)
{
	return copies(env, NULL, K_PACKAGE);
}

JNI(jlongArray, catalog_Catalog, jniGetVideos)(JNIEnv *env, jobject self, jlong h)
{
	return copies(env, NULL, K_VIDEO);
}

JNI(jlongArray, catalog_Catalog, jniGetChannelPackages)(JNIEnv *env, jobject self, jlong h, jlong channelId)
{
	obj *c = installed(K_CHANNEL, channelId);
	return c ? copies(env, c, K_PACKAGE) : jhandles(env, NULL, 0);
}

JNI(jlongArray, catalog_Catalog, jniGetChannelVideos)(JNIEnv *env, jobject self, jlong h, jlong channelId)
{
	obj *c = installed(K_CHANNEL, channelId);
	return c ? copies(env, c, K_VIDEO) : jhandles(env, NULL, 0);
}

/* the installed channels that list the entity, and with parents their installed parents, once */
static jlongArray channels_of(JNIEnv *env, int kind, int64_t id, int parents)
{
	obj *cat = singleton(K_CATALOG);
	lock();
	list found = { NULL, 0, 0 };
	for (int i = 0; i < cat->kids.n; i++) {
		obj *c = cat->kids.at[i];
		if (c->kind != K_CHANNEL || !find(c, kind, id))
			continue;
		list_add(&found, c);
		while (parents && (c = installed(K_CHANNEL, get_i(c, "ChannelParentId", 0))) && list_index(&found, c) < 0)
			list_add(&found, c);
	}
	for (int i = 0; i < found.n; i++)
		found.at[i] = entity_copy(found.at[i], 0);
	unlock();
	jlongArray r = jhandles(env, found.at, found.n);
	free(found.at);
	return r;
}

JNI(jlongArray, catalog_Catalog, jniGetPackageChannels)(JNIEnv *env, jobject self, jlong h, jlong id, jboolean parents)
{
	return channels_of(env, K_PACKAGE, id, parents);
}

JNI(jlongArray, catalog_Catalog, jniGetVideoChannels)(JNIEnv *env, jobject self, jlong h, jlong id, jboolean parents)
{
	return channels_of(env, K_VIDEO, id, parents);
}

static int delete(int kind, int64_t id)
{
	lock();
	obj *e = installed(kind, id);
	kid_remove(singleton(K_CATALOG), e);
	unlock();
	return e != NULL;
}

JNI(jint, catalog_Catalog, jniDeletePackage)(JNIEnv *env, jobject self, jlong h, jlong id)
{
	return delete(K_PACKAGE, id) ? SUCCESS : ERROR_PACKAGE_NOT_FOUND;
}

JNI(jint, catalog_Catalog, jniDeleteVideo)(JNIEnv *env, jobject self, jlong h, jlong id)
{
	return delete(K_VIDEO, id) ? SUCCESS : ERROR_ENTITY_NOT_FOUND;
}

/* deletes what the given channel lists, and what the installed channel of its id lists */
static jint delete_in_channel(obj *channel, int kind)
{
	if (!channel)
		return ERROR_INVALID_ENTITY;
	lock();
	obj *lists[] = { channel, installed(K_CHANNEL, id_of(channel)) };
	for (int l = 0; l < 2; l++)
		for (int i = 0; lists[l] && i < lists[l]->kids.n; i++)
			if (lists[l]->kids.at[i]->kind == kind)
				delete(kind, id_of(lists[l]->kids.at[i]));
	unlock();
	return SUCCESS;
}

JNI(jint, catalog_Catalog, jniDeletePackagesInChannel)(JNIEnv *env, jobject self, jlong h, jlong channel)
{
	return delete_in_channel(O(channel), K_PACKAGE);
}

JNI(jint, catalog_Catalog, jniDeleteVideosInChannel)(JNIEnv *env, jobject self, jlong h, jlong channel)
{
	return delete_in_channel(O(channel), K_VIDEO);
}
