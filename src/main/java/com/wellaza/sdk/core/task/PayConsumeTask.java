/*
 * Sends a consume request to the consume URL with order and account fields copied from a
 * caller-supplied map, then reports the server's status to a consume callback. doInBackground
 * builds the parameters through getRequestParam and posts them with no headers; onPostExecute
 * treats status 0 as success and any other status, a null reply or a JSON error as failure with a
 * code.
 */
package com.wellaza.sdk.core.task;

import android.app.Activity;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.net.HttpRequester;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.net.ResponseCallBack;
import com.wellaza.sdk.core.proguardkeep.Proguard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConsumeTask extends BaseRequestTask<HashMap<String, Object>, Integer, JSONObject> implements Proguard {

    /**
     * Each key names both the entry read from the caller's map and the entry sent to the server.
     */
    public static String ORDER_ID = "order_id";
    public static String ACCOUNT_TYPE = "account_type";
    public static String OPEN_ID = "openid";
    public static String OPEN_KEY = "openkey";
    public static String PF = "pf";
    public static String PFKEY = "pfkey";
    public static String ZONEID = "zoneid";
    public static String PAY_TOKEN = "pay_token";

    private HashMap<String,String>mParams;
    private SDKInternalCallBack.MoneyCustomeCallBack mCallBack;


    /**
     * extraParams must hold every key read in getRequestParam; missing ones are sent as null,
     * except zoneid, which cannot be missing.
     */
    public PayConsumeTask(Activity activity, HashMap<String,String> extraParams, SDKInternalCallBack.MoneyCustomeCallBack consumeCallBack) {
        mParams = extraParams;
        mCallBack = consumeCallBack;
    }


    @Override
    protected JSONObject doInBackground(Integer... integers) {

        // A one-element array lets the anonymous callback store the response.
        final JSONObject[] obj= new JSONObject[]{null};
        String consumeUrl = RemoteManager.getInstance().getConsumeUrl();
        HttpRequester.getInstance().request(consumeUrl, getRequestParam(), null, new ResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    obj[0] = response;
                }
            }
        });
        // Null unless the callback filled the array before request() returned; onPostExecute then
        // fails with code -1.
        return obj != null ? obj[0] : null;
    }

    @Override
    public HashMap<String, Object> getRequestParam() {

        HashMap<String,Object> result = new HashMap<String, Object>();

        result.put(ORDER_ID, mParams.get(ORDER_ID));
        result.put(ACCOUNT_TYPE, mParams.get(ACCOUNT_TYPE));
        result.put(OPEN_ID, mParams.get(OPEN_ID));
        result.put(OPEN_KEY, mParams.get(OPEN_KEY));
        result.put(PF, mParams.get(PF));
        result.put(PFKEY, mParams.get(PFKEY));
        int zoneid = Integer.valueOf(mParams.get(ZONEID));
        // For example zoneid "0" is sent as 1 and "5" as 5.
        result.put(ZONEID, zoneid == 0? 1 : zoneid);//区服不能传0
        result.put(PAY_TOKEN, mParams.get(PAY_TOKEN));

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {

        if (jsonObject == null){
            mCallBack.failed(-1,"请求返回值为空，请求订单号失败");
            return;
        }
        try {

            int status = jsonObject.getInt("status");

            // Success here is status 0, unlike the login and pay-order replies, which use 1; a
            // non-zero status is passed to the callback as the error code.
            if (status == 0) {
                mCallBack.succeed(jsonObject.getString("msg"));
            } else {
                mCallBack.failed(status, jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // A missing status or msg reports code -1 with the parser's message.
            mCallBack.failed(-1, e.getMessage());
        }

    }
}
