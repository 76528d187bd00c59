/*
 * Tests purchase through the SDK server's pay_order endpoint and the 360 pay screen, the answer
 * the game gets for each outcome, and two SDK pay tasks run on their own. A purchase takes the
 * ORDER JSON and sends it as a pay_order request whose fields are checked. The 360 result is then
 * fed in through proxy().mPayCallback, standing in for what the player did. The game hears code 9
 * for an unpaid or failed order, 8 for a paid one and 12 for unreadable order JSON. Every test but
 * the last starts with initSdk.
 */
package com.wellaza.sdk.qihoocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obterex.engine.EngineCalls;
import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.task.PayConsumeTask;
import com.wellaza.sdk.core.task.PayTestTask;
import com.wellaza.server.SdkServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Purchase through the SDK server and the 360 pay screen; the SDK's pay tasks. */
public class QihooPayTest extends SdkTestBase {
    /**
     * The order as the game passes it. through_cargo travels to pay_order and comes back to the
     * game in both the failed and the paid answers.
     */
    static final String ORDER = "{\"orderId\":\"g-1\",\"price\":\"600\",\"serverId\":2,\"productId\":\"gem_60\","
            + "\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"through_cargo\":\"cargo-1\",\"balance\":\"10\","
            + "\"vipLv\":\"1\",\"lv\":\"5\",\"userId\":\"r1\"}";

    @Test
    public void purchaseOrdersFromTheServerAndReportsThe360PayScreensUnpaidAnswer() throws Exception {
        initSdk();
        String fpid = login().getString("channelId");
        service().doPurchase(ORDER);
        String rest = response(9);
        SdkServerStub.RecordedRequest order = server.getRequests("pay_order").get(0);
        // uid is the fpid of the login; the other fields come from ORDER, plus channel 9 and the
        // 360 app id.
        assertEquals(fpid, order.param("uid"));
        assertEquals("600", order.param("amount"));
        assertEquals("gem_60", order.param("product_id"));
        assertEquals("g-1", order.param("app_order"));
        assertEquals("9", order.param("channel_id"));
        assertEquals("qh360-app-id", order.param("appid"));
        assertEquals("cargo-1", order.param("through_cargo"));
        // order_id is the SDK server's own order number, which the 360 answer must name.
        String orderId = new JSONObject(order.response).getString("order_id");
        assertFalse(logLines(null, "invokeActivity function_code=1025 answer={\"error_code\":1,\"error_msg\":\"unpaid: order " + orderId).isEmpty());
        assertTrue(rest.startsWith("false, "));
        JSONObject failed = json(rest);
        assertEquals("cargo-1", failed.getString("throught_cargo"));
        assertEquals(1, failed.getJSONObject("error_msg").getInt("error_code"));
    }

    /**
     * Between OpenGameServerIn and OpenGameServerOut, a paid 360 answer gives code 8 with the
     * server's order id and the cargo as msg. A BI payment event also follows, which arrives
     * later, so the test polls for it.
     */
    @Test
    public void paidOrderReportsCode8AndSendsTheBiPayment() throws Exception {
        initSdk();
        login();
        service().OpenGameServerIn();
        // The finally block runs OpenGameServerOut even when an assertion fails.
        try {
            service().doPurchase(ORDER);
            response(9);
            String orderId = new JSONObject(server.getRequests("pay_order").get(0).response).getString("order_id");
            // test only: the 360 pay screen answers paid
            proxy().mPayCallback.onFinished("{\"error_code\":0,\"error_msg\":\"paid\"}");
            JSONObject paid = json(response(8));
            assertEquals(orderId, paid.getString("orderId"));
            assertEquals("cargo-1", paid.getString("msg"));
            waitFor("BI payment", () -> biBody("\"event\":\"payment\"") != null);
            JSONObject payment = new JSONObject(biBody("\"event\":\"payment\"")).getJSONObject("properties");
            assertEquals(orderId, payment.getString("transaction_id"));
            assertEquals("gem_60", payment.getString("iap_product_id"));
            // The BI payment reports amount 6 for the order's price of 600.
            assertEquals("6", payment.getString("amount"));
            assertEquals("qihoo", payment.getString("payment_processor"));
        } finally {
            service().OpenGameServerOut();
        }
    }

    /**
     * Returns the body of the first recorded bi request that contains the text, or null when none
     * does. The null keeps waitFor polling.
     */
    private static String biBody(String text) {
        for (SdkServerStub.RecordedRequest request : server.getRequests("bi")) {
            if (request.body.contains(text)) {
                return request.body;
            }
        }
        return null;
    }

    /**
     * Checks the early failures in turn. Unreadable order JSON answers code 12. No login answers
     * code 9 and shows the same message as a toast, and so does no network after login. ddOpenPay
     * with a null callback must answer through the pay callback registered before. No step may
     * reach pay_order.
     */
    @Test
    public void purchaseFailsOnInvalidJsonWithoutLoginAndWithoutNetwork() throws Exception {
        initSdk();
        service().doPurchase("not json");
        assertEquals("false, \"\")", response(12));
        EngineCalls.clear();
        service().doPurchase(ORDER); // nobody logged in
        assertEquals("未登录，请登录后再试", json(response(9)).getString("error_msg"));
        idle();
        assertEquals("未登录，请登录后再试", ShadowToast.getTextOfLatestToast());
        login();
        setNetwork(false);
        service().doPurchase(ORDER);
        assertEquals("当前网络不可用，请稍后再试", json(response(9)).getString("error_msg"));
        idle();
        assertEquals("当前网络不可用，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Without a callback of its own, the pay callback registered before answers.
        EngineCalls.clear();
        sdk().ddOpenPay(new OrderParams(), null);
        assertEquals("当前网络不可用，请稍后再试", json(response(9)).getString("error_msg"));
        assertTrue(server.getRequests("pay_order").isEmpty());
    }

    @Test
    public void payInProgressTokenErrorsAndBadOrdersAnswerTheGame() throws Exception {
        initSdk();
        login();
        service().doPurchase(ORDER);
        response(9);
        EngineCalls.clear();
        // 360 says the payment is still in progress: the game hears it as not paid.
        proxy().mPayCallback.onFinished("{\"error_code\":-2}");
        assertEquals(-2, json(response(9)).getJSONObject("error_msg").getInt("error_code"));
        // 360 refused the access token: the next purchase fails with it, until a new login.
        EngineCalls.clear();
        proxy().mPayCallback.onFinished("{\"error_code\":4010201}");
        response(9);
        EngineCalls.clear();
        service().doPurchase(ORDER);
        assertEquals(4010201, json(response(9)).getJSONObject("error_msg").getInt("error_code"));
        login();
        service().doPurchase(ORDER);
        assertEquals(1, json(response(9)).getJSONObject("error_msg").getInt("error_code"));

        // An order message without its tokens fails at once.
        final List<String> failed = new ArrayList<>();
        // The order message has only notify_url, so ddPay must fail; the callback records failures
        // only, and exactly one is expected after idle().
        proxy().ddPay(new OrderParams(), "{\"notify_url\":\"https://pay.example/notify\"}", new SDKInterface.PayCallBack() {
            public void ordered(String params) {
            }

            public void succeed(String orderId, String msg) {
            }

            public void failed(String msg) {
                failed.add(msg);
            }

            public void cancelled(String msg) {
            }
        });
        idle();
        assertEquals("[{\"error_msg\":\"请求订单号失败\"}]", failed.toString());
    }

    @Test
    public void payTestAndConsumeTasksReportTheServersRefusal() throws Exception {
        final List<String> results = new ArrayList<>();
        // the test pay of channel 10000: the server never marks an order paid
        new PayTestTask(new JSONObject("{\"pre_order_id\":\"DD-1\"}"), new SDKInternalCallBack.PayCallBack() {
            public void succeed(String orderId, String msg) {
                results.add("paid " + orderId);
            }

            public void failed(String orderId, String msg) {
                results.add("failed " + orderId + " " + msg);
            }
        }).execute();
        waitFor("pay test", () -> results.size() == 1);
        // The failed answer carries order id 0, not DD-1, with the message wrapped as JSON.
        assertEquals("failed 0 {\"msg\":\"请求订单号失败\"}", results.get(0));
        assertEquals("DD-1", server.getRequests("pay_test").get(0).param("exorderno"));
        HashMap<String, String> params = new HashMap<>();
        String[] keys = {"order_id", "account_type", "openid", "openkey", "pf", "pfkey", "zoneid", "pay_token"};
        String[] values = {"DD-1", "common", "o1", "k1", "pf1", "pk1", "0", "t1"};
        // keys and values are paired by index to fill the eight consume parameters.
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        new PayConsumeTask(activity, params, new SDKInternalCallBack.MoneyCustomeCallBack() {
            public void succeed(String msg) {
                results.add("consumed " + msg);
            }

            public void failed(int code, String msg) {
                results.add("failed " + code + " " + msg);
            }
        }).execute();
        waitFor("consume", () -> results.size() == 2);
        assertEquals("failed 1004 balance 0: order DD-1 (zone 1) not consumed", results.get(1));
        // pay_token t1 from the params must be forwarded in the consume request.
        assertEquals("t1", server.getRequests("consume").get(0).param("pay_token"));
    }
}
