/*
 * Bridges Unity script calls to the native DDSdk singleton and sends native results back to Unity.
 * Static entry points take plain values or JSON strings from Unity, build OrderParams, UserInfo or
 * share arguments, and forward them to DDSdk, the share library or the two trace managers.
 * Anonymous callback objects turn native results into strings or JSON and pass them to
 * UnityPlayer.UnitySendMessage, addressed to the shared gameObject name. setGameObject has to run
 * before the other calls, because it stores that receiver name and registers the init, share and
 * mini-program callbacks. All pay results go through the one shared payCallBack.
 */
package com.wellaza.sdk.core.unityOpenApi;

import android.content.Context;
import android.text.TextUtils;

import com.wellaza.ddsharelib.DDQQShare;
import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.ddsharelib.DDWXShare;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.InternationlApi;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.customer.Delegate;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//给unity调用的接口
public class  DDSdkUnityWrapper   implements Proguard {

    /**
     * Log tag passed to every LogUtil.terminal call in this class.
     */
    private static  String TAG= DDSdkUnityWrapper.class.getSimpleName();

    /**
     * Name of the Unity GameObject that receives every UnitySendMessage from this class. It is
     * null until setGameObject runs, so a callback that fires earlier passes null as the receiver.
     */
    private static  String gameObject;

    /**
     * Stores the receiver name, then registers the three long-lived callbacks. Init, logout,
     * common and switch-account events can only reach Unity after this call, because nothing else
     * in this class registers initCallBack.
     */
    public static void setGameObject(String gameObjectName) {
        gameObject = gameObjectName;
        LogUtil.terminal(LogUtil.LogType.d,null,TAG,"setGameObject:" + gameObjectName);
        // Registration comes after the assignment above, so a callback fired during registration
        // already sees the new receiver name.
        DDSdk.getInstance().ddOpenRegisterInitCallBack(initCallBack);
        DDSdk.getInstance().ddOpenRegisterShareCallBack(shareCallBack);
        DDSdk.getInstance().ddOpenRegisterMiniProgramFailCallback(miniProgramFailCallback);
    }

    //分享回调
    private static SDKInterface.ShareResultCallBack shareCallBack = new SDKInterface.ShareResultCallBack() {
        @Override
        public void onResp(SDKInterface.SharePlatform platform, SDKInterface.ShareRespType type) {
            // Builds {"platform","result","code"}. For example, SUCCESS on WECHART sends
            // {"platform":"wechart","result":"success","code":1}.
            JSONObject json = new JSONObject();
            try {
                switch (platform) {

                    case QQ:
                        json.put("platform", "qq");
                        break;
                    case WECHART:
                        json.put("platform","wechart");
                        break;
                    // Any other platform adds no "platform" key, and Unity gets only result and
                    // code.
                    default:
                        break;
                }

                // The result codes are 0 for fail, 1 for success, -1 for cancel and -2 when WeChat
                // is not installed. This switch has no default, so an unlisted type sends only the
                // platform key.
                switch (type) {
                    case FAIL:
                        json.put("result", "fail");
                        json.put("code",0);
                        break;

                    case SUCCESS:
                        json.put("result", "success");
                        json.put("code",1);
                        break;
                    case CANNEL:
                        json.put("result", "cannel");
                        json.put("code",-1);
                        break;
                    case WECHAT_UNINSTALL:
                        json.put("result", "wechatUninstall");
                        json.put("code",-2);
                        break;
                }
                LogUtil.terminal(LogUtil.LogType.d,null,TAG,"share callback:" + json.toString());
                // This line is reached only if no put threw. On a JSONException, Unity gets no
                // share message at all.
                UnityPlayer.UnitySendMessage(gameObject, "onDDSDKShareCallback", json.toString());
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    };

    //真实渠道回调
    private static SDKInterface.InitCallBack initCallBack=new SDKInterface.InitCallBack() {


        @Override
        public void LogoutFailed(String msg) {
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"wrapper LogoutFailed:" + msg);
            // The native message string is passed through unchanged, as in the other InitCallBack
            // methods below.
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLogoutFailed", msg);
        }

        @Override
        public void LogoutSucceed() {
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"wrapper LogoutSucceed:");
            // Logout success carries no payload, so Unity receives an empty string.
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLogoutSuccess", "");
        }

        @Override
        public void commonCallBack(String msg) {
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"commonCallBack:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkCommonCallBack", msg);
        }

        @Override
        public void initFailed(String msg) {
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"initFailed:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkInitFail", msg);
        }

        @Override
        public void initSucceed(String msg) {
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"initSucceed:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkInitSuccess", msg);
        }

        @Override
        public void switchAccount(boolean isSuccess, String fpid, String sessionKey, String msg) {
            // Packs the switch-account result into JSON. Android's JSONObject.put with a null
            // value removes the key, so a null fpid or sessionKey means that key is absent.
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("isSuccess",isSuccess);
                jsonObject.put("fpid",fpid);
                jsonObject.put("sessionKey",sessionKey);
                jsonObject.put("msg",msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is sent even if a put threw, carrying whatever keys were added before the
            // exception.
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkSwitchAccount", jsonObject.toString());
        }
    };

    private static SDKInterface.MiniProgramFailCallback miniProgramFailCallback = new SDKInterface.MiniProgramFailCallback() {
        @Override
        public void onDDSDKWXLaunchXMiniProgramFailCallback(int errCode, String errorMsg) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "wrapper onDDSDKWXLaunchXMiniProgramFailCallback:" + errorMsg);
            // Sends {"code":errCode,"errorMsg":errorMsg} to Unity, so the numeric error code
            // reaches C# alongside the text.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", errCode);
                jsonObject.put("errorMsg", errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(gameObject, "onDDSDKWXLaunchXMiniProgramFailCallback", jsonObject.toString());
        }
    };

    /**
     * Passes no callback. The init outcome reaches Unity only through initCallBack, so
     * setGameObject must have run first.
     */
    public static void ddOpenSDKInit (){
        DDSdk.getInstance ().ddOpenInit ();
    }

    public static boolean ddOpenSDKCheckInit(){
        return DDSdk.getInstance().ddOpenCheckInit();
    }


    /**
     * Each login passes a fresh callback. Success sends JSON with fpid, sessionKey and msg,
     * failure sends the raw message, and cancel sends the literal "cannel".
     */
    public static void ddOpenSDKLogin(){
        DDSdk.getInstance ().ddOpenLogin (new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String fpid,String sessionKey, String msg) {
                LogUtil.terminal(LogUtil.LogType.d,null,TAG,"native  onDDSdkLoginSuccess :"+fpid+"--"+sessionKey);
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("fpid",fpid);
                    jsonObject.put("sessionKey",sessionKey);
                    jsonObject.put("msg",msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginSuccess", jsonObject.toString());

            }

            @Override
            public void failed(String msg) {
                LogUtil.terminal(LogUtil.LogType.d,null,TAG,"native  onDDSdkLoginFail :"+msg);
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginFail", msg);
            }

            @Override
            public void cancelled() {
                LogUtil.terminal(LogUtil.LogType.d,null,TAG,"native  onDDSdkLoginCancel ");
                // Only logs a missing receiver. The message below is still sent with a null name.
                if (gameObject==null){
                    LogUtil.terminal(LogUtil.LogType.d,null,TAG,"native  onDDSdkLoginCancel gameobject ==null");
                }
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginCancel", "cannel");
            }
        });
    }

    /**
     * No callback is passed with this call.
     */
    public static void ddOpenSDKLogout(){
        DDSdk.getInstance().ddOpenLogOut();
    }

    /**
     * The int is forwarded unchecked; its valid values are decided inside DDSdk.
     */
    public static void ddOpenSDKSetLginType(int loginType){
        DDSdk.getInstance().setLoginType(loginType);
    }

    /**
     * Parses the Unity order JSON into OrderParams. Every key except fpAppserverid is required. A
     * missing key or a value of the wrong type throws, and the catch sends onDDSdkPayFail with the
     * exception text, so ddOpenPay is never reached. For example, JSON without "vip" fails before
     * the pay call.
     */
    public static  void ddOpenSDKPay(String jsonStr){
        LogUtil.terminal(LogUtil.LogType.d,null,TAG,"native ddOpenSDKPay:" + jsonStr);
        OrderParams order = new OrderParams();
        try {
            JSONObject jsonObject=new JSONObject(jsonStr);
            order.setOrderNum(jsonObject.getString("orderNum"));
            order.setPrice(jsonObject.getString("amount"));
            order.setServerId(jsonObject.getInt("appserverid"));
            // fpAppserverid is optional. When it is absent, setAppServerId is not called and
            // OrderParams keeps its own default.
            if (jsonObject.has("fpAppserverid")) {
                order.setAppServerId(jsonObject.getInt("fpAppserverid"));
            }
            order.setExchangeRate(jsonObject.getInt("exchangeRate"));
            order.setProductId(jsonObject.getString("productId"));
            order.setProductCount(jsonObject.getInt("productCount"));
            order.setProductName(jsonObject.getString("productName"));
            order.setProductDesc(jsonObject.getString("productDesc"));
            // The Unity key "through_cargo" is stored as the game's extra data.
            order.setGameExtra(jsonObject.getString("through_cargo"));
            order.setBalance(jsonObject.getString("balance"));
            order.setVip(jsonObject.getString("vip"));
            order.setLv(jsonObject.getString("lv"));
            order.setPartyName(jsonObject.getString("partyName"));
            order.setRoleName(jsonObject.getString("roleName"));
            order.setRoleId(jsonObject.getString("roleId"));
            order.setServerName(jsonObject.getString("serverName"));
            order.setCompany(jsonObject.getString("company"));
            order.setCurrencyName(jsonObject.getString("currencyName"));
            // Results come back through the shared payCallBack rather than a per-call callback.
            DDSdk.getInstance().ddOpenPay (order, payCallBack);
        }catch (JSONException e) {
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"native ddOpenSDKPay exception:" + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayFail", e.getMessage());
        }
    }

    /**
     * Shared by ddOpenSDKPay and ddOpenSDKSetProductIds, so both routes produce the same Unity pay
     * messages.
     */
    private static SDKInterface.PayCallBack payCallBack=new SDKInterface.PayCallBack() {
        @Override
        public void ordered(String msg) {
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"native ddOpenSDKPay ordered:"+msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayOrdered", msg);
        }
        @Override
        public void succeed(String ddOrderId, String msg) {
            // Sends {"orderId":ddOrderId,"msg":msg}. As in switchAccount, a null value leaves its
            // key out.
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("orderId",ddOrderId);
                jsonObject.put("msg",msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"native ddOpenSDKPay success");
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPaySuccess", jsonObject.toString());
        }

        @Override
        public void failed(String msg) {
            // An empty or null message is logged as "", but it is sent to Unity as received.
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"native ddOpenSDKPay failed:"+ (TextUtils.isEmpty(msg) ? "" : msg));
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayFail", msg);
        }

        @Override
        public void cancelled(String msg) {
            // Cancel is forwarded without a log line.
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayCancel", msg);
        }
    };

    /**
     * 0 maps to CREATE_ROLE, 1 to LOGIN, 3 to EXIST, and 2 as well as unknown values to ROLE_LEVEL_CHANGE.
     */
    public static  void ddOpenSDKSubmitUserInfo(int userInfoTypeInt,String userInfoJson){

        // Chosen as the javadoc above describes. Any int other than 0, 1 and 3 falls through to
        // ROLE_LEVEL_CHANGE.
        DDSdk.UserInfoType userInfoType;
        switch (userInfoTypeInt){
            case 0:
                userInfoType= DDSdk.UserInfoType.CREATE_ROLE;
                break;
            case 1:
                userInfoType= DDSdk.UserInfoType.LOGIN;
                break;
            case 2:
                userInfoType= DDSdk.UserInfoType.ROLE_LEVEL_CHANGE;
                break;
            case 3:
                userInfoType= DDSdk.UserInfoType.EXIST;
                break;
            default:
                userInfoType= DDSdk.UserInfoType.ROLE_LEVEL_CHANGE;
                break;
        }

        // Fields are read in order, and the first missing or mistyped key stops the filling. The
        // exception is only printed, and the partly filled UserInfo is still submitted. For
        // example, without "vip", balance through roleName are set, while vip, zoneId and zoneName
        // keep their defaults.
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject jsonObject=new JSONObject(userInfoJson);
            userInfo.setBalance(jsonObject.getString("balance"));
            userInfo.setLv(jsonObject.getString("lv"));
            userInfo.setPartyName(jsonObject.getString("partyName"));
            userInfo.setRoleCreateTime(jsonObject.getString("roleCreateTime"));
            userInfo.setRoleId(jsonObject.getString("roleId"));
            userInfo.setRoleName(jsonObject.getString("roleName"));
            userInfo.setVip(jsonObject.getString("vip"));
            userInfo.setZoneId(jsonObject.getInt("zoneId"));
            userInfo.setZoneName(jsonObject.getString("zoneName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unity always receives "success" in onDDSDKComplete. The callback carries no outcome to
        // tell success from failure.
        DDSdk.getInstance().ddOpenSubmitUserInfo(userInfoType, userInfo, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                LogUtil.terminal(LogUtil.LogType.d,null,TAG,"onDDSDKComplete");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSDKComplete", "success");
            }
        });
    }

    public static  void ddOpenSDKExit(){
        // Asks the native side how to exit. Unity is told either that the channel shows its own
        // exit view or that the game should show its own.
        DDSdk.getInstance().onBackPressed(new SDKInterface.ExitCallBack() {
            @Override
            public void onChannelHasExitView() {
                LogUtil.terminal(LogUtil.LogType.d,null,TAG,"onChannelHasExitView");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkChannelHasExitView", "ChannelHasExitView");
            }

            @Override
            public void onGameHasExitView() {
                LogUtil.terminal(LogUtil.LogType.d,null,TAG,"onGameHasExitView");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkGameHasExitView", "GameHasExitView");
            }
        });
    }

    public  static  String ddOpenSDKGetUid(){
        // Read straight from DDSdk on each call, with no caching here.
        return  DDSdk.getInstance().ddOpenGetUid();
    }

    public  static  String ddOpenSDKGetToken(){
        return  DDSdk.getInstance().ddOpenGetToken();
    }

    public static String ddOpenSDKGetUserSession() {
        return DDSdk.getInstance().ddOpenGetUserSession();
    }

    public static int ddOpenSDKGetChannelId () {
        // Same channel id that setSDKLanguage checks before changing the language.
        return DDSdk.getInstance().getChannelId();
    }

    public static  void ddOpenSDKGameServerIn(){
        // Paired with ddOpeSDKGameServerOut below; both forward straight to DDSdk.
        DDSdk.getInstance().ddOpenGameServerIn();
    }
    public static  void ddOpeSDKGameServerOut(){
        DDSdk.getInstance().ddOpenGameServerOut();
    }

    public  static  boolean ddOpenSDKCheckLogin(){
        // Returns the native login state directly.
        return  DDSdk.getInstance().ddOpenCheckLogin();
    }


    /**
     * Shared delegate for unread message counts. The count is sent as a decimal string, for
     * example 3 becomes "3".
     */
    private static Delegate delegate=new Delegate() {
        @Override
        public void unreadCount(int count) {
            LogUtil.terminal(LogUtil.LogType.d,null,TAG,"unreadCount");
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkUnreadCacheCount", String.valueOf(count));

        }
    };
    public  static  void ddOpenSDKClientDelegate(){
        LogUtil.terminal(LogUtil.LogType.d,null,TAG,"ddOpenSDKClientDelegate");
        // Registers the shared delegate so that unread counts reported later reach Unity.
        DDSdk.getInstance().ddOpenClientDelegate (delegate);
    }

    public static  void ddOpenSDKClientRequestUnreadMessageCount() {
        // Re-registers the delegate before asking for the count, so the reply reaches Unity even
        // if ddOpenSDKClientDelegate was never called.
        DDSdk.getInstance().ddOpenClientDelegate (delegate);
        DDSdk.getInstance().ddOpenClientRequestUnreadMessageCount();
    }

    public static  void ddOpenSDKClientFAQs(){
        LogUtil.terminal(LogUtil.LogType.d,null,TAG,"ddOpenSDKClientFAQs");
        // Opens the FAQ screen through DDSdk. No result is reported back to Unity.
        DDSdk.getInstance().ddOpenClientFAQs();
    }

    public static void ddOpenSDKClientConversation() {
        // Opens the customer-service conversation through DDSdk. Nothing is sent back to Unity
        // here.
        DDSdk.getInstance().ddOpenClientConversition();
    }

    public static String ddOpenSDKGetChannelName(){
        // Returns the channel name as reported by DDSdk.
        return  DDSdk.getInstance ().ddGetChannelName();
    }

    public static String ddOpenSDKGetDistinctId() {
        // Returns the distinct id held by DDTGATraceManager.
        return DDTGATraceManager.getInstance().getDistinctId();
    }

    /**
     * With a null or empty jsonString, the event is tracked without properties. If the string is
     * not valid JSON, the error is logged and the event is not tracked at all.
     */
    public static void ddOpenSDKTGATrace(String eventName, String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            DDTGATraceManager.getInstance().TGTrace(eventName);
        } else {
            try {
                JSONObject properties = new JSONObject(jsonString);
                DDTGATraceManager.getInstance().TGTrace(eventName,properties);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "Unity wrapper ddOpenSDKTGATrace error:" + e.getMessage());
            }

        }
    }

    public static void biTraceEvent(String eventName, String propertiesJson) {

    }

    public static void ddOpenSDKBiCustome(String eventName, String jsonProperty) {
        // Both the event name and the property string must be non-empty, otherwise nothing is
        // traced. The property string is passed on unparsed.
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(jsonProperty)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "eventName or JsonProperty is empty ,error");
            return;
        } else {
            BiTraceManager.getInstance().traceCustome(eventName, jsonProperty);
        }
    }

    public static void ddOpenSDKBiNewUser() {
        // Forwards straight to BiTraceManager with no arguments.
        BiTraceManager.getInstance().sendNewUser();
    }

    /**
     * Uses the same key rules as ddOpenSDKPay, but sends the order to BiTraceManager. A
     * JSONException is only printed, and Unity gets no message.
     */
    public static void ddOpenSDKBiPayment(String orderParamJson) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay:" + orderParamJson);
        OrderParams order = new OrderParams();
        try {
            JSONObject jsonObject = new JSONObject(orderParamJson);
            order.setOrderNum(jsonObject.getString("orderNum"));
            order.setPrice(jsonObject.getString("amount"));
            order.setServerId(jsonObject.getInt("appserverid"));
            if (jsonObject.has("fpAppserverid")) {
                order.setAppServerId(jsonObject.getInt("fpAppserverid"));
            }
            order.setExchangeRate(jsonObject.getInt("exchangeRate"));
            order.setProductId(jsonObject.getString("productId"));
            order.setProductCount(jsonObject.getInt("productCount"));
            order.setProductName(jsonObject.getString("productName"));
            order.setProductDesc(jsonObject.getString("productDesc"));
            order.setGameExtra(jsonObject.getString("through_cargo"));
            order.setBalance(jsonObject.getString("balance"));
            order.setVip(jsonObject.getString("vip"));
            order.setLv(jsonObject.getString("lv"));
            order.setPartyName(jsonObject.getString("partyName"));
            order.setRoleName(jsonObject.getString("roleName"));
            order.setRoleId(jsonObject.getString("roleId"));
            order.setServerName(jsonObject.getString("serverName"));
            order.setCompany(jsonObject.getString("company"));
            order.setCurrencyName(jsonObject.getString("currencyName"));
            BiTraceManager.getInstance().sendPayment(order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void ddOpenSDKBiZLog (int code, String logInfo, String operate, String extraJson) {
        // All four arguments are forwarded unchanged, including extraJson, which is not parsed
        // here.
        BiTraceManager.getInstance().sendBIZLog(code, logInfo, operate, extraJson);
    }

    public static void ddOpenSDKBiSessionStart() {
        // Forwards to BiTraceManager. It is paired with ddOpenSDKBiSessionEnd below, and no
        // ordering is enforced here.
        BiTraceManager.getInstance().sendSessionStart();
    }

    public static void ddOpenSDKBiSessionEnd() {
        BiTraceManager.getInstance().sendSessionEnd();
    }

    public static void ddOpenSDTgaLoginByCustomId(String customId) {
        // Passes the custom id to DDTGATraceManager unchanged.
        DDTGATraceManager.getInstance().tgaLoginByCustomId(customId);
    }

    public static void adjustTraceEvent(String log) {

    }

    /**
     * Parses the share request. plat, shareType and friendsOrCircle are required. content,
     * picPath, title, description and url default to "", and picResid defaults to 0.
     */
    public static void ddOpenSDKShare(String shareInfo) {
        try {
            JSONObject shareInfoJson = new JSONObject(shareInfo);
            int platform = shareInfoJson.getInt("plat");
            int shareType = shareInfoJson.getInt("shareType");

            String content = "";
            if (shareInfoJson.has("content")) {
                content = shareInfoJson.getString("content");
            }

            boolean isFriend = shareInfoJson.getBoolean("friendsOrCircle");

            String path = "";
            if (shareInfoJson.has("picPath")) {
                path = shareInfoJson.getString("picPath");
            }

            int resId = 0;
            if (shareInfoJson.has("picResid")) {
                resId = shareInfoJson.getInt("picResid");
            }

            String title = "";
            if (shareInfoJson.has("title")) {
                title = shareInfoJson.getString("title");
            }

            String desc = "";
            if (shareInfoJson.has("description")) {
                desc = shareInfoJson.getString("description");
            }

            String url = "";
            if (shareInfoJson.has("url")) {
                url = shareInfoJson.getString("url");
            }

            // plat 1 selects WeChat, 2 selects QQ, 3 is logged as reserved, and any other value is
            // logged as unknown. Only values 1 and 2 actually share.
            switch (platform) {
                case 1:
                    DDWXShare wxShare = DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).getWXShare();
                    // shareType 1 is text, 2 a picture, 3 a video and 4 a webpage. Any other value
                    // does nothing and logs nothing.
                    switch (shareType) {
                        case 1:
                            wxShare.sendText(content, isFriend);
                            break;
                        case 2:
                            // A WeChat picture uses the file path when one is given, otherwise the
                            // resource id. For example, {"picResid":5} with no picPath sends
                            // resource 5. If neither key is given, resId 0 is sent.
                            if (TextUtils.isEmpty(path)) {
                                wxShare.sendPicture(resId, isFriend);
                            } else {
                                wxShare.sendPicture(path, isFriend);
                            }
                            break;
                        case 3:
                            wxShare.sendVideo(url, title, desc, isFriend);
                            break;
                        case 4:
                            wxShare.sendWebpage(url, title, desc, isFriend);
                            break;
                    }
                    break;
                case 2:
                    DDQQShare qqShare = DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).getQQShare();
                    switch (shareType) {
                        case 1:
                            // QQ type 1 sends title, url, picture path and content in one call.
                            // The QQ picture case below uses only picPath and ignores picResid.
                            qqShare.sendTextAndPic(title, url, path, content, isFriend);
                            break;
                        case 2:
                            qqShare.sendPicture(path, isFriend);
                            break;
                        case 3:
                            qqShare.sendVideo(url, title, desc, isFriend);
                            break;
                        case 4:
                            qqShare.sendWebpage(url, title, desc, isFriend);
                            break;
                    }
                    break;
                case 3:
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "DDSDK error:预留平台类型，未开放");
                    break;
                default:
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "DDSDK error:未知类型，无法分享");
            }

        } catch (JSONException e) {
            // A missing required key ends the share here with only a printed stack trace, and
            // Unity is not notified.
            e.printStackTrace();
        }

    }

    public static void ddOpenSDKSetProductIds(String jsonString) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("unity ddOpenSDKSetProductIds:%s", jsonString));
        // payCallBack is registered before the JSON is parsed, so it stays registered even when
        // the product list is invalid.
        DDSdk.getInstance().ddOpenSetPayCallBack(payCallBack);

        try {
            // Expects a JSON array of ids. For example, ["a","b"] becomes a two-element list.
            // Invalid JSON is printed, and setProductIds is not called.
            JSONArray jsonArray = new JSONArray(jsonString);
            if (jsonArray != null) {
                ArrayList<String> productIds = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is converted with optString, so non-string ids such as numbers
                    // are added in string form.
                    String id = jsonArray.optString(i);
                    if (id != null) {
                        productIds.add(id);
                    }
                }
                DDSdk.getInstance().setProductIds(productIds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    public static void ddOpenSDKSetRemateUrl(String loginUrl, String paymentUrl) {
        // Forwards both URLs to a static DDSdk setter. No instance is fetched.
        DDSdk.setRemoteUrl(loginUrl, paymentUrl);
    }

    //设置当前语言
    public static void setSDKLanguage(DDSdk.Languages language) {
        // Applies the language only when DDSdk returns an international API and the channel id is
        // 24. Otherwise the call does nothing.
        InternationlApi internationalApi = DDSdk.getInstance().ddOpenInternationalApi();
        if (internationalApi != null && DDSdk.getInstance().getChannelId() == 24) {
            internationalApi.setSDKLanguage(language);
        }
    }

    public static void bindSocial(DDSdk.LoginType platform) {
    }

    public static void showGameCenter() {
    }

    public static void registerPushNotificationListener() {
    }

    public static void logNewUser(String uid) {
    }

    public static void logUserLogin(String uid) {
    }

    public static void logUserLogout() {
    }

    public static void ddOpenSDKGameRumTrace(String tag, String jsonString) {
    }

    public static void setExtraPermission(Context context, ArrayList<String> permissionList){
    }

    public static void startGameServer() {
    }

    public static void endGameServer() {
    }


    //判断隐私协议开关
    public static boolean getPrivacyAgreementStatus(){
        // Returns the privacy-agreement switch state stored in DDSdk.
        return DDSdk.getInstance().getPrivacyAgreementStatus();
    }
    //设置隐私协议状态，开启OR关闭
    public static void setPrivacyAgreementStatus(boolean status){
        // Stores the privacy-agreement switch state in DDSdk.
        DDSdk.getInstance().setPrivacyAgreementStatus(status);
    }

    public static void ddOpenUserOnlineMonitor(boolean isOpen){
        // The flag is logged and then forwarded unchanged.
        LogUtil.terminal(LogUtil.LogType.d,null,TAG,"ddOpenUserOnlineMonitor:"+ isOpen);
        DDSdk.getInstance().ddOpenUserOnlineMonitor(isOpen);
    }

    public static boolean ddOpenIsMethodSupported(String methodName, String param) {
        // Lets Unity check a method name before calling ddOpenRunSupportedMethod or
        // ddOpenMethodReturnStr.
        return DDSdk.getInstance().ddOpenIsMethodSupported(methodName, param);
    }

    public static void ddOpenRunSupportedMethod(String methodName, String param) {
        try {
            // A NoSuchMethodException is printed and swallowed, so Unity gets no signal that the
            // method was not found.
            DDSdk.getInstance().ddOpenRunSupportedMethod(methodName, param);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static void ddOpenRunSupportedMethod(String methodName, String methodParam, Object... param) {
        try {
            // Varargs form of the call above. The extra objects are passed through as given.
            DDSdk.getInstance().ddOpenRunSupportedMethod(methodName, methodParam, param);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    public static String ddOpenMethodReturnStr (String methodName, String methodParam, Object... param) {
        String result= null;
        try {
            // If the native call returns null, String.valueOf turns it into the text "null". A
            // NoSuchMethodException leaves the result as an actual null.
            result = String.valueOf(DDSdk.getInstance().ddOpenRunSupportedMethodHasReturn(methodName, methodParam, param));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String ddOpenMethodReturnStr (String methodName, String methodParam) {
        String result= null;
        try {
            // Same conversion as above, without extra arguments. A missing method yields null,
            // while a null native return yields "null".
            result = String.valueOf(DDSdk.getInstance().ddOpenRunSupportedMethodHasReturn(methodName, methodParam));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void ddOpenSDKWXLaunchMiniProgram (String  params) {
        // The params string is passed to DDSdk unparsed.
        DDSdk.getInstance().ddOpenSDKWXLaunchMiniProgram(params);
    }
}
