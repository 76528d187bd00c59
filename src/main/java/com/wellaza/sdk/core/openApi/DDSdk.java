/*
 * Acts as the game's entry point to the SDK. One lazily created instance forwards init, login,
 * pay, logout, sharing, customer service and lifecycle calls to the shared DDSDKCore and to
 * abstract channel hooks, and its concrete class may be named in the manifest.
 * setApplicationInited must run first, because the methods here reach the core through the static
 * mSDKCore that it sets. Init reads the config and sets up tracking and other services from it,
 * then starts the channel and shows an optional splash before it reports success. Login and pay
 * run the channel step and the core step in a fixed order and pass the results to the callbacks
 * the game registered.
 */
package com.wellaza.sdk.core.openApi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.InternationlApi;
import com.wellaza.sdk.core.SdkBase;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.customer.CustomerManager;
import com.wellaza.sdk.core.customer.Delegate;
import com.wellaza.sdk.core.net.DDJsonRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.task.PayTestTask;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.wellaza.sdk.core.util.PermissionUtil;
import com.wellaza.sdk.core.util.ReflectUtil;
import com.wellaza.sdk.core.util.SystemUtil;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.core.util.VerificationTool.VerificationUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for channel implementations. A subclass supplies the channel name, id, version,
 * config reader, login-state check and user-info submission, while this class keeps the shared
 * flow and the callbacks the game registers.
 */
public abstract class DDSdk extends SdkBase implements Proguard {

    /**
     * Maps a method name to the class path it may be called on. ddOpenIsMethodSupported needs both
     * to match exactly before the ddOpenRunSupported methods will run anything.
     */
    public HashMap<String, String> mSupportMethods;
    private static final String TAG = "ddOneSDK--" + DDSdk.class.getName();
    /**
     * Static core shared by every path in this class. Only setApplicationInited assigns it, so it
     * stays null until that call.
     */
    private static DDSDKCore mSDKCore = null;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DDSdk INSTANCE = null;

    /**
     * Static, so ids set through one instance are seen through any later getInstance result. The
     * list is kept as given, not copied.
     */
    private static ArrayList<String> productIds = null;

    /**
     * Starts as UI. setLoginType changes it and getLoginType exposes it to subclasses.
     */
    private LoginType mLoginType = LoginType.UI;
    /**
     * The splash stays on screen for 3000 ms before tryFlash dismisses it and reports init
     * success.
     */
    private static final int FLASH_TIMER_TIME_MILLISECEND = 3 * 1000;

    /**
     * Asset names that tryFlash chooses from by orientation and screen ratio. The two names
     * without a ratio suffix are the fallbacks when a sized picture is absent.
     */
    private static final String FLASH_PIC_PORTRAIT_16x9 = "common_flash_portrait_16x9.png";
    private static final String FLASH_PIC_LANDSCAPE_16x9 = "common_flash_landscape_16x9.png";
    private static final String FLASH_PIC_PORTRAIT_18x9 = "common_flash_portrait_18x9.png";
    private static final String FLASH_PIC_LANDSCAPE_18x9 = "common_flash_landscape_18x9.png";
    private static final String FLASH_PIC_PORTRAIT = "common_flash_portrait.png";
    private static final String FLASH_PIC_LANDSCAPE = "common_flash_landscape.png";

    /**
     * initConfig fills these from the wechat_mini_program section. Until then the empty strings
     * make ddOpenLaunchWechatMiniProgramEnable return false.
     */
    private boolean launchMiniProgramEnable = false;
    private String wechatAppId = "";
    private String wechatMiniProgramUserName = "";
    private String wechatMiniProgramPath = "";
    private String wechatMiniProgramType = "";

    /**
     * Static so that the static shareResultCallBack can reach it. Volatile so that a callback
     * registered on one thread is seen on another.
     */
    protected volatile static SDKInterface.ShareResultCallBack mShareCallBack;

    /**
     * Receives the final init result, logout events and account-switch results. The init paths
     * call it without a null check, so it must be registered before ddOpenInit runs.
     */
    protected volatile SDKInterface.InitCallBack mInitCallBack;
    protected SDKInterface.LoginCallBack mLoginCallBack;
    /**
     * ddOpenSetPayCallBack sets it, and ddOpenPay replaces it only when it is passed a non-null
     * callback.
     */
    protected SDKInterface.PayCallBack mPayCallBack;
    protected volatile SDKInterface.MiniProgramFailCallback miniProgramFailCallback;

    /**
     * JSON key under which the failures in ddOpenPay carry their message.
     */
    private static String ERROR_MSG = "error_msg";

    protected DDSdk() {

    }

    /**
     * Hands login to the core's openUserLogin. This is the same call that the login flow falls
     * back to when a core re-login fails.
     */
    private void ddOpenUser(SDKInterface.OpenUserCallBack openUserCallBack) {
        mSDKCore.openUserLogin(openUserCallBack);
    }

    /**
     * Double-checked locking. The unlocked check skips the lock once the instance exists. The
     * second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static DDSdk getInstance() {
        if (INSTANCE == null) {
            synchronized (DDSdk.class) {
                if (INSTANCE == null) {
                    INSTANCE = getInstanceImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Calls the custom class loader's loadDex, then reads channel_class_path from the manifest
     * meta-data and returns what loadClass gives for that class name. If the key is absent, or the
     * package lookup fails, it falls back to loading DDSdk.class itself. The application comes
     * from DDSDKCore, so setApplicationInited must already have run.
     */
    private static DDSdk getInstanceImpl() {
        Context context = DDSDKCore.getInstance().getApplication();
        com.wellaza.sdk.core.util.ClassLoader.getInstance().loadDex(context);
        try {
            //读包名，读<meta-data className=指定路径, 相同包名下的类.class,
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getString returns null for a missing key, which leads to the fallback at the end of
            // the method rather than into the catch.
            String dd_className = info.metaData.getString("channel_class_path");
            if (dd_className != null) {
                LogUtil.d(TAG, "[DDSdk Debug]:channel_class_path :" + dd_className);
                return (DDSdk) com.wellaza.sdk.core.util.ClassLoader.getInstance().loadClass(dd_className);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "[DDSdk Error]:param mate data not exist or parse fail");
        }
        return com.wellaza.sdk.core.util.ClassLoader.getInstance().loadClass(DDSdk.class);
    }

    public abstract boolean channelHasExistView();

    public abstract void ddSubmitUserInfo(UserInfoType dataType, UserInfo userInfo, SDKInterface.CompleteCallBack ddCompleteCallBack);

    /**
     * Must be the first call into the SDK. It sets the static mSDKCore and gives the core its
     * Application, which getInstanceImpl and initConfig later read back.
     */
    public static void setApplicationInited(Application application){
        mSDKCore = DDSDKCore.getInstance();
        mSDKCore.setApplication(application);
    }

    /**
     * Works only after setApplicationInited, because mSDKCore is null before then.
     */
    public static void setDebug(boolean debug){
        mSDKCore.setDebug(debug);
    }

    public static void setRemoteUrl(String loginUrl, String paymentUrl){
        RemoteManager.getInstance().setRemotUrl(loginUrl,paymentUrl);
    }

    /**
     * Static entry point for share results. It forwards the platform and the response type to the
     * callback from ddOpenRegisterShareCallBack, and only logs when no callback is registered.
     */
    public static void shareResultCallBack(final SDKInterface.SharePlatform platform, final SDKInterface.ShareRespType resp_type) {
        if (mShareCallBack != null) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "share callback is not null");
            mShareCallBack.onResp(platform, resp_type);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "share callback is null");
        }
    }

    public static Activity getActivity(){
        return  mSDKCore.getActivity();
    }

    public abstract String ddGetChannelName();

    public void ddOpenSetPayCallBack(SDKInterface.PayCallBack payCallBack){
        mPayCallBack = payCallBack;
    }

    /**
     * Forwards only once mSDKCore is set. During an account switch the init flow checks
     * BiTraceManager.isGameServerIn and issues a matching gameServerOut.
     */
    public void ddOpenGameServerIn() {
        Log.e("suiyi","gameserverin:"+Thread.currentThread().getId());
        if (mSDKCore != null) {
            mSDKCore.gameServerIn();
        }

    }

    public void ddOpenGameServerOut() {
        if (mSDKCore != null) {
            mSDKCore.gameServerOut();
        }
    }

    public void ddOpenClientFAQs() {
        CustomerManager.getInstance().showFAQs();
    }

    public void ddOpenClientConversition() {
        CustomerManager.getInstance().showConversation();
    }


    public void ddOpenClientRequestUnreadMessageCount() {
        CustomerManager.getInstance().RequestUnreadMessageCount(true);
    }

    public void ddOpenClientDelegate(Delegate delegate) {
        CustomerManager.getInstance().setDelegate(delegate);
    }

    public void ddOpenRegisterMiniProgramFailCallback(SDKInterface.MiniProgramFailCallback callback){
        miniProgramFailCallback = callback;
    }

    /**
     * True only when all four mini program fields are non-empty and the config flag is on. The
     * fields stay empty until initConfig reads the wechat_mini_program section, so this is false
     * before init.
     */
    public boolean ddOpenLaunchWechatMiniProgramEnable(){
        if (TextUtils.isEmpty(wechatAppId) || TextUtils.isEmpty(wechatMiniProgramPath) || TextUtils.isEmpty(wechatMiniProgramType) || TextUtils.isEmpty(wechatMiniProgramUserName)) {
            return false;
        }
        return launchMiniProgramEnable;
    }

    /**
     * Launches a WeChat mini program with an encrypted payload. Failures go to
     * miniProgramFailCallback: 2012 when the config is incomplete or disabled, 2010 when param is
     * longer than 1024 characters, and 2011 when building or encrypting the payload fails or
     * WeChat refuses the request. A null param is allowed and is sent as an empty game_params. No
     * callback fires on success.
     */
    public void ddOpenSDKWXLaunchMiniProgram(String param){
        if (!ddOpenLaunchWechatMiniProgramEnable()){
            LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "[DDSdk Error]:ddOpenLaunchWechatMiniProgramEnable is false");
            if (miniProgramFailCallback != null) {
                miniProgramFailCallback.onDDSDKWXLaunchXMiniProgramFailCallback(2012,"Launch Mini Program Configure Error");
            }
            return;
        }
        BiTraceManager.getInstance().traceCustome("cgsdk_vip_call_ddOpenSDKWXLaunchMiniProgram","");
        // The limit counts characters: a param of 1025 characters fails with 2010, while one of
        // exactly 1024 passes.
        if (param != null && param.length() > 1024){
            LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "[DDSdk Error]:ddOpenSDKWXLaunchMiniProgram Illegal parameter:" + param);
            if (miniProgramFailCallback != null) {
                miniProgramFailCallback.onDDSDKWXLaunchXMiniProgramFailCallback(2010,"Params exceed limit");
            }
            return;
        }

        // Payload of the user's fpid, device and app details, tracking config and the game's own
        // param. When there is no session, fpid is sent as an empty string.
        JSONObject object = new JSONObject();
        try {
            UserSession userSession = DDSDKCore.getInstance().getUserSession();
            object.put("fpid", (userSession != null) ? userSession.getFpid() : "");
            object.put("sdk_distinct_id", DeviceUtils.getDistinctId(DDSDKCore.getInstance().getContext()));
            String sdkVersion = DDSDKCore.getInstance().getInerSDKVersion();
            object.put("sdk_version", TextUtils.isEmpty(sdkVersion) ? "1.2.3" : sdkVersion);
            // Joins version name and version code with a dot. For example, name 2.1 and code 15
            // give 2.1.15.
            object.put("app_version", DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getApplication()) + "." + DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getApplication()));
            object.put("bi_app_key", BiTraceManager.getInstance().getBiConfig().getBiAppId());
            object.put("bi_app_id",  BiTraceManager.getInstance().getBiConfig().getBiAppTag());
            object.put("bi_data_version", BiTraceManager.getInstance().getBiConfig().getDataVersion());
            object.put("bi_serverurl", BiTraceManager.getInstance().getBiConfig().getBiServerUrl());
            object.put("gameid", DDSDKCore.getInstance().getAppInfo().getAppId());
            object.put("os", DeviceUtils.getOsName());
            object.put("os_version", DeviceUtils.getOsVersion());
            // The environment follows the same debug flag that chooses the sandbox or production
            // tracking config in initConfig.
            object.put("environment", AppInfo.getInstance().isDebug() ? "sandbox" : "production");
            object.put("game_params",param == null ? "" : param);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "[DDSdk Error]:ddOpenSDKWXLaunchMiniProgram: " + e.getMessage());
            if (miniProgramFailCallback != null) {
                miniProgramFailCallback.onDDSDKWXLaunchXMiniProgramFailCallback(2011,"Wechat launch mini program failed");
            }
            return;
        }

        String content = null;
        try {
            // Passes the JSON text and wechatMiniProgramUserName to CipherUtil.encryptAES, then
            // Base64-encodes the result so it can ride in the path query. Any exception here ends
            // the launch with code 2011.
            content = CipherUtil.base64Encode(CipherUtil.encryptAES(object.toString(), wechatMiniProgramUserName));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "[DDSdk Error]:ddOpenSDKWXLaunchMiniProgram CipherUtil.encryptAES: " + e.getMessage());
            if (miniProgramFailCallback != null) {
                miniProgramFailCallback.onDDSDKWXLaunchXMiniProgramFailCallback(2011,"Wechat launch mini program failed");
            }
            return;
        }

        // Each call creates a new IWXAPI bound to the core's current activity and registers it
        // with the configured app id.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), null);
        wxapi.registerApp(wechatAppId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = wechatMiniProgramUserName;
        // The payload becomes the content query value. For example, path pages/index becomes
        // pages/index?content= followed by the Base64 text.
        req.path = wechatMiniProgramPath + "?content=" + content;
        // The release type is used when the config says RELEASE or the app is not in debug. The
        // preview type is used only for a debug app whose config names another type.
        if ("RELEASE".equals(wechatMiniProgramType) || !AppInfo.getInstance().isDebug()) {
            //正式版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        } else {
            //沙盒版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        }

        // Only a false result is reported, as 2011. A true result triggers no callback at all.
        boolean isTurn = wxapi.sendReq(req);
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "[DDSdk Error]:ddOpenSDKWXLaunchMiniProgram isTurn: " + isTurn);
        if (miniProgramFailCallback != null) {
            if (!isTurn) {
                miniProgramFailCallback.onDDSDKWXLaunchXMiniProgramFailCallback(2011,"Wechat launch mini program failed");
            }
        }
    }

    public void ddOpenRegisterInitCallBack(SDKInterface.InitCallBack initCallBack){
        this.mInitCallBack = initCallBack;
    }

    public SDKInterface.InitCallBack ddOpenGetInitCallBack() {
        return mInitCallBack;
    }

    /**
     * Writes the static field, so the latest registration from any instance wins.
     */
    public void ddOpenRegisterShareCallBack(SDKInterface.ShareResultCallBack shareCallBack){
        this.mShareCallBack = shareCallBack;
    }

    /**
     * The channel submission runs first. For non-null info, the core then stores the info and
     * reports it to third-party SDKs. The customer-service login uses the role id, or the session
     * fpid when the role id is empty. Exceptions from that customer-service login are printed and
     * swallowed, so they do not interrupt the submission.
     */
    public void ddOpenSubmitUserInfo(final UserInfoType dataType, final UserInfo userInfo,SDKInterface.CompleteCallBack completeCallBack){
        ddSubmitUserInfo(dataType , userInfo, completeCallBack);
        if (userInfo !=null ){
            mSDKCore.setUserInfo(userInfo);
            mSDKCore.reportUserInfoToThirdSDK(userInfo);
            String role_ID = userInfo.getRoleId();
            try {
                CustomerManager.getInstance().userLogin(TextUtils.isEmpty(role_ID)?mSDKCore.getUserSession().getFpid():role_ID, "", userInfo.getRoleName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void ddOpenUserOnlineMonitor(boolean is_start) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddOpenUserOnlineMonitor:" + is_start);
        mSDKCore.userOnlineMonitor(is_start);
    }

    /**
     * 初始化入口
     */
    public void ddOpenInit() {
        ddOpenInit(true);
    }
    /**
     * If the core init already finished, a true flag reruns time calibration and initConfig, and
     * then after-init hooks and the splash follow. A false flag skips the first two. On a first
     * init, the method checks the app id and key, reads ddSetting.config, runs initConfig when the
     * flag is true, and starts core init. Core init success then starts the channel's ddInit.
     */
    public void ddOpenInit(boolean inited) {
        ddInitSupportMethods();
        if (mSDKCore.isDDSdkInited()) {
            if (inited) {
                handleCalibrate();
                initConfig();
            }
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "isChannelInited call tryFlash");
            // The already-inited path also goes through tryFlash, which reports initSucceed to the
            // game once the splash ends or is skipped.
            ddDoAfterInit();
            tryFlash();
        } else {
            //sdk 初始化
            int appId = AppInfo.getInstance().getAppId();
            String appKey = AppInfo.getInstance().getAppKey();
            boolean debug = AppInfo.getInstance().isDebug();
            // An app id of 0 or an empty app key stops init with a RuntimeException before any
            // config is read or any callback fires.
            if (appId == 0 || TextUtils.isEmpty(appKey)) {
                throw new RuntimeException("app id or app key is null");
            }
            mSDKCore.setDebug(debug);

            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "inited start flag:" + inited);
            try {
                // A JSONException here is only printed. Init still goes on to initConfig and core
                // init with whatever the reader holds.
                mSDKCore.readConfig(appId, appKey, getVersion(), "ddSetting.config", getConfigReader());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // initConfig runs before core Init is started, so tracking, sharing and mini program
            // settings are in place before the channel init begins.
            if (inited) {
                initConfig();
            }

            // sdk 初始化完成,调用channel的初始化（必须）
            mSDKCore.Init(new SDKInternalCallBack.InitCallBack() {
                @Override
                public void initSucceed() {            //sdk 初始化成功
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "inited success");
                    // The core flag is set before the channel's ddInit. This lets the
                    // isDDSdkInited checks in tryFlash pass when the channel later succeeds.
                    mSDKCore.setDDSdkInitState(true);
                    try {
                        // The channel init result: success goes on to the splash, and failure and
                        // the other events pass through to the game's InitCallBack.
                        ddInit(new SDKInterface.InitCallBack() {
                            //channel 实际成功项
                            @Override
                            public void initSucceed(String message) {
                                mSDKCore.setChannelSdkInitState(true);
                                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddInit call tryFlash");
                                tryFlash();           //init成功，显示闪屏
                            }

                            // channel 实际失败项
                            @Override
                            public void initFailed(String message) {
                                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "initFailed");
                                mSDKCore.setChannelSdkInitState(false);
                                mInitCallBack.initFailed(message);
                            }

                            @Override
                            public void commonCallBack(String params) {
                                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "commonCallBack:" + (TextUtils.isEmpty(params) ? "" : params));
                                mInitCallBack.commonCallBack(params);
                            }

                            @Override
                            public void LogoutSucceed() {
                                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "LogoutSucceed success");
                                // Clears the core logout state before the game hears of it, in the
                                // same order as ddOpenLogOut.
                                mSDKCore.LogOut();
                                mInitCallBack.LogoutSucceed();

                            }

                            @Override
                            public void LogoutFailed(String message) {
                                mInitCallBack.LogoutFailed(message);
                            }

                            @Override
                            public void switchAccount(boolean isSuccess, String uid, String token, String message){
                                // A failed channel switch is passed on with a null id and a null
                                // token.
                                if (!isSuccess){
                                    mInitCallBack.switchAccount(false,null,null,message);
                                }else{
                                    Log.e("switchaccount","switchaccount in");
                                    // Carries only the uid and token that the channel reported for
                                    // the new account.
                                    BaseLoginParams loginParams = new BaseLoginParams() {
                                        @Override
                                        protected HashMap<String, String> addExtraParams(HashMap<String, String> params) {
                                            return null;
                                        }
                                    };
                                    loginParams.setBasicParams(uid, token);
                                    // Logs the new channel account in to the core. On success, a
                                    // game-server session that is still marked as entered is
                                    // closed with gameServerOut before the game receives the new
                                    // id and token. A cancel is ignored, so the game gets no
                                    // switch result in that case.
                                    DDSDKCore.getInstance().Login(loginParams, new SDKInterface.LoginCallBack(){
                                        @Override
                                        public void succeed(String ddId, String ddToken, String params) {
                                            if (BiTraceManager.isGameServerIn()) {
                                                DDSDKCore.getInstance().gameServerOut();
                                            }
                                            mInitCallBack.switchAccount(true,ddId,ddToken,"账号切换成功");
                                        }

                                        @Override
                                        public void failed(String params) {
                                            mInitCallBack.switchAccount(false,null,null,params);
                                        }

                                        @Override
                                        public void cancelled() {
                                            //do nothing
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An exception thrown from the channel's ddInit is reported to the game as
                        // an init failure carrying its message.
                        mInitCallBack.initFailed(e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void initFailed() {
                    // Core init failure clears the flag, so a later ddOpenInit takes the
                    // first-init path again.
                    mSDKCore.setDDSdkInitState(false);
                    mInitCallBack.initFailed("dd sdk init fail");
                }

            });
        }
    }

    /**
     * Ids 8 and 24 turn on new-user tracking at login, 24 also skips the login guard in ddOpenPay,
     * and 10000 sends payment through PayTestTask.
     */
    public abstract  int getChannelId() ;

    /**
     * UI is both the field's default and the value that setLoginType uses for unknown codes.
     */
    public enum LoginType{
        QQ,
        WECHAT,
        GUEST,
        GOOGLE,
        FACEBOOK,
        NAVER,
        UI,
        MOBILE,
        TapTap
    }

    public enum Languages {
        Arabic, Dutch, English, French, German, Indonesian,
        Italian, Japanese, Korean, Norwegian, Polish, Portuguese,
        Russian, SimplifiedChinese, Spanish, Swedish,
        Thai, TraditionalChinese, Turkish
    }

    public enum UserInfoType {
        CREATE_ROLE, LOGIN, ROLE_LEVEL_CHANGE, EXIST
    }

    /**
     * The channel logs out first. Only when it succeeds is the core session cleared, and then the
     * game's InitCallBack hears the result.
     */
    public void ddOpenLogOut(){
        ddLogOut(new SDKInterface.LogoutCallBack() {
            @Override
            public void succeed() {
                mSDKCore.LogOut();
                mInitCallBack.LogoutSucceed();
            }

            @Override
            public void failed(String params) {
                mInitCallBack.LogoutFailed (params);
            }
        });

    }

    /**
     * Stores the callback, then runs the channel's ddLogin on the UI thread. When hasLogin() is
     * false, the channel result string is parsed as JSON, saved as the user session, and the game
     * receives the core fpid and session key. When hasLogin() is true, the channel params go
     * through core login instead, and a failure there falls back to openUserLogin.
     */
    public void ddOpenLogin(final SDKInterface.LoginCallBack loginCallBack) {
        mLoginCallBack = loginCallBack;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ddLogin(new SDKInternalCallBack.LoginCallBack() {
                    @Override
                    public void succeed(BaseLoginParams loginParams, String result) {
                        // persistUserSession must run before the later getUserSession calls,
                        // because they read the fpid and session key from the stored session.
                        if (!hasLogin()) {
                            ddDoAfterLogin();
                            mSDKCore.setLogin(true);
                            try {
                                mSDKCore.persistUserSession(new JSONObject(result), loginParams.getChannelUid(), loginParams.getChannelToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DDTGATraceManager.getInstance().userLogin();
                            // Only channel ids 8 and 24 read the is_new flag. A true flag sends
                            // new-user events to both trackers, and a missing flag counts as not
                            // new.
                            if (getChannelId() == 8 || getChannelId() == 24) {
                                try {
                                    boolean isNewUser = false;
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.has("is_new"))
                                        isNewUser = jsonObject.getBoolean("is_new");
                                    if (isNewUser) {
                                        BiTraceManager.getInstance().sendNewUser();
                                        DDTGATraceManager.getInstance().sendNewUser(mSDKCore.getUserSession().getFpid());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            DDSDKCore.getInstance().sendRegistrationToken();
                            mLoginCallBack.succeed(mSDKCore.getUserSession().getFpid(), mSDKCore.getUserSession().getSessionKey(), "登录成功");
                        } else {
                            // Here the channel login is only a first step: its params go to core
                            // login, and that result decides what the game hears.
                            mSDKCore.Login(loginParams, new SDKInterface.LoginCallBack() {
                                @Override
                                public void succeed(String ddId, String ddToken, String params) {
                                    mSDKCore.setLogin(true);
                                    ddDoAfterLogin();
                                    mLoginCallBack.succeed(ddId, ddToken, params);
                                    DDTGATraceManager.getInstance().userLogin();
                                }

                                @Override
                                public void failed(String params) {
                                    mSDKCore.setLogin(false);
                                    mSDKCore.openUserLogin(new SDKInterface.OpenUserCallBack() {
                                        @Override
                                        public void succeed(String ddId, String ddToken, String params) {
                                            mLoginCallBack.succeed(ddId, ddToken, params);
                                        }

                                        @Override
                                        public void failed(String params) {
                                            mLoginCallBack.failed(params);
                                        }
                                    });
                                }

                                @Override
                                public void cancelled() {
                                    mSDKCore.setLogin(false);
                                    mLoginCallBack.cancelled();
                                }
                            });
                        }
                    }

                    @Override
                    public void failed(final String s) {
                        // A channel failure or cancel clears the login flag before the game is
                        // told.
                        mSDKCore.setLogin(false);
                        LogUtil.d(TAG, "ddsdk login failed:" + s);
                        mLoginCallBack.failed(s);
                    }

                    @Override
                    public void cancelled() {
                        mSDKCore.setLogin(false);
                        mLoginCallBack.cancelled();
                    }
                });
            }
        });

    }

    /**
     * Guard checks run first: with no network, or with no login on any channel except 24, the
     * method shows a toast and fails with a JSON error without contacting the core. Otherwise the
     * core creates the order. On success the order id is stored on params, and PayTestTask for
     * channel 10000, or the channel's ddPay, completes the payment. Game extra from params
     * replaces the message on success and cancel, and is added as throught_cargo on failure.
     */
    public void ddOpenPay(final OrderParams params, SDKInterface.PayCallBack payCallBack) {
        // A null callback keeps the one from ddOpenSetPayCallBack or from an earlier pay. The
        // guards below call it directly, so a callback must already exist.
        if (payCallBack != null) {
            mPayCallBack = payCallBack;
        }

        if (!NetWorkUtil.isNetworkConnected()){
            showToast("当前网络不可用，请稍后再试");
            // For example, the failure text becomes {"error_msg":"..."} with the same message that
            // the toast shows.
            JsonObject object = new JsonObject();
            object.addProperty(ERROR_MSG,"当前网络不可用，请稍后再试");
            mPayCallBack.failed (object.toString());
            return;
        }

        if (!DDSDKCore.getInstance().isLogin() && getChannelId() != 24) {
            showToast("未登录，请登录后再试");
            JsonObject object = new JsonObject();
            object.addProperty(ERROR_MSG,"未登录，请登录后再试");
            mPayCallBack.failed (object.toString());
            return;
        }

        // Publishes the params on the core before ordering, and replaces them once the core
        // returns an order id.
        DDSDKCore.getInstance().mDDSdkOrderParams =params;
        DDSDKCore.getInstance().setPayExtra(ddPayExtr());

        mSDKCore.pay(params, new SDKInternalCallBack.PayCallBack() {

            @Override
            public void succeed(final String ddOrderId, final String msg) {
                if (!TextUtils.isEmpty(ddOrderId)) {
                    params.setOrderId(ddOrderId);
                    DDSDKCore.getInstance().mDDSdkOrderParams = params;
                }
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("getChannelId:%d", getChannelId()));
                // Channel id 10000 skips the channel's ddPay and hands the pre-order id to
                // PayTestTask instead.
                if (10000 == getChannelId()) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("PaySimulationTask:%s", ddOrderId));
                    JSONObject orderIdJson=new JSONObject();
                    try {
                        orderIdJson.put("pre_order_id",ddOrderId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new PayTestTask(orderIdJson, new SDKInternalCallBack.PayCallBack() {
                        @Override
                        public void succeed(String order_id, String msg) {
                            String callgameStr = params.getGameExtra();
                            if (!TextUtils.isEmpty(callgameStr)) {
                                msg = callgameStr;
                            }
                            LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("PaySimulationTask succeed:%s ,through cargo:%s", order_id,msg));
                            mPayCallBack.succeed(order_id, msg);
                        }

                        @Override
                        public void failed(String order_id, String msg) {
                            String callgameStr = params.getGameExtra();
                            JsonObject jo = new JsonObject();
                            if (!TextUtils.isEmpty(callgameStr)) {
                                jo.addProperty("throught_cargo",callgameStr);
                            }
                            // msg must be the text of a JSON object, because the parse throws
                            // otherwise. For example, extra abc and msg {"code":1} give
                            // {"throught_cargo":"abc","error_msg":{"code":1}}.
                            jo.add(ERROR_MSG,new JsonParser().parse(msg).getAsJsonObject());
                            LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("PaySimulationTask failed:%s ,through cargo:%s", order_id,jo.toString()));
                            mPayCallBack.failed(jo.toString());
                        }

                    }).execute();
                } else {
                    ddPay(params,msg,new SDKInterface.PayCallBack() {
                        @Override
                        public void ordered(String params) {
                            mPayCallBack.ordered(params);
                        }

                        @Override
                        public void succeed(String ddOrderId, String msg) {
                            String callgameStr = params.getGameExtra();
                            if (!TextUtils.isEmpty(callgameStr)) {
                                msg = callgameStr;
                            }
                            mPayCallBack.succeed(ddOrderId, msg);
                            // Payment tracking is sent only after a channel payment succeeds and
                            // the game has been told. The PayTestTask path sends none.
                            BiTraceManager.getInstance().sendPayment(params);

                        }

                        @Override
                        public void failed(String msg) {
                            String callgameStr = params.getGameExtra();
                            JsonObject jo = new JsonObject();
                            if (!TextUtils.isEmpty(callgameStr)) {
                                jo.addProperty("throught_cargo",callgameStr);
                            }
                            jo.add(ERROR_MSG,new JsonParser().parse(msg).getAsJsonObject());
                            mPayCallBack.failed(jo.toString());
                        }

                        @Override
                        public void cancelled(String msg) {
                            String callgameStr = params.getGameExtra();
                            if (!TextUtils.isEmpty(callgameStr)) {
                                msg = callgameStr;
                            }
                            mPayCallBack.cancelled(msg);
                        }

                    });
                }
            }

            @Override
            public void failed(final String order_id, final String msg) {
                String callgameStr = params.getGameExtra();
                JsonObject jo = new JsonObject();
                if (!TextUtils.isEmpty(callgameStr)) {
                    jo.addProperty("throught_cargo",callgameStr);
                }
                // Core order failures add msg as a plain string, whereas channel failures parse it
                // as a JSON object.
                jo.addProperty(ERROR_MSG,msg);
                mPayCallBack.failed(jo.toString());
            }

        });
    }

    protected LoginType getLoginType(){
        return mLoginType;
    }

    /**
     * Given to readConfig at first init, and read again by initConfig for the initCommon block.
     */
    public abstract ConfigReader getConfigReader();

    /**
     * Passed to readConfig together with the app id and key at first init.
     */
    public abstract String getVersion();

    public AppInfo getappInfo() {
        return mSDKCore.getAppInfo();
    }

    /**
     * Chooses the branch in ddOpenLogin. False means the channel's result is the session to save,
     * and true means the channel params must still go through core login.
     */
    public abstract boolean hasLogin();

    /**
     * Builds a new instance of the class at methodPath with its no-argument constructor, then
     * invokes the public method whose name and parameter count match. paramlen is the argument
     * count plus one, so a null array gives 0 and matches nothing. For example, two arguments give
     * paramlen 3, which matches a method with two parameters. When several overloads share that
     * name and count, the last one found wins. Reflection errors are printed rather than thrown,
     * and nothing runs when no method matches.
     */
    public void ddOpenCallMethod(String methodName , String methodPath, Object... param) throws NoSuchMethodException {
        int paramlen = 0;
        if (param != null) {
            paramlen = param.length + 1;
        }
        try {
            Class<?> targetClass = Class.forName(methodPath);
            Object target = targetClass.newInstance();
            Method[] methods = targetClass.getMethods();
            Method method = null;
            for (Method m : methods
                    ) {
                if (m.getName().equals(methodName) && paramlen == m.getParameterTypes().length + 1) {
                    method = m;
                }
            }

            if (method != null) {
                method.invoke(target, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lookup as ddOpenCallMethod but returns the invoked method's result. It returns
     * null when no method matched, when any reflection step failed, or when the method is void.
     */
    public Object ddOpenCallMethodHasReturn(String methodName , String methodPath, Object... param) throws NoSuchMethodException {
        int paramlen = 0;
        if (param != null) {
            paramlen = param.length + 1;
        }
        try {
            Class<?> targetClass = Class.forName(methodPath);
            Object target = targetClass.newInstance();
            Method[] methods = targetClass.getMethods();
            Method method = null;
            for (Method m : methods
                    ) {
                if (m.getName().equals(methodName) && paramlen == m.getParameterTypes().length + 1) {
                    method = m;
                }
            }

            if (method != null) {
                return method.invoke(target, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }



    public boolean ddOpenCheckInit() {
        return mSDKCore.isDDSdkInited();
    }

    public boolean ddOpenCheckLogin() {
        return mSDKCore.isLogin();
    }

    /**
     * True only when mSupportMethods maps methodName to exactly methodPath. A null or empty map,
     * an unknown name, or a different path all give false.
     */
    public boolean ddOpenIsMethodSupported(String methodName, String methodPath) {
        if (null != mSupportMethods && mSupportMethods.size() > 0) {
            String path = mSupportMethods.get(methodName);
            if (path != null && path.equals(methodPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws NoSuchMethodException at once for any name and path pair not listed in
     * mSupportMethods, then runs the same reflective lookup and call as ddOpenCallMethod.
     */
    public void ddOpenRunSupportedMethod(String methodName , String methodPath, Object... param) throws NoSuchMethodException {
        if (!ddOpenIsMethodSupported(methodName, methodPath)){
            throw new NoSuchMethodException("method not support in DDSDK");
        }
        int paramlen = 0;
        if (param != null) {
            paramlen = param.length + 1;
        }
        try {
            Class<?> targetClass = Class.forName(methodPath);
            Object target = targetClass.newInstance();
            Method[] methods = targetClass.getMethods();
            Method method = null;
            for (Method m : methods
                    ) {
                if (m.getName().equals(methodName) && paramlen == m.getParameterTypes().length + 1) {
                    method = m;
                }
            }

            if (method != null) {
                method.invoke(target, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same support check as ddOpenRunSupportedMethod and returns the call's result, or
     * null when no method matched or a reflection step failed.
     */
    public Object ddOpenRunSupportedMethodHasReturn(String methodName , String methodPath, Object... param) throws NoSuchMethodException {
        if (!ddOpenIsMethodSupported(methodName, methodPath)){
            throw new NoSuchMethodException("method not support in DDSDK");
        }
        int paramlen = 0;
        if (param != null) {
            paramlen = param.length + 1;
        }
        try {
            Class<?> targetClass = Class.forName(methodPath);
            Object target = targetClass.newInstance();
            Method[] methods = targetClass.getMethods();
            Method method = null;
            for (Method m : methods
                    ) {
                if (m.getName().equals(methodName) && paramlen == m.getParameterTypes().length + 1) {
                    method = m;
                }
            }

            if (method != null) {
                return method.invoke(target, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }


    public InternationlApi ddOpenInternationalApi() {
        return ddCallInterApi();
    }

    /**
     * Returns null whenever the core holds no session; ddOpenGetUid and ddOpenGetUserSession
     * follow the same rule.
     */
    public String ddOpenGetToken() {
        UserSession user = mSDKCore.getUserSession();
        if(user!=null)
            return user.getSessionKey();
        else
            return null;
    }

    public String ddOpenGetUid() {
        UserSession user = mSDKCore.getUserSession();
        if(user!=null)
            return  user.getFpid();
        else
            return null;
    }

    public String ddOpenGetUserSession() {
        UserSession user = mSDKCore.getUserSession();
        return user != null ? user.toString() : null;
    }

    /**
     * Does nothing until setApplicationInited has set mSDKCore.
     */
    public void persistUserSession(JSONObject userJson, String channelUid, String channelToken) {
        if (mSDKCore != null) {
            mSDKCore.persistUserSession(userJson, channelUid, channelToken);
        }
    }


    /**
     * Shows a full-screen splash from assets that cannot be cancelled, and reports init success
     * after 3 seconds. With no matching picture, or on any exception, it reports success at once.
     * Success reaches the game only while the core init flag is set.
     */
    private void tryFlash() {
        try {
            DDSDKCore ddsdk_core = DDSDKCore.getInstance();
            Context context = ddsdk_core.getActivity();
            // Uses the core's current activity. If there is none, the exception lands in the
            // catch, which skips the splash and still reports success.
            Configuration cfg = context.getResources().getConfiguration();
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getRealMetrics measures the whole display, including system bars, so the ratio
            // reflects the physical screen.
            wm.getDefaultDisplay().getRealMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Long side divided by short side, rounded half-up to two decimals, in either
            // orientation. For example, 1920x1080 gives 1.78 and picks the 16x9 picture, and
            // 2160x1080 gives 2.00 and picks the 18x9 picture. A ratio of exactly 1.80 matches
            // neither range, so the plain picture is used. Each sized picture falls back to the
            // plain one when it is missing from assets.
            float currentFloat = new BigDecimal(Double.toString(Math.max(width, height))).divide(new BigDecimal(Double.toString(Math.min(width, height))), 2, BigDecimal.ROUND_HALF_UP).floatValue();
            // Starts as the portrait fallback, which stays the choice when the orientation is
            // neither portrait nor landscape.
            String flash_picname=FLASH_PIC_PORTRAIT;
            if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(currentFloat<1.8 && currentFloat>1.7){
                    flash_picname=FLASH_PIC_PORTRAIT_16x9;
                    if(!isFileExists(FLASH_PIC_PORTRAIT_16x9))
                        flash_picname=FLASH_PIC_PORTRAIT;
                }else if(currentFloat>1.8){
                    flash_picname=FLASH_PIC_PORTRAIT_18x9;
                    if(!isFileExists(FLASH_PIC_PORTRAIT_18x9))
                        flash_picname=FLASH_PIC_PORTRAIT;
                }else{
                    flash_picname=FLASH_PIC_PORTRAIT;
                }
            } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(currentFloat<1.8 && currentFloat>1.7){
                    flash_picname=FLASH_PIC_LANDSCAPE_16x9;
                    if(!isFileExists(FLASH_PIC_LANDSCAPE_16x9))
                        flash_picname=FLASH_PIC_LANDSCAPE;
                }else if(currentFloat>1.8){
                    flash_picname=FLASH_PIC_LANDSCAPE_18x9;
                    if(!isFileExists(FLASH_PIC_LANDSCAPE_18x9))
                        flash_picname=FLASH_PIC_LANDSCAPE;
                }else{
                    flash_picname=FLASH_PIC_LANDSCAPE;
                }
            }
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddInit call tryFlash :"+flash_picname);
            // Checks the chosen name again, because the plain fallback picture may be missing too.
            final boolean hasFlashPicture =isFileExists (flash_picname);
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddInit call tryFlash :"+hasFlashPicture);
            if (!hasFlashPicture) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "flash failed");
                if (mSDKCore.isDDSdkInited()) {
                    mInitCallBack.initSucceed("成功");
                }
            } else {

                // Read from the activity's assets. The stream is closed once the bitmap has been
                // decoded.
                InputStream is = context.getAssets().open(flash_picname);

                BitmapDrawable bd = new BitmapDrawable(getActivity().getResources(), BitmapFactory.decodeStream(is));
                is.close();
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                LinearLayout layout = new LinearLayout(context);
                layout.setBackgroundDrawable(bd);
                dialog.setContentView(layout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Back cannot dismiss the dialog, so only the delayed task below closes it.
                dialog.setCancelable(false);

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                dialog.show();
                // A main-looper handler runs the dismissal after the 3000 ms delay. The game's
                // initSucceed fires only after the dialog is gone.
                Handler handler = new Handler(Looper.getMainLooper());

                // 闪屏显示结束后关闭并回调初始化成功
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "flash finished");
                                if (mSDKCore.isDDSdkInited()) {
                                    mInitCallBack.initSucceed("成功");
                                }
                            }
                        });
                    }
                }, FLASH_TIMER_TIME_MILLISECEND);
            }
        }catch(Exception e){
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, e.getLocalizedMessage());
            // The splash is optional: without it init still succeeds, as when no picture exists.
            if (mSDKCore.isDDSdkInited()) {
                mInitCallBack.initSucceed("成功");
            }
        }
    }

    /**
     * Fetches server time once and stores it as the app open time, using the local clock when ts
     * is not positive. A positive ts is also passed by reflection to calibrateTime. A bad or
     * missing ts is only printed, and network errors are only logged. Within this class it is
     * called only from ddOpenInit when the core was already inited.
     */
    public static void handleCalibrate(){
        // The response must carry a numeric ts field.
        DDJsonRequest jsonObjectRequest = new DDJsonRequest(Request.Method.GET, "https://ts.sdk-service.example/ts", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            long calibrate_time = response.getLong("ts");
                            // With ts 0 or negative, the local clock is saved instead, and no
                            // calibration call is made.
                            SystemUtil.saveApkOpenTime(calibrate_time>0?calibrate_time:System.currentTimeMillis());
                            if (calibrate_time>0){
                                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "current calibrate time: " + calibrate_time);
                                ReflectUtil.invokeFunction("cn.thinkingdata.android.ThinkingAnalyticsSDK", "calibrateTime", new Class[]{long.class}, calibrate_time);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.terminal(LogUtil.LogType.e, null, TAG, "time calibrate error!");
            }
        });
        // Volley retry policy: 2500 ms initial timeout and 2 retries. With multiplier 1.0, each
        // retry doubles the timeout, so the attempts wait 2500, 5000 and 10000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0f));
        NetWorkVolley.getINSTANCE().addRquest(jsonObjectRequest);
    }

    /**
     * Sets up crash reporting, then each service from the initCommon config. bi and rum pick their
     * sandbox or production block by the debug flag when a sandbox key exists. tga and share take
     * their block as is, and helpshift does so only when its class is available. The
     * wechat_mini_program block fills the fields that the mini program launch checks. All steps
     * share one try, so an exception skips every later step, for example a release build whose bi
     * lacks a production block.
     */
    private void initConfig() {
        try {
            // bugly 初始化
            String buglyId = DDApplication.buglyId;
            String ddChannel = getInstance().ddGetChannelName();
            Application application = mSDKCore.getApplication();
            if (null != application) {
                // A build-time id in DDApplication.buglyId takes priority. The manifest's
                // BUGLY_APPID is read only when that id is empty.
                if (TextUtils.isEmpty(buglyId)) {
                    try {
                        PackageManager pm = application.getPackageManager();
                        ApplicationInfo info = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                        buglyId = info.metaData.getString("BUGLY_APPID");
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "[DDSdk Error]:param mate data not exist or parse fail");
                    }
                }
                if (!TextUtils.isEmpty(buglyId)) {
                    // Invoked by reflection with the application context, the id, the channel name
                    // and the debug flag.
                    ReflectUtil.invokeFunction(
                            "com.wellaza.ddbugly.DDBugly",
                            "init",
                            new Class[]{
                                    Context.class,
                                    String.class,
                                    String.class,
                                    boolean.class,
                            },
                            application.getApplicationContext(),
                            buglyId,
                            ddChannel,
                            AppInfo.getInstance().isDebug()
                    );
                }
            }

            JSONObject ddOneSDk = getConfigReader().getInitCommon();
            if (ddOneSDk != null) {
                boolean debug = AppInfo.getInstance().isDebug();
                if (ddOneSDk.has("bi")) {
                    JSONObject bi = ddOneSDk.getJSONObject("bi");
                    if (bi != null) {
                        if (bi.has("sandbox")) {
                            if (debug) {
                                BiTraceManager.getInstance().setBiConfig(bi.getJSONObject("sandbox"));
                            } else {
                                BiTraceManager.getInstance().setBiConfig(bi.getJSONObject("production"));
                            }
                        } else {
                            BiTraceManager.getInstance().setBiConfig(bi);
                        }
                        // A saved push_reback value is traced once the bi config is set, then
                        // wiped so that it is sent only once.
                        String push_reback = LocalStorageUtils.retrieve("push_reback", "");
                        if (!TextUtils.isEmpty(push_reback)) {
                            BiTraceManager.getInstance().traceCustome("push_reback", push_reback);
                            LocalStorageUtils.wipe("push_reback");
                        }
                    } else {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：bi config 是 null，请检查配置，否则bi无法正常使用");
                    }
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：bi config 是 null，请检查配置，否则bi无法正常使用");
                }
                if (ddOneSDk.has("rum")) {
                    JSONObject rum = ddOneSDk.getJSONObject("rum");
                    if (rum != null) {
                        if (rum.has("sandbox")) {
                            if (debug) {
                                DDRumManager.getInstance().initialize(rum.getJSONObject("sandbox"));
                            } else {
                                DDRumManager.getInstance().initialize(rum.getJSONObject("production"));
                            }
                        } else {
                            DDRumManager.getInstance().initialize(rum);
                        }
                    } else {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：rum config 是 null，请检查配置，否则rum无法正常使用");
                    }
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：rum config 是 null，请检查配置，否则rum无法正常使用");
                }
                if (ddOneSDk.has("tga")) {
                    JSONObject tga = ddOneSDk.getJSONObject("tga");
                    if (tga != null) {
                        DDTGATraceManager.getInstance().initialize(tga);
                    } else {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：tga config 是 null，请检查配置，否则tga无法正常使用");
                    }
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：tga config 是 null，请检查配置，否则tga无法正常使用");
                }
                if (PermissionUtil.isHelpShiftValiable("com.helpshift.Helpshift")) {
                    if (ddOneSDk.has("helpshift")) {
                        JSONObject customer = ddOneSDk.getJSONObject("helpshift");
                        if (customer != null) {
                            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "helpshift:" + customer);
                            CustomerManager.getInstance().setCustomerConfig(customer);
                        } else {
                            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：helpshift config 是 null，请检查配置，否则rum无法正常使用");
                        }
                    } else {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：helpshift config 是 null，请检查配置，否则rum无法正常使用");
                    }
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：helpshift config 是 null，请检查配置，否则rum无法正常使用");
                }
                if (ddOneSDk.has("share")) {
                    JSONObject share = ddOneSDk.getJSONObject("share");
                    if (share != null) {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "share:" + share);
                        DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).setConfig(share.toString());
                    } else {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：share config 是 null，请检查配置，否则share无法正常使用");
                    }
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：share config 是 null，请检查配置，否则share无法正常使用");
                }
                // Any missing key throws and ends initConfig here. Fields already read keep their
                // values and the rest stay empty, so the launch check still returns false.
                if (ddOneSDk.has("wechat_mini_program")) {
                    JSONObject wxConfig = ddOneSDk.getJSONObject("wechat_mini_program");
                    launchMiniProgramEnable = wxConfig.getBoolean("launch_mini_program_enable");
                    wechatAppId = wxConfig.getString("app_id");
                    wechatMiniProgramUserName = wxConfig.getString("mini_program_id");
                    wechatMiniProgramPath = wxConfig.getString("mini_program_path");
                    wechatMiniProgramType = wxConfig.getString("mini_program_type");
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "wechat_mini_program:" + wxConfig.toString());
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：wechat mini program config 是 null，请检查配置，否则wechat mini program无法正常使用");
                }
            }
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "init config complete");
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：" + e.getMessage());
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "error ：" + e.getLocalizedMessage());
            e.fillInStackTrace();
        }
    }

    // 判断文件是否存在
    private boolean isFileExists(String strFile) {
        // Lists only the top level of the app's assets, so a picture in a subfolder is never
        // found. The name is trimmed before the comparison, and a listing error counts as absent.
        boolean isExist = false;
        AssetManager am = DDSDKCore.getInstance().getApplication().getAssets();
        try {
            String fileNames[] = am.list("");
            for (int i = 0; i < fileNames.length; i++){
                LogUtil.terminal(LogUtil.LogType.d, null, TAG,fileNames[i]);
                if(fileNames[i].equals(strFile.trim())){
                    System.out.println(strFile+"存在");
                    isExist = true;
                    break;
                }
            }
            if(!isExist){
                System.out.println(strFile+"不存在");
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(strFile+"不存在");
            isExist = false;
        }
        return isExist;
    }

    /**
     * Posts the toast to the UI thread, so the pay guards can call this from any thread.
     */
    private void showToast(final String str){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DDSDKCore.getInstance().getApplication(),str,Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The base class and the core learn of the new activity first. An intent data string starting
     * with sdk_check_settings then starts the settings check, and ddInitSupportMethods runs last.
     */
    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);

        mSDKCore.onCreate(activity);


        String actionStr = activity.getIntent().getDataString();
        LogUtil.terminal(LogUtil.LogType.e, null, TAG, "datastr:" + actionStr);
        if (actionStr != null && actionStr.startsWith("sdk_check_settings")) {
            VerificationUtils.staticCheckStart(actionStr, activity);
        }
        ddInitSupportMethods();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack ddCompleteCallBack) {
        DDSDKCore.getInstance().onActivityResult(requestCode, resultCode, data, ddCompleteCallBack);
    }


    @Override
    public void onStart(Activity activity, final SDKInterface.CompleteCallBack ddCompleteCallBack) {
        super.onStart(activity, ddCompleteCallBack);
    }

    @Override
    public void onResume(Activity activity, final SDKInterface.CompleteCallBack ddCompleteCallBack) {
        Log.e(TAG,"onResume()：in");
        super.onResume(activity, ddCompleteCallBack);
        Log.e(TAG,"onResume()：out");
    }

    @Override
    public void onPause(Activity activity, final SDKInterface.CompleteCallBack ddCompleteCallBack) {
        super.onPause(activity, ddCompleteCallBack);
    }

    @Override
    public void onStop(Activity activity, final SDKInterface.CompleteCallBack ddCompleteCallBack) {

        super.onStop(activity, ddCompleteCallBack);
    }

    @Override
    public void onDestroy(Activity activity, final SDKInterface.CompleteCallBack ddCompleteCallBack) {
        super.onDestroy(activity, ddCompleteCallBack);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Lets the channel decide how to exit, and relays which side owns the exit view to the game's
     * callback.
     */
    @Override
    public void onBackPressed(final SDKInterface.ExitCallBack exitCallBack) {
        ddExit(new SDKInterface.ExitCallBack() {
            @Override
            public void onChannelHasExitView() {
                exitCallBack.onChannelHasExitView();
            }

            @Override
            public void onGameHasExitView() {
                exitCallBack.onGameHasExitView();
            }
        });
    }

    public void saveUserIdcardPI(String idcardPI){
        LogUtil.terminal(LogUtil.LogType.d, null, TAG,String.format("saveUserIdcardPI:%s",idcardPI));
        // Stored under idcard_verify_PI in local storage, and the value is also logged.
        LocalStorageUtils.save("idcard_verify_PI",idcardPI);
    }

    public void saveVerifyIdCardStatus(int status){
        LogUtil.terminal(LogUtil.LogType.d, null, TAG,String.format("saveVerifyIdCardStatus:%d",status));
        LocalStorageUtils.save("idcard_verify_status",status);
    }

    /**
     * Written to the userAgreementResult preferences file under a key of the same name. apply
     * writes to disk asynchronously, but getPrivacyAgreementStatus sees the new value at once.
     */
    public void setPrivacyAgreementStatus(boolean privacyResult){
        Context context = DDSDKCore.getInstance().getApplication();
        SharedPreferences sp = context.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("userAgreementResult",privacyResult);
        edit.apply();
    }
    /**
     * Returns false when the status was never set.
     */
    public boolean getPrivacyAgreementStatus(){
        Context context = DDSDKCore.getInstance().getApplication();
        SharedPreferences sp = context.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        boolean result = sp.getBoolean("userAgreementResult",false);
        LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, TAG, "PrivacyAgreementStatus: " + result);
        return  result;
    }

    /**
     * Maps the numeric codes 1 to 8 onto login types; for example, 4 gives GOOGLE and 8 gives
     * TapTap. Any other value, such as 0 or 9, resets the type to UI.
     */
    public void setLoginType(int loginType){
        switch (loginType){
            case 1:
                mLoginType = LoginType.QQ;
                break;
            case 2:
                mLoginType = LoginType.WECHAT;
                break;
            case 3:
                mLoginType = LoginType.GUEST;
                break;
            case 4:
                mLoginType = LoginType.GOOGLE;
                break;
            case 5:
                mLoginType = LoginType.FACEBOOK;
                break;
            case 6:
                mLoginType = LoginType.NAVER;
                break;
            case 7:
                mLoginType = LoginType.MOBILE;
                break;
            case 8:
                mLoginType = LoginType.TapTap;
                break;
            default:
                mLoginType = LoginType.UI;
                break;
        }
    }

    /**
     * Replaces the shared static list, so the change is visible through every instance.
     */
    public void setProductIds(ArrayList<String> ids){
        productIds = ids;
    }

    public  ArrayList<String> getProductIds(){
        return productIds;
    }

}
