/*
 * Connects the game to the DDSdk account and payment SDK. It starts login, purchases, privacy and
 * account windows, and reports analytics and crash logs. Most SDK results come back through
 * callbacks and are turned into a numeric code, a success flag and a string, which are passed to
 * mSdk.onResponse; these codes are the contract with the consumer. init must run first, because it
 * registers mInitCallBack and mPayCallBack, and initSucceed in turn attaches helpshiftDelegate.
 * RUM events are dropped until privacy consent is granted, and the first grant runs onPrivacyReady
 * once.
 */
package com.obterex.familyfarm;

import android.util.Log;

import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.customer.Delegate;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.familyfarm360.FamilyFarm;
import com.obterex.familyfarm360.Native.NFFUtils;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits mSdk, mLoginType, isPrivacyAuthority and setPrivacyAuthority from FFSWellaZaService;
 * every response below goes through that inherited mSdk.
 */
public class FFSWellaZaServiceImp extends FFSWellaZaService {
    /**
     * Static, so it reaches the instance through the FFSWellaZaSDK singleton. Unread counts go
     * out as code 25 with the count as a decimal string.
     */
    private static Delegate helpshiftDelegate = new Delegate() {
        public void unreadCount(int count) {
            LogUtil.terminal(LogUtil.LogType.d,
                    null, "FFSWellaZaService", "unreadCount");
            // This delegate is attached only from initSucceed, so no code 25 can arrive before the
            // SDK has started successfully.
            FFSWellaZaSDK.getInstance().getService().mSdk.onResponse(25, true, String.valueOf(count));
        }

    };

    /**
     * Latch for onPrivacyReady. It is never reset, so the guid and the common privacy-ready work
     * run at most once per instance, however often consent is granted.
     */
    private boolean privacyOnReadyCalled = false;

    /**
     * SDK 初始化回调
     */
    private SDKInterface.InitCallBack mInitCallBack = new SDKInterface.InitCallBack() {
        @Override
        public void initSucceed(String msg) {
            LogUtil.e("FFSWellaZaService", "SDK 初始化成功");
            FFSWellaZaServiceImp.this.mSdk.onResponse(3, true, msg);
            // Registering here means a failed init never attaches the unread-count delegate.
            DDSdk.getInstance().ddOpenClientDelegate(helpshiftDelegate);
        }

        @Override
        public void initFailed(String errMsg) {
            // Code 4 carries the SDK's error message as its payload.
            FFSWellaZaServiceImp.this.mSdk.onResponse(4, true, errMsg);
        }

        @Override
        public void LogoutSucceed() {
            FFSWellaZaServiceImp.this.mSdk.onResponse(5, true, "");
        }

        @Override
        public void LogoutFailed(String msg) {
            FFSWellaZaServiceImp.this.mSdk.onResponse(6, true, msg);
        }
        @Override
        public void switchAccount(boolean isSuccess, String uid, String session, String msg) {
            // Builds a payload such as {"uid":"u1","session":"s1","msg":"ok"}. A JSONException
            // only leaves the object partly filled, and code 7 is still sent with the SDK's
            // isSuccess flag.
            final JSONObject params = new JSONObject() ;
            try {
                params.put("uid", uid);
                params.put("session", session);
                params.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FFSWellaZaServiceImp.this.mSdk.onResponse(7, isSuccess, params.toString());
        }
        @Override
        public void commonCallBack(String data) {
            try {
                // data must be a JSON object with a string type field. Otherwise getString throws,
                // the catch prints the trace and nothing is reported. Types that no case matches
                // also produce no response.
                JSONObject callData = new JSONObject(data);
                String type = callData.getString("type");

                switch (type) {
                    case "onBindOrLoginSuccess":
                        Log.e("FFSWellaZaService", "onBindOrLoginSuccess：" + callData.toString());
                        logRum("onBindOrLoginSuccess：" + callData.toString());
                        // Reports login success as code 0 with an empty payload, while login()'s
                        // own callback sends code 0 with channel JSON.
                        FFSWellaZaServiceImp.this.mSdk.onResponse(0, true, "");
                        break;
                    case "onBindOrLoginError":
                        Log.e("FFSWellaZaService", "onBindOrLoginError:" + callData.toString());
                        JSONObject error = callData.optJSONObject("error");
                        // This fallback message is used when the event has no error object. If
                        // error is present but has no errorMsg, getString throws and code 1 is
                        // never sent.
                        String errorMsg = "登录失败";
                        if (error != null) {
                            errorMsg = error.getString("errorMsg");
                        }
                        logRum("onBindOrLoginError" + errorMsg);
                        FFSWellaZaServiceImp.this.mSdk.onResponse(1, false, errorMsg);
                        break;
                    case "onBindAccountError":
                        break;
                    case "onForceLogout":
                        // Logs out in the SDK first and then sends code 5, the same code
                        // LogoutSucceed uses, so a forced logout looks like an ordinary one to the
                        // game.
                        DDSdk.getInstance().ddOpenLogOut();
                        FFSWellaZaServiceImp.this.mSdk.onResponse(5, true, "");
                        break;
                    case "onForceBindSocial":
                        // Opens the user center on the UI thread by way of showUserCenter.
                        showUserCenter();
                        break;
                    case "onCloseUserCenter":
                        break;
                    case "onProtocolAgree":
                        FFSWellaZaServiceImp.this.mSdk.onResponse(13, true, "");
                        break;
                    case "onProtocolDisAgree":
                        FFSWellaZaServiceImp.this.mSdk.onResponse(14, true, "");
                        break;
                    case "onBindAccountSuccess":
                        // msg is required here. Without it the JSONException path drops the event
                        // and code 17 is not sent.
                        FFSWellaZaServiceImp.this.mSdk.onResponse(17, true, callData.getString("msg"));
                        break;
                    case "onGuestLimitedPlay":
                        FFSWellaZaServiceImp.this.mSdk.onResponse(18, true, "");
                        break;
                    case "onNeedBindIdCard":
                        FFSWellaZaServiceImp.this.mSdk.onResponse(19, true, "");
                        break;
                    case "onBindIdCardSuccessed":
                        FFSWellaZaServiceImp.this.mSdk.onResponse(20, true, "");
                        break;
                    case "onMinorOnlineRestrictions":
                        // Minor-restriction events are forwarded only for SDK channel 1. Other
                        // channels silently ignore them.
                        if(getChannelId() == 1) {
                            JSONObject errorJson = callData.getJSONObject("error");
                            if(errorJson == null){
                                break;    
                            }
                            // The integer is sent as a decimal string, for example errorCode 3
                            // becomes "3", under code 21 with flag false.
                            int errorCode = errorJson.getInt("errorCode");
                            String errorCodeString = Integer.toString(errorCode);
                            Log.e("devlog","onMinorOnlineRestrictions:"+errorCodeString);
                            FFSWellaZaServiceImp.this.mSdk.onResponse(21, false, errorCodeString);
                        }
                        break;
                    case "onTrialTimeout":
                        Log.e("devlog","onTrialTimeout:");
                        break;
                    case "unfinish_payment_call":
                        Log.e("FFSWellaZaService", "unfinish_payment_call " + data);
                        // The raw callback JSON, type field included, is forwarded unchanged as
                        // the payload.
                        FFSWellaZaServiceImp.this.mSdk.onResponse(23, true, data);
                        break;
                    case "unfinish_payment_call_error":
                        Log.e("FFSWellaZaService", "unfinish_payment_call_error" + data);
                        FFSWellaZaServiceImp.this.mSdk.onResponse(24, true, data);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 支付回传数据
     */
    private SDKInterface.PayCallBack mPayCallBack = new SDKInterface.PayCallBack() {

        @Override
        public void succeed(String order, String msg) {
            // Payload shape is {"orderId":order,"msg":msg}, and it is sent even if building it
            // failed partway.
            final JSONObject params = new JSONObject() ;
            try {
                params.put("orderId", order) ;
                params.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FFSWellaZaServiceImp.this.mSdk.onResponse(8, true, params.toString());
            String log = "purchase success: " + params.toString();
            logRum(log);
        }

        @Override
        public void failed(String data) {
            // The raw data string stays as the fallback payload. The expected input is an object
            // whose err_msg is itself a JSON string holding an integer errorCode. For example
            // {"err_msg":"{\"errorCode\":1001}"} yields "1001", while any parse failure sends data
            // unchanged under code 9.
            String errorCode = data;
            try {
                JSONObject result = new JSONObject(data);
                String errorCodeJson = result.getString("err_msg");
                JSONObject error = new JSONObject(errorCodeJson) ;
                errorCode = Integer.toString(error.getInt("errorCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FFSWellaZaServiceImp.this.mSdk.onResponse(9, false, errorCode);
            String log = "purchase failed: " + data;
            logRum(log);
        }

        @Override
        public void cancelled(String msg) {
            // The SDK's message is passed through as the code 10 payload.
            FFSWellaZaServiceImp.this.mSdk.onResponse(10, false, msg);
            String log = "purchase cancelled: " + msg;
            logRum(log);
        }

        @Override
        public void ordered(String orderID) {
            // The order id becomes the whole payload for code 11.
            FFSWellaZaServiceImp.this.mSdk.onResponse(11, true, orderID);
            String log = "purchase ordered: " + orderID;
            logRum(log);
        }
    };


    /**
     * Package-private. The FFSWellaZaSDK argument is handed straight to the superclass
     * constructor.
     */
    FFSWellaZaServiceImp(FFSWellaZaSDK sdk) {
        super(sdk);
    }

    /**
     * Writes to logcat on every call. The RUM event uses trace ChinaIab, an empty module and
     * config_etag channel_2, and it is skipped until privacy consent is granted.
     */
    private void logRum(String log) {
        Log.d("FFSWellaZaService", log);
        rumLogEvent("ChinaIab", log, "", 2);
    }
    /**
     * SDK 初始化方法
     *
     */
    @Override
    public void init() {
        // The callback is registered before ddOpenInit so that a result reported during
        // initialisation has a receiver.
        DDSdk.getInstance().ddOpenRegisterInitCallBack(mInitCallBack); // 注册初始化回调

        // 调用SDK初始化方法
        DDSdk.getInstance().ddOpenInit();

        DDSdk.setRemoteUrl(null, "https://payment-cn.example");

        // 设置支付回调interface
        DDSdk.getInstance().ddOpenSetPayCallBack(mPayCallBack);
    }

    /**
     * SDK 上报服务监控信息
     * @param serviceName 服务名称
     * @param interfaceName 接口名称
     * @param traceId  traceId
     * @param statusCode 状态码
     * @param netStatus 网络状态
     * @param errorType 错误类型
     */
    @Override
    public void traceServiceMonitoring(String serviceName, String interfaceName, String traceId , int statusCode, int netStatus, int errorType) {
        // Calls made before consent are dropped, not queued for later.
        if(!isPrivacyAuthority()) {
            return;
        }

        // 转发给rum
        DDRumManager.getInstance().traceServiceMonitoring(serviceName, interfaceName, traceId, statusCode, netStatus, errorType);
    }

    /**
     * 上报 Rum 日志事件
     * @param trace 过滤标签
     * @param log 内容
     */
    @Override
    public void rumLogEvent(String trace, String log, String module, int channelId, JSONObject rshHeaderFields) {
        // Fills the custom fields log, module and config_etag=channel_<id>, then copies each
        // header field as a string. For example, channelId 3 and {"a":"b"} give config_etag
        // channel_3 plus a=b. A header key equal to a base field overwrites it, and a
        // JSONException while copying aborts the event before trace.
        if(!isPrivacyAuthority()) {
            return;
        }

        HashMap<String ,Object> customField = new HashMap<>();
        customField.put("log", log);
        customField.put("module", module);
        customField.put("config_etag", "channel_" + channelId);

        Iterator<String> it = rshHeaderFields.keys();
        try {
            while (it.hasNext()) {
                String key = it.next();
                customField.put(key, rshHeaderFields.getString(key));
            }
            RumTraceNormalEvent event = new RumTraceNormalEvent(trace, customField);
            event.trace();
        } catch (JSONException rumError) {
            rumError.printStackTrace();
        }
    }

    @Override
    public void rumLogEvent(String trace, String log, String module, int channelId, String customKey, String customValue) {
        if(!isPrivacyAuthority()) {
            return;
        }

        HashMap<String ,Object> customField = new HashMap<>();
        customField.put("log", log);
        customField.put("module", module);
        customField.put("config_etag", "channel_" + channelId);
        // An empty customKey, which the four-argument overload passes, adds no extra field.
        if(!"".equals(customKey)) {
            customField.put(customKey, customValue);
        }
        RumTraceNormalEvent event = new RumTraceNormalEvent(trace, customField);
        event.trace();
    }

    /**
     * Overload with no extra field; logRum uses it.
     */
    public void rumLogEvent(String trace, String log, String module, int channelId) {
        rumLogEvent(trace, log, module, channelId, "", "");
    }

    @Override
    public void setTGAUser(final int userType, final String properties) {
        // On the UI thread, userType selects the SetUserType constant at that ordinal, so 0 is the
        // first declared constant. If properties is not valid JSON, the exception comes before the
        // ordinal is applied, so type stays USER_SET and setProperties stays null.
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DDTGATraceManager.SetUserType type = DDTGATraceManager.SetUserType.USER_SET;
                JSONObject setProperties = null;
                try {
                    setProperties = new JSONObject(properties);
                    type = DDTGATraceManager.SetUserType.values()[userType];
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DDTGATraceManager.getInstance().TGUserSet(setProperties, type);
            }
        });
    }
    
    @Override
    public void trackTGA(final String eventName, final String json) {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject tgaProperties = null;
                try {
                    // Invalid JSON leaves tgaProperties null, and the event is still traced by
                    // name.
                    tgaProperties = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DDTGATraceManager.getInstance().TGTrace(eventName, tgaProperties);
            }
        });
        
    }

    @Override
    public void OpenGameServerIn() {
        Log.e("FFSWellaZaService", "OpenGameServerIn");
        // Called on the caller's thread, unlike the window helpers below.
        DDSdk.getInstance().ddOpenGameServerIn();
    }

    @Override
    public void OpenGameServerOut() {
        Log.e("FFSWellaZaService", "OpenGameServerOut");
        DDSdk.getInstance().ddOpenGameServerOut();

    }

    @Override
    public void login() {
        // Logged before the SDK call, so every login attempt leaves a RUM entry once consent
        // exists.
        logRum("ddOpenLogin");
        // Login success is reported as code 0 with JSON. channelId carries the fpid, token the
        // session key and msg the message.
        DDSdk.getInstance().ddOpenLogin(new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String fpid, String token, String msg) {
                FFSWellaZaServiceImp.this.logRum("ddOpenLogin succeed");
                JSONObject params = new JSONObject();
                try {
                    // The SDK channel name is added to the payload alongside the callback values.
                    params.put("channelName", DDSdk.getInstance().ddGetChannelName());
                    params.put("channelId", fpid);
                    params.put("token", token);
                    params.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FFSWellaZaServiceImp.this.mSdk.onResponse(0, true, params.toString());

            }

            @Override
            public void failed(String msg) {
                FFSWellaZaServiceImp.this.logRum("ddOpenLogin failed == " + msg);
                FFSWellaZaServiceImp.this.mSdk.onResponse(1, false, msg);
            }

            @Override
            public void cancelled() {
                // Cancellation is code 2, with flag false and an empty payload.
                FFSWellaZaServiceImp.this.mSdk.onResponse(2, false, "");
            }
        });
    }

    @Override
    public void logout() {
        // Nothing is reported from here. The logout codes 5 and 6 come from mInitCallBack.
        DDSdk.getInstance().ddOpenLogOut();
    }

    @Override
    public void setLoginType(int type) {
        // Stores the inherited mLoginType first so the local value and the SDK's value agree.
        mLoginType = type;
        DDSdk.getInstance().setLoginType(type);
        Log.i("FFSWellaZaService", "FFSWellaZaServiceImp setLoginType type == " + type);
    }

    @Override
    public boolean isLoggedIn() {
        return DDSdk.getInstance().ddOpenCheckLogin();
    }

    @Override
    public int getChannelId() {
        return DDSdk.getInstance().getChannelId();
    }


    @Override
    public String getChannelName() {
        return DDSdk.getInstance().ddGetChannelName();
    }

    @Override
    public String getUserInfo() {
        // The user info returned is the SDK's session string, as the SDK provides it.
        return DDSdk.getInstance().ddOpenGetUserSession();
    }


    @Override
    public void doPurchase(String purchaseInfo) {
        OrderParams orderParams = new OrderParams() ;
        // Malformed purchase JSON never reaches the SDK and is answered at once with code 12, flag
        // false and an empty payload. The SDK receives mPayCallBack, the same instance registered
        // in init.
        if (setupParams(orderParams, purchaseInfo) == true) {
            DDSdk.getInstance().ddOpenPay(orderParams, mPayCallBack);
            String log = "start purchase: " + purchaseInfo;
            logRum(log);
        } else {
            this.mSdk.onResponse(12, false, "");
        }

    }
    private void onPrivacyReady() {
        Log.d("FFSWellaZaService", "onPrivacyReady: ");
        // A second call, for example setPrivacyAuthority(true) twice, only logs and returns here.
        if(privacyOnReadyCalled) {
            Log.d("FFSWellaZaService", "onPrivacyReady: end");
            return;
        }
        privacyOnReadyCalled = true;
        // 初始化guid
        Log.d("FFSWellaZaService", "onPrivacyReady: 1");
        // The guid is set before the common privacy-ready work runs, using the value from
        // NFFUtils.getAndroidId().
        setGuid(NFFUtils.getAndroidId());

        FamilyFarm.sharedInstance().onPrivacyReadyCommon();
        Log.d("FFSWellaZaService", "onPrivacyReady: end");
    }

    /**
     * 展示隐私弹窗
     *
     */
    @Override
    public void showPrivacyWindow() {
        Log.d("FFSWellaZaService", "showPrivacyWindow: ");
        // The reflective SDK call is posted to the UI thread. A missing method only prints a
        // trace, and no code is reported.
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 反射调用SDK接口，调用失败时继续执行
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showPrivacyWindow", "com.obterex.sdk.ObterexSdk"); // 打开隐私弹窗
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 展示用户服务协议弹窗
     *
     */
    @Override
    public void showUserServiceWindow() {
        // Posted to the UI thread, like showPrivacyWindow, with no response code for success or
        // failure.
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 反射调用SDK接口，调用失败时继续执行
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showUserServiceWindow", "com.obterex.sdk.ObterexSdk"); // 打开用户服务协议弹窗
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showUserCenter(){
        // This is also reached from commonCallBack's onForceBindSocial event.
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 反射调用SDK接口，调用失败时继续执行
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showUserCenter", "com.obterex.sdk.account.ObterexAccount"); // 展示用户中心
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showGuestLimitedWindow(){
        // The SDK method name here is showGuestLimitedPlayWindow, which differs from this method's
        // name.
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 反射调用SDK接口，调用失败时继续执行
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showGuestLimitedPlayWindow", "com.obterex.sdk.account.ObterexAccount"); // 展示游客弹窗
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showRealNameAutWindow(boolean isInRealNameBlock){
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is sent as the string "1" for true and "0" for false.
                    String realNameBlockValue = isInRealNameBlock ? "1" : "0";
                    // 反射调用SDK接口，调用失败时继续执行
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showBindIdCardWindowByString", "com.obterex.sdk.account.ObterexAccount", realNameBlockValue); // 展示实名认证弹窗
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMinorOnlineRestrictionsCloseGame(){
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 反射调用SDK接口，调用失败时继续执行
                    DDSdk.getInstance().ddOpenRunSupportedMethod("confirmHandleOnlineRestriction", "com.obterex.sdk.account.ObterexAccount");
                    // The process exits only after the SDK call returns normally. If the method is
                    // missing, the exception skips the exit and the game keeps running.
                    System.exit(0);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onTrialTimeOutShowLogin(){
        // 强制展示登录时走登出逻辑
        DDSdk.getInstance().ddOpenLogOut();
        // Reports code 5 straight away, the same code used by a normal or forced logout.
        FFSWellaZaServiceImp.this.mSdk.onResponse(5, true, "");
    }

    /**
     * 设置guid 设置androiID
     */
    @Override
    public void setGuid(String guid) {
        // Runs on the caller's thread. onPrivacyReady calls it directly during the first consent.
        Log.i("FFSWellaZaService", "ObterexSdk setGuid （setting android id): " + guid);
        try {
            // 反射调用SDK接口，调用失败时继续执行
            DDSdk.getInstance().ddOpenRunSupportedMethod("setGuid", "com.obterex.sdk.ObterexSdk", guid);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadProducts(int[] products) {
        // A null array is ignored. Each id becomes its decimal string, for example {101, 202}
        // gives ["101", "202"], and an empty array still sends an empty list.
        if(products != null) {
            ArrayList<String> productIds = new ArrayList<String>();
            for( int i = 0; i < products.length; i++) {
                productIds.add(String.valueOf(products[i]));
            }
            // 调用SDK加载products方法
            DDSdk.getInstance().setProductIds(productIds);
        }
    }

    /**
     * Sets the SDK login type, then asks the account component to bind or log in with the same
     * integer. Unlike setLoginType, it leaves mLoginType unchanged.
     */
    private void bindOrLogin(int bindLoginType) {
        // 调用bind方法
        DDSdk.getInstance().setLoginType(bindLoginType);
        Log.i("FFSWellaZaService", "FFSWellaZaServiceImp bindOrLogin type == " + bindLoginType);
        try {
            // 反射调用SDK接口，调用失败时继续执行
            DDSdk.getInstance().ddOpenRunSupportedMethod("tryBindElseLoginByInteger", "com.obterex.sdk.account.ObterexAccount", bindLoginType);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when every key read below exists. The first missing key throws, which
     * leaves orderParams partly filled and returns false. The exchange rate 15, server id 1,
     * company, currency and the "0" party, role and server names are fixed rather than read from
     * the input.
     */
    private boolean setupParams(OrderParams orderParams, String purchaseInfo) {
        boolean ret = false ;
        try {
            JSONObject data = new JSONObject(purchaseInfo);

            orderParams.setOrderNum(data.getString("orderId"));
            orderParams.setPrice(data.getString("price"));
            orderParams.setAppServerId(data.getInt("serverId"));
            orderParams.setExchangeRate(15);
            orderParams.setProductId(data.getString("productId"));//商品 id
            orderParams.setProductName(data.getString("productName"));//产品名称
            orderParams.setProductDesc(data.getString("productDesc"));//产品描述
            orderParams.setGameExtra(data.getString("through_cargo"));
            orderParams.setBalance(data.getString("balance"));
            orderParams.setVip(data.getString("vipLv"));//角色vip
            orderParams.setLv(data.getString("lv"));//角色等級
            orderParams.setPartyName("0");
            orderParams.setRoleName("0");
            // The role id sent to the SDK comes from the purchase's userId field.
            orderParams.setRoleId(data.getString("userId"));//欲使用者給遊戲之 uid
            orderParams.setServerName("0");
            orderParams.setCompany("Example Studio");//所屬公司資料
            orderParams.setCurrencyName("RC");//幣值名稱
            orderParams.setServerId(1);

            ret = true ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret ;
    }

    @Override
    public void showFAQs() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the SDK's FAQ page on the UI thread.
                DDSdk.getInstance().ddOpenClientFAQs();//帮助页
            }
        });

    }

    /**
     * The count is not returned. It arrives later through helpshiftDelegate as code 25.
     */
    @Override
    public void getHelpshiftUnreadMsgCount() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DDSdk.getInstance().ddOpenClientRequestUnreadMessageCount();
            }
        });

    }

    /**
     * Role fields come from gameUserId, gameUserName, level and vipLevel. Level values become
     * decimal strings, for example level 12 gives "12". Zone, party, balance and creation time are
     * fixed values.
     */
    @Override
    public void logUserInfoUpdate(final String serverId, final String gameUserId, final String gameUserName, final int level,
                                  final int vipLevel, boolean firstEnterGame) {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = new UserInfo();
                userInfo.setRoleId(gameUserId);//角色 id
                userInfo.setRoleName(gameUserName);//角色名称
                userInfo.setLv(String.valueOf(level) );//角色等级
                userInfo.setVip(String.valueOf(vipLevel) );//角色 vip
                userInfo.setZoneId(1);//游戏小区 id（就是服务器 ID）
                userInfo.setZoneName("游戏一区");//游戏小区名字（ 就是服务器名字）
                userInfo.setPartyName("逍遥帮会");//帮会名称
                userInfo.setBalance("100");//余额
                userInfo.setRoleCreateTime("1");//角色创建时间
                // 调用SDK提交用户信息方法
                DDSdk.getInstance().ddOpenSubmitUserInfo(DDSdk.UserInfoType.ROLE_LEVEL_CHANGE, userInfo, new SDKInterface.CompleteCallBack() {
                    @Override
                    public void onComplete() {

                    }
                });

                // Runs after the submit call returns, whatever the submission result, and sets the
                // TGA login id to gameUserId.
                DDTGATraceManager.getInstance().tgaLoginByCustomId(gameUserId);
            }
        });

    }

    @Override
    public void setPrivacyAuthority(boolean fSetting)
    {
        // The superclass is updated first. Revoking with false skips onPrivacyReady but still
        // tells the SDK, and the posted SDK update runs after onPrivacyReady has finished.
        super.setPrivacyAuthority(fSetting);
        if(fSetting) {
            onPrivacyReady();
        }
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DDSdk.getInstance().setPrivacyAgreementStatus(fSetting); // 通知SDK隐私协议状态
            }
        });
    }

    @Override
    public void buglyLog(String str) {
        // Debug-level Bugly log entry under the fixed tag log.
        BuglyLog.d("log",str);
    }

    @Override
    public void setBuglyUserLog(String key,String values) {
        // Stores the key/value pair as user data through the crash reporter's current context.
        CrashReport.putUserData(CrashReport.getContext(), key, values);                   //设置键值对
    }

}
