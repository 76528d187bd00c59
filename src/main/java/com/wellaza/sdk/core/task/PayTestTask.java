/*
 * Runs a simulated payment for an order as an AsyncTask. doInBackground calls requestPayTest,
 * which builds transid and exorderno from orderJson, sets a 50 s timeout and posts to the pay-test
 * URL. onPostExecute hands the reply to handleResult, which reports through payCallBack and,
 * whenever a reply arrived, sends a trace to DDRumManager.
 */
package com.wellaza.sdk.core.task;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.HttpRequester;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.net.ResponseCallBack;
import com.wellaza.sdk.core.util.LogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simulated payment for an order: posts transid and exorderno and reports the server's reason on
 * success.
 */
public class PayTestTask extends BaseRequestTask {

    private static String TAG = "ddOneSDK--" +  PayTestTask.class.getSimpleName();
    private static int DEFAULT_FLAG =1;

    private JSONObject orderJson;
    private SDKInternalCallBack.PayCallBack payCallBack;

    /**
     * orderJson must hold pre_order_id: buildParams reads it for every request, and handleResult
     * reads it again on success.
     */
    public PayTestTask(JSONObject orderJson, SDKInternalCallBack.PayCallBack payCallBack){
        this.orderJson = orderJson;
        this.payCallBack = payCallBack;
    }

    /**
     * 创建支付测试参数
     */
    public HashMap<String, Object> buildParams () {
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            // nanoTime gives a new transid on every call, so the map rebuilt in handleResult
            // carries a different transid than the one sent.
            params.put("transid", System.nanoTime());
            // A missing pre_order_id makes getString throw here; the exception is only printed, so
            // the map is still returned with transid but no exorderno.
            params.put("exorderno", orderJson.getString("pre_order_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    protected JSONObject requestPayTest(Integer... integers) {

        final JSONObject[] resp = {null};
        String url = RemoteManager.getInstance().getPayTestUrl();
        HashMap<String, Object> params = buildParams();
        HttpRequester requester = HttpRequester.getInstance();
        // 50000 ms is 50 s, set on the requester before this request.
        requester.setTimeout(50000);
        requester.request(url, params, null, new ResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    resp[0] = response;
                }
            }
        });
        // resp is never null, so this returns resp[0], which is set only if the callback ran
        // before request returned.
        return resp != null ? resp[0] : null;
    }

    /**
     * Called from onPostExecute, so payCallBack runs on the thread that delivers AsyncTask
     * results. The params rebuilt here serve only the trace text.
     */
    protected void handleResult(JSONObject jsonObject) {
        String url = RemoteManager.getInstance().getPayTestUrl();
        HashMap<String, Object> params = buildParams();
        String method = "Pay_simulation_task";
        // buildParams never adds a method key, so method always stays "Pay_simulation_task".
        if(params.containsKey("method")){
            method = String.valueOf(params.get("method"));
        }
        String requestParams = params.toString();
        String traceId = UUID.randomUUID().toString();
        long startTime = System.currentTimeMillis();
        // Failure messages are wrapped as {"msg": ...} JSON text, unlike PayTask, which passes
        // plain text.
        JsonObject obj = new JsonObject();
        if(jsonObject == null){
            // The empty-response path reports failure without sending any trace.
            obj.addProperty("msg", "请求返回值为空，请求订单号失败");
            // "0" marks an empty response or a server failure; "-1" marks a parse error.
            payCallBack.failed("0", obj.toString());
        }else{
            LogUtil.terminal(LogUtil.LogType.d, null, "PayTask", String.format("PayTask respons:%s", jsonObject.toString()));
            try {
                int status = jsonObject.getInt("status");
                // Status 1 also needs a reason field; without it the JSONException path reports
                // "-1" instead of success.
                if(status == 1){
                    // The order id comes from orderJson, not from the server reply; if it is
                    // missing, the JSONException path reports "-1".
                    String orderId = orderJson.getString("pre_order_id");
                    String extraData = jsonObject.getString("reason");
                    payCallBack.succeed(orderId, extraData);
                    long endTime = System.currentTimeMillis();
                    int duration = (int) (endTime - startTime);
                    // length() counts top-level keys, so {"status":1,"reason":"ok"} gives 2.
                    int contentLength = jsonObject.length();
                    DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("success:%s", orderId), duration, 0, contentLength, requestParams, traceId, "sdk", startTime, endTime);
                }else{
                    obj.addProperty("msg", "请求订单号失败");
                    payCallBack.failed("0", obj.toString());
                    long endTime = System.currentTimeMillis();
                    int duration = (int) (endTime - startTime);
                    int contentLength = jsonObject.length();
                    // The status is embedded in the trace result, so status 3 gives
                    // "fail:errorcode:3".
                    DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:errorcode:%s", status), duration, 0, contentLength, requestParams, traceId, "sdk", startTime, endTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                obj.addProperty("msg", e.getMessage());
                // An exception thrown after payCallBack.succeed also lands here and then reports
                // failure. The same happens with a null getMessage, which addProperty stores as a
                // JSON null in msg.
                payCallBack.failed("-1", obj.toString());
                long endTime = System.currentTimeMillis();
                int duration = (int) (endTime - startTime);
                int contentLength = jsonObject.length();
                DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:%s", e.getMessage()), duration, 0, contentLength, requestParams, traceId, "sdk", startTime, endTime);
            }
        }
    }
    @Override
    protected Object doInBackground(Object[] objects) {

        return requestPayTest();
    }

    @Override
    public Object getRequestParam() {
        return buildParams();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((JSONObject) o);
    }
}
