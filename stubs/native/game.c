/* Stand-in for the game engine libgame (not available): it binds the native methods the Java
 * code calls, prints each call that reaches the engine with its arguments, and hands the same
 * line to com.obterex.engine.EngineCalls so that the host and the tests can read it. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

typedef struct {
  char buf[4096];
  size_t n;
} line_t;

static void lp(line_t *l, const char *fmt, ...) {
  va_list ap;
  va_start(ap, fmt);
  int w = vsnprintf(l->buf + l->n, sizeof(l->buf) - l->n, fmt, ap);
  va_end(ap);
  if (w > 0) {
    l->n += (size_t) w < sizeof(l->buf) - l->n ? (size_t) w : sizeof(l->buf) - 1 - l->n;
  }
}

/* Appends a Java string argument in double quotes, or null. */
static void ls(JNIEnv *env, line_t *l, jstring s) {
  if (s == NULL) {
    lp(l, "null");
    return;
  }
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  lp(l, "\"%s\"", c != NULL ? c : "");
  if (c != NULL) {
    (*env)->ReleaseStringUTFChars(env, s, c);
  }
}

static const char *bool_str(jboolean b) {
  return b ? "true" : "false";
}

/* Closes the call, prints it and records it in EngineCalls. */
static void emit(JNIEnv *env, line_t *l) {
  lp(l, ")");
  printf("%s\n", l->buf);
  fflush(stdout);
  jclass calls = (*env)->FindClass(env, "com/obterex/engine/EngineCalls");
  if (calls == NULL) {
    (*env)->ExceptionClear(env);
    return;
  }
  jmethodID record = (*env)->GetStaticMethodID(env, calls, "record", "(Ljava/lang/String;)V");
  if (record != NULL) {
    (*env)->CallStaticVoidMethod(env, calls, record, (*env)->NewStringUTF(env, l->buf));
  }
  (*env)->ExceptionClear(env);
}

/* ---- com.obterex.familyfarm.FFSWellaZaSDK ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm_FFSWellaZaSDK_nativeOnResponse(
    JNIEnv *env, jclass cls, jint code, jboolean success, jstring data) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] FFSWellaZaSDK.nativeOnResponse(%d, %s, ", (int) code, bool_str(success));
  ls(env, &L, data);
  emit(env, &L);
}

/* ---- com.obterex.familyfarm360.Native.FilesCopyManager ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_FilesCopyManager_localAssetsCopied(
    JNIEnv *env, jclass cls) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] FilesCopyManager.localAssetsCopied(");
  emit(env, &L);
}

/* ---- com.obterex.familyfarm360.Native.WXManager ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_WXManager_onSendResult(
    JNIEnv *env, jclass cls, jboolean flag) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] WXManager.onSendResult(%s", bool_str(flag));
  emit(env, &L);
}

/* ---- com.obterex.familyfarm360.Native.NFFUtils ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_NFFUtils_onMessageButtonClick(
    JNIEnv *env, jclass cls, jint responseHandler, jint tag, jint nResult, jint userData) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] NFFUtils.onMessageButtonClick(%d, %d, %d, %d", (int) responseHandler, (int) tag,
         (int) nResult, (int) userData);
  emit(env, &L);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_NFFUtils_setDeepLinkParams(
    JNIEnv *env, jclass cls, jstring urlHost, jstring urlArg) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] NFFUtils.setDeepLinkParams(");
  ls(env, &L, urlHost);
  lp(&L, ", ");
  ls(env, &L, urlArg);
  emit(env, &L);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_NFFUtils_setOpenUrl(
    JNIEnv *env, jclass cls, jstring url) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] NFFUtils.setOpenUrl(");
  ls(env, &L, url);
  emit(env, &L);
}

/* ---- com.obterex.familyfarm360.unicom.UnicomIapManager ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_unicom_UnicomIapManager_checkPaymentStatus(
    JNIEnv *env, jclass cls, jboolean isNotify) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] UnicomIapManager.checkPaymentStatus(%s", bool_str(isNotify));
  emit(env, &L);
}

/* ---- com.obterex.familyfarm360.mmiap.MMIapManager ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_mmiap_MMIapManager_onPay(
    JNIEnv *env, jclass cls, jboolean bSuccess, jstring payCode, jstring orderId, jstring tradeId,
    jstring orderType) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] MMIapManager.onPay(%s, ", bool_str(bSuccess));
  ls(env, &L, payCode);
  lp(&L, ", ");
  ls(env, &L, orderId);
  lp(&L, ", ");
  ls(env, &L, tradeId);
  lp(&L, ", ");
  ls(env, &L, orderType);
  emit(env, &L);
}

/* ---- com.obterex.familyfarm360.qh360.QH360Manager ---- */

/* QH360Manager also has a Java (non-native) onLogin(TokenInfo); the VM finds the native
 * onLogin(boolean) by this short name first. */
JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onLogin(
    JNIEnv *env, jclass cls, jboolean success) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] QH360Manager.onLogin(%s", bool_str(success));
  emit(env, &L);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onGotUser(
    JNIEnv *env, jclass cls, jstring id, jstring name, jstring avatar) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] QH360Manager.onGotUser(");
  ls(env, &L, id);
  lp(&L, ", ");
  ls(env, &L, name);
  lp(&L, ", ");
  ls(env, &L, avatar);
  emit(env, &L);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onPay(
    JNIEnv *env, jclass cls, jint ret, jstring cpOrderId) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] QH360Manager.onPay(%d, ", (int) ret);
  ls(env, &L, cpOrderId);
  emit(env, &L);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onGotFriend(
    JNIEnv *env, jclass cls, jstring qid, jstring nick, jstring avatar, jboolean isPlayed) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] QH360Manager.onGotFriend(");
  ls(env, &L, qid);
  lp(&L, ", ");
  ls(env, &L, nick);
  lp(&L, ", ");
  ls(env, &L, avatar);
  lp(&L, ", %s", bool_str(isPlayed));
  emit(env, &L);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onGetFriendDone(
    JNIEnv *env, jclass cls) {
  line_t L = {{0}, 0};
  lp(&L, "[engine] QH360Manager.onGetFriendDone(");
  emit(env, &L);
}
