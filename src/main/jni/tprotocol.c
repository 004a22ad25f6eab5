/*
 * libtprotocol: the app's protocol library (tprotocol.java). It reaches the platform's server
 * through the app's HttpRequest class as PROTOCOL.md describes, keeps the session of the logged-in
 * user and runs the push thread that hands new messages to javaInterface_2.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define SUCCESS 805306367
#define ERR_NETWORK 0x10000001
#define ERR_ANSWER 0x10000002
#define ERR_SESSION_EXPIRED 0x20000008
#define ERR_ELSEWHERE 0x20000011

static JavaVM *vm;
static jclass httpClass, interfaceClass, appClass, stringClass;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char device[128] = "unknown";

/* The session: set by a login, cleared by logout. generation counts sessions, so that a push
 * thread of an older session stops. */
static int uid = -1;
static char token[128];
static char password[64];
static int generation;

/* ---------------------------------------------------------------- text buffers */

typedef struct {
	char *data;
	size_t len, cap;
} buf;

static void put(buf *b, const char *s, size_t n) {
	if (b->len + n + 1 > b->cap) {
		b->cap = (b->len + n + 1) * 2;
		b->data = realloc(b->data, b->cap);
	}
	memcpy(b->data + b->len, s, n);
	b->len += n;
	b->data[b->len] = 0;
}

static void puts_(buf *b, const char *s) {
	put(b, s, strlen(s));
}

/* Appends "&name=value" (no "&" first), the value percent-encoded. */
static void field(buf *b, const char *name, const char *value) {
	static const char hex[] = "0123456789ABCDEF";
	if (b->len) puts_(b, "&");
	puts_(b, name);
	puts_(b, "=");
	for (const unsigned char *p = (const unsigned char *)value; *p; p++) {
		if ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9') || strchr("-_.*", *p)) {
			put(b, (const char *)p, 1);
		} else {
			char esc[3] = {'%', hex[*p >> 4], hex[*p & 15]};
			put(b, esc, 3);
		}
	}
}

static void field_int(buf *b, const char *name, int value) {
	char s[16];
	snprintf(s, sizeof s, "%d", value);
	field(b, name, s);
}

/* ---------------------------------------------------------------- MD5 (RFC 1321) */

static const uint32_t K[64] = {
	0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 5, 9, 14, 20, 5, 9, 14, 20,
	5, 9, 14, 20, 5, 9, 14, 20, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
	6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

/* Writes the 32 lowercase hex characters of MD5(data) and a terminating zero to out. */
static void md5_hex(const unsigned char *data, size_t len, char out[33]) {
	uint32_t h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
	size_t total = ((len + 8) / 64 + 1) * 64;
	unsigned char *msg = calloc(total, 1);
	memcpy(msg, data, len);
	msg[len] = 0x80;
	uint64_t bits = (uint64_t)len * 8;
	for (int i = 0; i < 8; i++) msg[total - 8 + i] = (unsigned char)(bits >> (8 * i));
	for (size_t off = 0; off < total; off += 64) {
		uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3];
		for (int i = 0; i < 16; i++)
			w[i] = msg[off + i * 4] | msg[off + i * 4 + 1] << 8 | msg[off + i * 4 + 2] << 16 | (uint32_t)msg[off + i * 4 + 3] << 24;
		for (int i = 0; i < 64; i++) {
			uint32_t f;
			int g;
			if (i < 16) { f = (b & c) | (~b & d); g = i; }
			else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
			else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
			else { f = c ^ (b | ~d); g = (7 * i) % 16; }
			uint32_t t = d;
			d = c;
			c = b;
			uint32_t x = a + f + K[i] + w[g];
			b = b + ((x << R[i]) | (x >> (32 - R[i])));
			a = t;
		}
		h[0] += a; h[1] += b; h[2] += c; h[3] += d;
	}
	free(msg);
	for (int i = 0; i < 16; i++) sprintf(out + i * 2, "%02x", (h[i / 4] >> (8 * (i % 4))) & 0xff);
}

/* ---------------------------------------------------------------- Java strings */

/* The UTF-8 bytes of a Java string, to be freed; "" for null. */
static char *utf8(JNIEnv *env, jstring s) {
	if (s == NULL) return strdup("");
	jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
	jstring charset = (*env)->NewStringUTF(env, "UTF-8");
	jbyteArray bytes = (*env)->CallObjectMethod(env, s, getBytes, charset);
	jsize n = (*env)->GetArrayLength(env, bytes);
	char *out = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)out);
	out[n] = 0;
	(*env)->DeleteLocalRef(env, bytes);
	(*env)->DeleteLocalRef(env, charset);
	return out;
}

static jstring jstr(JNIEnv *env, const char *s) {
	jsize n = (jsize)strlen(s);
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *)s);
	jmethodID ctor = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
	jstring charset = (*env)->NewStringUTF(env, "UTF-8");
	jstring out = (*env)->NewObject(env, stringClass, ctor, bytes, charset);
	(*env)->DeleteLocalRef(env, bytes);
	(*env)->DeleteLocalRef(env, charset);
	return out;
}

/* The text of a byte[32] buffer that tprotocol.java packed: up to its first zero byte. */
static void packed(JNIEnv *env, jbyteArray array, char out[33]) {
	memset(out, 0, 33);
	jsize n = (*env)->GetArrayLength(env, array);
	(*env)->GetByteArrayRegion(env, array, 0, n > 32 ? 32 : n, (jbyte *)out);
}

static int failed(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

/* ---------------------------------------------------------------- the server */

/* Adds the session's uid and token to a request. */
static void session_fields(buf *b) {
	pthread_mutex_lock(&lock);
	field_int(b, "uid", uid);
	field(b, "token", token);
	pthread_mutex_unlock(&lock);
}

/* POSTs content to BASE/api/name; returns the answer's code and, on success, its payload in
 * *payload (to be freed). */
static int call(JNIEnv *env, const char *name, const buf *content, char **payload) {
	*payload = NULL;
	jstring jbase = (*env)->CallStaticObjectMethod(env, appClass,
		(*env)->GetStaticMethodID(env, appClass, "getServerUrl", "()Ljava/lang/String;"));
	if (failed(env)) return ERR_NETWORK;
	char *base = utf8(env, jbase);
	buf url = {0};
	puts_(&url, base);
	puts_(&url, "/api/");
	puts_(&url, name);
	free(base);

	jobject request = (*env)->NewObject(env, httpClass, (*env)->GetMethodID(env, httpClass, "<init>", "()V"));
	jstring jmode = jstr(env, "POST"), jurl = jstr(env, url.data), jcontent = jstr(env, content->data ? content->data : "");
	free(url.data);
	(*env)->CallVoidMethod(env, request, (*env)->GetMethodID(env, httpClass, "open", "(Ljava/lang/String;Ljava/lang/String;)V"), jmode, jurl);
	int sent = failed(env) ? -1 : (*env)->CallIntMethod(env, request,
		(*env)->GetMethodID(env, httpClass, "send", "(Ljava/lang/String;)I"), jcontent);
	int code = ERR_NETWORK;
	if (!failed(env) && sent == 0) {
		jstring jbody = (*env)->CallObjectMethod(env, request,
			(*env)->GetMethodID(env, httpClass, "getResponseBody", "()Ljava/lang/String;"));
		char *body = failed(env) ? strdup("") : utf8(env, jbody);
		char *end;
		long value = strtol(body, &end, 10);
		if (end == body || (*end != '\n' && *end != 0)) {
			code = ERR_ANSWER;
		} else {
			code = (int)value;
			if (code == SUCCESS) *payload = strdup(*end ? end + 1 : "");
		}
		free(body);
		(*env)->DeleteLocalRef(env, jbody);
	}
	(*env)->DeleteLocalRef(env, request);
	(*env)->DeleteLocalRef(env, jmode);
	(*env)->DeleteLocalRef(env, jurl);
	(*env)->DeleteLocalRef(env, jcontent);
	(*env)->DeleteLocalRef(env, jbase);
	return code;
}

/* A call whose answer is only its code. */
static int call_code(JNIEnv *env, const char *name, buf *content) {
	char *payload;
	int code = call(env, name, content, &payload);
	free(payload);
	free(content->data);
	return code;
}

/* A call of the session whose answer is text: the payload, or "Err:<code>". */
static jstring call_text(JNIEnv *env, const char *name, buf *content) {
	char *payload;
	session_fields(content);
	int code = call(env, name, content, &payload);
	free(content->data);
	jstring out;
	if (code == SUCCESS) {
		out = jstr(env, payload);
	} else {
		char err[24];
		snprintf(err, sizeof err, "Err:%d", code);
		out = jstr(env, err);
	}
	free(payload);
	return out;
}

static int call_session(JNIEnv *env, const char *name, buf *content) {
	session_fields(content);
	return call_code(env, name, content);
}

/* ---------------------------------------------------------------- the push thread */

static void hand_on(JNIEnv *env, const char *method, const char *signature, int type, const char *msg) {
	jmethodID id = (*env)->GetStaticMethodID(env, interfaceClass, method, signature);
	if (msg) {
		jstring jmsg = jstr(env, msg);
		(*env)->CallStaticVoidMethod(env, interfaceClass, id, type, jmsg);
		(*env)->DeleteLocalRef(env, jmsg);
	} else {
		(*env)->CallStaticVoidMethod(env, interfaceClass, id);
	}
	failed(env);
}

static int current(int gen) {
	pthread_mutex_lock(&lock);
	int same = gen == generation;
	pthread_mutex_unlock(&lock);
	return same;
}

static void *push_loop(void *arg) {
	int gen = (int)(intptr_t)arg;
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	int offline = 0;
	while (current(gen)) {
		buf content = {0};
		session_fields(&content);
		char *payload;
		int code = call(env, "push", &content, &payload);
		free(content.data);
		if (!current(gen)) {
			free(payload);
			break;
		}
		if (code == SUCCESS) {
			if (offline) {
				offline = 0;
				hand_on(env, "autologGetUnreadMsg", "()V", 0, NULL);
			}
			for (char *line = payload; line && *line;) {
				char *next = strchr(line, '\n');
				if (next) *next++ = 0;
				if (*line) {
					buf msg = {0};
					puts_(&msg, "[");
					puts_(&msg, line);
					puts_(&msg, "]");
					hand_on(env, "getusermsg", "(ILjava/lang/String;)V", 0, msg.data);
					free(msg.data);
				}
				line = next;
			}
		} else if (code == ERR_ELSEWHERE) {
			hand_on(env, "getusermsg", "(ILjava/lang/String;)V", 1, "");
			break;
		} else if (code == ERR_SESSION_EXPIRED) {
			break;
		} else {
			offline = code == ERR_NETWORK;
			sleep(1);
		}
		free(payload);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* Starts a session from a login's payload "uid\ntoken[\npwd]". */
static void begin_session(const char *payload, const char *pwd) {
	pthread_t thread;
	pthread_mutex_lock(&lock);
	uid = atoi(payload);
	const char *t = strchr(payload, '\n');
	t = t ? t + 1 : "";
	size_t n = strcspn(t, "\n");
	snprintf(token, sizeof token, "%.*s", (int)n, t);
	if (!pwd) pwd = t[n] ? t + n + 1 : "";
	snprintf(password, sizeof password, "%.32s", pwd);
	int gen = ++generation;
	pthread_mutex_unlock(&lock);
	pthread_create(&thread, NULL, push_loop, (void *)(intptr_t)gen);
	pthread_detach(thread);
}

static void end_session(void) {
	pthread_mutex_lock(&lock);
	uid = -1;
	token[0] = 0;
	password[0] = 0;
	generation++;
	pthread_mutex_unlock(&lock);
}

static int login_call(JNIEnv *env, const char *name, buf *content, const char *pwd) {
	char *payload;
	int code = call(env, name, content, &payload);
	free(content->data);
	if (code == SUCCESS) begin_session(payload, pwd);
	free(payload);
	return code;
}

/* ---------------------------------------------------------------- native methods */

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_jalviro_bby_tprotocol_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
	vm = jvm;
	return JNI_VERSION_1_6;
}

static jclass global(JNIEnv *env, const char *name) {
	jclass local = (*env)->FindClass(env, name);
	jclass ref = (*env)->NewGlobalRef(env, local);
	(*env)->DeleteLocalRef(env, local);
	return ref;
}

/* Keeps the classes that the push thread needs: FindClass on a thread the library starts would
 * not see the app's classes. */
NATIVE(void, initial)(JNIEnv *env, jclass cls) {
	if (httpClass) return;
	httpClass = global(env, "com/jalviro/bby/HttpRequest");
	interfaceClass = global(env, "javaInterface/javaInterface_2");
	appClass = global(env, "com/jalviro/bby/MyApplication");
	stringClass = global(env, "java/lang/String");
}

/* Reads the device's id, which each login names to the server. */
NATIVE(void, getimei)(JNIEnv *env, jclass cls, jobject context) {
	jclass secure = (*env)->FindClass(env, "android/provider/Settings$Secure");
	jobject resolver = (*env)->CallObjectMethod(env, context, (*env)->GetMethodID(env,
		(*env)->GetObjectClass(env, context), "getContentResolver", "()Landroid/content/ContentResolver;"));
	jstring key = (*env)->NewStringUTF(env, "android_id");
	jstring id = failed(env) ? NULL : (*env)->CallStaticObjectMethod(env, secure, (*env)->GetStaticMethodID(env, secure,
		"getString", "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;"), resolver, key);
	if (!failed(env) && id != NULL) {
		char *s = utf8(env, id);
		snprintf(device, sizeof device, "%s", s);
		free(s);
	}
}

NATIVE(void, clearlogininfo)(JNIEnv *env, jclass cls) {
	end_session();
}

NATIVE(jint, login)(JNIEnv *env, jclass cls, jbyteArray name, jbyteArray pwd) {
	char account[33], md5[33];
	packed(env, name, account);
	packed(env, pwd, md5);
	buf content = {0};
	field(&content, "account", account);
	field(&content, "pwd", md5);
	field(&content, "device", device);
	return login_call(env, "login", &content, md5);
}

NATIVE(jint, loginbysms)(JNIEnv *env, jclass cls, jbyteArray name) {
	char mobile[33];
	packed(env, name, mobile);
	buf content = {0};
	field(&content, "mobile", mobile);
	return call_code(env, "loginbysms", &content);
}

NATIVE(jint, loginbysmsvalidate)(JNIEnv *env, jclass cls, jbyteArray name, jstring authcode) {
	char mobile[33];
	packed(env, name, mobile);
	char *code = utf8(env, authcode);
	buf content = {0};
	field(&content, "mobile", mobile);
	field(&content, "code", code);
	field(&content, "device", device);
	free(code);
	return login_call(env, "loginbysmsvalidate", &content, NULL);
}

NATIVE(jint, logout)(JNIEnv *env, jclass cls) {
	buf content = {0};
	session_fields(&content);
	end_session();
	int code = call_code(env, "logout", &content);
	return code == ERR_SESSION_EXPIRED || code == ERR_ELSEWHERE ? SUCCESS : code;
}

NATIVE(jint, getCurrentUserID)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int id = uid;
	pthread_mutex_unlock(&lock);
	return id;
}

NATIVE(jstring, getCurrentUserToken)(JNIEnv *env, jclass cls) {
	char copy[128];
	pthread_mutex_lock(&lock);
	snprintf(copy, sizeof copy, "%s", token);
	pthread_mutex_unlock(&lock);
	return jstr(env, copy);
}

NATIVE(jstring, getCurrentUserPwd)(JNIEnv *env, jclass cls) {
	char copy[64];
	pthread_mutex_lock(&lock);
	snprintf(copy, sizeof copy, "%s", password);
	pthread_mutex_unlock(&lock);
	return jstr(env, copy);
}

NATIVE(jint, isLoginActive)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int active = token[0] != 0;
	pthread_mutex_unlock(&lock);
	return active;
}

NATIVE(jint, isNeedTryAgain)(JNIEnv *env, jclass cls, jint err) {
	return err == ERR_NETWORK;
}

NATIVE(jstring, MD5)(JNIEnv *env, jclass cls, jstring input) {
	char *s = utf8(env, input), hex[33];
	md5_hex((const unsigned char *)s, strlen(s), hex);
	free(s);
	return (*env)->NewStringUTF(env, hex);
}

static const struct {
	int code;
	const char *text;
} errors[] = {
	{SUCCESS, "操作成功"},
	{0, "操作失败,服务没有响应"},
	{-3, "登录后初始化本地数据失败"},
	{ERR_NETWORK, "网络连接失败,请检查网络"},
	{ERR_ANSWER, "服务器返回的数据无法识别"},
	{0x10000003, "用户未登录"},
	{0x20000001, "账号或密码错误"},
	{0x20000002, "账号不存在"},
	{0x20000003, "账号已被注册"},
	{0x20000004, "该手机号已被使用"},
	{0x20000005, "验证码错误"},
	{0x20000006, "请先获取验证码"},
	{0x20000007, "验证码已过期,请重新获取"},
	{ERR_SESSION_EXPIRED, "登录已失效,请重新登录"},
	{0x20000009, "原密码错误"},
	{0x2000000A, "手机号码格式不正确"},
	{0x2000000B, "请求参数错误"},
	{0x2000000C, "云应用不存在"},
	{0x2000000D, "云应用已在运行"},
	{0x2000000E, "云应用没有运行"},
	{0x2000000F, "邮箱地址格式不正确"},
	{0x20000010, "支付密码已经设置过"},
	{ERR_ELSEWHERE, "用户已经在其他地方登陆"},
	{0x20000012, "尚未绑定手机号"},
	{0x20000013, "尚未设置支付密码"},
};

NATIVE(jbyteArray, geterr)(JNIEnv *env, jclass cls, jint code) {
	char text[64];
	snprintf(text, sizeof text, "未知错误(%d)", code);
	for (size_t i = 0; i < sizeof errors / sizeof errors[0]; i++) {
		if (errors[i].code == code) snprintf(text, sizeof text, "%s", errors[i].text);
	}
	jsize n = (jsize)strlen(text);
	jbyteArray out = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)text);
	return out;
}

NATIVE(jstring, getuserinfo)(JNIEnv *env, jclass cls) {
	buf content = {0};
	return call_text(env, "getuserinfo", &content);
}

NATIVE(jstring, getusercloudinfo)(JNIEnv *env, jclass cls) {
	buf content = {0};
	return call_text(env, "getusercloudinfo", &content);
}

NATIVE(jstring, getmycloudappinfo)(JNIEnv *env, jclass cls, jint orgid, jint type, jstring lastdate, jint arg) {
	char *date = utf8(env, lastdate);
	buf content = {0};
	field_int(&content, "orgid", orgid);
	field_int(&content, "type", type);
	field(&content, "lastdate", date);
	field_int(&content, "arg", arg);
	free(date);
	return call_text(env, "getmycloudappinfo", &content);
}

NATIVE(jstring, getcloudappdetails)(JNIEnv *env, jclass cls, jint appid) {
	buf content = {0};
	field_int(&content, "appid", appid);
	return call_text(env, "getcloudappdetails", &content);
}

NATIVE(jstring, getfinanceinfo)(JNIEnv *env, jclass cls, jint kind, jint anchor, jint size, jstring begin, jstring end, jint dir) {
	char *b = utf8(env, begin), *e = utf8(env, end);
	buf content = {0};
	field_int(&content, "kind", kind);
	field_int(&content, "anchor", anchor);
	field_int(&content, "size", size);
	field(&content, "begin", b);
	field(&content, "end", e);
	field_int(&content, "dir", dir);
	free(b);
	free(e);
	return call_text(env, "getfinanceinfo", &content);
}

NATIVE(jstring, getunreadmsg)(JNIEnv *env, jclass cls, jint converid) {
	buf content = {0};
	field_int(&content, "converid", converid);
	return call_text(env, "getunreadmsg", &content);
}

NATIVE(jint, setreadmsg)(JNIEnv *env, jclass cls, jstring msgids) {
	char *ids = utf8(env, msgids);
	buf content = {0};
	field(&content, "msgids", ids);
	free(ids);
	return call_session(env, "setreadmsg", &content);
}

NATIVE(jint, cloudappoperate)(JNIEnv *env, jclass cls, jint appid, jint op) {
	buf content = {0};
	field_int(&content, "appid", appid);
	field_int(&content, "op", op);
	return call_session(env, "cloudappoperate", &content);
}

NATIVE(jint, setcloudappnodisturb)(JNIEnv *env, jclass cls, jint appid, jint value) {
	buf content = {0};
	field_int(&content, "appid", appid);
	field_int(&content, "value", value);
	return call_session(env, "setcloudappnodisturb", &content);
}

NATIVE(jint, setcloudappring)(JNIEnv *env, jclass cls, jint vibrate, jstring sound) {
	char *s = utf8(env, sound);
	buf content = {0};
	field_int(&content, "vibrate", vibrate);
	field(&content, "sound", s);
	free(s);
	return call_session(env, "setcloudappring", &content);
}

NATIVE(jstring, cloudapploadview)(JNIEnv *env, jclass cls, jint appid, jstring fun) {
	char *f = utf8(env, fun);
	buf content = {0};
	field_int(&content, "appid", appid);
	field(&content, "fun", f);
	free(f);
	return call_text(env, "cloudapploadview", &content);
}

NATIVE(jstring, cloudappsubmitview)(JNIEnv *env, jclass cls, jint appid, jstring viewid, jstring data) {
	char *v = utf8(env, viewid), *d = utf8(env, data);
	buf content = {0};
	field_int(&content, "appid", appid);
	field(&content, "viewid", v);
	field(&content, "data", d);
	free(v);
	free(d);
	return call_text(env, "cloudappsubmitview", &content);
}

NATIVE(jint, mainbutton)(JNIEnv *env, jclass cls, jint appid, jstring data) {
	char *d = utf8(env, data);
	buf content = {0};
	field_int(&content, "appid", appid);
	field(&content, "data", d);
	free(d);
	return call_session(env, "mainbutton", &content);
}

NATIVE(jint, modifyuserinfo)(JNIEnv *env, jclass cls, jint type, jstring value) {
	char *v = utf8(env, value);
	buf content = {0};
	field_int(&content, "type", type);
	field(&content, "value", v);
	free(v);
	return call_session(env, "modifyuserinfo", &content);
}

/* MD5 hex of a Java string, or "" for an empty one. */
static void md5_of(JNIEnv *env, jstring s, char out[33]) {
	char *text = utf8(env, s);
	out[0] = 0;
	if (*text) md5_hex((const unsigned char *)text, strlen(text), out);
	free(text);
}

static void new_password(const char *md5) {
	pthread_mutex_lock(&lock);
	snprintf(password, sizeof password, "%s", md5);
	pthread_mutex_unlock(&lock);
}

NATIVE(jint, changepassword)(JNIEnv *env, jclass cls, jint kind, jstring oldPwd, jstring newPwd) {
	char old[33], fresh[33];
	md5_of(env, oldPwd, old);
	md5_of(env, newPwd, fresh);
	buf content = {0};
	field_int(&content, "kind", kind);
	field(&content, "old", old);
	field(&content, "new", fresh);
	int code = call_session(env, "changepassword", &content);
	if (code == SUCCESS && kind == 0) new_password(fresh);
	return code;
}

NATIVE(jint, mobileverify)(JNIEnv *env, jclass cls, jint op, jstring mobile, jstring code, jstring pwd) {
	char *m = utf8(env, mobile), *c = utf8(env, code), md5[33];
	md5_of(env, pwd, md5);
	buf content = {0};
	field_int(&content, "op", op);
	field(&content, "mobile", m);
	field(&content, "code", c);
	field(&content, "pwd", md5);
	free(m);
	free(c);
	int ret = call_session(env, "mobileverify", &content);
	if (ret == SUCCESS && (op == 7 || op == 10)) new_password(md5);
	return ret;
}

NATIVE(jint, emailverify)(JNIEnv *env, jclass cls, jstring account, jstring email) {
	char *a = utf8(env, account), *e = utf8(env, email);
	buf content = {0};
	field(&content, "account", a);
	field(&content, "email", e);
	free(a);
	free(e);
	return call_session(env, "emailverify", &content);
}

NATIVE(jint, mobileregister)(JNIEnv *env, jclass cls, jstring account, jstring mobile, jstring pwd) {
	char *a = utf8(env, account), *m = utf8(env, mobile), md5[33];
	md5_of(env, pwd, md5);
	buf content = {0};
	field(&content, "account", a);
	field(&content, "mobile", m);
	field(&content, "pwd", md5);
	free(a);
	free(m);
	return call_code(env, "mobileregister", &content);
}

NATIVE(jint, mobileregisterValidate)(JNIEnv *env, jclass cls, jstring account, jstring mobile, jstring code) {
	char *a = utf8(env, account), *m = utf8(env, mobile), *c = utf8(env, code);
	buf content = {0};
	field(&content, "account", a);
	field(&content, "mobile", m);
	field(&content, "code", c);
	free(a);
	free(m);
	free(c);
	return call_code(env, "mobileregistervalidate", &content);
}
