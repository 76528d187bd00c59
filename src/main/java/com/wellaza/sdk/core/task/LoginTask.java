/*
 * Runs a channel login against the SDK server on an AsyncTask: doInBackground builds the parameter
 * map, signs it into an Authorization header and posts it, then onPostExecute parses the JSON
 * reply on the UI thread. A status of 1 with a data object persists the user session, sends
 * new-user events when is_new equals the flag, and passes fpid and session_key to the login
 * callback; anything else reports failure. Success, non-1 statuses and JSON errors each produce a
 * RUM service-monitoring event; a null reply does not.
 */
package com.wellaza.sdk.core.task;

import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.net.HttpRequester;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.net.ResponseCallBack;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseRequestTask {

    /**
     * Compared with the server's is_new field to decide whether new-user events are sent.
     */
    private static int NEW_USER_FLAG =1;

    private BaseLoginParams loginParams;
    private SDKInterface.LoginCallBack loginCallBack;

    public LoginTask(BaseLoginParams loginParams, SDKInterface.LoginCallBack loginCallBack){
        this.loginParams = loginParams;
        this.loginCallBack = loginCallBack;
    }

    /**
     * 创建登录参数
     */
    public HashMap<String, Object> buildParams () {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("game_id", DDSDKCore.getInstance().getAppInfo().getAppId());
        params.put("platUid", loginParams.getChannelUid());
        params.put("platToken", loginParams.getChannelToken());
        params.put("channelId", DDSdk.getInstance().getChannelId());
        params.put("platform", "1");
        // extraJson is added only for a non-null, non-empty extras map; otherwise the key is
        // absent.
        if(loginParams.getExtraParams() != null && loginParams.getExtraParams().size() > 0){
            params.put("extraJson", new JSONObject(loginParams.getExtraParams()).toString());
        }
        // handleResult reads this key back as the traced method name.
        params.put("method", "login_with_channel");
        return params;
    }

    protected JSONObject requestLogin(Integer... integers) {
        JSONObject obj = null;
        //网络不可用
        if (!NetWorkUtil.isNetworkConnected()) {
            obj = new JSONObject();
            try {
                obj.put("status", -10);
                obj.put("msg", "网络不可用");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A one-element array lets the anonymous callback store the response.
            final JSONObject[] resp = {null};
            String url = RemoteManager.getInstance().getLoginUrl();
            HashMap<String, Object> params = buildParams();
            HashMap<String, String> headers = new HashMap<String, String>();
            // The signature covers the exact map that is posted.
            headers.put("Authorization", CipherUtil.makeSignature(params));
            HttpRequester.getInstance().request(url, params, headers, new ResponseCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        resp[0] = response;
                    }
                }
            });
            // obj stays null unless the callback ran before request() returned; handleResult then
            // reports "null resp".
            if (resp != null) {
                obj = resp[0];
            }
        }
        return obj;
    }

    protected void handleResult(JSONObject jsonObject) {
        String url = RemoteManager.getInstance().getLoginUrl();
        HashMap<String, Object> params = buildParams();
        String method = "login_with_channel";
        // buildParams always puts "method", so the default above applies only if that changes.
        if (params.containsKey("method")) {
            method = String.valueOf(params.get("method"));
        }
        String requestParams = params.toString();
        String traceId = UUID.randomUUID().toString();
        // startTime is taken when the result arrives, so the traced duration covers parsing and
        // callbacks, not the network call.
        long startTime = System.currentTimeMillis();
        if (jsonObject == null) {
            loginCallBack.failed("null resp");
        } else {
            LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, "LoginTask", String.format("LoginTask respons:%s", jsonObject.toString()));
            try {
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    String data = jsonObject.getString("data");
                    JSONObject userJson = new JSONObject(data);
                    if (userJson != null) {
                        //更新userSession

                        DDSDKCore.getInstance().persistUserSession(userJson, this.loginParams.getChannelUid(), this.loginParams.getChannelToken());

                        // A missing fpid, session_key or is_new makes these getters throw, sending
                        // control to the JSONException branch after the session was already
                        // persisted.
                        String fpid = userJson.getString("fpid");
                        String sessionKey = userJson.getString("session_key");
                        int isNew = userJson.getInt("is_new");
                        if (isNew == NEW_USER_FLAG) {
                            BiTraceManager.getInstance().sendNewUser();
                            DDTGATraceManager.getInstance().sendNewUser(fpid);
                        }
                        // The game is notified before the RUM event is sent.
                        loginCallBack.succeed(fpid, sessionKey, "成功");
                        long endTime = System.currentTimeMillis();
                        int duration = (int) (endTime - startTime);
                        // length() counts top-level keys of the reply, not bytes; e.g.
                        // {"status":1,"data":"..."} gives 2.
                        int contentLength = jsonObject.length();
                        DDRumManager.getInstance().traceServiceMonitoring(method, url, "success", duration, 0, contentLength, requestParams, traceId, "sdk", startTime, endTime, jsonObject.toString());
                    } else {
                        loginCallBack.failed("DDSdk获取用户信息失败，请重新登录");
                    }
                } else {
                    String fail = "失败";
                    // Without a msg field the failure text stays the default.
                    if (jsonObject.has("msg")) {
                        fail = jsonObject.getString("msg");
                    }
                    loginCallBack.failed(fail);
                    long endTime = System.currentTimeMillis();
                    int duration = (int) (endTime - startTime);
                    int contentLength = jsonObject.length();
                    DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:%s", fail), duration, 0, contentLength, requestParams, traceId, "sdk", startTime, endTime, jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loginCallBack.failed("DDSdk获取用户信息失败，请重新登录");
                long endTime = System.currentTimeMillis();
                int duration = (int) (endTime - startTime);
                // jsonObject is non-null here because the null case was handled before the try.
                int contentLength = jsonObject.length();
                // Uses the localized message when present, else the plain message; if both are
                // empty the trace gets a fixed placeholder.
                String exceptionString = TextUtils.isEmpty(e.getLocalizedMessage())?e.getMessage() : e.getLocalizedMessage();
                DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:%s", e.getMessage()), duration, 0, contentLength, requestParams, traceId, "sdk", startTime, endTime, TextUtils.isEmpty(exceptionString) ? "JSONException is null" : exceptionString);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Called with no arguments; the execute arguments are ignored.
        return requestLogin();
    }

    @Override
    public Object getRequestParam() {
        return buildParams();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The background result is a JSONObject or null, so the cast holds.
        handleResult((JSONObject) o);
    }
}
