/*
 * Bridges the core SDK's channel operations onto the Matrix game-center SDK: init, login, account
 * switch, payment, logout, exit, role reporting and activity lifecycle. Most operations post to
 * the UI thread, store the caller's callback in a field, and open a Matrix container activity with
 * a function code. The matching IDispatcherCallback parses the JSON result and reports through
 * that stored field, so each result handler depends on its starting method having run first.
 * ddInit's callback also serves the init-complete and account-switch paths. Two static flags carry
 * token errors from one payment to the next until a login clears them.
 */
package com.wellaza.sdk.qihoocommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.qihoocommon.params.LoginParam;
import com.wellaza.sdk.qihoocommon.payment.QihooPayInfo;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDProxy extends DDSdk {
    private static String TAG = DDProxy.class.getSimpleName();
    /**
     * Channel identity constants returned by getChannelId, getVersion and ddGetChannelName.
     */
    private static String CHANNEL_NAME = "qihoo";
    private static int CHANNEL_ID = 9;
    private static String CHANNEL_VERSION = "2.3.2_762";

    /**
     * Set false by pay error 4010201, marked in the code as an access_token error. While it is
     * false and Matrix is online, doSdkPay fails new payments without opening the pay screen. A
     * successful login or a -2 pay result sets it back to true. Being static, it is shared by
     * every DDProxy instance.
     */
    protected static boolean isAccessTokenValid = true;

    /**
     * Works like isAccessTokenValid but for pay error 4009911; it is also static and is reset by
     * the same two events.
     */
    protected static boolean isQTValid = true;

    /**
     * 启动 Intent 中是否要求初始化后直接登录的标记
     */
    protected boolean mIsRightToLogin = false;

    /**
     * 可选的应用内用户名输入框，非空时优先作为支付的用户名
     */
    protected EditText appUserNameEdit;

    /**
     * 已经登陆成功的AccessToken
     */
    protected String mAccessToken = null;

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    /**
     * Launch intent of the core's current activity, read once init completes so the direct-login
     * extra can be checked.
     */
    protected Intent mIntent;

    @Override
    public String getVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public String ddGetChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public boolean hasLogin() {
        return true;
    }

    @Override
    public boolean channelHasExistView() {
        return true;
    }


    /**
     * Prefers the reader the core already holds. Otherwise it builds a new qihooConfigReader on
     * each call without storing it back in the core, so every call made while the core field is
     * null gets a fresh reader.
     */
    @Override
    public ConfigReader getConfigReader() {
        ConfigReader configReader = DDSDKCore.getInstance().mConfigReader;
        if (null == configReader) {
            return new qihooConfigReader(DDSDKCore.getInstance().getContext());
        } else {
            return configReader;
        }
    }

    /**
     * Order from the most recent ddPay, read later by getQihooPay, getPayIntent and mPayCallback.
     * A second ddPay before the first result arrives replaces it for all three.
     */
    private OrderParams mOrderParams = null;

    /**
     * Maps the core's user-info type to a Matrix event type and reports role data through
     * Matrix.statEventInfo. The balance and friend lists are single-entry JSON arrays sent as
     * strings, and most other fields are fixed placeholders. completeCallBack is invoked as soon
     * as the stat call returns.
     */
    @Override
    public void ddSubmitUserInfo(DDSdk.UserInfoType userInfoType, UserInfo userInfo, final SDKInterface.CompleteCallBack completeCallBack) {
        JSONArray balancelist = new JSONArray();
        JSONObject balance = new JSONObject();
        JSONArray friendlist = new JSONArray();
        JSONObject friend = null;
        // If a put throws, the error is only printed, and the partly filled arrays are still
        // serialised into the event below.
        try {
            //创建游戏帐户（balancelist）
            balance.put("balanceid", "0");//游戏帐户id
            balance.put("balancename", "0");//游戏帐户名称
            balance.put("balancenum", userInfo.getBalance());//该帐户数量
            balancelist.put(balance);
            friend = new JSONObject();
            friend.put("roleid", "无");//好友id
            friend.put("intimacy", "无");//好友亲密度
            friend.put("nexusid", "无");//所属帮派id
            friend.put("nexusname", "无");//所属帮派名称
            friendlist.put(friend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> eventParams = new HashMap<String, String>();

        // Any type not matched below, including the enter-server case, keeps enterServer.
        String type = "enterServer";
        if (userInfoType == DDSdk.UserInfoType.CREATE_ROLE) {
            type = "createRole";
        } else if (userInfoType == DDSdk.UserInfoType.ROLE_LEVEL_CHANGE) {
            type = "levelUp";
        } else if (userInfoType == DDSdk.UserInfoType.EXIST) {
            type = "exitServer";
        }

        eventParams.put("type", type);//事件类型,进入服务器=enterServer  创建角色=createRole   升级=levelUp  退出服务器=exitServer
        eventParams.put("zoneid", String.valueOf(userInfo.getZoneId()));//游戏分区id
        eventParams.put("zonename", userInfo.getZoneName());//游戏分区名称
        eventParams.put("roleid", userInfo.getRoleId());//游戏角色id
        eventParams.put("rolename", userInfo.getRoleName());//游戏角色名称
        eventParams.put("professionid", "0");//职业id
        eventParams.put("profession", "无");//职业名称
        eventParams.put("gender", "无");//性别
        eventParams.put("rolelevel", userInfo.getLv());//角色等级
        eventParams.put("power", "0");//角色战斗力
        eventParams.put("vip", userInfo.getVip());//角色vip等级
        eventParams.put("balance", balancelist.toString());//游戏帐户
        eventParams.put("partyid", "0");//所属帮派id
        eventParams.put("partyname", userInfo.getPartyName());//所属帮派名称
        eventParams.put("partyroleid", "0");//角色帮派等级id
        eventParams.put("partyrolename", "无");//角色帮派等级
        eventParams.put("friendlist", friendlist.toString());//好友列表
        Matrix.statEventInfo(DDSDKCore.getInstance().getContext(), eventParams);
        completeCallBack.onComplete();
    }

    /*
     * 初始化
     */
    private SDKInterface.InitCallBack mddInitCallBack;

    /*
     * 登陆
     */
    private SDKInternalCallBack.LoginCallBack mddLoginCallBack;

    /*
     * 支付
     */
    private SDKInterface.PayCallBack mddPayCallBack;

    /*
     * 退出
     */
    private SDKInterface.ExitCallBack mExitCallBack;

    /**
     * The callback is stored before posting because mSDKCallback reports init success through the
     * field. On the UI thread, the Matrix app-level init runs only when the core context is an
     * Application. Matrix.setActivity then registers mSDKCallback. With no current activity,
     * initFailed fires and no callback is registered, so initSucceed cannot follow.
     */
    protected void ddInit(final SDKInterface.InitCallBack initCallBack) {
        LogUtil.d(TAG, "PROXY DDInit");
        mddInitCallBack = initCallBack;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //在主线程执行的方法
                Context context = DDSDKCore.getInstance().getContext();
                if (context instanceof Application) {
                    Matrix.initInApplication((Application) context);
                }

                if (DDSDKCore.getInstance().getActivity() != null) {
                    Matrix.setActivity(DDSDKCore.getInstance().getActivity(), mSDKCallback, false);
                } else {
                    initCallBack.initFailed("initFailed");
                }
            }
        });
    }


    /**
     * Context is checked only for null; the orientation itself is read from the core's current
     * activity.
     */
    protected boolean getLandscape(Context context) {
        return context != null && DDSDKCore.getInstance().getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Dispatches Matrix callbacks by function code: 2092 finishes init and 258 starts an account
     * switch. Every other code is ignored.
     */
    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
        public void execute(Context context, int functionCode, String functionParams) {

            // 2092: 初始化完成
            if (functionCode == 2092) {
                // initSucceed fires before the launch intent is read, so the caller learns of init
                // even if reading the direct-login extra throws.
                mddInitCallBack.initSucceed("success");
                try {
                    String RIGHT_TO_LOGIN_TAG = "sdk_right_login";
                    mIntent = DDSDKCore.getInstance().getActivity().getIntent();
                    // Boolean extra sdk_right_login, default false. An exception here leaves
                    // mIsRightToLogin unchanged, which is false unless set earlier.
                    mIsRightToLogin = mIntent.getBooleanExtra(RIGHT_TO_LOGIN_TAG, false);
                } catch (Exception e) {
                    // 读取失败时忽略
                }
                // The login result goes to mQHLoginCallback, which reports through
                // mddLoginCallBack; only ddLogin sets that field.
                if (mIsRightToLogin) {
                    doSdkLogin();
                }

            } else if (functionCode == 258) {
                Log.e("suiyi", "ProtocolConfigs.FUNC_CODE_SWITCH_ACCOUNT");
                doSdkSwitchAccount();

            }

        }
    };

    /**
     * Opens the Matrix container with code 258 and the current orientation. The outcome goes to
     * mAccountSwitchCallback, which reports through the init callback, not a login callback.
     */
    protected void doSdkSwitchAccount() {
        Intent intent = getSwitchAccountIntent();
        Log.e("suiyi", "doSdkSwitchAccount");
        Matrix.invokeActivity(DDSDKCore.getInstance().getActivity(), intent, mAccountSwitchCallback);
        Log.e("suiyi", "doSdkSwitchAccount end");
    }

    /**
     * Stores the callback on the UI thread just before starting login; mQHLoginCallback reports
     * the result through it.
     */
    protected void ddLogin(final SDKInternalCallBack.LoginCallBack loginCallBack) {

        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mddLoginCallBack = loginCallBack;
                doSdkLogin();
            }

        });

    }

    /**
     * msg must be JSON holding token_id, order_token and notify_url. If any key is missing or msg
     * is not JSON, notify_url stays null, no payment screen opens and the payment is reported as
     * failed. The token values themselves are only checked for presence.
     */
    protected void ddPay(final OrderParams orderParams, final String msg, final SDKInterface.PayCallBack payCallBack) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ConfigReader configReader = getConfigReader();
                configReader.getPayConfig();

                // Stored before msg is parsed, so both the failure branch below and the later
                // mPayCallback report to this caller.
                mddPayCallBack = payCallBack;
                mOrderParams = orderParams;

                String notify_url = null;
                LogUtil.d(TAG, "msg>> " + msg);
                try {
                    JSONObject obj = new JSONObject(msg);
                    obj.getString("token_id");
                    obj.getString("order_token");
                    notify_url = obj.getString("notify_url");
                    LogUtil.d(TAG, "ddPay-start>>>");
                } catch (Exception e) {
                    LogUtil.d(TAG, "ddPay-exception>>>");
                }

                if (notify_url != null) {
                    // ddPay only uses code 1025; getQihooPayInfo also accepts 1035 and 1036.
                    doSdkPay(1025, notify_url);
                } else {
                    mddPayCallBack.failed("{\"error_msg\":\"请求订单号失败\"}");
                }
            }
        });
    }

    /**
     * Copies id and name from the session's extra JSON into app_uid and app_uname. Both reads
     * happen before either put, so a missing name, missing id, or non-JSON extra returns an empty
     * map instead of a partial one.
     */
    protected HashMap<String, String> ddPayExtr() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            String extra = DDSDKCore.getInstance().getUserSession().getExtra();
            JSONObject obj = new JSONObject(extra);
            String userID = obj.getString("id");
            String userName = obj.getString("name");
            hashMap.put("app_uid", userID);
            hashMap.put("app_uname", userName);
        } catch (Exception e) {
        }
        return hashMap;
    }

    /**
     * Post-login hook with no channel work; subclasses may override it.
     */
    protected void ddDoAfterLogin() {

    }

    /**
     * Sends code 265 through Matrix.execute. logoutCallBack.succeed fires whenever Matrix
     * finishes, and the returned data is not inspected.
     */
    protected void ddLogOut(final SDKInterface.LogoutCallBack logoutCallBack) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = getLogoutIntent();
                Matrix.execute(DDSDKCore.getInstance().getActivity(), intent, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        logoutCallBack.succeed();
                    }
                });
            }
        });

    }

    private Intent getLogoutIntent() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        return intent;
    }

    /**
     * Opens the Matrix container with code 2050 and routes the result to mQuitCallback. That
     * handler reports through mExitCallBack, which is stored here first.
     */
    protected void ddExit(final SDKInterface.ExitCallBack exitCallBack) {
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mExitCallBack = exitCallBack;
                Bundle bundle = new Bundle();
                bundle.putInt("function_code", 2050);
                Intent intent = new Intent(DDSDKCore.getInstance().getActivity(), ContainerActivity.class);
                intent.putExtras(bundle);
                Matrix.invokeActivity(DDSDKCore.getInstance().getActivity(), intent, mQuitCallback);
            }

        });
    }

    protected void ddInitSupportMethods() {
    }

    /**
     * 360在activity回调中的处理
     */
    @Override
    public void onResume(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        // Each lifecycle override calls the core handler first, then forwards to Matrix. Matrix
        // receives the core's current activity, not the activity argument.
        super.onResume(activity, completeCallBack);
        Matrix.onResume(DDSDKCore.getInstance().getActivity());
    }

    @Override
    public void onStart(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        super.onStart(activity, completeCallBack);
        Matrix.onStart(DDSDKCore.getInstance().getActivity());
    }

    @Override
    public void onRestart(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        super.onRestart(activity, completeCallBack);
        Matrix.onRestart(DDSDKCore.getInstance().getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        super.onActivityResult(requestCode, resultCode, data, completeCallBack);
        Matrix.onActivityResult(DDSDKCore.getInstance().getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onPause(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        super.onPause(activity, completeCallBack);
        Matrix.onPause(DDSDKCore.getInstance().getActivity());
    }

    @Override
    public void onStop(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        super.onStop(activity, completeCallBack);
        Matrix.onStop(DDSDKCore.getInstance().getActivity());
    }


    @Override
    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack completeCallBack) {
        super.onNewIntent(intent, completeCallBack);
        Matrix.onNewIntent(DDSDKCore.getInstance().getActivity(), intent);
    }

    @Override
    public void onBackPressed(SDKInterface.ExitCallBack exitCallBack) {
        super.onBackPressed(exitCallBack);
    }

    @Override
    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        super.onDestroy(activity, completeCallBack);
        Matrix.destroy(DDSDKCore.getInstance().getActivity());
    }

    /**
     * 登陆的调用
     */
    protected void doSdkLogin() {
        // Orientation is sampled from the current activity when login starts, so the login screen
        // matches the layout at that moment.
        boolean isLandScape = isScreenLandscape(DDSDKCore.getInstance().getActivity());
        Intent intent = getLoginIntent(isLandScape);
        Matrix.execute(DDSDKCore.getInstance().getActivity(), intent, mQHLoginCallback);
    }

    private Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(DDSDKCore.getInstance().getActivity(), ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("function_code", 257);
        return intent;
    }


    private Intent getSwitchAccountIntent() {
        Intent intent = new Intent(DDSDKCore.getInstance().getActivity(), ContainerActivity.class);
        intent.putExtra("screen_orientation",
                isScreenLandscape(DDSDKCore.getInstance().getActivity()));
        intent.putExtra("function_code", 258);
        return intent;
    }


    /**
     * A cancel result (see isCancelLogin) and a result without a usable token both report
     * switchAccount(false) with a distinct message. On success the token is passed as the third
     * argument, and the user id slot is left empty.
     */
    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            if (isCancelLogin(data)) {
                mddInitCallBack.switchAccount(false, "", "", "切换账号被取消");
            } else {
                // mAccessToken is overwritten even when parsing fails, which leaves it null for
                // later readers such as mhandler.
                mAccessToken = parseAccessTokenFromLoginResult(data);
                if (!TextUtils.isEmpty(mAccessToken)) {
                    mddInitCallBack.switchAccount(true, "", mAccessToken, "switchsuccess");

                } else {
                    mddInitCallBack.switchAccount(false, "", "", "切换账号失败");
                }
            }
        }
    };

    /**
     * Main-looper handler that reports login success with the current mAccessToken for any
     * message. It ignores the message's what and payload.
     */
    private Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginParam loginParam = new LoginParam();
            loginParam.setBasicParams("", mAccessToken);
            mddLoginCallBack.succeed(loginParam, "success");
        }
    };


    /**
     * which is read from the exit result JSON. A value of 0 does nothing. Any other value,
     * including the -1 default when the key is missing, calls onChannelHasExitView. Invalid JSON
     * is only printed, and no exit callback fires.
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            try {
                JSONObject quitResult = new JSONObject(data);
                int which = quitResult.optInt("which", -1);
                switch (which) {
                    case 0:
                        break;
                    default:
                        mExitCallBack.onChannelHasExitView();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * isCancelLogin treats errno -1 or a missing errno as a cancel. Non-JSON data is not a cancel;
     * it falls through to token parsing, yields null and fails the login.
     */
    private IDispatcherCallback mQHLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            if (isCancelLogin(data)) {
                mddLoginCallBack.cancelled();
            } else {
                mAccessToken = parseAccessTokenFromLoginResult(data);
                if (!TextUtils.isEmpty(mAccessToken)) {
                    // A new token: payments that an earlier token error held back may run again.
                    isAccessTokenValid = true;
                    isQTValid = true;
                    LoginParam loginParam = new LoginParam();
                    // Only the access token identifies the user; the id slot is passed empty.
                    loginParam.setBasicParams("", mAccessToken);
                    mddLoginCallBack.succeed(loginParam, "success");
                } else {
                    mddLoginCallBack.failed("failed");

                }
            }
        }
    };

    /**
     * error_code falls back to 0 when the key is absent, so a JSON result without it is reported
     * as success. If data is not valid JSON, the error is only logged and mddPayCallBack is not
     * called. succeed takes its order id from the mOrderParams stored by the latest ddPay.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            LogUtil.d(TAG, "mPayCallback, data is " + data);

            if (TextUtils.isEmpty(data)) {
                mddPayCallBack.failed("data is null");
            } else {
                /* 解析 data 中关键字段 */
                boolean isCallbackParseOk = false;
                try {
                    JSONObject jsonRes = new JSONObject(data);

                    // With no error_code key, optInt returns 0, which lands in the success branch.
                    int errorCode = jsonRes.optInt("error_code");
                    isCallbackParseOk = true;
                    switch (errorCode) {
                        case 0:
                            mddPayCallBack.succeed(mOrderParams.getOrderId(), data);
                            break;
                        case -2:
                            // A -2 result clears both token flags, so a payment that fails this
                            // way does not block the next one.
                            isAccessTokenValid = true;
                            isQTValid = true;
                            jsonRes.optString("error_msg");
                            mddPayCallBack.failed(data);
                            break;
                        case -1:
                            mddPayCallBack.cancelled(data);
                            break;
                        case 1:
                            mddPayCallBack.failed(data);
                            break;
                        case 4009911:
                            // After 4009911, doSdkPay refuses further online payments until a
                            // login or a -2 result resets the flag.
                            isQTValid = false;
                            mddPayCallBack.failed(data);
                            break;
                        case 4010201:
                            isAccessTokenValid = false; // access_token错误
                            mddPayCallBack.failed(data);
                            break;
                        default:
                            mddPayCallBack.failed(data);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    private void doSdkPay(int functionCode, String notify_url) {

        // When Matrix is offline the token flags are not checked. A token that 360 refused at an
        // earlier payment fails the payment with that code until the next login.
        if (!Matrix.isOnline() || (isAccessTokenValid && isQTValid)) {
            // ddPay only passes 1025, which getQihooPayInfo maps to a built pay info.
            QihooPayInfo payInfo = getQihooPayInfo(functionCode, notify_url);

            Intent intent = getPayIntent(payInfo, functionCode, notify_url);
            intent.putExtra("function_code", functionCode);
            LogUtil.d(TAG, "doSdkPay>>>");
            Matrix.invokeActivity(DDSDKCore.getInstance().getActivity(), intent, mPayCallback);
        } else {
            // The error code is inferred from the flags. If isAccessTokenValid is still true, the
            // QT flag must be the one cleared, so 4009911 is sent. Otherwise 4010201 is sent, even
            // when both flags are false.
            mddPayCallBack.failed("{\"error_code\":" + (isAccessTokenValid ? 4009911 : 4010201) + "}");
        }
    }

    /**
     * Codes 1025, 1035 and 1036 all build the same info from mOrderParams and the session; any
     * other code returns null.
     */
    protected QihooPayInfo getQihooPayInfo(int functionCode, String notify_url) {
        QihooPayInfo payInfo = null;

        if (functionCode == 1025) {
            payInfo = getQihooPay(notify_url);
        }

        if (functionCode == 1036
                || functionCode == 1035) {
            payInfo = getQihooPay(notify_url);
        }
        return payInfo;
    }


    /**
     * Copies pay-info and mOrderParams fields into the extras of a Matrix container intent. The
     * pay info supplies ids, amount and names, while the order supplies server, role and currency
     * details. It reads mOrderParams directly, so it must run after ddPay stores an order.
     */
    protected Intent getPayIntent(QihooPayInfo pay, int functionCode, String notify_url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation",
                isScreenLandscape(DDSDKCore.getInstance().getActivity()));
        bundle.putString("qihoo_user_id", pay.getQihooUserId());
        bundle.putString("amount", pay.getMoneyAmount());
        bundle.putString("product_name", pay.getProductName());
        bundle.putString("product_id", pay.getProductId());
        bundle.putString("notify_uri", notify_url);
        bundle.putString("app_name", pay.getAppName());
        // Text typed into appUserNameEdit overrides the session name. An empty field or no field
        // falls back to pay.getAppUserName().
        if (appUserNameEdit != null && !TextUtils.isEmpty(appUserNameEdit.getEditableText().toString())) {
            bundle.putString("app_user_name", appUserNameEdit.getEditableText().toString());
        } else {
            bundle.putString("app_user_name", pay.getAppUserName());
        }
        bundle.putString("app_user_id", pay.getAppUserId());
        bundle.putString("app_order_id", pay.getAppOrderId());
        bundle.putInt("function_code", functionCode);

        bundle.putInt("PRODUCT_COUNT", mOrderParams.getProductCount());
        bundle.putString("SERVER_ID", String.valueOf(mOrderParams.getServerId()));
        bundle.putString("SERVER_NAME", mOrderParams.getServerName());
        bundle.putInt("EXCHANGE_RATE", mOrderParams.getExchangeRate());
        bundle.putString("GAMEMONEY_NAME", mOrderParams.getCurrencyName());

        bundle.putString("ROLE_ID", mOrderParams.getRoleId());
        bundle.putString("ROLE_NAME", mOrderParams.getRoleName());
        bundle.putInt("ROLE_GRADE", Integer.valueOf(mOrderParams.getLv()));
        bundle.putInt("ROLE_BALANCE", Integer.valueOf(mOrderParams.getBalance()));
        bundle.putString("ROLE_VIP", mOrderParams.getVip());
        bundle.putString("ROLE_USERPARTY", mOrderParams.getPartyName());
        Intent intent = new Intent(DDSDKCore.getInstance().getActivity(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 根据当前订单参数和用户会话生成计费点信息
     */
    private QihooPayInfo getQihooPay(String notify_url) {

        // These empty defaults remain when the session extra is missing or not JSON. Because id is
        // read first, a missing name keeps the parsed id but an empty name.
        String userID = "";
        String userName = "";
        try {
            String extra = DDSDKCore.getInstance().getUserSession().getExtra();
            JSONObject obj = new JSONObject(extra);
            userID = obj.getString("id");
            userName = obj.getString("name");
        } catch (Exception e) {
        }

        String productName = mOrderParams.getProductName();
        String productId = mOrderParams.getProductId();
        String price = mOrderParams.getPrice();
        String orderID = mOrderParams.getOrderId();
        // The rate is stored as text in the pay info; getPayIntent sends the order's integer rate
        // separately as EXCHANGE_RATE.
        String rate = String.valueOf(mOrderParams.getExchangeRate());

        QihooPayInfo qihooPay = new QihooPayInfo();
        qihooPay.setQihooUserId(userID);
        qihooPay.setMoneyAmount(price);
        qihooPay.setExchangeRate(rate);
        qihooPay.setProductName(productName);
        qihooPay.setProductId(productId);
        qihooPay.setNotifyUri(notify_url); // 异步回调地址
        qihooPay.setAppName(mOrderParams.getAppName());
        qihooPay.setAppUserName(userName);
        // The session id fills both the qihoo user id and the app user id.
        qihooPay.setAppUserId(userID);
        qihooPay.setAppOrderId(orderID);

        return qihooPay;
    }


    /**
     * 判断是否是横屏显示
     *
     * @param context Context上下文
     * @return 横屏时为 true
     */
    public static boolean isScreenLandscape(Context context) {
        boolean isLandscape = false;
        // A null context or configuration returns false, the same result as portrait.
        if (null != context) {
            Configuration config = context.getResources().getConfiguration();
            if (null != config) {
                isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return isLandscape;
    }


    /**
     * 解析token
     *
     * @param loginRes 返回信息
     * @return accessToken
     */
    private String parseAccessTokenFromLoginResult(String loginRes) {

        // Returns null when loginRes is not JSON or lacks data.access_token. Callers test the
        // result with TextUtils.isEmpty, so null and an empty token are handled alike.
        String accessToken = null;
        JSONObject obj;
        try {
            obj = new JSONObject(loginRes);
            JSONObject data = obj.getJSONObject("data");
            accessToken = data.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Only a JSON result whose errno is -1 or absent counts as a cancel. For example, {"errno":0}
     * is not a cancel, while {} is. Unparseable data returns false.
     */
    private boolean isCancelLogin(String data) {
        try {
            JSONObject ret = new JSONObject(data);
            int errno = ret.optInt("errno", -1);
            if (-1 == errno) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
