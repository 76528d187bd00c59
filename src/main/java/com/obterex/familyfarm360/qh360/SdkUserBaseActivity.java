/*
 * Wraps the Matrix SDK's login, payment, quit and role-statistics calls around one host activity,
 * which init must set before any other call. Login results arrive in mLoginCallback, which clears
 * the cached token, user info and offline state, records the login time and passes the parsed
 * TokenInfo to onLogin. The quit dialog's callback can finish the activity and set a flag that
 * onDestroy later reads to kill the process. doSdkGetUserInfoByCP builds the role-event map that
 * Matrix.statEventInfo uploads.
 */
package com.obterex.familyfarm360.qh360;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkUserBaseActivity implements LoginListener {

    protected static boolean isAccessTokenValid = true;
    protected static boolean isQTValid = true;
    private static final String TAG = "QH360-SdkUserBase";
    protected TokenInfo mTokenInfo;  //登录时获取的信息
    protected QihooUserInfo mQihooUserInfo;  //登录成功后获取的用户信息
    protected Activity act = null;
    private boolean mIsInOffline = false;  //是否处于离线状态
    /**
     * Login time in whole seconds since the epoch. It stays null until the first login result that
     * is not treated as a cancel.
     */
    protected Long mLoginTime = null;

    public void init(Activity activity) {
        act = activity;
    }

    /**
     * 执行登录。
     *
     * @param isLandScape 是否横屏显示登录界面
     */
    public void doSdkLogin(boolean isLandScape) {
        Intent it = getLoginIntent(isLandScape);
        Log.d(TAG, "in doSdkLogin");
        Matrix.execute(act, it, mLoginCallback);
    }

    /**
     * 支付函数。
     *
     * @param data     订单信息，其中包括商品名称，价格，透传参数等。
     * @param callback 用来接收支付结果的callback。
     */
    public void doSdkPay(Intent data, IDispatcherCallback callback) {
        // The caller's intent is changed in place, so it still carries this function_code extra
        // after the call.
        data.putExtra("function_code", 1025);
        Matrix.invokeActivity(act, data, callback);
    }

    /**
     * 显示退出界面。
     */
    public void doSdkQuit(Activity act, boolean isLandScape) {
        // The act parameter shadows the field, so the dialog opens over the passed activity, while
        // the intent's context comes from the activity given to init.
        Intent intent = getQuitIntent(isLandScape);
        Matrix.invokeActivity(act, intent, mQuitCallback);
    }

    private Intent getLoginIntent(boolean isLandScape) {
        Intent it = new Intent(act, ContainerActivity.class);
        it.putExtra("screen_orientation", isLandScape);
        it.putExtra("login_show_close_icon", false);//设置是否显示登录窗口的关闭按钮
        it.putExtra("function_code", 257);
        it.putExtra("show_autologin_switch", true);//显示自动登录开关
        return it;
    }

    private Intent getQuitIntent(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(act, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Results treated as cancellation are ignored. For any other result, the old token and user
     * info are cleared before onLogin so they cannot outlive the new login.
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            if (!isCancelLogin(data)) {
                mIsInOffline = false;  //标识当前状态不是离线
                mTokenInfo = null;
                mQihooUserInfo = null;

                Date now = new Date();
                // Dividing the milliseconds by 1000 truncates to seconds, so 1234567890 ms becomes
                // 1234567 s.
                mLoginTime = now.getTime() / 1000;

                onLogin(TokenInfo.parseJson(data));
            }
        }
    };

    // errno为-1时视为取消登录
    private boolean isCancelLogin(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing errno also defaults to -1, so such a result counts as a cancel and its raw
            // text is shown in a toast. Data that cannot be parsed falls through to false and is
            // handled as a login.
            int errorCode = json.optInt("errno", -1);
            if (-1 == errorCode) {
                Toast.makeText(act, data, Toast.LENGTH_LONG).show();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Created along with the instance, so it is bound to the Looper of the thread that constructs
     * this object.
     */
    private Handler mHandler = new Handler();
    private boolean mShouldGameKillProcessExit = false;

    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data)

        {
            Log.d(TAG, "mQuitCallback, data is " + data);
            JSONObject json;
            try {
                json = new JSONObject(data);
                int which = json.optInt("which", -1);
                String label = json.optString("label");
                Toast.makeText(act, "按钮标识：" + which + "，按钮描述:" + label, Toast.LENGTH_LONG).show();

                // Only button 0 keeps the game running. A value of 2, a missing value (-1) or any
                // other value finishes the activity and marks the process to be killed. Malformed
                // JSON is only logged.
                switch (which) {
                    case 0:
                        break;
                    case 2:
                    default:
                        doGameKillProcessExit();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void doGameKillProcessExit() {
            Log.d(TAG, "doGameKillProcessExit");
            act.finish();
            // Set here so that a later onDestroy call sees it.
            mShouldGameKillProcessExit = true;
        }
    };

    public void onDestroy() {

        if (mShouldGameKillProcessExit) {
            // The kill is posted rather than run directly, so the message being handled now
            // finishes first.
            mHandler.post(new Runnable() {
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }

    /*检查登录信息，未登录时提示用户*/
    public boolean checkLoginInfo(QihooUserInfo userInfo) {
        // In offline mode the check always passes. Otherwise a null or invalid user gets a toast
        // and the method returns false.
        if (!mIsInOffline && (userInfo == null || !userInfo.isValid())) {
            Toast.makeText(act, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /************
     * 以下为上传用户信息部分的代码。
     ************/
    final String types[] = {"enterServer", "levelUp", "createRole", "exitServer"};

    /**
     * type indexes types, so it must be 0 to 3; other values throw ArrayIndexOutOfBoundsException.
     * friends is a space-separated list of role ids and must not be null. Zone, profession, power
     * and party fields are sent as the constants 0 or "无".
     */
    protected void doSdkGetUserInfoByCP(int type, String id, String name,
                                        int level, int vip, String friends) {
        HashMap<String, Object> statInfoMap = new HashMap<String, Object>();
        statInfoMap.put("type", types[type]);  //角色状态：enterServer、levelUp、createRole、exitServer
        statInfoMap.put("zoneid", 0);//服务器id
        statInfoMap.put("zonename", "无");  //服务器名称
        statInfoMap.put("roleid", id);  //角色id
        statInfoMap.put("rolename", name);  //角色名称
        statInfoMap.put("professionid", 0);  //职业id
        statInfoMap.put("profession", "无");  //职业
        statInfoMap.put("gender", "无");  //性别
        statInfoMap.put("rolelevel", level);  //角色等级
        statInfoMap.put("power", 0); //战力
        statInfoMap.put("vip", vip);
        statInfoMap.put("partyid", 0);
        statInfoMap.put("partyname", "无");
        statInfoMap.put("partyroleid", 0);
        statInfoMap.put("partyrolename", "无");

        // Splitting on single spaces gives empty pieces where spaces repeat, and the length check
        // drops them: "a  b" splits into "a", "" and "b", which yields two friend entries.
        String[] fr = friends.split(" ");
        try {
            ArrayList<JSONObject> friendsArray = new ArrayList<JSONObject>();
            for (String f : fr) {
                if (f.length() > 0) {
                    JSONObject jo = new JSONObject();
                    jo.put("roleid", f);
                    jo.put("intimacy", 0);  //亲密度
                    jo.put("nexusid", 0);  //关系id
                    jo.put("nexusname", "好友");
                    friendsArray.add(jo);
                }
            }
            // The list's toString joins the objects into one bracketed, comma-separated string, so
            // friendlist is sent as text.
            statInfoMap.put("friendlist", friendsArray.toString());
            Log.i(TAG, "uploadUserInfo - friendlist = " + friendsArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Matrix.statEventInfo(act, statInfoMap);
    }
}
