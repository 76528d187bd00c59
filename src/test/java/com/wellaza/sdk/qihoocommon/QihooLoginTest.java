package com.wellaza.sdk.qihoocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.engine.EngineCalls;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.task.LoginTask;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.qihoocommon.params.LoginParam;
import com.wellaza.server.SdkServerStub;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

/** Login, logout and the 360 account switch. */
public class QihooLoginTest extends SdkTestBase {

    /**
     * The login_with_channel request must carry a platToken from the 360 side, channel 9, game
     * 1001 and an Authorization header; the server's fpid and session_key must then become the
     * game's channelId and token and also the session stored under user_session.
     */
    @Test
    public void loginSignsInWith360AndStoresTheServerSession() throws Exception {
        initSdk();
        JSONObject data = login();
        SdkServerStub.RecordedRequest request = server.getRequests("login_with_channel").get(0);
        assertTrue(request.param("platToken").startsWith("qh360-at-"));
        assertEquals("9", request.param("channelId"));
        assertEquals("1001", request.param("game_id"));
        assertNotNull(request.headers.get("Authorization"));
        // The response holds data as a JSON string, so it is parsed twice to reach fpid and
        // session_key.
        JSONObject answer = new JSONObject(new JSONObject(request.response).getString("data"));
        assertEquals("qihoo", data.getString("channelName"));
        assertEquals(answer.getString("fpid"), data.getString("channelId"));
        assertEquals(answer.getString("session_key"), data.getString("token"));
        assertTrue(service().isLoggedIn());
        UserSession stored = (UserSession) LocalStorageUtils.readObject("user_session");
        assertEquals(answer.getString("fpid"), stored.getFpid());
        assertEquals(answer.getString("session_key"), stored.getSessionKey());
        // No push module here: no push token is registered.
        assertFalse(logLines(null, "sendRegistrationToken push token is null").isEmpty());
    }

    /**
     * A channel error without an error object must still reach the game as code 1. With no network
     * and nothing stored, login fails. An unexpired stored session is reused offline, but an
     * expired one is not. A cancelled 360 sign-in answers code 2, and a status-1 answer without a
     * session fails.
     */
    @Test
    public void failedLoginFallsBackToTheStoredSessionAndCancelReportsCode2() throws Exception {
        initSdk();
        // A channel's login error without an error object still reaches the game.
        sdk().ddOpenGetInitCallBack().commonCallBack("{\"type\":\"onBindOrLoginError\"}");
        assertEquals("false, \"登录失败\")", response(1));
        // Clears the recorded engine calls, so the next check sees only this step's calls.
        EngineCalls.clear();
        setNetwork(false); // the SDK server is out of reach, nothing stored
        service().login();
        assertEquals("false, \"用户账号失效，请重新登录\")", response(1));
        assertFalse(service().isLoggedIn());
        setNetwork(true);
        JSONObject first = login();
        setNetwork(false); // stored, unexpired session: reused
        service().login();
        JSONObject reused = json(response(0));
        assertEquals(first.getString("channelId"), reused.getString("channelId"));
        assertEquals(first.getString("token"), reused.getString("token"));
        // One request in total: the offline login took the stored session and never asked the
        // server.
        assertEquals(1, server.getRequests("login_with_channel").size());
        EngineCalls.clear();
        // session_expire_in of -1 stores a session that the next offline login must refuse as
        // expired.
        DDSdk.getInstance().persistUserSession(new JSONObject("{\"fpid\":\"7\",\"session_key\":\"k\",\"session_expire_in\":-1}"), "", "");
        service().login(); // expired: not reused
        response(1);
        assertFalse(service().isLoggedIn());
        EngineCalls.clear();
        // the player closes the 360 sign-in: the 360 SDK answers errno -1
        service().login();
        // mQHLoginCallback is private, so reflection hands it errno -1 directly. The game must
        // then get code 2 as its only engine call.
        Field callback = DDProxy.class.getDeclaredField("mQHLoginCallback");
        callback.setAccessible(true);
        ((IDispatcherCallback) callback.get(proxy())).onFinished("{\"errno\":-1,\"errmsg\":\"cancel\"}");
        assertEquals(Collections.singletonList(RESPONSE + "2, false, \"\")"), EngineCalls.all());

        // The server says status 1 but its data holds no session: the login fails.
        final String[] failed = new String[1];
        LoginTask task = new LoginTask(new LoginParam(), new SDKInterface.LoginCallBack() {
            public void cancelled() {
            }

            public void failed(String reason) {
                failed[0] = reason;
            }

            public void succeed(String fpid, String token, String msg) {
            }
        });
        // handleResult is private and is invoked by reflection. The callback keeps only the
        // failure reason, and data is the string {}, with no fpid or session_key.
        Method handleResult = LoginTask.class.getDeclaredMethod("handleResult", JSONObject.class);
        handleResult.setAccessible(true);
        handleResult.invoke(task, new JSONObject("{\"status\":1,\"data\":\"{}\"}"));
        assertEquals("DDSdk获取用户信息失败，请重新登录", failed[0]);
    }

    /**
     * Logout must answer code 5 with true, run function code 265 and clear the uid. A new login
     * then sets up the switch: code 258 through mSDKCallback must log in again and answer code 7
     * with a new uid and session, which the SDK then also holds.
     */
    @Test
    public void logoutReportsCode5AndA360AccountSwitchLogsInAgain() throws Exception {
        initSdk();
        login();
        service().logout();
        assertEquals("true, \"\")", response(5));
        assertFalse(logLines(null, "execute function_code=265").isEmpty());
        assertFalse(service().isLoggedIn());
        assertNull(DDSdk.getInstance().ddOpenGetUid());
        String fpid = login().getString("channelId");
        // the player switches account in the 360 SDK's window
        proxy().mSDKCallback.execute(activity, 258, "");
        String rest = response(7);
        assertTrue(rest.startsWith("true, "));
        JSONObject switched = json(rest);
        // Three requests: the two logins of this test plus the one the switch made.
        assertEquals(3, server.getRequests("login_with_channel").size());
        assertNotEquals(fpid, switched.getString("uid"));
        assertEquals(DDSdk.getInstance().ddOpenGetUid(), switched.getString("uid"));
        assertEquals(DDSdk.getInstance().ddOpenGetToken(), switched.getString("session"));
        assertEquals("账号切换成功", switched.getString("msg"));
    }
}
