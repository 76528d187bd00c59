/* Stand-in for the game engine libgame (not available): it binds the native methods the Java
 * side declares and prints each call that reaches the engine with its arguments. */
#include <jni.h>
#include <stdio.h>

/* Prints a Java string argument in double quotes, or null. */
static void print_str(JNIEnv *env, jstring s) {
  if (s == NULL) {
    printf("null");
    return;
  }
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  printf("\"%s\"", c != NULL ? c : "");
  if (c != NULL) {
    (*env)->ReleaseStringUTFChars(env, s, c);
  }
}

static const char *bool_str(jboolean b) {
  return b ? "true" : "false";
}

static void end_line(void) {
  printf(")\n");
  fflush(stdout);
}

/* ---- com.obterex.familyfarm.FFSWellaZaSDK ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm_FFSWellaZaSDK_nativeOnResponse(
    JNIEnv *env, jclass cls, jint code, jboolean success, jstring data) {
  printf("[engine] FFSWellaZaSDK.nativeOnResponse(%d, %s, ", (int) code, bool_str(success));
  print_str(env, data);
  end_line();
}

/* ---- com.obterex.familyfarm360.Native.FilesCopyManager ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_FilesCopyManager_localAssetsCopied(
    JNIEnv *env, jclass cls) {
  printf("[engine] FilesCopyManager.localAssetsCopied(");
  end_line();
}

/* ---- com.obterex.familyfarm360.Native.WXManager ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_WXManager_onSendResult(
    JNIEnv *env, jclass cls, jboolean flag) {
  printf("[engine] WXManager.onSendResult(%s", bool_str(flag));
  end_line();
}

/* ---- com.obterex.familyfarm360.Native.NFFUtils ---- */

/* An instance method: the second argument is the NFFUtils object. */
JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_NFFUtils_testNative(
    JNIEnv *env, jobject self) {
  printf("[engine] NFFUtils.testNative(");
  end_line();
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_NFFUtils_onMessageButtonClick(
    JNIEnv *env, jclass cls, jint responseHandler, jint tag, jint nResult, jint userData) {
  printf("[engine] NFFUtils.onMessageButtonClick(%d, %d, %d, %d", (int) responseHandler, (int) tag,
         (int) nResult, (int) userData);
  end_line();
}

/* The engine lets the game play. */
JNIEXPORT jboolean JNICALL Java_com_obterex_familyfarm360_Native_NFFUtils_getCanPlay(
    JNIEnv *env, jclass cls) {
  printf("[engine] NFFUtils.getCanPlay(");
  end_line();
  return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_NFFUtils_setDeepLinkParams(
    JNIEnv *env, jclass cls, jstring urlHost, jstring urlArg) {
  printf("[engine] NFFUtils.setDeepLinkParams(");
  print_str(env, urlHost);
  printf(", ");
  print_str(env, urlArg);
  end_line();
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_NFFUtils_setOpenUrl(
    JNIEnv *env, jclass cls, jstring url) {
  printf("[engine] NFFUtils.setOpenUrl(");
  print_str(env, url);
  end_line();
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_Native_NFFUtils_setPerformResumeLightLoad(
    JNIEnv *env, jclass cls, jboolean performResumeLightLoad) {
  printf("[engine] NFFUtils.setPerformResumeLightLoad(%s", bool_str(performResumeLightLoad));
  end_line();
}

/* ---- com.obterex.familyfarm360.unicom.UnicomIapManager ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_unicom_UnicomIapManager_checkPaymentStatus(
    JNIEnv *env, jclass cls, jboolean isNotify) {
  printf("[engine] UnicomIapManager.checkPaymentStatus(%s", bool_str(isNotify));
  end_line();
}

/* ---- com.obterex.familyfarm360.mmiap.MMIapManager ---- */

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_mmiap_MMIapManager_onPay(
    JNIEnv *env, jclass cls, jboolean bSuccess, jstring payCode, jstring orderId, jstring tradeId,
    jstring orderType) {
  printf("[engine] MMIapManager.onPay(%s, ", bool_str(bSuccess));
  print_str(env, payCode);
  printf(", ");
  print_str(env, orderId);
  printf(", ");
  print_str(env, tradeId);
  printf(", ");
  print_str(env, orderType);
  end_line();
}

/* ---- com.obterex.familyfarm360.qh360.QH360Manager ---- */

/* QH360Manager also has a Java (non-native) onLogin(TokenInfo); the VM finds the native
 * onLogin(boolean) by this short name first. */
JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onLogin(
    JNIEnv *env, jclass cls, jboolean success) {
  printf("[engine] QH360Manager.onLogin(%s", bool_str(success));
  end_line();
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onGotUser(
    JNIEnv *env, jclass cls, jstring id, jstring name, jstring avatar) {
  printf("[engine] QH360Manager.onGotUser(");
  print_str(env, id);
  printf(", ");
  print_str(env, name);
  printf(", ");
  print_str(env, avatar);
  end_line();
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onPay(
    JNIEnv *env, jclass cls, jint ret, jstring cpOrderId) {
  printf("[engine] QH360Manager.onPay(%d, ", (int) ret);
  print_str(env, cpOrderId);
  end_line();
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onGotFriend(
    JNIEnv *env, jclass cls, jstring qid, jstring nick, jstring avatar, jboolean isPlayed) {
  printf("[engine] QH360Manager.onGotFriend(");
  print_str(env, qid);
  printf(", ");
  print_str(env, nick);
  printf(", ");
  print_str(env, avatar);
  printf(", %s", bool_str(isPlayed));
  end_line();
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarm360_qh360_QH360Manager_onGetFriendDone(
    JNIEnv *env, jclass cls) {
  printf("[engine] QH360Manager.onGetFriendDone(");
  end_line();
}
