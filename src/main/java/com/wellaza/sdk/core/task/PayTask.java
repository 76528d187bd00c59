/*
 * Requests an order id for a purchase: buildParams gathers the app id from pay config, the user
 * fpid from the current session, price, product and channel plus optional order, server and extra
 * data; doInBackground posts them to the pay URL and onPostExecute parses the reply. Status 1 with
 * an order id passes the id and extra data, or msg when extra data is empty, to the pay callback;
 * other statuses report code "0" and JSON errors code "-1". Every non-null reply is also recorded
 * as a RUM monitoring event.
 */
package com.wellaza.sdk.core.task;

import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.HttpRequester;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.net.ResponseCallBack;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.param.PayOrderParams;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask extends BaseRequestTask {

    private static String TAG = "ddOneSDK--" +  PayTask.class.getSimpleName();
    private static int DEFAULT_FLAG =1;

    private PayOrderParams payParams;
    private SDKInternalCallBack.PayCallBack payCallBack;

    public PayTask(PayOrderParams payParams, SDKInternalCallBack.PayCallBack payCallBack) {

        this.payParams = payParams;
        this.payCallBack = payCallBack;
    }

    /**
     * 创建支付订单参数
     */
    public HashMap<String, Object> buildParams () {
        HashMap<String, Object> params = new HashMap();
        params.put("appid", DDSdk.getInstance().getConfigReader().getPayConfig().get("appid").getStringValue());
        // Only logs whether a session exists; the next line dereferences it, so a user session
        // must already be stored, as LoginTask does on success.
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, DDSDKCore.getInstance().getUserSession() == null? "paytask session==null":"paytask session!=null");
        params.put("uid", DDSDKCore.getInstance().getUserSession().getFpid());
        // The price is sent as its string form.
        params.put("amount", ""+payParams.getPrice());
        params.put("channel_id", DDSdk.getInstance().getChannelId());
        params.put("product_id", payParams.getProductId());
        // app_order is omitted when the game gives no order number or an empty one.
        if(!TextUtils.isEmpty(payParams.getOrderNum())){
            params.put("app_order", payParams.getOrderNum());
        }

        if(!TextUtils.isEmpty(""+payParams.getAppServerId())){
            params.put("appservid", String.valueOf(payParams.getAppServerId()));
        }
        // through_cargo is always put, even when the game extra is null.
        params.put("through_cargo", payParams.getGameExtra());

        /**
         * 额外参数放入map中,DDSDKCore中,在此处获取
         */
        HashMap<String, String> extras = DDSDKCore.getInstance().mPayExtra;
        if(extras != null && extras.size() > 0){
            params.put("extra_json", new JSONObject(extras).toString());
        }
        return params;
    }

    protected JSONObject requestPayOrder(Integer... integers) {

        final JSONObject[] resp = {null};
        String url = RemoteManager.getInstance().getmPayUrl();
        HashMap<String, Object> params = buildParams();
        HttpRequester.getInstance().request(url, params, null, new ResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    resp[0] = response;
                }
            }
        });
        // Null unless the callback filled the array before request() returned; handleResult then
        // reports failure code "0".
        return resp != null ? resp[0] : null;
    }

    protected void handleResult(JSONObject jsonObject) {
        String url = RemoteManager.getInstance().getmPayUrl();
        // Rebuilt only for tracing, which reads the user session again.
        HashMap<String, Object> payOrderParams = buildParams();
        // buildParams never puts a "method" key, so this name is what gets traced.
        String method = "request_pay_order_id";
        if(payOrderParams.containsKey("method")){
            method = String.valueOf(payOrderParams.get("method"));
        }
        String requestParams = payOrderParams.toString();
        String traceId = UUID.randomUUID().toString();
        long startTime = System.currentTimeMillis();

        if(jsonObject == null){
            payCallBack.failed("0", "请求返回值为空，请求订单号失败");
        }else{
            LogUtil.terminal(LogUtil.LogType.d, null, "PayTask", String.format("PayTask respons:%s", jsonObject.toString()));
            try {
                int status = jsonObject.getInt("status");
                if(status == 1){
                    // A missing order_id makes getString throw, so that case ends in the
                    // JSONException branch with code "-1".
                    String orderId = jsonObject.getString("order_id");
                    if(orderId != null) {

                        // extra_data must be present or getString throws; an empty value falls
                        // back to msg, e.g. extra_data "" and msg "ok" gives "ok".
                        String extraData = jsonObject.getString("extra_data");
                        if(TextUtils.isEmpty(extraData)){//extraData可能为空
                            extraData = jsonObject.getString("msg");
                        }
                        payCallBack.succeed(orderId, extraData);
                    }else{
                        payCallBack.failed("0", "请求DD订单号失败");
                    }

                    long endTime = System.currentTimeMillis();
                    int duration = (int) (endTime - startTime);
                    int contentLength = jsonObject.length();
                    // The order id is part of the traced result text.
                    DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("success:%s", orderId), duration, 0, contentLength, requestParams, traceId, "sdk", startTime, endTime);
                }else{
                    // The server status is not passed to the game, only to the trace below.
                    payCallBack.failed("0", "请求订单号失败");
                    long endTime = System.currentTimeMillis();
                    int duration = (int) (endTime - startTime);
                    int contentLength = jsonObject.length();
                    DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:errorcode:%s", status), duration, 0, contentLength, requestParams, traceId, "sdk", startTime, endTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The game receives code "-1" and the parser's message.
                payCallBack.failed("-1", e.getMessage());
                long endTime = System.currentTimeMillis();
                int duration = (int) (endTime - startTime);
                int contentLength = jsonObject.length();
                DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:%s", e.getMessage()), duration, 0, contentLength, requestParams, traceId, "sdk", startTime, endTime);
            }
        }
    }
    @Override
    protected Object doInBackground(Object[] objects) {
        // Called with no arguments; the execute arguments are ignored.
        return requestPayOrder();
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
