/*
 * Stand-in for libim360 (see im360.h): the values of the event classes of com.im360.event, kept
 * by name on the event.
 */
#include "im360.h"

#include <string.h>

#define EVENT_GET(cls, jt, Name, key, get) \
JNI(jt, event_##cls, jniGet##Name)(JNIEnv *env, jobject self, jlong h) \
{ \
	return (jt)get(O(h), key, 0); \
}
#define EVENT_STRING(cls, Name, key) \
JNI(jstring, event_##cls, jniGet##Name)(JNIEnv *env, jobject self, jlong h) \
{ \
	return jget_s(env, O(h), key, ""); \
} \
JNI(void, event_##cls, jniSet##Name)(JNIEnv *env, jobject self, jlong h, jstring v) \
{ \
	jset_s(env, O(h), key, v); \
}

JNI(jboolean, event_CatalogEvent, jniIsHandleValid)(JNIEnv *env, jobject self, jlong h)
{
	char cls[32];
	return h && O(h)->kind == K_EVENT && !strcmp(get_s(O(h), "class", "", cls, sizeof cls), "CatalogEvent");
}

EVENT_GET(CatalogEvent, jint, StatusCode, "statusCode", get_i)
EVENT_GET(CatalogEvent, jlong, EntityId, "entityId", get_i)
EVENT_GET(CatalogEvent, jint, InstallType, "installType", get_i)

JNI(jstring, event_CatalogEvent, jniGetSourceFile)(JNIEnv *env, jobject self, jlong h)
{
	return jget_s(env, O(h), "sourceFile", "");
}

EVENT_STRING(DownloadEvent, Url, "url")
EVENT_STRING(DownloadEvent, Destination, "destination")
EVENT_GET(DownloadEvent, jlong, BytesReceived, "bytesReceived", get_i)
EVENT_GET(DownloadEvent, jlong, ContentLength, "contentLength", get_i)
EVENT_GET(DownloadEvent, jint, HttpStatus, "httpStatus", get_i)
EVENT_STRING(MediaEvent, Url, "url")
EVENT_STRING(NetEvent, Url, "url")
EVENT_GET(NetEvent, jint, ResponseCode, "responseCode", get_i)
EVENT_GET(TapEvent, jfloat, ScreenX, "screenX", get_d)
EVENT_GET(TapEvent, jfloat, ScreenY, "screenY", get_d)
EVENT_GET(TimeChangeEvent, jfloat, Time, "time", get_d)

JNI(jstring, event_NetEvent, jniGetResponse)(JNIEnv *env, jobject self, jlong h)
{
	return jget_s(env, O(h), "response", "");
}
