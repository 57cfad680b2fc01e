/*
 * Stand-in for libim360, the native engine behind the com.im360 Java wrappers, which this
 * repository does not hold. This header is the one object model that every part shares: a handle
 * is a pointer to an obj that knows its kind, keeps typed values by name, an ordered list of
 * children and an ordered list of listeners. Objects are never freed, since wrappers destroy
 * handles that other wrappers or the engine still hold.
 */
#ifndef IM360_H
#define IM360_H

#include <jni.h>
#include <stdint.h>

enum kind {
	K_BAG = 1, K_LOGGER, K_EVENTMGR, K_SHADERPOOL, K_DEVICEINFO, K_DISPATCHER, K_LISTENER, K_EVENT,
	K_CATALOG, K_CHANNEL, K_SOURCE, K_PACKAGE, K_VIDEO, K_THUMBNAIL, K_CHANNELS, K_PACKAGES,
	K_PLAYER, K_PLAYERCONFIG, K_SCENE, K_NODE, K_CAMERA, K_PLANE, K_MODEL, K_TRANSFORM,
	K_TEXTURE, K_MEDIA
};

typedef struct obj obj;
typedef struct list { obj **at; int n, cap; } list;
typedef struct prop { char *key; char type; int64_t i; double d; char *s; } prop;

struct obj {
	int kind;
	obj *parent;
	prop *props;
	int nprops, capprops;
	list kids, listeners;
	jobject ref;		/* global reference to the Java object that the engine calls back */
};

#define O(h) ((obj *)(intptr_t)(h))
#define H(o) ((jlong)(intptr_t)(o))
/* JNI(jint, util_PropertyBag, jniGetInt)(JNIEnv *env, jobject self, ...) names the export */
#define JNI(ret, cls, name) JNIEXPORT ret JNICALL Java_com_im360_##cls##_##name

/* one lock guards the engine's state; it is recursive, so helpers may call each other */
void lock(void);
void unlock(void);

obj *obj_new(int kind);
obj *singleton(int kind);
obj *config(void);

int64_t get_i(obj *o, const char *key, int64_t def);
double get_d(obj *o, const char *key, double def);
/* the text of a value, copied into buf (size n) */
char *get_s(obj *o, const char *key, const char *def, char *buf, int n);
/* the text of a value, malloc'd */
char *dup_s(obj *o, const char *key, const char *def);
void set_i(obj *o, const char *key, int64_t v);
void set_d(obj *o, const char *key, double v);
void set_s(obj *o, const char *key, const char *v);
void props_clear(obj *o);
void props_copy(obj *dst, obj *src);

void list_add(list *l, obj *o);
void list_remove(list *l, obj *o);
int list_index(list *l, obj *o);
/* inserts c at pos (kept within the list) after taking it from its old parent */
void kid_insert(obj *p, obj *c, int pos);
void kid_remove(obj *p, obj *c);
/* drops p's children of one kind, or all of them for kind 0 */
void kids_clear(obj *p, int kind);

jstring jstr(JNIEnv *env, const char *s);
/* a malloc'd copy of a Java string, or NULL for null */
char *cstr(JNIEnv *env, jstring s);
jstring jget_s(JNIEnv *env, obj *o, const char *key, const char *def);
void jset_s(JNIEnv *env, obj *o, const char *key, jstring v);
jlongArray jhandles(JNIEnv *env, obj **v, int n);
/* the handles of p's children of one kind */
jlongArray jkids(JNIEnv *env, obj *p, int kind);
/* a method of the Java object that o refers back to, or NULL when o has none */
jmethodID jmethod(JNIEnv *env, obj *o, const char *name, const char *sig);

/* an event of a class of com.im360.event, with the ordinal and name of its EventId constant */
obj *event_new(const char *cls, int id, const char *name);
/* queues the event with the EventManager, for the listeners of dispatcher */
void raise_event(obj *dispatcher, obj *event);

/* reads a whole file into a malloc'd, NUL-ended buffer, or NULL */
char *read_file(const char *path);
int file_exists(const char *path);
/* the path of a file: url, or the url itself */
const char *url_path(const char *url);

/* what the parts of the player share; the look flags are BasicScene's LM_ bits */
#define LM_FINGER 1
#define LM_MOTION 4
float orientation_degrees(int ordinal);
int media_type(const char *file);
obj *scene_new(void);
obj *camera_of(obj *scene);
int scene_from_file(obj *scene, const char *path);
/* GL names come from one counter: 1, 2, ... */
int gl_name(void);
/* loads a video into the scene's video object */
int scene_load_video(JNIEnv *env, obj *scene, const char *url);
/* loads a file or url into the scene by its media type, as Player.loadMedia does */
int scene_load_media(JNIEnv *env, obj *scene, const char *url);
/* the engine's per-frame update of the scene's video, and its suspend (0) and resume (1) */
void media_update(JNIEnv *env, obj *scene);
void media_set_active(JNIEnv *env, obj *scene, int active);

#endif
