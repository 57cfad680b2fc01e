/*
 * Stand-in for libim360 (see im360.h): scenes, nodes, the camera, transforms and textures. The
 * renderer is not rebuilt: this keeps the state that the Java code sets and reads, and computes
 * what can be seen through the Java API (the camera's rays, hits, plane files).
 */
#include "im360.h"

#include <json.h>
#include <limits.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define RAD (M_PI / 180)

/* transforms: every node keeps its position, rotation (degrees) and scale under these names */

#define TRANSFORM_VALUE(Name, def) \
JNI(jfloat, math_Transform, jniGet##Name)(JNIEnv *env, jobject self, jlong h) \
{ \
	return get_d(O(h), #Name, def); \
} \
JNI(void, math_Transform, jniSet##Name)(JNIEnv *env, jobject self, jlong h, jfloat v) \
{ \
	set_d(O(h), #Name, v); \
}
#define TRANSFORM_VECTOR(Name, a, b, c) \
JNI(void, math_Transform, jniSet##Name)(JNIEnv *env, jobject self, jlong h, jfloat x, jfloat y, jfloat z) \
{ \
	set_d(O(h), #a, x); \
	set_d(O(h), #b, y); \
	set_d(O(h), #c, z); \
}

TRANSFORM_VALUE(X, 0)
TRANSFORM_VALUE(Y, 0)
TRANSFORM_VALUE(Z, 0)
TRANSFORM_VALUE(RotationX, 0)
TRANSFORM_VALUE(RotationY, 0)
TRANSFORM_VALUE(RotationZ, 0)
TRANSFORM_VALUE(ScaleX, 1)
TRANSFORM_VALUE(ScaleY, 1)
TRANSFORM_VALUE(ScaleZ, 1)
TRANSFORM_VECTOR(Position, X, Y, Z)
TRANSFORM_VECTOR(Rotation, RotationX, RotationY, RotationZ)
TRANSFORM_VECTOR(Scale, ScaleX, ScaleY, ScaleZ)

JNI(void, math_Transform, jniSetUniformScale)(JNIEnv *env, jobject self, jlong h, jfloat s)
{
	Java_com_im360_math_Transform_jniSetScale(env, self, h, s, s, s);
}

JNI(jlong, math_Transform, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_TRANSFORM));
}

JNI(void, math_Transform, jniInit)(JNIEnv *env, jobject self, jlong h) {}
JNI(jlong, math_Transform, jniDestroy)(JNIEnv *env, jobject self, jlong h)
{
	return 0;
}

/* nodes */

JNI(jlong, scene_Node, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_NODE));
}

/* a node is its own transform: the wrapper's Transform handle is pointed at the node, which
 * only the node's own ownership destroys */
JNI(void, scene_Node, jniInit)(JNIEnv *env, jobject self, jlong h)
{
	jclass c = (*env)->FindClass(env, "com/im360/math/Transform");
	(*env)->SetLongField(env, self, (*env)->GetFieldID(env, c, "_handle", "J"), h);
	(*env)->SetBooleanField(env, self, (*env)->GetFieldID(env, c, "_myHandle", "Z"), JNI_FALSE);
	(*env)->DeleteLocalRef(env, c);
}
JNI(jlong, scene_Node, jniDestroy)(JNIEnv *env, jobject self, jlong h)
{
	return 0;
}

JNI(void, scene_Node, jniAddChild)(JNIEnv *env, jobject self, jlong parent, jlong child, jint atPos)
{
	kid_insert(O(parent), O(child), atPos);
}

JNI(void, scene_Node, jniRemoveChild)(JNIEnv *env, jobject self, jlong parent, jlong child)
{
	kid_remove(O(parent), O(child));
}

JNI(void, scene_Node, jniRemoveFromParent)(JNIEnv *env, jobject self, jlong child)
{
	if (child)
		kid_remove(O(child)->parent, O(child));
}

JNI(jlong, scene_ModelNode, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_MODEL));
}

/* the renderer is not rebuilt, so a model draws nothing that the host can show */
JNI(void, scene_ModelNode, jniRender)(JNIEnv *env, jobject self, jlong h) {}

/* the camera: fov 60, within 30 to 90, until set */

JNI(jlong, scene_Camera, jniCreate)(JNIEnv *env, jobject self)
{
	return H(obj_new(K_CAMERA));
}

#define CAMERA_VALUE(Name, def) \
JNI(jfloat, scene_Camera, jniGet##Name)(JNIEnv *env, jobject self, jlong h) \
{ \
	return get_d(O(h), #Name, def); \
} \
JNI(void, scene_Camera, jniSet##Name)(JNIEnv *env, jobject self, jlong h, jfloat v) \
{ \
	set_d(O(h), #Name, v); \
}

CAMERA_VALUE(Fov, 60)
CAMERA_VALUE(FovRangeMin, 30)
CAMERA_VALUE(FovRangeMax, 90)

/* planes: a plane faces the origin from its position, width by height */

static obj *plane_new(float w, float h)
{
	obj *p = obj_new(K_PLANE);
	set_d(p, "Width", w);
	set_d(p, "Height", h);
	return p;
}

JNI(jlong, scene_PlaneNode, jniCreate)(JNIEnv *env, jobject self)
{
	return H(plane_new(1, 1));
}

JNI(jlong, scene_PlaneNode, jniCreateWithDimensions)(JNIEnv *env, jobject self, jfloat w, jfloat h)
{
	return H(plane_new(w, h));
}

/* the texture's url, projection and flags are the renderer's, which is not rebuilt */
JNI(jlong, scene_PlaneNode, jniCreateWithTexture)(JNIEnv *env, jobject self, jstring url, jfloatArray rel, jfloat scale, jint mode, jint flags)
{
	obj *p = plane_new(scale, scale);
	float v[3] = { 0, 0, 0 };
	if (rel && (*env)->GetArrayLength(env, rel) >= 3)
		(*env)->GetFloatArrayRegion(env, rel, 0, 3, v);
	Java_com_im360_math_Transform_jniSetPosition(env, self, H(p), v[0], v[1], v[2]);
	return H(p);
}

JNI(void, scene_PlaneNode, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

JNI(jboolean, scene_PlaneNode, jniGetTextureAspectEnabled)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "TextureAspect", 0) != 0;
}

JNI(void, scene_PlaneNode, jniSetTextureAspectEnabled)(JNIEnv *env, jobject self, jlong h, jboolean on)
{
	set_i(O(h), "TextureAspect", on);
}

JNI(jfloat, scene_PlaneNode, jniGetWidth)(JNIEnv *env, jobject self, jlong h)
{
	return get_d(O(h), "Width", 0);
}

JNI(jfloat, scene_PlaneNode, jniGetHeight)(JNIEnv *env, jobject self, jlong h)
{
	return get_d(O(h), "Height", 0);
}

JNI(void, scene_PlaneNode, jniSetSize)(JNIEnv *env, jobject self, jlong h, jfloat w, jfloat hh)
{
	set_d(O(h), "Width", w);
	set_d(O(h), "Height", hh);
}

/* scenes: every native scene is a BasicScene, with its camera */

obj *scene_new(void)
{
	obj *s = obj_new(K_SCENE);
	set_i(s, "camera", H(obj_new(K_CAMERA)));
	set_i(s, "lookFlags", LM_FINGER | LM_MOTION);
	return s;
}

obj *camera_of(obj *scene)
{
	return O(get_i(scene, "camera", 0));
}

JNI(jlong, scene_BasicScene, jniCreate)(JNIEnv *env, jobject self)
{
	return H(scene_new());
}

JNI(void, scene_BasicScene, jniInit)(JNIEnv *env, jobject self, jlong h) {}

JNI(jlong, scene_vr_1browser_VRScene, jniCreate)(JNIEnv *env, jobject self)
{
	return H(scene_new());
}

JNI(void, scene_vr_1browser_VRScene, jniInit)(JNIEnv *env, jobject self, jlong h) {}

JNI(jboolean, scene_BasicScene, jniIsHandleValid)(JNIEnv *env, jobject self, jlong h)
{
	return h && O(h)->kind == K_SCENE;
}

JNI(void, scene_Scene, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}

JNI(jboolean, scene_Scene, jniGetIsActive)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "active", 0) != 0;
}

JNI(void, scene_Scene, jniSetIsActive)(JNIEnv *env, jobject self, jlong h, jboolean active)
{
	set_i(O(h), "active", active);
}

JNI(jlong, scene_Scene, jniGetCamera)(JNIEnv *env, jobject self, jlong h)
{
	return H(camera_of(O(h)));
}

JNI(void, scene_Scene, jniSetCamera)(JNIEnv *env, jobject self, jlong h, jlong camera)
{
	set_i(O(h), "camera", camera);
}

/* a JSON file whose "planes" array (x, y, z, scale; a url is the renderer's) adds planes to the
 * scene, in place of those that the scene's previous file added */
int scene_from_file(obj *scene, const char *path)
{
	char *text = read_file(path);
	json_object *j = text ? json_tokener_parse(text) : NULL, *planes, *v;
	int ok = scene && j && json_object_is_type(j, json_type_object);
	free(text);
	for (int i = ok ? scene->kids.n - 1 : -1; i >= 0; i--)
		if (get_i(scene->kids.at[i], "fromFile", 0))
			kid_remove(scene, scene->kids.at[i]);
	if (ok && json_object_object_get_ex(j, "planes", &planes) && json_object_is_type(planes, json_type_array))
		for (size_t i = 0; i < json_object_array_length(planes); i++) {
			json_object *p = json_object_array_get_idx(planes, i);
			static const char *names[] = { "x", "y", "z", "scale" };
			float f[4] = { 0, 0, 0, 1 };
			for (int k = 0; k < 4; k++)
				if (json_object_object_get_ex(p, names[k], &v))
					f[k] = json_object_get_double(v);
			obj *plane = plane_new(f[3], f[3]);
			set_d(plane, "X", f[0]);
			set_d(plane, "Y", f[1]);
			set_d(plane, "Z", f[2]);
			set_i(plane, "fromFile", 1);
			kid_insert(scene, plane, INT_MAX);
		}
	json_object_put(j);
	return ok;
}

JNI(jboolean, scene_Scene, jniFromFile)(JNIEnv *env, jobject self, jlong h, jstring file)
{
	char *path = cstr(env, file);
	int ok = scene_from_file(O(h), path);
	free(path);
	return ok;
}

/* the renderer is not rebuilt, so there is no screen to build */
JNI(void, scene_BasicScene, jniBuildScreenFromMeta)(JNIEnv *env, jobject self, jlong h, jstring metadata) {}

#define SCENE_INT(Name, key) \
JNI(jint, scene_BasicScene, jniGet##Name)(JNIEnv *env, jobject self, jlong h) \
{ \
	return get_i(O(h), key, 0); \
} \
JNI(void, scene_BasicScene, jniSet##Name)(JNIEnv *env, jobject self, jlong h, jint v) \
{ \
	set_i(O(h), key, v); \
}

SCENE_INT(LogoPosition, "logoPosition")
SCENE_INT(LookFlags, "lookFlags")

JNI(void, scene_BasicScene, jniSetUserMotionEnabled)(JNIEnv *env, jobject self, jlong h, jboolean on)
{
	set_i(O(h), "userMotion", on);
}

/* camera space to the scene: roll about z, then pitch about x, then yaw about y (degrees) */
static void turn(obj *camera, float v[3])
{
	double r = get_d(camera, "RotationZ", 0) * RAD, p = get_d(camera, "RotationX", 0) * RAD;
	double y = get_d(camera, "RotationY", 0) * RAD;
	double x0 = v[0] * cos(r) - v[1] * sin(r), y0 = v[0] * sin(r) + v[1] * cos(r), z0 = v[2];
	double y1 = y0 * cos(p) - z0 * sin(p), z1 = y0 * sin(p) + z0 * cos(p);
	v[0] = x0 * cos(y) + z1 * sin(y);
	v[1] = y1;
	v[2] = -x0 * sin(y) + z1 * cos(y);
}

static double dot(const float *a, const float *b)
{
	return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
}

/* the device's rotation matrix (east, north, up) sets the camera's yaw, pitch and roll; the
 * screen's up is the device's y axis turned by the screen orientation's 90 degree steps */
JNI(void, scene_BasicScene, jniSetMotionDataMatrix)(JNIEnv *env, jobject self, jlong h, jint orientation, jfloatArray jm, jfloat gx, jfloat gy, jfloat gz)
{
	float m[16];
	obj *camera = camera_of(O(h));
	if (!camera || !(get_i(O(h), "lookFlags", 0) & LM_MOTION) || !get_i(O(h), "userMotion", 0)
			|| (*env)->GetArrayLength(env, jm) < 16)
		return;
	(*env)->GetFloatArrayRegion(env, jm, 0, 16, m);
	double d = orientation_degrees(orientation) * RAD;
	float up_device[3] = { sin(d), cos(d), 0 };
	/* world vectors in the scene's axes: x east, y up, z south */
	float f[3] = { -m[2], -m[10], m[6] }, up[3];
	up[0] = m[0] * up_device[0] + m[1] * up_device[1];
	up[1] = m[8] * up_device[0] + m[9] * up_device[1];
	up[2] = -(m[4] * up_device[0] + m[5] * up_device[1]);
	double pitch = asin(fmax(-1, fmin(1, f[1]))), yaw = atan2(-f[0], -f[2]);
	float right0[3] = { cos(yaw), 0, -sin(yaw) };
	float up0[3] = { sin(yaw) * sin(pitch), cos(pitch), cos(yaw) * sin(pitch) };
	set_d(camera, "RotationX", pitch / RAD);
	set_d(camera, "RotationY", yaw / RAD);
	set_d(camera, "RotationZ", atan2(-dot(up, right0), dot(up, up0)) / RAD);
}

/* the ray from the camera through a pixel of the viewport of the player that shows the scene */
static void scene_ray(obj *scene, float x, float y, float ray[6])
{
	obj *camera = camera_of(scene), *player = O(get_i(scene, "player", 0));
	double w = get_i(player, "width", 1), hgt = get_i(player, "height", 1);
	double t = tan(get_d(camera, "Fov", 60) * RAD / 2);
	w = w > 0 ? w : 1;
	hgt = hgt > 0 ? hgt : 1;
	float d[3] = { (2 * x / w - 1) * t * w / hgt, (1 - 2 * y / hgt) * t, -1 };
	turn(camera, d);
	double n = sqrt(dot(d, d));
	ray[0] = get_d(camera, "X", 0);
	ray[1] = get_d(camera, "Y", 0);
	ray[2] = get_d(camera, "Z", 0);
	for (int i = 0; i < 3; i++)
		ray[3 + i] = d[i] / n;
}

JNI(jfloatArray, scene_BasicScene, jniGetRayFromScreen)(JNIEnv *env, jobject self, jlong h, jfloat x, jfloat y)
{
	float ray[6];
	scene_ray(O(h), x, y, ray);
	jfloatArray a = (*env)->NewFloatArray(env, 6);
	(*env)->SetFloatArrayRegion(env, a, 0, 6, ray);
	return a;
}

/* how far along the ray it crosses the plane, or -1 */
static double crossing(obj *plane, const float *o, const float *d)
{
	float p[3] = { get_d(plane, "X", 0), get_d(plane, "Y", 0), get_d(plane, "Z", 0) };
	double len = sqrt(dot(p, p));
	float n[3] = { 0, 0, 1 };
	if (len > 0)
		for (int i = 0; i < 3; i++)
			n[i] = p[i] / len;
	double denom = dot(d, n);
	if (fabs(denom) < 1e-9)
		return -1;
	float po[3] = { p[0] - o[0], p[1] - o[1], p[2] - o[2] };
	double t = dot(po, n) / denom;
	/* the plane's right is level and its up completes the frame */
	float right[3] = { n[2], 0, -n[0] };
	double rl = sqrt(dot(right, right));
	if (rl < 1e-9)
		right[0] = rl = 1;
	for (int i = 0; i < 3; i++)
		right[i] /= rl;
	float up[3] = { n[1] * right[2] - n[2] * right[1], n[2] * right[0] - n[0] * right[2], n[0] * right[1] - n[1] * right[0] };
	float q[3] = { o[0] + t * d[0] - p[0], o[1] + t * d[1] - p[1], o[2] + t * d[2] - p[2] };
	if (t <= 0 || fabs(dot(q, right)) > get_d(plane, "Width", 0) / 2 || fabs(dot(q, up)) > get_d(plane, "Height", 0) / 2)
		return -1;
	return t;
}

/* the nearest plane among p's descendants that the ray crosses nearer than *nearest */
static obj *nearest_plane(obj *p, const float *r, double *nearest)
{
	obj *hit = NULL, *below;
	for (int i = 0; i < p->kids.n; i++) {
		double t = p->kids.at[i]->kind == K_PLANE ? crossing(p->kids.at[i], r, r + 3) : -1;
		if (t > 0 && t < *nearest) {
			*nearest = t;
			hit = p->kids.at[i];
		}
		if ((below = nearest_plane(p->kids.at[i], r, nearest)))
			hit = below;
	}
	return hit;
}

JNI(jobject, scene_BasicScene, jniHitTest)(JNIEnv *env, jobject self, jlong h, jfloatArray ray)
{
	float r[6];
	obj *hit;
	double nearest = INFINITY;
	if (!h || (*env)->GetArrayLength(env, ray) < 6)
		return NULL;
	(*env)->GetFloatArrayRegion(env, ray, 0, 6, r);
	lock();
	hit = nearest_plane(O(h), r, &nearest);
	unlock();
	if (!hit)
		return NULL;
	jclass c = (*env)->FindClass(env, "com/im360/scene/PlaneNode");
	jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(JZ)V");
	return (*env)->NewObject(env, c, init, H(hit), JNI_FALSE);
}

/* textures: GL names come from one counter */

int gl_name(void)
{
	static int last;
	lock();
	int n = ++last;
	unlock();
	return n;
}

static obj *texture_new(int glName)
{
	obj *t = obj_new(K_TEXTURE);
	set_i(t, "gl", glName);
	return t;
}

JNI(jlong, texture_GLTexture, jniCreate)(JNIEnv *env, jobject self, jint format)
{
	return H(texture_new(gl_name()));
}

JNI(jlong, texture_GLTexture, jniCreateWithGl)(JNIEnv *env, jobject self, jint glName, jint flags)
{
	return H(texture_new(glName));
}

JNI(jint, texture_GLTexture, jniDestroy)(JNIEnv *env, jobject self, jlong h)
{
	return 0;
}

JNI(jint, texture_GLTexture, jniGetGlHandle)(JNIEnv *env, jobject self, jlong h)
{
	return get_i(O(h), "gl", 0);
}

JNI(void, texture_GLTexture, jniSetWidth)(JNIEnv *env, jobject self, jlong h, jint w)
{
	set_i(O(h), "width", w);
}

JNI(void, texture_GLTexture, jniSetHeight)(JNIEnv *env, jobject self, jlong h, jint hh)
{
	set_i(O(h), "height", hh);
}

JNI(jlong, texture_VideoHistoryTexture, jniCreate)(JNIEnv *env, jobject self)
{
	return H(texture_new(gl_name()));
}

JNI(jboolean, texture_VideoHistoryTexture, jniInit)(JNIEnv *env, jobject self, jlong h, jint flags, jint w, jint hh)
{
	set_i(O(h), "width", w);
	set_i(O(h), "height", hh);
	return h && w > 0 && hh > 0;
}

JNI(void, texture_VideoHistoryTexture, jniDestroy)(JNIEnv *env, jobject self, jlong h) {}
