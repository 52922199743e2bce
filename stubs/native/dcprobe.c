/*
 * Stand-in for the product's native probe library (the data collector's JNI/JVMTI agent).
 *
 * No Java line loads it: the JVM loads it as an agent, and HotSpot resolves the collector's
 * native methods from agent libraries:
 *     -agentpath:<dir>/libdcprobe.so=record=<file>[,eventagents=<n>]
 * Options (comma separated):
 *     record=<file>     the file the probe's sends go to (truncated when the JVM starts)
 *     eventagents=<n>   number of event agent threads (default 1, at most 64)
 *
 * Real where the Java side needs an answer: probe state and monitoring level, per-thread GPS
 * tokens, event agent threads, the persisted probe context, thread dump and thread ids and the
 * heap histogram (JVMTI), /proc figures. Where the product would send to the publish server,
 * each call is written to the record file as one line:
 *     <millis>\t<java thread id>\t<native method name>[\t<argument>]...
 * Strings have \ TAB LF CR escaped as \\ \t \n \r; a null is "null"; booleans are true/false;
 * arrays are [a,b,...]; byte arrays and GPS tokens are hex. The z/OS-only natives answer
 * "not available". startNativeProbe looks up the publish server through pe_lookup, as the
 * product does, and records its host, port and buffer size.
 */
#include <jni.h>
#include <jvmti.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <errno.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/statvfs.h>

#define MAX_EA 64
#define MAX_GPS 32
#define MAX_FRAMES 1024

static JavaVM *jvm;
static jvmtiEnv *jvmti;
static int canTag;

static FILE *recFile;
static char *recPath;
static pthread_mutex_t recLock = PTHREAD_MUTEX_INITIALIZER;

/* native probe state */
static volatile int probeEnabled;
static volatile jint modLevel;
static volatile jint nativeLogLevel;
static char *includeList, *excludeList, *gpsMask;
static char *ctxLastRead;

/* event agents: startThread(i) blocks until stopThread(i) */
static int eaCount = 1;
static int eaStop[MAX_EA];
static pthread_mutex_t eaLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t eaCond = PTHREAD_COND_INITIALIZER;

/* per-thread GPS tokens (innermost last) and the thread's Java id */
static __thread jint gpsStack[MAX_GPS];
static __thread int gpsDepth;
static __thread jlong myTid = -1;
static jint gpsSeq;

static pthread_mutex_t heapLock = PTHREAD_MUTEX_INITIALIZER;

/* ------------------------------------------------------------------ text buffers */

typedef struct { char *p; size_t n, cap; } buf_t;

static void bput(buf_t *b, const char *s, size_t len)
{
	if (b->n + len + 1 > b->cap) {
		size_t cap = b->cap ? b->cap : 256;
		char *p;
		while (b->n + len + 1 > cap)
			cap *= 2;
		if ((p = realloc(b->p, cap)) == NULL)
			return;
		b->p = p;
		b->cap = cap;
	}
	memcpy(b->p + b->n, s, len);
	b->n += len;
	b->p[b->n] = 0;
}

static void bstr(buf_t *b, const char *s) { bput(b, s, strlen(s)); }

static void bfmt(buf_t *b, const char *fmt, ...)
{
	char tmp[128];
	va_list ap;
	int len;
	va_start(ap, fmt);
	len = vsnprintf(tmp, sizeof tmp, fmt, ap);
	va_end(ap);
	if (len > 0)
		bput(b, tmp, len < (int) sizeof tmp ? (size_t) len : sizeof tmp - 1);
}

static void besc(buf_t *b, const char *s)
{
	for (; *s; s++) {
		const char *e = *s == '\\' ? "\\\\" : *s == '\t' ? "\\t" : *s == '\n' ? "\\n" : *s == '\r' ? "\\r" : NULL;
		bput(b, e ? e : s, e ? 2 : 1);
	}
}

/* ------------------------------------------------------------------ JNI helpers */

/* a Java string as a malloc'd modified UTF-8 string, or NULL */
static char *cstr(JNIEnv *env, jstring s)
{
	const char *u;
	char *c;
	if (s == NULL || (u = (*env)->GetStringUTFChars(env, s, NULL)) == NULL)
		return NULL;
	c = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return c;
}

static void bjstr(buf_t *b, JNIEnv *env, jstring s)
{
	char *c = cstr(env, s);
	besc(b, c ? c : "null");
	free(c);
}

static jlong threadId(JNIEnv *env, jobject thread)
{
	jclass c = (*env)->FindClass(env, "java/lang/Thread");
	jlong id = (*env)->CallLongMethod(env, thread, (*env)->GetMethodID(env, c, "getId", "()J"));
	if ((*env)->ExceptionCheck(env))
		id = -1;
	(*env)->DeleteLocalRef(env, c);
	return id;
}

/* Thread.currentThread().getId() of the calling thread */
static jlong javaTid(JNIEnv *env)
{
	if (myTid < 0) {
		jclass c = (*env)->FindClass(env, "java/lang/Thread");
		jobject t = (*env)->CallStaticObjectMethod(env, c,
				(*env)->GetStaticMethodID(env, c, "currentThread", "()Ljava/lang/Thread;"));
		(*env)->ExceptionCheck(env);
		myTid = threadId(env, t);
		(*env)->DeleteLocalRef(env, t);
		(*env)->DeleteLocalRef(env, c);
	}
	return myTid;
}

/* a static String method of cls with no arguments, as a malloc'd string or NULL */
static char *callString(JNIEnv *env, jclass cls, const char *name)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, "()Ljava/lang/String;");
	jstring s = m ? (jstring) (*env)->CallStaticObjectMethod(env, cls, m) : NULL;
	char *c;
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	c = cstr(env, s);
	(*env)->DeleteLocalRef(env, s);
	return c;
}

static char *sysProp(JNIEnv *env, const char *key)
{
	jclass c = (*env)->FindClass(env, "java/lang/System");
	jstring k = (*env)->NewStringUTF(env, key);
	jstring v = (jstring) (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), k);
	char *r = (*env)->ExceptionCheck(env) ? NULL : cstr(env, v);
	(*env)->DeleteLocalRef(env, v);
	(*env)->DeleteLocalRef(env, k);
	(*env)->DeleteLocalRef(env, c);
	return r;
}

static void bhex(buf_t *b, const unsigned char *p, int n)
{
	int i;
	for (i = 0; i < n; i++)
		bfmt(b, "%02X", p[i]);
}

/* a String[] (A), int[] (i), long[] (j) or byte[] (b, as hex) */
static void barray(buf_t *b, JNIEnv *env, char kind, jarray a)
{
	jsize i, n;
	if (a == NULL) {
		bstr(b, "null");
		return;
	}
	n = (*env)->GetArrayLength(env, a);
	if (kind == 'b') {
		jbyte *p = (*env)->GetByteArrayElements(env, (jbyteArray) a, NULL);
		bhex(b, (unsigned char *) p, n);
		(*env)->ReleaseByteArrayElements(env, (jbyteArray) a, p, JNI_ABORT);
		return;
	}
	bstr(b, "[");
	for (i = 0; i < n; i++) {
		if (i > 0)
			bstr(b, ",");
		if (kind == 'A') {
			jstring s = (jstring) (*env)->GetObjectArrayElement(env, (jobjectArray) a, i);
			bjstr(b, env, s);
			(*env)->DeleteLocalRef(env, s);
		} else if (kind == 'i') {
			jint v;
			(*env)->GetIntArrayRegion(env, (jintArray) a, i, 1, &v);
			bfmt(b, "%d", v);
		} else {
			jlong v;
			(*env)->GetLongArrayRegion(env, (jlongArray) a, i, 1, &v);
			bfmt(b, "%lld", (long long) v);
		}
	}
	bstr(b, "]");
}

/* ------------------------------------------------------------------ the record of sends */

static jlong nowMillis(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_REALTIME, &ts);
	return (jlong) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/*
 * Writes one record line for a call. fmt gives the arguments: S String, I int (byte),
 * J long, Z boolean, T GPS token (int), A String[], i int[], j long[], b byte[].
 */
static void rec(JNIEnv *env, const char *call, const char *fmt, ...)
{
	buf_t b = { 0 };
	va_list ap;
	const char *f;
	if (recFile == NULL)
		return;
	bfmt(&b, "%lld\t%lld\t", (long long) nowMillis(), (long long) javaTid(env));
	bstr(&b, call);
	va_start(ap, fmt);
	for (f = fmt; *f; f++) {
		bstr(&b, "\t");
		switch (*f) {
		case 'S': bjstr(&b, env, va_arg(ap, jstring)); break;
		case 'I': bfmt(&b, "%d", va_arg(ap, int)); break;
		case 'J': bfmt(&b, "%lld", (long long) va_arg(ap, jlong)); break;
		case 'Z': bstr(&b, va_arg(ap, int) ? "true" : "false"); break;
		case 'T': bfmt(&b, "%08X", (unsigned) va_arg(ap, jint)); break;
		default: barray(&b, env, *f, va_arg(ap, jarray)); break;
		}
	}
	va_end(ap);
	bstr(&b, "\n");
	pthread_mutex_lock(&recLock);
	fwrite(b.p, 1, b.n, recFile);
	fflush(recFile);
	pthread_mutex_unlock(&recLock);
	free(b.p);
}

/* ------------------------------------------------------------------ agent */

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
	jvmtiCapabilities caps;
	char *opts, *opt, *save = NULL;
	jvm = vm;
	if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK)
		return JNI_ERR;
	memset(&caps, 0, sizeof caps);
	caps.can_tag_objects = 1;
	caps.can_get_source_file_name = 1;
	caps.can_get_line_numbers = 1;
	(*jvmti)->AddCapabilities(jvmti, &caps);
	(*jvmti)->GetCapabilities(jvmti, &caps);
	canTag = caps.can_tag_objects;

	opts = strdup(options ? options : "");
	for (opt = strtok_r(opts, ",", &save); opt; opt = strtok_r(NULL, ",", &save)) {
		if (strncmp(opt, "record=", 7) == 0) {
			recPath = strdup(opt + 7);
			if ((recFile = fopen(recPath, "w")) == NULL)
				fprintf(stderr, "dcprobe: cannot open record file %s: %s\n", recPath, strerror(errno));
		} else if (strncmp(opt, "eventagents=", 12) == 0) {
			eaCount = atoi(opt + 12);
			eaCount = eaCount < 1 ? 1 : eaCount > MAX_EA ? MAX_EA : eaCount;
		}
	}
	free(opts);
	return JNI_OK;
}

/* ------------------------------------------------------------------ ProbeController */

/* the probe looks up the publish server it sends to: pe_lookup.initialize(), then its host, port and buffer size */
JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeController_startNativeProbe(JNIEnv *env, jobject self)
{
	jclass pe = (*env)->FindClass(env, "com/welnomex/publish/pe_lookup");
	jobject host = NULL;
	jint port = -1, size = 0;
	if (pe != NULL && (*env)->CallStaticIntMethod(env, pe, (*env)->GetStaticMethodID(env, pe, "initialize", "()I")) == 1) {
		host = (*env)->CallStaticObjectMethod(env, pe,
				(*env)->GetStaticMethodID(env, pe, "getHostName", "()Ljava/lang/String;"));
		port = (*env)->CallStaticIntMethod(env, pe, (*env)->GetStaticMethodID(env, pe, "getPort", "()I"));
		size = (*env)->CallStaticIntMethod(env, pe, (*env)->GetStaticMethodID(env, pe, "getBufferSize", "()I"));
	}
	(*env)->ExceptionClear(env);
	probeEnabled = 1;
	rec(env, "startNativeProbe", "SII", host, port, size);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeController_stopNativeProbe(JNIEnv *env, jobject self)
{
	probeEnabled = 0;
	rec(env, "stopNativeProbe", "");
}

JNIEXPORT jboolean JNICALL Java_com_welnomex_probe_ProbeController_isNativeProbeEnabled(JNIEnv *env, jobject self)
{
	return probeEnabled ? JNI_TRUE : JNI_FALSE;
}

static char *joinList(JNIEnv *env, jobjectArray a)
{
	buf_t b = { 0 };
	barray(&b, env, 'A', a);
	return b.p;
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeController_setIncludeExcludeList(JNIEnv *env, jobject self,
		jobjectArray include, jobjectArray exclude)
{
	free(includeList);
	free(excludeList);
	includeList = joinList(env, include);
	excludeList = joinList(env, exclude);
	rec(env, "setIncludeExcludeList", "AA", include, exclude);
}

JNIEXPORT jint JNICALL Java_com_welnomex_probe_ProbeController_getMonitoringLevel(JNIEnv *env, jobject self)
{
	return modLevel;
}

JNIEXPORT jboolean JNICALL Java_com_welnomex_probe_ProbeController_setModLevel(JNIEnv *env, jobject self, jint level)
{
	modLevel = level;
	rec(env, "setModLevel", "I", level);
	return JNI_TRUE;
}

/* the JVMTI probe changes level without a restart */
JNIEXPORT jboolean JNICALL Java_com_welnomex_probe_ProbeController_restartOnToFromL1(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeController_initializeJVMPI(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeController_setupGps(JNIEnv *env, jobject self, jstring mask)
{
	free(gpsMask);
	gpsMask = cstr(env, mask);
	rec(env, "setupGps", "S", mask);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbePMI_initializeProbe(JNIEnv *env, jclass cls)
{
}

/* ------------------------------------------------------------------ probe context */

/*
 * The context file: <contextDir>/[<profile>.]<node>.<server>.ctx, one "<elemID>=<value>" line
 * per element (1 probe level, 2 level is default, 3 suppress L3, 4 suppress GC events).
 */
#define CTX_ELEMS 4

static char *ctxPath(JNIEnv *env, jclass cls)
{
	char *dir = callString(env, cls, "getContextDirName");
	char *node = callString(env, cls, "getNodeName");
	char *server = callString(env, cls, "getServerName");
	char *profile = callString(env, cls, "getProfileName");
	buf_t b = { 0 };
	if (dir != NULL) {
		bstr(&b, dir);
		bstr(&b, "/");
		if (profile != NULL) {
			bstr(&b, profile);
			bstr(&b, ".");
		}
		bstr(&b, node ? node : "null");
		bstr(&b, ".");
		bstr(&b, server ? server : "null");
		bstr(&b, ".ctx");
	}
	free(dir);
	free(node);
	free(server);
	free(profile);
	return b.p;
}

static int ctxRead(const char *path, jint *vals)
{
	FILE *f = fopen(path, "r");
	int id, v;
	if (f == NULL)
		return 0;
	while (fscanf(f, "%d=%d\n", &id, &v) == 2)
		if (id >= 1 && id <= CTX_ELEMS)
			vals[id - 1] = v;
	fclose(f);
	free(ctxLastRead);
	ctxLastRead = strdup(path);
	return 1;
}

static int ctxWrite(const char *path, const jint *ids, const jint *vals, int n)
{
	FILE *f = fopen(path, "w");
	int i;
	if (f == NULL)
		return 0;
	for (i = 0; i < n; i++)
		fprintf(f, "%d=%d\n", ids[i], vals[i]);
	return fclose(f) == 0;
}

static jintArray intArray(JNIEnv *env, const jint *vals, int n)
{
	jintArray a = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, a, 0, n, vals);
	return a;
}

/* the stored context, or the defaults (stored) when there is none yet */
JNIEXPORT jintArray JNICALL Java_com_welnomex_probe_ProbeContextPersisterProxy_initProbeContext(JNIEnv *env, jclass cls)
{
	char *path = ctxPath(env, cls);
	jint ids[CTX_ELEMS], vals[CTX_ELEMS];
	jmethodID def = (*env)->GetStaticMethodID(env, cls, "ctx_getDefault", "(I)I");
	int i;
	if (path == NULL)
		return NULL;
	for (i = 0; i < CTX_ELEMS; i++) {
		ids[i] = i + 1;
		vals[i] = (*env)->CallStaticIntMethod(env, cls, def, ids[i]);
		(*env)->ExceptionCheck(env);
	}
	if (!ctxRead(path, vals))
		ctxWrite(path, ids, vals, CTX_ELEMS);
	free(path);
	return intArray(env, vals, CTX_ELEMS);
}

JNIEXPORT jboolean JNICALL Java_com_welnomex_probe_ProbeContextPersisterProxy_synchOutProbeContext(JNIEnv *env, jclass cls,
		jintArray ids, jintArray vals, jint n)
{
	char *path = ctxPath(env, cls);
	jint *i = (*env)->GetIntArrayElements(env, ids, NULL);
	jint *v = (*env)->GetIntArrayElements(env, vals, NULL);
	int ok = path != NULL && ctxWrite(path, i, v, n);
	(*env)->ReleaseIntArrayElements(env, ids, i, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, vals, v, JNI_ABORT);
	free(path);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jintArray JNICALL Java_com_welnomex_probe_ProbeContextPersisterProxy_synchInProbeContext(JNIEnv *env, jclass cls)
{
	char *path = ctxPath(env, cls);
	jint vals[CTX_ELEMS] = { 0 };
	int ok = path != NULL && ctxRead(path, vals);
	free(path);
	return ok ? intArray(env, vals, CTX_ELEMS) : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_welnomex_probe_ProbeContextPersisterProxy_resetProbeContext(JNIEnv *env, jclass cls)
{
	char *path = ctxPath(env, cls);
	int ok = path != NULL && (unlink(path) == 0 || errno == ENOENT);
	free(path);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_welnomex_probe_ProbeContextPersisterProxy_getProbeContextLastReadFilePath(JNIEnv *env,
		jclass cls)
{
	return ctxLastRead ? (*env)->NewStringUTF(env, ctxLastRead) : NULL;
}

/* ------------------------------------------------------------------ event agents */

JNIEXPORT jint JNICALL Java_com_welnomex_probe_event_EventAgent_getEvtAgentCount(JNIEnv *env, jobject self)
{
	return eaCount;
}

/* the body of event agent thread i: runs until stopThread(i), also when that came first */
JNIEXPORT void JNICALL Java_com_welnomex_probe_event_EventAgent_startThread(JNIEnv *env, jobject self, jint i)
{
	rec(env, "startThread", "I", i);
	if (i < 0 || i >= MAX_EA)
		return;
	pthread_mutex_lock(&eaLock);
	while (!eaStop[i])
		pthread_cond_wait(&eaCond, &eaLock);
	eaStop[i] = 0;
	pthread_mutex_unlock(&eaLock);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_event_EventAgent_stopThread(JNIEnv *env, jobject self, jint i)
{
	rec(env, "stopThread", "I", i);
	if (i < 0 || i >= MAX_EA)
		return;
	pthread_mutex_lock(&eaLock);
	eaStop[i] = 1;
	pthread_cond_broadcast(&eaCond);
	pthread_mutex_unlock(&eaLock);
}

/* ------------------------------------------------------------------ GPS correlation tokens */

static void gpsPush(jint token)
{
	if (gpsDepth < MAX_GPS)
		gpsStack[gpsDepth] = token;
	gpsDepth++;
}

static jint gpsTop(void)
{
	return gpsDepth == 0 ? 0 : gpsStack[(gpsDepth > MAX_GPS ? MAX_GPS : gpsDepth) - 1];
}

static void gpsStart(JNIEnv *env, const char *call, jstring uri)
{
	gpsPush(__sync_add_and_fetch(&gpsSeq, 1));
	if (uri)
		rec(env, call, "TS", gpsTop(), uri);
	else
		rec(env, call, "T", gpsTop());
}

static void gpsEnd(JNIEnv *env, const char *call)
{
	rec(env, call, "T", gpsTop());
	if (gpsDepth > 0)
		gpsDepth--;
}

/* the current token: 4 bytes, or null outside a GPS request */
static jbyteArray gpsToken(JNIEnv *env)
{
	jint t = gpsTop();
	jbyte b[4] = { (jbyte) (t >> 24), (jbyte) (t >> 16), (jbyte) (t >> 8), (jbyte) t };
	jbyteArray a;
	if (gpsDepth == 0)
		return NULL;
	a = (*env)->NewByteArray(env, 4);
	(*env)->SetByteArrayRegion(env, a, 0, 4, b);
	return a;
}

/* an inbound correlator: the caller's token ("cYn" and 8 hex digits) when it is one, else a new one */
static jint visaToken(JNIEnv *env, jstring visa)
{
	char *v = cstr(env, visa), *end;
	const char *hex = v ? (strncmp(v, "cYn", 3) == 0 ? v + 3 : v) : "";
	jint t = (jint) strtoul(hex, &end, 16);
	if (strlen(hex) != 8 || *end)
		t = __sync_add_and_fetch(&gpsSeq, 1);
	free(v);
	return t;
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_startNativeGpsInvokeRequest(JNIEnv *env, jclass cls)
{
	gpsStart(env, "startNativeGpsInvokeRequest", NULL);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_startNativeGpsCicsInvokeRequest(JNIEnv *env, jclass cls, jstring uri)
{
	gpsStart(env, "startNativeGpsCicsInvokeRequest", uri);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_endNativeGpsInvokeRequest(JNIEnv *env, jclass cls)
{
	gpsEnd(env, "endNativeGpsInvokeRequest");
}

JNIEXPORT jbyteArray JNICALL Java_com_welnomex_probe_ProbeUtils_getNativeGpsToken(JNIEnv *env, jclass cls)
{
	return gpsToken(env);
}

JNIEXPORT void JNICALL Java_com_welnomex_command_CommandAgent_startNativeGpsInvokeRequest(JNIEnv *env, jclass cls)
{
	gpsStart(env, "startNativeGpsInvokeRequest", NULL);
}

JNIEXPORT void JNICALL Java_com_welnomex_command_CommandAgent_endNativeGpsInvokeRequest(JNIEnv *env, jclass cls)
{
	gpsEnd(env, "endNativeGpsInvokeRequest");
}

JNIEXPORT jbyteArray JNICALL Java_com_welnomex_command_CommandAgent_getNativeGpsToken(JNIEnv *env, jclass cls)
{
	return gpsToken(env);
}

JNIEXPORT void JNICALL Java_com_welnomex_command_CommandAgent_startNativeGpsReceiveRequest__Ljava_lang_String_2(JNIEnv *env,
		jclass cls, jstring visa)
{
	gpsPush(visaToken(env, visa));
	rec(env, "startNativeGpsReceiveRequest", "TS", gpsTop(), visa);
}

JNIEXPORT void JNICALL Java_com_welnomex_command_CommandAgent_startNativeGpsReceiveRequest__I(JNIEnv *env, jclass cls,
		jint visa)
{
	gpsPush(visa);
	rec(env, "startNativeGpsReceiveRequest", "T", visa);
}

JNIEXPORT void JNICALL Java_com_welnomex_command_CommandAgent_completeNativeGpsReceiveRequest__Ljava_lang_String_2(
		JNIEnv *env, jclass cls, jstring visa)
{
	gpsEnd(env, "completeNativeGpsReceiveRequest");
}

JNIEXPORT void JNICALL Java_com_welnomex_command_CommandAgent_completeNativeGpsReceiveRequest__I(JNIEnv *env, jclass cls,
		jint visa)
{
	gpsEnd(env, "completeNativeGpsReceiveRequest");
}

/* ------------------------------------------------------------------ request events (recorded) */

JNIEXPORT void JNICALL Java_com_welnomex_probe_ThreadManager_nativeStartHttpReq(JNIEnv *env, jclass cls, jstring name,
		jstring actual, jstring url, jstring user)
{
	rec(env, "nativeStartHttpReq", "SSSS", name, actual, url, user);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ThreadManager_nativeFinishHttpReq(JNIEnv *env, jclass cls, jstring name,
		jstring actual, jstring url)
{
	rec(env, "nativeFinishHttpReq", "SSS", name, actual, url);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ThreadManager_errorNativeHttpReq(JNIEnv *env, jclass cls, jstring name,
		jstring actual, jstring message)
{
	rec(env, "errorNativeHttpReq", "SSS", name, actual, message);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ThreadManager_nativeBeginEJBReq(JNIEnv *env, jclass cls, jstring className,
		jstring method, jstring key)
{
	rec(env, "nativeBeginEJBReq", "SSS", className, method, key);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ThreadManager_nativeEndEJBReq(JNIEnv *env, jclass cls, jstring className,
		jstring method, jstring key)
{
	rec(env, "nativeEndEJBReq", "SSS", className, method, key);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ThreadManager_issueTraceReq(JNIEnv *env, jclass cls)
{
	rec(env, "issueTraceReq", "");
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_beginNativeSQLRequest(JNIEnv *env, jclass cls, jstring sql,
		jstring pool)
{
	rec(env, "beginNativeSQLRequest", "SS", sql, pool);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_endNativeSQLRequest(JNIEnv *env, jclass cls, jstring sql,
		jstring pool)
{
	rec(env, "endNativeSQLRequest", "SS", sql, pool);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_beginNativeJCARequest(JNIEnv *env, jclass cls, jstring pool,
		jstring prod)
{
	rec(env, "beginNativeJCARequest", "SS", pool, prod);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_endNativeJCARequest(JNIEnv *env, jclass cls, jstring pool,
		jstring prod)
{
	rec(env, "endNativeJCARequest", "SS", pool, prod);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_beginNativeJMSRequest(JNIEnv *env, jclass cls, jint type,
		jstring queue, jstring url, jstring selector)
{
	rec(env, "beginNativeJMSRequest", "ISSS", type, queue, url, selector);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_endNativeJMSRequest(JNIEnv *env, jclass cls, jint type,
		jstring queue, jstring url, jstring selector)
{
	rec(env, "endNativeJMSRequest", "ISSS", type, queue, url, selector);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_beginNativeMailRequest(JNIEnv *env, jclass cls, jstring subject,
		jstring url)
{
	rec(env, "beginNativeMailRequest", "SS", subject, url);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_endNativeMailRequest(JNIEnv *env, jclass cls, jstring subject,
		jstring url)
{
	rec(env, "endNativeMailRequest", "SS", subject, url);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_beginNativeJNDIRequest(JNIEnv *env, jclass cls,
		jstring className, jstring url)
{
	rec(env, "beginNativeJNDIRequest", "SS", className, url);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_endNativeJNDIRequest(JNIEnv *env, jclass cls,
		jstring className, jstring url)
{
	rec(env, "endNativeJNDIRequest", "SS", className, url);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_beginNativeMQRequest(JNIEnv *env, jclass cls, jstring mgr,
		jstring queue, jint type)
{
	rec(env, "beginNativeMQRequest", "SSI", mgr, queue, type);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_endNativeMQRequest(JNIEnv *env, jclass cls, jstring mgr,
		jstring queue, jint type, jbyteArray token, jboolean gpsSend)
{
	rec(env, "endNativeMQRequest", "SSIbZ", mgr, queue, type, token, gpsSend);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_beginNativeJDORequest(JNIEnv *env, jclass cls,
		jstring className, jstring url, jstring statement)
{
	rec(env, "beginNativeJDORequest", "SSS", className, url, statement);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_endNativeJDORequest(JNIEnv *env, jclass cls,
		jstring className, jstring url, jstring statement)
{
	rec(env, "endNativeJDORequest", "SSS", className, url, statement);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_sendNativeCTGRecord(JNIEnv *env, jclass cls, jstring gateway,
		jstring server, jstring program, jlong snapshotTime, jint count, jlong avgTime)
{
	rec(env, "sendNativeCTGRecord", "SSSJIJ", gateway, server, program, snapshotTime, count, avgTime);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_sendNativeMQIRecord(JNIEnv *env, jclass cls, jstring mgr,
		jstring queue, jlong snapshotTime, jbyteArray types, jintArray counts, jlongArray avgTimes, jint length)
{
	rec(env, "sendNativeMQIRecord", "SSJbijI", mgr, queue, snapshotTime, types, counts, avgTimes, length);
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_sendDroppedEventRecord(JNIEnv *env, jclass cls)
{
	rec(env, "sendDroppedEventRecord", "");
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_nativeSendException(JNIEnv *env, jclass cls, jstring msg,
		jstring className, jstring method, jstring stack)
{
	rec(env, "nativeSendException", "SSSS", msg, className, method, stack);
}

JNIEXPORT jstring JNICALL Java_com_welnomex_probe_ProbeUtils_getBuildTime(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, __DATE__ " " __TIME__);
}

/* the WebSphere custom service glue: nothing to start here */
JNIEXPORT jboolean JNICALL Java_com_welnomex_probe_ProbeUtils_customServiceStart(JNIEnv *env, jclass cls)
{
	rec(env, "customServiceStart", "");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_ProbeUtils_customServiceShutDown(JNIEnv *env, jclass cls)
{
	rec(env, "customServiceShutDown", "");
}

JNIEXPORT void JNICALL Java_com_welnomex_probe_PSStatusThread_sendStatusEvent(JNIEnv *env, jobject self, jstring justifier)
{
	rec(env, "sendStatusEvent", "S", justifier);
}

/* generic events: the key returned is the thread's id, as ThreadManager keys its data */
JNIEXPORT jint JNICALL Java_com_ibm_tivoli_itcam_dc_event_GenericEventGenerator_nativeGenericStartEvent(JNIEnv *env,
		jobject self, jint id, jint num, jobjectArray args)
{
	rec(env, "nativeGenericStartEvent", "IIA", id, num, args);
	return (jint) javaTid(env);
}

JNIEXPORT void JNICALL Java_com_ibm_tivoli_itcam_dc_event_GenericEventGenerator_nativeGenericExceptionEvent(JNIEnv *env,
		jobject self, jint id, jint num, jobjectArray args)
{
	rec(env, "nativeGenericExceptionEvent", "IIA", id, num, args);
}

JNIEXPORT jint JNICALL Java_com_ibm_tivoli_itcam_dc_event_GenericEventGenerator_nativeGenericStopEvent(JNIEnv *env,
		jobject self, jint id)
{
	rec(env, "nativeGenericStopEvent", "I", id);
	return (jint) javaTid(env);
}

/* level-3 (method) tracing */
JNIEXPORT jboolean JNICALL Java_com_ibm_tivoli_itcam_dc_level3_EntryExitConsumerImpl_sendClassEventNative(JNIEnv *env,
		jobject self, jint classId, jstring className, jintArray ids, jobjectArray names, jobjectArray sigs)
{
	rec(env, "sendClassEventNative", "ISiAA", classId, className, ids, names, sigs);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_tivoli_itcam_dc_level3_EntryExitConsumerImpl_appendL3Event(JNIEnv *env,
		jobject self, jbyte type, jint methodId)
{
	rec(env, "appendL3Event", "II", type, methodId);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_tivoli_itcam_dc_level3_EntryExitConsumerImpl_sendClassUnloadEventNative(
		JNIEnv *env, jobject self, jint classId, jstring className, jintArray ids)
{
	rec(env, "sendClassUnloadEventNative", "ISi", classId, className, ids);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_welnomex_command_MethodLevelModule_initializeClass(JNIEnv *env, jclass cls,
		jstring className, jintArray ids, jobjectArray names, jobjectArray sigs)
{
	rec(env, "initializeClass", "SiAA", className, ids, names, sigs);
}

JNIEXPORT void JNICALL Java_com_welnomex_command_MethodLevelModule_unloadClass(JNIEnv *env, jclass cls, jstring className)
{
	rec(env, "unloadClass", "S", className);
}

JNIEXPORT void JNICALL Java_com_welnomex_command_MethodLevelModule_beforeMethod(JNIEnv *env, jclass cls, jint methodId)
{
	rec(env, "beforeMethod", "I", methodId);
}

JNIEXPORT void JNICALL Java_com_welnomex_command_MethodLevelModule_afterMethod(JNIEnv *env, jclass cls, jint methodId)
{
	rec(env, "afterMethod", "I", methodId);
}

/* lock events; called with the lock analysis' own locks held, so it only records */
JNIEXPORT jboolean JNICALL Java_com_welnomex_probe_lock_LockAnalysisRuntime_appendEvent(JNIEnv *env, jclass cls,
		jbyte type, jstring lockedClass, jint methodId, jbyte reqType, jstring s1, jstring s2, jint i1, jint i2)
{
	rec(env, "appendEvent", "ISIISSII", type, lockedClass, methodId, reqType, s1, s2, i1, i2);
	return JNI_TRUE;
}

/* the native log: the record file, at the level the probe logger sets */
JNIEXPORT void JNICALL Java_com_welnomex_probe_log_ProbeLogger_setNativeProbeLoggingLevel(JNIEnv *env, jclass cls, jint level)
{
	nativeLogLevel = level;
	rec(env, "setNativeProbeLoggingLevel", "I", level);
}

JNIEXPORT jstring JNICALL Java_com_welnomex_probe_log_ProbeLogger_getLogFileName(JNIEnv *env, jobject self)
{
	return recPath ? (*env)->NewStringUTF(env, recPath) : NULL;
}

/* ------------------------------------------------------------------ threads (JVMTI) */

/* a class signature as Class.getName() gives it: Ljava/lang/String; -> java.lang.String */
static void bclass(buf_t *b, const char *sig)
{
	size_t len = strlen(sig), start = b->n, i;
	if (sig[0] == 'L' && len > 1)
		bput(b, sig + 1, len - 2);
	else
		bput(b, sig, len);
	for (i = start; i < b->n; i++)
		if (b->p[i] == '/')
			b->p[i] = '.';
}

static void jfree(void *p)
{
	if (p)
		(*jvmti)->Deallocate(jvmti, (unsigned char *) p);
}

/* "\tat pkg.Cls.method(File.java:line)" */
static void bframe(buf_t *b, jvmtiFrameInfo *fr)
{
	jclass c;
	char *name = NULL, *csig = NULL, *file = NULL;
	jint n, i, line = -1;
	jboolean isNative = JNI_FALSE;
	jvmtiLineNumberEntry *tab;
	jlocation best = -1;
	(*jvmti)->GetMethodName(jvmti, fr->method, &name, NULL, NULL);
	(*jvmti)->GetMethodDeclaringClass(jvmti, fr->method, &c);
	(*jvmti)->GetClassSignature(jvmti, c, &csig, NULL);
	(*jvmti)->IsMethodNative(jvmti, fr->method, &isNative);
	if ((*jvmti)->GetSourceFileName(jvmti, c, &file) != JVMTI_ERROR_NONE)
		file = NULL;
	if ((*jvmti)->GetLineNumberTable(jvmti, fr->method, &n, &tab) == JVMTI_ERROR_NONE) {
		for (i = 0; i < n; i++) {
			if (tab[i].start_location <= fr->location && tab[i].start_location > best) {
				best = tab[i].start_location;
				line = tab[i].line_number;
			}
		}
		jfree(tab);
	}
	bstr(b, "\tat ");
	bclass(b, csig ? csig : "?");
	bstr(b, ".");
	bstr(b, name ? name : "?");
	if (isNative)
		bstr(b, "(Native Method)");
	else if (file == NULL)
		bstr(b, "(Unknown Source)");
	else {
		bstr(b, "(");
		bstr(b, file);
		if (line >= 0)
			bfmt(b, ":%d", line);
		bstr(b, ")");
	}
	bstr(b, "\n");
	jfree(name);
	jfree(csig);
	jfree(file);
}

static const char *stateName(jint st)
{
	if (st & JVMTI_THREAD_STATE_TERMINATED)
		return "TERMINATED";
	if (!(st & JVMTI_THREAD_STATE_ALIVE))
		return "NEW";
	if (st & JVMTI_THREAD_STATE_BLOCKED_ON_MONITOR_ENTER)
		return "BLOCKED";
	if (st & JVMTI_THREAD_STATE_WAITING_INDEFINITELY)
		return "WAITING";
	if (st & JVMTI_THREAD_STATE_WAITING_WITH_TIMEOUT)
		return "TIMED_WAITING";
	return "RUNNABLE";
}

/*
 * One thread in the Sun dump form that ThreadDumpInfo reads: a line with the quoted name,
 * then its frames, then an empty line. The state goes on the name line, because the reader
 * ends a stack at the first line that is not a frame.
 */
static void bthread(buf_t *b, JNIEnv *env, jthread t)
{
	jvmtiThreadInfo info;
	jvmtiFrameInfo *frames;
	jint st = 0, n = 0, i;
	if ((*jvmti)->GetThreadInfo(jvmti, t, &info) != JVMTI_ERROR_NONE)
		return;
	(*jvmti)->GetThreadState(jvmti, t, &st);
	bstr(b, "\"");
	bstr(b, info.name ? info.name : "");
	bfmt(b, "\" #%lld%s prio=%d state=", (long long) threadId(env, t), info.is_daemon ? " daemon" : "", info.priority);
	bstr(b, stateName(st));
	bstr(b, "\n");
	frames = malloc(sizeof(jvmtiFrameInfo) * MAX_FRAMES);
	if (frames && (*jvmti)->GetStackTrace(jvmti, t, 0, MAX_FRAMES, frames, &n) == JVMTI_ERROR_NONE)
		for (i = 0; i < n; i++)
			bframe(b, &frames[i]);
	free(frames);
	bstr(b, "\n");
	jfree(info.name);
	(*env)->DeleteLocalRef(env, info.thread_group);
	(*env)->DeleteLocalRef(env, info.context_class_loader);
}

/* writes a full thread dump to a new threaddump_dumpfile*.txt in java.io.tmpdir; its path goes to path */
static int writeThreadDump(JNIEnv *env, buf_t *path)
{
	jthread *threads;
	jint n, i;
	buf_t b = { 0 };
	char *dir, *vmName, *vmVersion;
	int fd, ok;
	if ((*jvmti)->GetAllThreads(jvmti, &n, &threads) != JVMTI_ERROR_NONE)
		return -1;
	vmName = sysProp(env, "java.vm.name");
	vmVersion = sysProp(env, "java.vm.version");
	bstr(&b, "Full thread dump ");
	bstr(&b, vmName ? vmName : "");
	bstr(&b, " (");
	bstr(&b, vmVersion ? vmVersion : "");
	bstr(&b, "):\n\n");
	for (i = 0; i < n; i++) {
		bthread(&b, env, threads[i]);
		(*env)->DeleteLocalRef(env, threads[i]);
	}
	jfree(threads);
	free(vmName);
	free(vmVersion);

	dir = sysProp(env, "java.io.tmpdir");
	bstr(path, dir ? dir : "/tmp");
	bstr(path, "/threaddump_dumpfileXXXXXX.txt");
	free(dir);
	fd = path->p ? mkstemps(path->p, 4) : -1;
	ok = fd >= 0 && write(fd, b.p, b.n) == (ssize_t) b.n;
	if (fd >= 0)
		close(fd);
	free(b.p);
	return ok ? 0 : -1;
}

/* 0 with info's file name and offset (0) set, -1 on failure */
JNIEXPORT jint JNICALL Java_com_welnomex_command_CommandAgent_generateThreadDump(JNIEnv *env, jobject self, jobject info)
{
	buf_t path = { 0 };
	jclass c = (*env)->GetObjectClass(env, info);
	jstring name;
	if (writeThreadDump(env, &path) != 0) {
		free(path.p);
		return -1;
	}
	name = (*env)->NewStringUTF(env, path.p);
	(*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setFileName", "(Ljava/lang/String;)V"), name);
	(*env)->ExceptionCheck(env);
	(*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setOffSet", "(J)V"), (jlong) 0);
	free(path.p);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* the "javadump": the same dump, left in place; its file name */
JNIEXPORT jstring JNICALL Java_com_welnomex_command_CommandAgent_GetJavaDump(JNIEnv *env, jobject self)
{
	buf_t path = { 0 };
	jstring r = writeThreadDump(env, &path) == 0 ? (*env)->NewStringUTF(env, path.p) : NULL;
	free(path.p);
	return r;
}

/* (int) Thread.getId() of the thread with that name in the group of that name; -1 if none */
JNIEXPORT jint JNICALL Java_com_welnomex_command_CommandAgent_getThreadId(JNIEnv *env, jobject self, jstring threadName,
		jstring groupName)
{
	char *name = cstr(env, threadName), *group = cstr(env, groupName);
	jthread *threads;
	jint n, i, id = -1;
	if (name && (*jvmti)->GetAllThreads(jvmti, &n, &threads) == JVMTI_ERROR_NONE) {
		for (i = 0; i < n; i++) {
			jvmtiThreadInfo info;
			jvmtiThreadGroupInfo ginfo;
			if (id == -1 && (*jvmti)->GetThreadInfo(jvmti, threads[i], &info) == JVMTI_ERROR_NONE) {
				if (info.name && strcmp(info.name, name) == 0 && info.thread_group
						&& (*jvmti)->GetThreadGroupInfo(jvmti, info.thread_group, &ginfo) == JVMTI_ERROR_NONE) {
					if (group == NULL || (ginfo.name && strcmp(ginfo.name, group) == 0))
						id = (jint) threadId(env, threads[i]);
					jfree(ginfo.name);
					(*env)->DeleteLocalRef(env, ginfo.parent);
				}
				jfree(info.name);
				(*env)->DeleteLocalRef(env, info.thread_group);
				(*env)->DeleteLocalRef(env, info.context_class_loader);
			}
			(*env)->DeleteLocalRef(env, threads[i]);
		}
		jfree(threads);
	}
	free(name);
	free(group);
	return id;
}

/* ------------------------------------------------------------------ heap histogram (JVMTI) */

typedef struct { jint cls; jlong bytes, count; } hist_t;

static jint JNICALL heapObject(jlong classTag, jlong size, jlong *tag, jint length, void *data)
{
	hist_t *h = data;
	if (classTag > 0) {
		h[classTag - 1].bytes += size;
		h[classTag - 1].count++;
	}
	return JVMTI_VISIT_OBJECTS;
}

static int byBytes(const void *a, const void *b)
{
	jlong x = ((const hist_t *) a)->bytes, y = ((const hist_t *) b)->bytes;
	return x < y ? 1 : x > y ? -1 : 0;
}

/*
 * Appends to target, as HeapUtil parses it:
 *     <total bytes>,<total objects>\n
 *     <class>,<bytes>,<percent of bytes>,<instances>\n ...   (largest first)
 * 0 ok, 1 no storage, 2 not supported, 3 failure.
 */
JNIEXPORT jint JNICALL Java_com_welnomex_command_heap_HeapUtil_getHeapSnapShotData__Ljava_lang_StringBuffer_2(JNIEnv *env,
		jclass cls, jobject target)
{
	jclass *classes;
	jint n, i, rc = 0;
	hist_t *h;
	jlong totalBytes = 0, totalCount = 0;
	jvmtiHeapCallbacks cb;
	buf_t b = { 0 };
	jstring s;
	jclass sbc;
	if (!canTag)
		return 2;
	pthread_mutex_lock(&heapLock);
	if ((*jvmti)->GetLoadedClasses(jvmti, &n, &classes) != JVMTI_ERROR_NONE) {
		pthread_mutex_unlock(&heapLock);
		return 3;
	}
	if ((h = calloc(n ? n : 1, sizeof(hist_t))) == NULL)
		rc = 1;
	for (i = 0; rc == 0 && i < n; i++) {
		h[i].cls = i;
		(*jvmti)->SetTag(jvmti, classes[i], i + 1);
	}
	memset(&cb, 0, sizeof cb);
	cb.heap_iteration_callback = heapObject;
	if (rc == 0 && (*jvmti)->IterateThroughHeap(jvmti, 0, NULL, &cb, h) != JVMTI_ERROR_NONE)
		rc = 3;
	if (rc == 0) {
		for (i = 0; i < n; i++) {
			totalBytes += h[i].bytes;
			totalCount += h[i].count;
		}
		qsort(h, n, sizeof(hist_t), byBytes);
		bfmt(&b, "%lld,%lld\n", (long long) totalBytes, (long long) totalCount);
		for (i = 0; i < n && h[i].count > 0; i++) {
			char *sig = NULL;
			jlong pct = totalBytes ? h[i].bytes * 10000 / totalBytes : 0;
			(*jvmti)->GetClassSignature(jvmti, classes[h[i].cls], &sig, NULL);
			bclass(&b, sig ? sig : "?");
			bfmt(&b, ",%lld,%lld.%02lld,%lld\n", (long long) h[i].bytes, (long long) (pct / 100), (long long) (pct % 100),
					(long long) h[i].count);
			jfree(sig);
		}
	}
	for (i = 0; i < n; i++) {
		(*jvmti)->SetTag(jvmti, classes[i], 0);
		(*env)->DeleteLocalRef(env, classes[i]);
	}
	jfree(classes);
	free(h);
	pthread_mutex_unlock(&heapLock);
	if (rc == 0 && b.p == NULL)
		rc = 1;
	if (rc == 0) {
		s = (*env)->NewStringUTF(env, b.p);
		sbc = (*env)->GetObjectClass(env, target);
		(*env)->CallObjectMethod(env, target,
				(*env)->GetMethodID(env, sbc, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;"), s);
		if ((*env)->ExceptionCheck(env))
			rc = 3;
	}
	free(b.p);
	return rc;
}

/* the OS/400 file form is not supported here */
JNIEXPORT jint JNICALL
Java_com_welnomex_command_heap_HeapUtil_getHeapSnapShotData__Ljava_lang_StringBuffer_2Ljava_lang_StringBuffer_2(JNIEnv *env,
		jclass cls, jobject target, jobject file)
{
	return 2;
}

JNIEXPORT jint JNICALL Java_com_welnomex_command_heap_HeapUtil_testHeapDumpEnvironmentNative(JNIEnv *env, jclass cls)
{
	return canTag ? 0 : 2;
}

/* ------------------------------------------------------------------ JVM and system figures */

/* MemoryMXBean heap usage figure (getInit or getMax) */
static jlong heapFigure(JNIEnv *env, const char *getter)
{
	jclass mf = (*env)->FindClass(env, "java/lang/management/ManagementFactory");
	jobject bean = (*env)->CallStaticObjectMethod(env, mf,
			(*env)->GetStaticMethodID(env, mf, "getMemoryMXBean", "()Ljava/lang/management/MemoryMXBean;"));
	(*env)->ExceptionCheck(env);
	jclass bc = (*env)->FindClass(env, "java/lang/management/MemoryMXBean");
	jobject usage = (*env)->CallObjectMethod(env, bean,
			(*env)->GetMethodID(env, bc, "getHeapMemoryUsage", "()Ljava/lang/management/MemoryUsage;"));
	(*env)->ExceptionCheck(env);
	jclass uc = (*env)->FindClass(env, "java/lang/management/MemoryUsage");
	jlong v = (*env)->CallLongMethod(env, usage, (*env)->GetMethodID(env, uc, getter, "()J"));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		v = 0;
	}
	return v < 0 ? 0 : v;
}

JNIEXPORT jlong JNICALL Java_com_welnomex_command_runtime_JREInfoImpl_getMinheapsize(JNIEnv *env, jclass cls)
{
	return heapFigure(env, "getInit");
}

JNIEXPORT jlong JNICALL Java_com_welnomex_command_runtime_JREInfoImpl_getMaxheapsize(JNIEnv *env, jclass cls)
{
	return heapFigure(env, "getMax");
}

/* a counter of /proc/vmstat */
static long long vmstat(const char *key)
{
	FILE *f = fopen("/proc/vmstat", "r");
	char name[64];
	long long v, r = 0;
	if (f == NULL)
		return 0;
	while (fscanf(f, "%63s %lld", name, &v) == 2)
		if (strcmp(name, key) == 0)
			r = v;
	fclose(f);
	return r;
}

/* pages swapped in and out per second, sampled over interval milliseconds */
JNIEXPORT jlong JNICALL Java_com_welnomex_command_monitoring_PerfSummaryImpl_getPagingRate(JNIEnv *env, jclass cls,
		jint interval)
{
	long long before = vmstat("pswpin") + vmstat("pswpout");
	struct timespec ts;
	if (interval <= 0)
		return 0;
	ts.tv_sec = interval / 1000;
	ts.tv_nsec = (long) (interval % 1000) * 1000000;
	nanosleep(&ts, NULL);
	return (vmstat("pswpin") + vmstat("pswpout") - before) * 1000 / interval;
}

/* free bytes of the file system of the working directory */
JNIEXPORT jlong JNICALL Java_com_welnomex_command_monitoring_PerfSummaryImpl_getDiskSpace(JNIEnv *env, jclass cls)
{
	struct statvfs st;
	return statvfs(".", &st) == 0 ? (jlong) st.f_bavail * st.f_frsize : 0;
}

/* bytes read and written by the disks (not their partitions) since boot */
JNIEXPORT jlong JNICALL Java_com_welnomex_command_monitoring_PerfSummaryImpl_getDiskIO(JNIEnv *env, jclass cls)
{
	FILE *f = fopen("/proc/diskstats", "r");
	char line[512], name[64], sys[128];
	unsigned long long rd, wr, skip;
	struct stat st;
	jlong total = 0;
	if (f == NULL)
		return 0;
	while (fgets(line, sizeof line, f)) {
		if (sscanf(line, "%*u %*u %63s %llu %llu %llu %llu %llu %llu %llu", name, &skip, &skip, &rd, &skip, &skip, &skip,
				&wr) != 8)
			continue;
		snprintf(sys, sizeof sys, "/sys/block/%s", name);
		if (stat(sys, &st) == 0)
			total += (jlong) (rd + wr) * 512;
	}
	fclose(f);
	return total;
}

/* bytes received and sent on the network interfaces (not loopback) since boot */
JNIEXPORT jlong JNICALL Java_com_welnomex_command_monitoring_PerfSummaryImpl_getNetworkIO(JNIEnv *env, jclass cls)
{
	FILE *f = fopen("/proc/net/dev", "r");
	char line[512], *colon, *p;
	unsigned long long rx, tx;
	jlong total = 0;
	if (f == NULL)
		return 0;
	while (fgets(line, sizeof line, f)) {
		if ((colon = strchr(line, ':')) == NULL)
			continue;
		*colon = 0;
		for (p = line; *p == ' '; p++)
			;
		if (strcmp(p, "lo") != 0
				&& sscanf(colon + 1, "%llu %*u %*u %*u %*u %*u %*u %*u %llu", &rx, &tx) == 2)
			total += (jlong) (rx + tx);
	}
	fclose(f);
	return total;
}

/* virtual memory size of this process in bytes */
JNIEXPORT jlong JNICALL Java_com_welnomex_command_monitoring_PerfSummaryImpl_getVM(JNIEnv *env, jclass cls)
{
	FILE *f = fopen("/proc/self/statm", "r");
	long long pages = 0;
	if (f == NULL)
		return 0;
	if (fscanf(f, "%lld", &pages) != 1)
		pages = 0;
	fclose(f);
	return (jlong) pages * sysconf(_SC_PAGESIZE);
}

JNIEXPORT jlong JNICALL Java_com_welnomex_command_monitoring_PerfSummaryImpl_getTotalPhysicalMemory(JNIEnv *env, jclass cls)
{
	return (jlong) sysconf(_SC_PHYS_PAGES) * sysconf(_SC_PAGESIZE);
}

/* ------------------------------------------------------------------ z/OS only: not available */

JNIEXPORT jstring JNICALL Java_com_welnomex_command_CommandAgent_getCellName(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_welnomex_command_CommandAgent_getNodeName(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_welnomex_command_CommandAgent_getServerName(JNIEnv *env, jclass cls)
{
	return NULL;
}

/* -4: SMF_NOT_AVAILABLE */
JNIEXPORT jint JNICALL Java_com_welnomex_command_CommandAgent_resetSMF(JNIEnv *env, jobject self, jobject smf)
{
	return -4;
}
