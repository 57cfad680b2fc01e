/*
 * Stand-in for libim360 (see im360.h): the object model, JNI helpers, events with their
 * dispatchers, listeners and the EventManager.
 */
#include "im360.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static pthread_mutex_t big;
static pthread_once_t big_once = PTHREAD_ONCE_INIT;

static void big_init(void)
{
	pthread_mutexattr_t a;
	pthread_mutexattr_init(&a);
	pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&big, &a);
}

void lock(void)
{
	pthread_once(&big_once, big_init);
	pthread_mutex_lock(&big);
}

void unlock(void)
{
	pthread_mutex_unlock(&big);
}

obj *obj_new(int kind)
{
	obj *o = calloc(1, sizeof(obj));
	o->kind = kind;
	return o;
}

obj *singleton(int kind)
{
	static obj *one[K_MEDIA + 1];
	lock();
	if (!one[kind])
		one[kind] = obj_new(kind);
	unlock();
	return one[kind];
}

obj *config(void)
{
	return singleton(K_BAG);
}

/* values */

static prop *find(obj *o, const char *key)
{
	for (int i = 0; o && key && i < o->nprops; i++)
		if (!strcmp(o->props[i].key, key))
			return &o->props[i];
	return NULL;
}

static prop *slot(obj *o, const char *key, char type)
{
	prop *p = find(o, key);
	if (!p) {
		if (o->nprops == o->capprops) {
			o->capprops = o->capprops ? o->capprops * 2 : 8;
			o->props = realloc(o->props, o->capprops * sizeof(prop));
		}
		p = &o->props[o->nprops++];
		memset(p, 0, sizeof(prop));
		p->key = strdup(key);
	}
	free(p->s);
	p->s = NULL;
	p->type = type;
	return p;
}

int64_t get_i(obj *o, const char *key, int64_t def)
{
	lock();
	prop *p = find(o, key);
	int64_t r = def;
	if (p && p->type == 'i')
		r = p->i;
	else if (p && p->type == 'd')
		r = (int64_t)p->d;
	else if (p)
		r = !strcmp(p->s, "true") ? 1 : !strcmp(p->s, "false") ? 0 : strtoll(p->s, NULL, 10);
	unlock();
	return r;
}

double get_d(obj *o, const char *key, double def)
{
	lock();
	prop *p = find(o, key);
	double r = def;
	if (p)
		r = p->type == 'i' ? (double)p->i : p->type == 'd' ? p->d : strtod(p->s, NULL);
	unlock();
	return r;
}

char *get_s(obj *o, const char *key, const char *def, char *buf, int n)
{
	lock();
	prop *p = find(o, key);
	if (!p)
		snprintf(buf, n, "%s", def);
	else if (p->type == 'i')
		snprintf(buf, n, "%lld", (long long)p->i);
	else if (p->type == 'd')
		snprintf(buf, n, "%.17g", p->d);
	else
		snprintf(buf, n, "%s", p->s);
	unlock();
	return buf;
}

char *dup_s(obj *o, const char *key, const char *def)
{
	lock();
	prop *p = find(o, key);
	char *r = p && p->type == 's' ? strdup(p->s) : NULL;
	if (!r) {
		r = malloc(64 + strlen(def));
		get_s(o, key, def, r, 64 + strlen(def));
	}
	unlock();
	return r;
}

void set_i(obj *o, const char *key, int64_t v)
{
	if (!o || !key)
		return;
	lock();
	slot(o, key, 'i')->i = v;
	unlock();
}

void set_d(obj *o, const char *key, double v)
{
	if (!o || !key)
		return;
	lock();
	slot(o, key, 'd')->d = v;
	unlock();
}

void set_s(obj *o, const char *key, const char *v)
{
	if (!o || !key)
		return;
	lock();
	slot(o, key, 's')->s = strdup(v ? v : "");
	unlock();
}

void props_clear(obj *o)
{
	lock();
	for (int i = 0; o && i < o->nprops; i++) {
		free(o->props[i].key);
		free(o->props[i].s);
	}
	if (o)
		o->nprops = 0;
	unlock();
}

void props_copy(obj *dst, obj *src)
{
	lock();
	for (int i = 0; dst && src && i < src->nprops; i++) {
		prop *s = &src->props[i];
		prop *d = slot(dst, s->key, s->type);
		d->i = s->i;
		d->d = s->d;
		d->s = s->s ? strdup(s->s) : NULL;
	}
	unlock();
}

/* lists and children */

int list_index(list *l, obj *o)
{
	for (int i = 0; i < l->n; i++)
		if (l->at[i] == o)
			return i;
	return -1;
}

static void list_insert(list *l, obj *o, int pos)
{
	if (l->n == l->cap) {
		l->cap = l->cap ? l->cap * 2 : 8;
		l->at = realloc(l->at, l->cap * sizeof(obj *));
	}
	pos = pos < 0 ? 0 : pos > l->n ? l->n : pos;
	memmove(l->at + pos + 1, l->at + pos, (l->n - pos) * sizeof(obj *));
	l->at[pos] = o;
	l->n++;
}

void list_add(list *l, obj *o)
{
	lock();
	if (list_index(l, o) < 0)
		list_insert(l, o, l->n);
	unlock();
}

void list_remove(list *l, obj *o)
{
	lock();
	int i = list_index(l, o);
	if (i >= 0)
		memmove(l->at + i, l->at + i + 1, (--l->n - i) * sizeof(obj *));
	unlock();
}

void kid_insert(obj *p, obj *c, int pos)
{
	if (!p || !c || p == c)
		return;
	lock();
	if (c->parent)
		kid_remove(c->parent, c);
	list_insert(&p->kids, c, pos);
	c->parent = p;
	unlock();
}

void kid_remove(obj *p, obj *c)
{
	if (!p || !c)
		return;
	lock();
	if (list_index(&p->kids, c) >= 0) {
		list_remove(&p->kids, c);
		c->parent = NULL;
	}
	unlock();
}

void kids_clear(obj *p, int kind)
{
	if (!p)
		return;
	lock();
	for (int i = p->kids.n - 1; i >= 0; i--)
		if (!kind || p->kids.at[i]->kind == kind)
			kid_remove(p, p->kids.at[i]);
	unlock();
}

/* JNI helpers */

jstring jstr(JNIEnv *env, const char *s)
{
	return (*env)->NewStringUTF(env, s ? s : "");
}

char *cstr(JNIEnv *env, jstring s)
{
	if (!s)
		return NULL;
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return r;
}

jstring jget_s(JNIEnv *env, obj *o, const char *key, const char *def)
{
	char *s = dup_s(o, key, def);
	jstring r = jstr(env, s);
	free(s);
	return r;
}

void jset_s(JNIEnv *env, obj *o, const char *key, jstring v)
{
	char *s = cstr(env, v);
	set_s(o, key, s);
	free(s);
}

jlongArray jhandles(JNIEnv *env, obj **v, int n)
{
	jlongArray a = (*env)->NewLongArray(env, n);
	for (int i = 0; i < n; i++) {
		jlong h = H(v[i]);
		(*env)->SetLongArrayRegion(env, a, i, 1, &h);
	}
	return a;
}

jlongArray jkids(JNIEnv *env, obj *p, int kind)
{
	lock();
	int n = 0;
	obj **v = malloc(((p ? p->kids.n : 0) + 1) * sizeof(obj *));
	for (int i = 0; p && i < p->kids.n; i++)
		if (p->kids.at[i]->kind == kind)
			v[n++] = p->kids.at[i];
	jlongArray a = jhandles(env, v, n);
	free(v);
	unlock();
	return a;
}

jmethodID jmethod(JNIEnv *env, obj *o, const char *name, const char *sig)
{
	if (!o || !o->ref)
		return NULL;
	jclass c = (*env)->GetObjectClass(env, o->ref);
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	return m;
}

char *read_file(const char *path)
{
	FILE *f = path ? fopen(path, "rb") : NULL;
	if (!f)
		return NULL;
	size_t n = 0, cap = 4096;
	char *buf = malloc(cap);
	for (size_t r; (r = fread(buf + n, 1, cap - n - 1, f)) > 0;) {
		n += r;
		if (cap - n - 1 == 0)
			buf = realloc(buf, cap *= 2);
	}
	fclose(f);
	buf[n] = 0;
	return buf;
}

const char *url_path(const char *url)
{
	return url && !strncmp(url, "file://", 7) ? url + 7 : url && !strncmp(url, "file:", 5) ? url + 5 : url;
}

int file_exists(const char *path)
{
	struct stat st;
	return path && *path && stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

/* events */

static list queued_dispatchers, queued_events;

obj *event_new(const char *cls, int id, const char *name)
{
	obj *e = obj_new(K_EVENT);
	set_s(e, "class", cls);
	set_i(e, "id", id);
	set_s(e, "message", name);
	return e;
}

void raise_event(obj *dispatcher, obj *event)
{
	if (!dispatcher)
		return;
	lock();
	list_insert(&queued_dispatchers, dispatcher, queued_dispatchers.n);
	list_insert(&queued_events, event, queued_events.n);
	unlock();
}

/* delivers what was queued before it began, oldest first, without holding the lock in Java */
static void dispatch(JNIEnv *env)
{
	lock();
	int n = queued_events.n;
	obj **d = malloc((n + 1) * sizeof(obj *)), **e = malloc((n + 1) * sizeof(obj *));
	memcpy(d, queued_dispatchers.at, n * sizeof(obj *));
	memcpy(e, queued_events.at, n * sizeof(obj *));
	queued_dispatchers.n = queued_events.n = 0;
	unlock();
	for (int i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
		lock();
		list to = { NULL, 0, 0 };
		for (int j = 0; j < d[i]->listeners.n; j++)
			list_insert(&to, d[i]->listeners.at[j], to.n);
		unlock();
		for (int j = 0; j < to.n && !get_i(e[i], "stopped", 0); j++) {
			jmethodID m = jmethod(env, to.at[j], "javaOnEvent", "(J)V");
			if (m)
				(*env)->CallVoidMethod(env, to.at[j]->ref, m, H(e[i]));
			if ((*env)->ExceptionCheck(env))
				break;
		}
		free(to.at);
	}
	free(d);
	free(e);
}

JNI(jlong, event_EventManager, jniGetHandle)(JNIEnv *env, jobject self)
{
	return H(singleton(K_EVENTMGR));
}

JNI(void, event_EventManager, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(void, event_EventManager, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

JNI(void, event_EventManager, jniDispatchEvents)(JNIEnv *env, jobject self, jlong h)
{
	dispatch(env);
}

JNI(jlong, event_EventDispatcher, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_DISPATCHER));
}

JNI(void, event_EventDispatcher, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(void, event_EventDispatcher, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

JNI(void, event_EventDispatcher, jniAddEventListener)(JNIEnv *env, jobject self, jlong h, jlong l)
{
	if (h && l)
		list_add(&O(h)->listeners, O(l));
}

JNI(void, event_EventDispatcher, jniRemoveEventListener)(JNIEnv *env, jobject self, jlong h, jlong l)
{
	if (h)
		list_remove(&O(h)->listeners, O(l));
}

JNI(jlong, event_EventListener, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_LISTENER));
}

/* both constructors call this, so the engine reaches the Java object that was built last */
JNI(void, event_EventListener, jniInit)(JNIEnv *env, jobject self, jlong h)
{
	lock();
	if (O(h)->ref)
		(*env)->DeleteGlobalRef(env, O(h)->ref);
	O(h)->ref = (*env)->NewGlobalRef(env, self);
	unlock();
}

JNI(void, event_EventListener, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

JNI(void, event_Event, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(void, event_Event, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

JNI(void, event_Event, jniStopPropagation)(JNIEnv *env, jobject self, jlong h)
{
	set_i(O(h), "stopped", 1);
}

JNI(jint, event_Event, jniGetEventId)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "id", 0);
}

JNI(jstring, event_Event, jniGetMessage)(JNIEnv *env, jobject self, jlong h)
{
	return jget_s(env, O(h), "message", "");
}
