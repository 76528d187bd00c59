/*
 * Drives QH360Manager through login, friends, pay, invite, uploads and quit. The SDK's answers
 * come from the shared SdkServerStub, and engine calls are read from EngineCalls. login() is the
 * common start: it clears recorded calls and requests, then waits until onLogin(true) and the
 * friend calls after it have reached the engine. Several tests reach into manager state
 * (mTokenInfo, mLoginTime, mPayCallback and the login callback) to feed answers directly or to age
 * the token. Each test then checks the toast, the engine calls and the game-server requests that
 * follow.
 */
package com.obterex.familyfarm360.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.obterex.engine.EngineCalls;
import com.obterex.familyfarm360.AppTestBase;
import com.obterex.familyfarm360.R;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.wellaza.server.SdkServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class QH360ManagerTest extends AppTestBase {
    private static final String E = "[engine] QH360Manager.";
    private static final String NEED_LOGIN = "需要登录才能执行此操作";

    /** The engine's login; returns the manager once onLogin(true) and the friends reached the engine. */
    private static QH360Manager login() throws Exception {
        EngineCalls.clear();
        server.clearRequests();
        // login() returns true when the login starts; the result arrives later, hence the wait.
        // idle() then lets the friend calls that follow run.
        assertTrue(QH360Manager.login());
        waitForEngine(E + "onLogin(true)");
        idle();
        return QH360Manager.instance();
    }

    /**
     * With an empty prefix, this returns every QH360Manager call, in order.
     */
    private static List<String> qhCalls(String prefix) {
        List<String> out = new ArrayList<>();
        for (String line : EngineCalls.all()) {
            if (line.startsWith(E + prefix)) {
                out.add(line);
            }
        }
        return out;
    }

    private static void buy() {
        // The last argument, 600, is the amount that shows in the payment toast.
        QH360Manager.buyProduct("sns-1", "Tom", "p.gold", "aaaaa11111", "Gold", "pay-app", "s1", 600);
        idle();
    }

    /** The last path segment of each request that reached the game server or 360's token check. */
    private static List<String> gameServerCalls() {
        List<String> out = new ArrayList<>();
        for (SdkServerStub.RecordedRequest req : server.getRequests(SdkServerStub.ROUTE_GAME_SERVER)) {
            // Trailing slashes are stripped first, so ".../qihoo_get_user_info/" gives
            // "qihoo_get_user_info".
            String path = req.path.replaceAll("/+$", "");
            out.add(path.substring(path.lastIndexOf('/') + 1));
        }
        return out;
    }

    /** The project's own login callback, which the 360 SDK answers. */
    private static IDispatcherCallback loginCallback() throws Exception {
        // The field is declared on SdkUserBaseActivity but read from the manager instance, so the
        // manager must be of that type.
        Field f = SdkUserBaseActivity.class.getDeclaredField("mLoginCallback");
        f.setAccessible(true);
        return (IDispatcherCallback) f.get(QH360Manager.instance());
    }

    @Test
    public void loginBringsUserAndFriendsToEngine() throws Exception {
        assertSame(activity, QH360Manager.instance().act);
        login();
        SdkServerStub.RecordedRequest req = server.getRequests(SdkServerStub.ROUTE_GAME_SERVER).get(0);
        assertTrue(req.path.endsWith("/qihoo_get_user_info/"));
        // The user-info request carries the access token from the login.
        assertEquals(QH360Manager.instance().mTokenInfo.getAccessToken(), req.param("access_token"));
        JSONObject u = new JSONObject(req.response).getJSONObject("data");
        List<String> calls = qhCalls("");
        // The user fields come straight from the stub's JSON reply and are reported before
        // onLogin(true).
        assertEquals(E + "onGotUser(\"" + u.getString("id") + "\", \"" + u.getString("name") + "\", \""
                + u.getString("avatar") + "\")", calls.get(0));
        assertEquals(E + "onLogin(true)", calls.get(1));
        // There are five calls in all: the user, the login, then the friends. The first friend
        // call ends with true and the second with false.
        assertEquals(5, calls.size());
        assertTrue(calls.get(2).startsWith(E + "onGotFriend(") && calls.get(2).endsWith(", true)"));
        assertTrue(calls.get(3).endsWith(", false)"));
    }

    @Test
    public void buyIsAnsweredUnpaid() throws Exception {
        login();
        buy();
        String line = waitForEngine(E + "onPay(");
        String toast = ShadowToast.getTextOfLatestToast();
        // The order id is cut from between the first and last quotes of the engine line, then
        // checked again in the toast along with the item name and amount.
        String orderId = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
        assertEquals(E + "onPay(1, \"" + orderId + "\")", line);
        assertTrue(toast, toast.startsWith("Payment result 1: unpaid: order " + orderId + " (Gold, amount 600)"));
    }

    @Test
    public void friendListEndsWithDoneAndMatchesLogin() throws Exception {
        login();
        List<String> atLogin = qhCalls("onGotFriend(");
        EngineCalls.clear();
        assertTrue(QH360Manager.getFriendList());
        waitForEngine(E + "onGetFriendDone()");
        // A later getFriendList reports the same friends as at login and ends with
        // onGetFriendDone.
        assertEquals(atLogin, qhCalls("onGotFriend("));
        assertEquals(E + "onGetFriendDone()", EngineCalls.all().get(EngineCalls.all().size() - 1));
    }

    @Test
    public void inviteUploadsAndQuitReach360() throws Exception {
        login();
        QH360Manager.invite();
        QH360Manager.uploadLevel(12);
        QH360Manager.uploadUserInfo(1, "r1", "Tom", 12, 2, "f1  f2");
        idle();
        // Exactly one invite result with errno 0 is logged.
        assertEquals(1, logLines("QH360", "FUNC_CODE_INVITE_FRIEND_BY_SDK result: {\"errno\":0").size());

        QH360Manager.instance().doSdkQuit(activity, true);
        idle();
        assertEquals("按钮标识：2，按钮描述:退出游戏", ShadowToast.getTextOfLatestToast());
        // Quitting with the exit button finishes the activity. The process is killed only once the
        // activity is destroyed.
        assertTrue(activity.isFinishing());
        controller.destroy();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void payTokenAndAddFriendTasks() throws Exception {
        QH360Manager m = login();
        // The array slots let the lambdas hand tokens back: got[0] holds the first token, got[1]
        // the later ones.
        final String[] got = new String[2];
        GetPayTokenTask.doGetPayToken(activity, m.mTokenInfo, t -> got[0] = t);
        waitFor("pay token", () -> got[0] != null);
        // The second game-server request, after the login's user info, is the token exchange. The
        // access_token in its reply is the token handed back.
        SdkServerStub.RecordedRequest exchange = waitForServer(SdkServerStub.ROUTE_GAME_SERVER, 2).get(1);
        assertTrue(exchange.path.endsWith("/qihoo_get_access_token/"));
        assertEquals(new JSONObject(exchange.response).getJSONObject("data").getString("access_token"), got[0]);

        // The held pay token is checked at 360 before reuse: still valid, it is reused as is.
        GetPayTokenTask.doGetPayToken(activity, m.mTokenInfo, t -> got[1] = t);
        waitFor("second pay token", () -> got[1] != null);
        assertEquals(got[0], got[1]);
        // Reusing the token costs one get_token_info check and no new exchange, and that check
        // sends the held token.
        assertEquals(List.of("qihoo_get_user_info", "qihoo_get_access_token", "get_token_info"), gameServerCalls());
        assertEquals(got[0], server.getRequests(SdkServerStub.ROUTE_GAME_SERVER).get(2).param("access_token"));

        // A token 360 does not know is dropped, and a new one is fetched.
        Field held = GetPayTokenTask.class.getDeclaredField("mLastToken");
        held.setAccessible(true);
        // mLastToken is static. Overwriting it with a token the stub does not know makes the check
        // fail, and a fresh exchange follows.
        held.set(null, "qhat_unknown");
        got[1] = null;
        GetPayTokenTask.doGetPayToken(activity, m.mTokenInfo, t -> got[1] = t);
        waitFor("third pay token", () -> got[1] != null);
        assertEquals(List.of("qihoo_get_user_info", "qihoo_get_access_token", "get_token_info", "get_token_info",
                "qihoo_get_access_token"), gameServerCalls());
        assertNotEquals(got[0], got[1]);

        AddFriendTask.doAddFriendTask(activity, m.mTokenInfo.getAccessToken(), true, r -> got[0] = r);
        idle();
        assertEquals(0, new JSONObject(got[0]).getInt("errno"));
    }

    @Test
    public void tokenCheckBeforePay() throws Exception {
        // 360 answers a pay with "access token invalid", then "QT invalid": no pay until a new login.
        QH360Manager m = login();
        // Fed straight to the pay callback, this code gives the access-token toast and exactly one
        // onPay(1, ...) failure.
        m.mPayCallback.onFinished("{\"error_code\":4010201}");
        // The engine hears the purchase failed, with no word of a format error.
        assertEquals(activity.getString(R.string.access_token_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, qhCalls("onPay(1, ").size());
        EngineCalls.clear();
        // After that answer, a buy is refused with the same toast until login() replaces the
        // token.
        buy();
        assertEquals(activity.getString(R.string.access_token_invalid), ShadowToast.getTextOfLatestToast());
        m = login();
        // The "not json" reply that follows overwrites this answer's toast. Only the count of two
        // onPay(1, ...) calls shows that both failed.
        m.mPayCallback.onFinished("{\"error_code\":4009911}");
        // A reply that is no JSON fails the purchase too.
        m.mPayCallback.onFinished("not json");
        assertEquals(activity.getString(R.string.data_format_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, qhCalls("onPay(1, ").size());
        EngineCalls.clear();
        buy();
        // This time the refusal names the QT error, and no onPay call reaches the engine.
        assertEquals(activity.getString(R.string.qt_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(qhCalls("onPay(").isEmpty());

        // The login's token has run out: the buy logs in again instead of paying.
        m = login();
        // Moving the login time back by the token's lifetime plus one leaves the token expired.
        // The buy then runs a new login instead of a payment.
        m.mLoginTime -= m.mTokenInfo.getExpiresIn() + 1;
        EngineCalls.clear();
        buy();
        waitForEngine(E + "onLogin(true)");
        assertTrue(qhCalls("onPay(").isEmpty());
    }

    @Test
    public void loginCancelChangesNothing() throws Exception {
        TokenInfo held = login().mTokenInfo;
        EngineCalls.clear();
        String cancel = "{\"errno\":-1,\"errmsg\":\"cancel\"}";
        // A cancel answer is shown as a raw toast, makes no engine call and leaves the held
        // TokenInfo object in place.
        loginCallback().onFinished(cancel);
        idle();
        assertEquals(cancel, ShadowToast.getTextOfLatestToast());
        assertTrue(qhCalls("").isEmpty());
        assertSame(held, QH360Manager.instance().mTokenInfo);
    }

    @Test
    public void badLoginAnswersReachNoUser() throws Exception {
        login();
        EngineCalls.clear();
        // A success answer with no token in its data gives the get_token_fail toast and
        // onLogin(false) alone.
        loginCallback().onFinished("{\"errno\":0,\"data\":{}}");
        idle();
        assertEquals(activity.getString(R.string.get_token_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(E + "onLogin(false)"), qhCalls(""));

        // The game server refuses the user info for a blank token.
        login();
        EngineCalls.clear();
        server.clearRequests();
        // A blank " " token is still sent to the game server, which answers errno 2. The client
        // then shows the user-info failure toast.
        loginCallback().onFinished("{\"errno\":0,\"data\":{\"access_token\":\" \",\"expires_in\":36000}}");
        SdkServerStub.RecordedRequest req = waitForServer(SdkServerStub.ROUTE_GAME_SERVER, 1).get(0);
        waitFor("user-info toast", () -> "从应用服务器获取用户信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, new JSONObject(req.response).getInt("errno"));
        // The earlier user does not outlive the failed login.
        assertFalse(QH360Manager.getFriendList());
        assertEquals(NEED_LOGIN, ShadowToast.getTextOfLatestToast());
        buy();
        assertEquals(NEED_LOGIN, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(E + "onLogin(false)"), qhCalls(""));
    }
}
