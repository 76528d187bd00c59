/*
 * Runs the SDK's single shared core: it holds the init states, the login session, the current
 * activity and application, and it drives analytics sessions, push token registration and periodic
 * online-presence reports. Init loads the app info and reports the result to the init callback.
 * Login and pay hand their work to task objects and forward the results, and a successful login
 * also attempts push token registration. The lifecycle callbacks are registered in onCreate and
 * act only for the launcher activity: start reopens sessions and may restart the heartbeat, while
 * stop closes sessions, records the background time and cancels the heartbeat. Much of this state
 * is shared with later runs through local storage keys such as "user_session", "app_info" and
 * "online_monitor_by_internal".
 */
package com.wellaza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.net.DDJsonRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.param.Param;
import com.wellaza.sdk.core.param.PayOrderParams;
import com.wellaza.sdk.core.task.LoginTask;
import com.wellaza.sdk.core.task.PayTask;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ReflectUtil;
import com.wellaza.sdk.core.util.SystemUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance can hand out an instance, because the constructor is private. The instance also
 * acts as the process-wide activity lifecycle listener once onCreate registers it.
 */
public class DDSDKCore extends BaseSdk implements Application.ActivityLifecycleCallbacks {

    /**
     * Fallback version: getInerSDKVersion formats it as "native:1.2.3" when the manifest has no
     * meta-data bundle or the package lookup fails.
     */
    public static final String INER_SDK_VERSION = "1.2.3";

    /**
     * Used for every reschedule in reportOnlineMonitor: after a status 1 reply, after any other
     * status, and after a network error, so reports repeat roughly every five minutes while the
     * heartbeat runs.
     */
    private static final long HEARTBEAT_DELAY_MS = 300000;//5 * 60 * 1000

    //退到后台60秒内恢复，不视为新用户上线
    private static final long SESSION_TIMEOUT_MS = 60000;//60 * 1000

    /**
     * Tags the heartbeat message so that hasMessages and removeMessages on heartBeatHandler affect
     * only that message.
     */
    private static final int HEARTBEAT_MSG_WHAT = 66;
    private static String LOG_TAG = "ddOneSDK--" + DDSDKCore.class.getSimpleName();

    // 这些渠道id的支付不走支付任务，直接回调成功
    private static int SKIP_PAY_CHANNEL_ID_1 = 8;

    private static int SKIP_PAY_CHANNEL_ID_2 = 666;

    private static int SKIP_PAY_CHANNEL_ID_3 = 24;

    /**
     * Filled by setPayExtra from the caller's extras merged with the order parameters.
     */
    public HashMap<String, String> mPayExtra;
    public boolean mDebugFlag = false;
    public String mConfigFilePath = "";
    /**
     * Must be set before setPayExtra is called, because setPayExtra reads its toHashMap without a
     * null check.
     */
    public OrderParams mDDSdkOrderParams = null;

    /**
     * Static, so every caller of the singleton shares it. It is set back to true by logout, by the
     * game turning monitoring off, and by a return from the background after more than 60 seconds.
     */
    private static boolean isOnlineMonitorFirst = true;//首次上报标记，获取到session_id后置为false
    private static boolean isGameStartOnlineMonitor = false;//游戏开启在线监测
    private static boolean isOnlineMonitorInternal = false;//SDK内部开启在线监测，默认开关为关闭
    /**
     * Starts at 0, so on the first onActivityStarted the current time minus 0 is far above 60000,
     * and the first start always counts as a new online session.
     */
    private static long lastBackgroundTime = 0;//用户离开游戏的时间，退出到后台60秒内不视为新用户上线
    /**
     * Once non-empty, it is sent as session_id in each later report until clearIdCardVerify or a
     * long background period resets it to null.
     */
    private static String onlineMonitorSessionId = null;//在线监测上报返回的session_id
    /**
     * Cached copy. getAppInfo restores it from the stored "app_info" object when this field is
     * null.
     */
    private AppInfo appInfo;
    private String pushRegisterId = null;
    /**
     * Created on the first Init and emptied on every later Init.
     */
    private List<String> mPushUserList = null;
    /**
     * All three init states start as process. Their getters test only for success, so process and
     * fail give the same answer.
     */
    private InitState channelInitState = InitState.process;
    private InitState ddSdkInitState = InitState.process;
    private InitState initInApplicationState = InitState.process;
    /**
     * Set by Init and called exactly once per Init, from initAppInfo.
     */
    private SDKInternalCallBack.InitCallBack initCallBack;
    public ConfigReader mConfigReader = null;
    /**
     * Volatile, so a write made on one thread is visible to reads on other threads. It is written
     * by onCreate, openUserLogin, persistUserSession, setLogin and LogOut.
     */
    private volatile boolean loggedIn = false;
    /**
     * Created lazily by intenUserOnlineMonitor. reportOnlineMonitor uses it without a null check,
     * so intenUserOnlineMonitor must run before the first report.
     */
    public  TimerHandler heartBeatHandler;

    /**
     * In-memory copy of the stored "user_session". getUserSession and openUserLogin reload it from
     * storage while it is null.
     */
    private UserSession userSession = null;
    /**
     * Set by onCreate or setActivity. reportOnlineMonitor passes it to DeviceUtils.getGuid when no
     * verification PI is stored.
     */
    private Activity currentActivity = null;
    private Application application = null;
    private UserInfo userInfo = null;
    private String currentLanguage = SystemUtil.getLanguageCode(DDSdk.Languages.SimplifiedChinese);

    private DDSDKCore() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when SingletonHolder is first initialised, which
     * happens on the first call here, and class initialisation runs only once.
     */
    public static DDSDKCore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reports success only when AppInfo.getInstance returns non-null. In that case the object is
     * first written under "app_info", so getAppInfo can recover it later. initCallBack must
     * already be set, which Init does.
     */
    private void initAppInfo() {
        appInfo = AppInfo.getInstance();
        if (appInfo != null) {
            LocalStorageUtils.writeObject("app_info", appInfo);
            initCallBack.initSucceed();
        } else {
            initCallBack.initFailed();
        }
    }

    /**
     * Removes the stored identity verification values and resets the online-monitor state, so the
     * next report goes out with is_login "1" and no session_id.
     */
    private void clearIdCardVerify(){
        LocalStorageUtils.wipe("idcard_verify_PI");
        LocalStorageUtils.wipe("idcard_verify_status");
        isOnlineMonitorFirst = true;
        onlineMonitorSessionId = null;
    }

    /**
     * The callback fires synchronously inside initAppInfo, before this method returns.
     */
    public void Init(SDKInternalCallBack.InitCallBack initCallBack) {
        this.initCallBack = initCallBack;
        if (mPushUserList == null) {
            mPushUserList = new ArrayList<>();
        } else if (!mPushUserList.isEmpty()) {
            mPushUserList.clear();
        }
        initAppInfo();
    }

    /**
     * The stored session is wiped first so that getUserSession cannot reload it. Then
     * gameServerOut ends any open analytics session, the heartbeat is cancelled, and the monitor
     * and verification state is reset.
     */
    public void LogOut() {

        LocalStorageUtils.wipe("user_session");
        gameServerOut();
        userSession = null;
        loggedIn = false;
        DDTGATraceManager.getInstance().userLogout();
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "DDSDKCore logout success");
        intenUserOnlineMonitor(false);
        clearIdCardVerify();
    }

    /**
     * Wraps the caller's callback so that, on success, push registration is attempted before the
     * caller's succeed runs. sendRegistrationToken returns early unless the userSession field
     * already holds a session with an fpid at that point.
     */
    public void Login(final BaseLoginParams baseLoginParams, final SDKInterface.LoginCallBack loginCallBack) {

        new LoginTask(baseLoginParams, new SDKInterface.LoginCallBack() {

            @Override
            public void cancelled() {
                loginCallBack.cancelled();
            }

            @Override
            public void failed(String reason) {
                loginCallBack.failed(reason);
            }

            @Override
            public void succeed(String fpid, String token, String msg) {
                sendRegistrationToken();
                loginCallBack.succeed(fpid, token, msg);
            }
        }).execute();

    }

    /**
     * Only persists the flag. It takes effect the next time intenUserOnlineMonitor or setLogin
     * reads "online_monitor_by_internal" into isOnlineMonitorInternal.
     */
    public void OnlineMonitorByInternal(boolean isOpen) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "OnlineMonitorByInternal：" + isOpen);
        LocalStorageUtils.save("online_monitor_by_internal", isOpen);
    }

    /**
     * Posts a signed "behaviorData" form to the login URL. On a status 1 reply it captures the
     * returned session_id. After a status 1 reply, another status, or a network error, it
     * schedules the next heartbeat 300000 ms later.
     */
    protected void reportOnlineMonitor() {

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onLineMonitorReport");

        String url = RemoteManager.getInstance().getLoginUrl();
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onLineMonitorReport Url = " + url);

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("method", "behaviorData");
        params.put("game_id", String.valueOf(getAppInfo().getAppId()));
        params.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
        if(getUserSession()!=null){
            params.put("fpid", getUserSession().getFpid());
        }

        // Example: the first report after a fresh start sends "1". Once a status 1 reply carries a
        // session_id such as "abc", later reports send "0" together with session_id "abc".
        params.put("is_login", isOnlineMonitorFirst ? "1" : "0");
        // Defaults to 0 when no verification status has been stored.
        params.put("verify_idcard_status", String.valueOf(LocalStorageUtils.retrieveInteger("idcard_verify_status", 0)));

        String PI = LocalStorageUtils.retrieve("idcard_verify_PI", null);
        // A stored verification PI takes precedence; otherwise the device GUID identifies the
        // user.
        params.put("user", TextUtils.isEmpty(PI)?DeviceUtils.getGuid(getActivity()):PI);
        if (!TextUtils.isEmpty(onlineMonitorSessionId)) {
            params.put("session_id", onlineMonitorSessionId);
        }

        DDJsonRequest request =
                new DDJsonRequest(Request.Method.POST, url, params, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject resp = (JSONObject) response;
                        if (resp == null) {
                            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG,
                                    "fail to send behaviorData");
                        } else {
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                                    "Succeed to send onLineMonitorReport: " + resp.toString());
                            try {
                                int status = resp.getInt("status");
                                if (status == 1) {
                                    JSONObject data = resp.getJSONObject("data");
                                    if(data.has("session_id")){
                                        onlineMonitorSessionId = data.getString("session_id");
                                    }
                                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                                            "Succeed to send isOnlineMonitorFirst: " + isOnlineMonitorFirst);
                                    // The first-report flag clears only when a session id actually
                                    // arrived. A status 1 reply without session_id keeps sending
                                    // is_login "1".
                                    if(isOnlineMonitorFirst&&!TextUtils.isEmpty(onlineMonitorSessionId)){
                                        isOnlineMonitorFirst = false;
                                    }
                                    heartBeatHandler.sendEmptyMessageDelayed(HEARTBEAT_MSG_WHAT, HEARTBEAT_DELAY_MS);

                                } else {
                                    heartBeatHandler.sendEmptyMessageDelayed(HEARTBEAT_MSG_WHAT, HEARTBEAT_DELAY_MS);
                                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                                            "Succeed to send onLineMonitorReport status: "+ status);
                                }
                            }catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG,
                                "time calibrate error!");
                        heartBeatHandler.sendEmptyMessageDelayed(HEARTBEAT_MSG_WHAT, HEARTBEAT_DELAY_MS);
                    }
                });
        // Timeout of 2500 ms, up to 2 retries, and a backoff multiplier of 1.0, so every attempt
        // keeps the 2500 ms timeout.
        request.setRetryPolicy(
                new DefaultRetryPolicy(2500, 2, 1.0f));

        // The signature is computed after every parameter is in the map, then attached to the
        // request before it is queued.
        String signature = CipherUtil.makeSignatureString(params);
        request.setAuth(signature);
        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    /**
     * Creates a BI session id if none exists. Only when an id is present afterwards does it mark
     * the player as in a game server and start sessions in both trackers. If creation leaves the
     * id empty, nothing is sent and the flag stays unchanged.
     */
    public void gameServerIn() {

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "gameServerIn");
        if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            BiTraceManager.getInstance().createSessionId();
        }
        if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            BiTraceManager.setIsGameServerIn(true);
            BiTraceManager.getInstance().sendSessionStart();

            DDTGATraceManager.getInstance().sendSessionStart();

        }
    }

    /**
     * Ends sessions only when both a session id exists and the in-server flag is set. The flag is
     * cleared before the id, so a repeated call does nothing.
     */
    public void gameServerOut() {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "gameServerOut");
        if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sessioniD==NULL");
        }

        if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId()) && BiTraceManager
                .isGameServerIn()) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "gameServerOut in");
            BiTraceManager.getInstance().sendSessionEnd();

            DDTGATraceManager.getInstance().sendSessionEnd();
            BiTraceManager.setIsGameServerIn(false);
            BiTraceManager.getInstance().ClearSessionId();

        }

    }

    public Activity getActivity() {
        return currentActivity;
    }

    /**
     * Returns null when neither memory nor storage holds an AppInfo. reportOnlineMonitor and
     * sendRegistrationToken call getAppId on the result directly.
     */
    public AppInfo getAppInfo() {
        if (appInfo == null) {
            appInfo = (AppInfo) LocalStorageUtils.readObject("app_info");
            if (appInfo == null)
                return null;
        }
        return appInfo;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Returns the Application set by setApplication, so it is null until that call.
     */
    public Context getContext() {
        return application;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public boolean getDebug() {
        return mDebugFlag;
    }

    /**
     * Reads the "dd_sdk_version" meta-data from the manifest, which needs application to be set.
     * With no meta-data bundle it returns "native:1.2.3". If a bundle exists without that key,
     * Bundle.getString gives null.
     */
    public String getInerSDKVersion() {

        String sdkVersion;

        try {

            ApplicationInfo appSDKInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);

            sdkVersion = appSDKInfo.metaData == null ? String.format("native:%s", INER_SDK_VERSION)
                    : appSDKInfo.metaData.getString("dd_sdk_version");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            sdkVersion = String.format("native:%s", INER_SDK_VERSION);
        }

        return sdkVersion;
    }

    public boolean getInitApplication() {
        return initInApplicationState == InitState.success;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * While the field stays null, each call reads storage again, so a session stored later is
     * picked up on the next call.
     */
    public UserSession getUserSession() {
        if (userSession == null) {
            userSession = (UserSession) LocalStorageUtils.readObject("user_session");
        }
        return userSession;
    }

    /**
     * Re-reads the internal flag from storage on every call. Closing removes a pending heartbeat.
     * Opening sends an immediate heartbeat only when one of the flags is set and none is pending.
     * Example: with the game flag true and an empty queue, a message goes out now; a second call
     * while the delayed message waits logs "start fail" and sends nothing.
     */
    public void intenUserOnlineMonitor(boolean isOpen) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "intenUserOnlineMonitor：" + isOpen);
        if(heartBeatHandler == null){
            heartBeatHandler = new TimerHandler();
        }
        isOnlineMonitorInternal = LocalStorageUtils.retrieveBoolean("online_monitor_by_internal",false);
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "isGameStartOnlineMonitor：" + isGameStartOnlineMonitor);
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "mIsOnlineMonitorInternal：" + isOnlineMonitorInternal);
        if (!isOpen) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "intenUserOnlineMonitor mTimer cancel");
            if (heartBeatHandler != null && heartBeatHandler.hasMessages(HEARTBEAT_MSG_WHAT)) {
                heartBeatHandler.removeMessages(HEARTBEAT_MSG_WHAT);
            }
        } else if ((isGameStartOnlineMonitor || isOnlineMonitorInternal) && 
        		heartBeatHandler != null && !heartBeatHandler.hasMessages(HEARTBEAT_MSG_WHAT)) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "intenUserOnlineMonitor heartBeatHandler start");
            heartBeatHandler.sendEmptyMessage(HEARTBEAT_MSG_WHAT);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "intenUserOnlineMonitor heartBeatHandler start fail");
        }

    }

    public boolean isChannelInit() {
        return channelInitState == InitState.success;
    }

    /**
     * Requires both this SDK's state and the channel state to be success; either one left in
     * process makes this false.
     */
    public boolean isDDSdkInited() {
        return ddSdkInitState == InitState.success && channelInitState == InitState.success;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Unregisters only when the launcher activity itself is destroyed, so other activities coming
     * and going keep the callbacks registered.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityDestroyed");
        String launcherActivity = SystemUtil.getLaunchActivityName();
        if(!TextUtils.isEmpty(launcherActivity) && launcherActivity
                .equals(activity.getClass().getName())){
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }else{
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityDestroyed()：return");
        }
    }

    /**
     * Reaches the push manager by class name through ReflectUtil, so this class has no
     * compile-time dependency on that module.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityPaused");
        String className = "com.wellaza.ddjgpush.DDPushManager";
        String methodname = "getInstance";
        ReflectUtil.reflectReturn(className, methodname, "onPause", "Push", null);

    }

    /**
     * Completes the caller's callback before forwarding the result to the share SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
        DDShareSDK.getInstance(this.application).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the activity as the single argument, declared with parameter type Context so the
     * reflective lookup matches that signature.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityResumed");
        String className = "com.wellaza.ddjgpush.DDPushManager";
        String methodname = "getInstance";
        ReflectUtil.reflectReturn(className, methodname, "tryStartPushService", "Push", new Object[]{activity}, Context.class);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivitySaveInstanceState");
    }

    /**
     * Acts only for the launcher activity. While in a game server it reopens the BI session, but
     * not the other tracker's session, and sends any payment deferred under "delay_bi_payment".
     * Example: backgrounded at 1,000,000 ms and back at 1,045,000 ms is 45,000 ms, within 60,000,
     * so session_id is kept; back at 1,070,000 ms is 70,000 ms, so the monitor state resets.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        String launcherActivity = SystemUtil.getLaunchActivityName();
        if (!TextUtils.isEmpty(launcherActivity) && launcherActivity
                .equals(activity.getClass().getName())) {
            if (BiTraceManager.isGameServerIn()) {
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityStarted");
                if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
                    BiTraceManager.getInstance().createSessionId();
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityStarted sessionId  not create");
                }
                if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {

                    BiTraceManager.getInstance().sendSessionStart();
                } else {

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityStarted sessionId is null");
                }

                String delayBiPayment = LocalStorageUtils
                        .retrieve("delay_bi_payment", null);
                if (!TextUtils.isEmpty(delayBiPayment)) {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "delayBiPayment:" + delayBiPayment);
                    // Wiped before sending, so a deferred payment is sent at most once even if
                    // sending fails.
                    LocalStorageUtils.wipe("delay_bi_payment");
                    BiTraceManager.getInstance().sendPayment(delayBiPayment);
                }
            }
            DDRumManager.getInstance().appForeGround();
            if (System.currentTimeMillis() - lastBackgroundTime > SESSION_TIMEOUT_MS) {
                isOnlineMonitorFirst = true;
                onlineMonitorSessionId = null;
            }
            // isOnlineMonitorInternal holds the value last read from storage by
            // intenUserOnlineMonitor or setLogin.
            if (isOnlineMonitorInternal || isGameStartOnlineMonitor) {
                intenUserOnlineMonitor(true);
            }

        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityDestroyed()：return");
        }
    }

    /**
     * Mirrors onActivityStarted for the launcher activity. It ends both trackers' sessions and
     * clears the id but leaves the in-server flag set, so the next start reopens a session. The
     * RUM buffer is flushed before the background transition, and the time recorded here feeds the
     * 60-second check.
     */
    @Override
    public void onActivityStopped(Activity activity) {

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityStopped");
        String launcherActivity = SystemUtil.getLaunchActivityName();

        if (!TextUtils.isEmpty(launcherActivity) && launcherActivity
                .equals(activity.getClass().getName())) {
            if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId()) && BiTraceManager
                    .isGameServerIn()) {
                DDTGATraceManager.getInstance().sendSessionEnd();
                BiTraceManager.getInstance().sendSessionEnd();
                BiTraceManager.getInstance().ClearSessionId();
            }
            DDRumManager.getInstance().flush();
            DDRumManager.getInstance().appBackGround();
            lastBackgroundTime = System.currentTimeMillis();
            intenUserOnlineMonitor(false);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "onActivityDestroyed()：return");
        }

    }

    /**
     * Must run on the main activity. Login state is restored from whether a stored session exists,
     * without checking its expiry; openUserLogin is the method that checks expiry.
     */
    @Override
    public void onCreate(Activity activity) {

        this.currentActivity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        userSession = (UserSession) LocalStorageUtils.readObject("user_session");
        if (userSession != null) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "login true");
            loggedIn = true;
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "login false");
            loggedIn = false;
        }

    }

    /**
     * Uses the in-memory session, or the stored one when that is null. It compares the stored
     * absolute expiry in milliseconds with the current time, and an expiry equal to now already
     * counts as expired. Example: session_expire_in 7200 saved at time T expires at T + 7,200,000
     * ms.
     */
    public void openUserLogin(SDKInterface.OpenUserCallBack openUserCallBack) {
        if (userSession != null) {
            long currentTime = System.currentTimeMillis();
            if (userSession.getExpireIn() <= currentTime) {
                loggedIn = false;
                openUserCallBack.failed("用户账号失效，请重新登录");
            } else {
                loggedIn = true;
                openUserCallBack.succeed(userSession.getFpid(), userSession.getSessionKey(), "成功");
            }
        } else {
            userSession = (UserSession) LocalStorageUtils.readObject("user_session");
            if (userSession != null) {
                long currentTime = System.currentTimeMillis();
                if (userSession.getExpireIn() <= currentTime) {
                    loggedIn = false;
                    openUserCallBack.failed("用户账号失效，请重新登录");
                } else {
                    loggedIn = true;
                    openUserCallBack.succeed(userSession.getFpid(), userSession.getSessionKey(), "成功");
                }
            } else {
                loggedIn = false;
                openUserCallBack.failed("用户账号失效，请重新登录");
            }
        }
    }

    /**
     * For channel ids 8, 666 and 24, success is reported at once with an empty order id and empty
     * info, and no PayTask runs.
     */
    public void pay(PayOrderParams payOrderParams, final SDKInternalCallBack.PayCallBack payCallBack) {
        if (DDSdk.getInstance().getChannelId() == SKIP_PAY_CHANNEL_ID_1
                || DDSdk.getInstance().getChannelId() == SKIP_PAY_CHANNEL_ID_2
                || DDSdk.getInstance().getChannelId() == SKIP_PAY_CHANNEL_ID_3) {
            payCallBack.succeed("", "");
            return;
        }
        new PayTask(payOrderParams, new SDKInternalCallBack.PayCallBack() {
            @Override
            public void failed(String orderID, String reason) {
                payCallBack.failed(orderID, reason);
            }

            @Override
            public void succeed(String orderID, String orderInfo) {
                payCallBack.succeed(orderID, orderInfo);
            }
        }).execute();
    }

    /**
     * fpid and session_key are required: a missing one throws JSONException, which is caught, so
     * nothing is stored and loggedIn is left unchanged. The server expiry is given in seconds and
     * converted to an absolute time in milliseconds.
     */
    public void persistUserSession(JSONObject userJson, final String channelUid, final String channelToken) {

        if (userJson != null) {

            LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "userJson:" + userJson.toString());
            try {
                String fpid = userJson.getString("fpid");
                String sessionKey = userJson.getString("session_key");
                int channelId = DDSdk.getInstance().getChannelId();
                String channelName = DDSdk.getInstance().ddGetChannelName();
                long sessionExpireIn = 0;
                if (userJson.has("session_expire_in")) {
                    sessionExpireIn = userJson.getLong("session_expire_in");
                }

                // Example: session_expire_in 3600 gives now + 3,600,000. If the key is absent it
                // stays 0, so the expiry is now and openUserLogin treats the session as expired at
                // once.
                long expireTime = sessionExpireIn * 1000 + System.currentTimeMillis();

                // Long.MAX_VALUE marks "no created_ts". The old stored value is wiped in every
                // case and rewritten only when the server sent one, so a previous user's value
                // never survives.
                long createdts = Long.MAX_VALUE;
                if (userJson.has("created_ts")) {
                    createdts = userJson.getLong("created_ts");
                }
                LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "created_ts:" + userJson);
                JSONObject createTsData = new JSONObject();
                createTsData.put("fpid", fpid);
                LocalStorageUtils.wipe("created_ts");
                if (Long.MAX_VALUE != createdts) {
                    createTsData.put("created_ts", createdts);
                    LocalStorageUtils.save("created_ts", createTsData.toString());
                }

                String extraData = null;
                if (userJson.has("extra_data")) {
                    extraData = userJson.getString("extra_data");
                }

                userSession = new UserSession(fpid, sessionKey, channelUid, channelToken, channelId,
                                channelName, expireTime, createdts, extraData);
                LocalStorageUtils.writeObject("user_session", userSession);
                loggedIn = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void pushInitComplete(String registerId) {
        this.pushRegisterId = registerId;
    }

    /**
     * An explicit mConfigFilePath takes precedence over the bundled config file name. setBasic
     * runs first so the reader has the game basics before parsing.
     */
    public void readConfig(int gameId, String gameKey, String dataBucket, String configFile,
            ConfigReader configReader) throws JSONException {

        this.mConfigReader = configReader;
        this.mConfigReader.setBasic(gameId, gameKey, dataBucket);
        if (!TextUtils.isEmpty(mConfigFilePath)) {
            this.mConfigReader.readConfigFilePath(mConfigFilePath);
        } else {
            this.mConfigReader.readConfigFileName(configFile);
        }
    }

    /**
     * Invokes the static reportUserId with the role id by reflection. Any failure, such as a
     * missing class or method, is only logged. The other tracker is updated first regardless.
     */
    public void reportUserInfoToThirdSDK(UserInfo info) {

        DDTGATraceManager.getInstance().userInfoUpdate(info);
        try {
            Class cls = Class.forName("com.wellaza.ddbugly.DDBugly");
            Method method = cls.getMethod("reportUserId", new Class[]{String.class});

            method.invoke(null, new Object[]{info.getRoleId()});

        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                    "reportUserId Exception:" + e.getMessage());
        }
    }

    /**
     * Needs a logged-in session with an fpid. It stores game_id and fpid, looks up the push
     * registration id through reflection when none is cached, signs the parameters and posts them
     * as JSON. It stops without sending when no token can be found.
     */
    public void sendRegistrationToken() {
        LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, LOG_TAG, "sendRegistrationToken start");
        if (userSession == null || TextUtils.isEmpty(userSession.getFpid())) {
            LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, LOG_TAG,
                    "sendRegistrationToken push token register fail, not login");
            return;
        }

        Bundle params = new Bundle();

        LocalStorageUtils.save("game_id", String.valueOf
                (getAppInfo().getAppId()));
        LocalStorageUtils.save("fpid", userSession.getFpid());

        params.putString("game_id", String.valueOf(getAppInfo().getAppId()));
        params.putString("obterex_id", userSession.getFpid());

        // Added before signing, so when present it is part of the signature input.
        if (userInfo != null && userInfo.getRoleId() != null) {
            params.putString("game_user_id", userInfo.getRoleId());
        }

        params.putString("push_type", "tpush");
        params.putString("os_type", "Android");
        params.putString("os_version", DeviceUtils.getOsVersion());
        params.putString("device_info", DeviceUtils.getDeviceName());

        params.putString("lang", "zh_CN");
        params.putString("channel_id", String.valueOf(DDSdk.getInstance().getChannelId()));

        if (TextUtils.isEmpty(this.pushRegisterId)) {
            String className = "com.wellaza.ddTencentpush.DDPushManager";
            String methodname = "getInstance";
            Object registerId = ReflectUtil.reflectReturn(className, methodname, "getRegisterId", "Push", null);
            // Cached through pushInitComplete, so later calls skip the reflective lookup.
            getInstance().pushInitComplete(registerId == null ? null : String.valueOf(registerId));
        }

        if (TextUtils.isEmpty(pushRegisterId)) {
            LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, LOG_TAG, "sendRegistrationToken push token is null");
            return;
        }

        params.putString("push_token", pushRegisterId);

        params.putString("client_version", Integer.toString(DeviceUtils.getGameVersionCode(getApplication())));

        String timeZone = DeviceUtils.getCurrentTimeZone();
        if (timeZone != null) {
            params.putString("timezone", timeZone);
        }

        // 签名：按key排序后的值以#拼接，再加上盐做md5
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        List<String> tmp = new ArrayList<String>();
        for (String key : keys) {
            tmp.add(params.getString(key));
        }
        String s = DeviceUtils.md5(TextUtils.join("#", tmp) + "#PUSH_SIGN_SALT");
        // Added after hashing, so the signature is never part of its own input.
        params.putString("s", s);

        final JSONObject jsonObject = new JSONObject();
        try {
            // Copies every Bundle entry, including "s", into the JSON body.
            for (String key : params.keySet()) {
                jsonObject.put(key, params.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String registerUrl = RemoteManager.getInstance().getPushRegisterUrl();
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                "SendRegistrationTokenToBI registerUrl = " + registerUrl + " params = " + params
                        .toString());
        // Volley's JsonObjectRequest with a non-null body and no explicit method sends a POST.
        JsonObjectRequest request = new JsonObjectRequest(registerUrl, jsonObject,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                                String.format("Succeed to send registration token to server:%s ,response:%s",
                                        pushRegisterId, response != null ? ((JSONObject) response)
                                                .toString() : "null"));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG,
                                "Failed to send registration token to server");
                    }
                });

        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    public void setActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void setApplication(Application application) {

        this.application = application;
    }

    /**
     * Any call moves the state out of process, so true gives success and false gives fail.
     */
    public void setChannelSdkInitState(boolean isInit) {

        channelInitState = isInit ? InitState.success : InitState.fail;
    }

    public void setCurrentLanguage(String language) {
        currentLanguage = language;
    }

    public void setDDSdkInitState(boolean isInit) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "setDDSdkInitState:" + isInit);
        ddSdkInitState = isInit ? InitState.success : InitState.fail;
    }

    public void setDebug(boolean isDebug) {
        mDebugFlag = isDebug;
        LogUtil.setLOG(mDebugFlag);
    }

    public void setInitInApplication(boolean init) {
        this.initInApplicationState = init ? InitState.success : InitState.fail;
    }

    /**
     * Refreshes the internal flag from storage at the same time, so the lifecycle callbacks and
     * userOnlineMonitor see the latest stored switch.
     */
    public void setLogin(boolean isLogin) {
        isOnlineMonitorInternal = LocalStorageUtils.retrieveBoolean("online_monitor_by_internal",false);
        loggedIn = isLogin;
    }

    /**
     * A null map is replaced with an empty one. accountId defaults to the session's channel uid,
     * which needs a non-null stored session. Order parameters then overwrite matching keys, except
     * through_cargo. Example: extras {amount:"1"} with an order amount of "6" end up with "6".
     */
    public void setPayExtra(HashMap<String, String> extra) {
        if (extra == null) {
            extra = new HashMap<String, String>();
        }
        if (!extra.containsKey("accountId")) {
            extra.put("accountId", getUserSession().getChannelUid());
        }
        //传递 DDOrderParams信息
        HashMap<String, Param> orderParams = mDDSdkOrderParams.toHashMap();
        for (String key : orderParams.keySet()) {
            if (!key.equals("through_cargo")) {
                extra.put(key, orderParams.get(key).getStringValue());
            }
        }

        mPayExtra = extra;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    /**
     * Ignored while the internal switch, as last read, is on. Closing also clears the verification
     * state so the next session starts as a new login report.
     */
    public void userOnlineMonitor(boolean isOpen) {
        if (isOnlineMonitorInternal) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                    "internal Online monitor switch is open ,userOnlineMonitor function " +
                            "dismiss");
            return;
        }
        if (isOpen) {
            isGameStartOnlineMonitor = true;
        } else {
            isGameStartOnlineMonitor = false;
            clearIdCardVerify();
        }
        intenUserOnlineMonitor(isOpen);

    }

    /**
     * process is the initial value of every state field; success and fail come only from the
     * setters.
     */
    private enum InitState {
        success, process, fail
    }

    /**
     * Holds the lone instance, created when this class is first initialised, which first happens
     * inside getInstance.
     */
    private static class SingletonHolder {

        private static DDSDKCore INSTANCE = new DDSDKCore();
    }

    public enum PayStage {
        PAY_REQUEST, PAY_SUCCESS;
    }
}
