/*
 * Runs the SDK's analytics through the game service and DDSdkUnityWrapper, then checks what the
 * recorded server got (BI streams told apart by their tag, RUM batches, behaviorData heartbeats)
 * and the ThinkingAnalytics log lines. Each wait polls the recorded requests until a match
 * appears, so steps clear the requests first to keep an earlier one from matching. SDK singletons
 * outlive a test, so tests leave the game server at their end and reset BiTraceManager or
 * DDTGATraceManager through reflection when they need a fresh start.
 */
package com.wellaza.sdk.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.FileUtil;
import com.wellaza.server.SdkServerStub.RecordedRequest;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Sessions, BI events, RUM, TGA and the online heartbeat; then the BI offline cache. */
public class AnalyticsTest extends SdkTestBase {

    /**
     * The order gives amount "600" and the payment event is expected to carry "6", a factor of 100
     * smaller, with productId and productCount reported as iap_product_id and product_count.
     */
    private static final String ORDER = "{\"orderNum\":\"o-7\",\"amount\":\"600\",\"appserverid\":1,"
            + "\"exchangeRate\":15,\"productId\":\"gem6\",\"productCount\":1,\"productName\":\"Gems\","
            + "\"productDesc\":\"d\",\"through_cargo\":\"c\",\"balance\":\"0\",\"vip\":\"1\",\"lv\":\"3\","
            + "\"partyName\":\"p\",\"roleName\":\"r\",\"roleId\":\"role-1\",\"serverName\":\"s1\","
            + "\"company\":\"x\",\"currencyName\":\"RC\"}";

    private static JsonObject asJson(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static final String CORE = "ff360_sandbox.core";

    /** Waits for the BI request of the stream (tag) carrying the event ("" for a bizlog); returns its body. */
    private static JsonObject waitForBi(String tag, String event) throws Exception {
        // Each poll scans every recorded BI request and keeps the last match, so an event sent
        // more than once yields its newest body; an empty event also matches a body whose event
        // field is an empty string.
        final JsonObject[] found = new JsonObject[1];
        waitFor("BI " + tag + " " + event, () -> {
            for (RecordedRequest r : server.getRequests("bi")) {
                JsonObject body = asJson(r.body);
                if (tag.equals(r.param("tag")) && event.equals(body.has("event") ? body.get("event").getAsString() : "")) {
                    found[0] = body;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Leaves the game server (if in), enters it, and returns its session_start. */
    private static JsonObject enterGameServer() throws Exception {
        // Leaving first ends any session an earlier step left open, and idling lets its
        // session_end go out before the requests are cleared, so the session_start waited for
        // belongs to this entry.
        service().OpenGameServerOut();
        idle();
        server.clearRequests();
        service().OpenGameServerIn();
        return waitForBi(CORE, "session_start");
    }

    @Test
    public void gameServerInAndOutSendBiAndTgaSessions() throws Exception {
        String fpid = initAndLogin();
        JsonObject start = enterGameServer();
        assertEquals(fpid, start.get("user_id").getAsString());
        assertFalse(logLines("ThinkingAnalytics", "track session_start").isEmpty());

        service().OpenGameServerOut();
        JsonObject end = waitForBi(CORE, "session_end");
        // session_end must reuse the session_id of session_start and report a session_length.
        assertEquals(start.get("session_id"), end.get("session_id"));
        assertTrue(end.getAsJsonObject("properties").has("session_length"));
        assertFalse(logLines("ThinkingAnalytics", "track session_end").isEmpty());
    }

    @Test
    public void biEventsGoToTheirStreams() throws Exception {
        initAndLogin();
        // Outside a session, an error log and an event carry an id made from the time.
        BiTraceManager.getInstance().ClearSessionId();
        DDSdkUnityWrapper.ddOpenSDKBiZLog(-1, "early", "", "{}");
        DDSdkUnityWrapper.ddOpenSDKBiCustome("early_custom", "{}");
        // The bizlog id is "a" followed by 13 digits, the width of a millisecond timestamp, while
        // the custom event appends "_emptySessionId" to the same pattern.
        assertTrue(waitForBi("ff360_sandbox.bizlog", "").get("session_id").getAsString().matches("a\\d{13}"));
        assertTrue(waitForBi("ff360_sandbox.custom", "early_custom").get("session_id").getAsString()
                .matches("a\\d{13}_emptySessionId"));
        enterGameServer();
        server.clearRequests();
        DDSdkUnityWrapper.ddOpenSDKBiNewUser();
        DDSdkUnityWrapper.ddOpenSDKBiCustome("shop_open", "{\"shop\":\"seed\"}");
        DDSdkUnityWrapper.ddOpenSDKBiPayment(ORDER);
        DDSdkUnityWrapper.ddOpenSDKBiZLog(-7, "load failed", "retry", "{\"scene\":\"farm\"}");
        waitForBi(CORE, "new_user");
        assertEquals("seed", waitForBi("ff360_sandbox.custom", "shop_open").getAsJsonObject("properties").get("shop").getAsString());
        JsonObject pay = waitForBi(CORE, "payment").getAsJsonObject("properties");
        assertEquals("6", pay.get("amount").getAsString());
        assertEquals("gem6", pay.get("iap_product_id").getAsString());
        assertEquals(1, pay.get("product_count").getAsInt());
        JsonObject bizlog = waitForBi("ff360_sandbox.bizlog", "");
        assertEquals(-7, bizlog.get("error_code").getAsInt());
        assertEquals("farm", bizlog.getAsJsonObject("properties").get("scene").getAsString());
        // Properties that are no JSON object are reported as a parser error.
        server.clearRequests();
        DDSdkUnityWrapper.ddOpenSDKBiCustome("broken", "not json");
        assertEquals(-1024, waitForBi("ff360_sandbox.bizlog", "").get("error_code").getAsInt());
        service().OpenGameServerOut();
    }

    @Test
    public void backgroundEndsTheSessionAndFlushesRumAndForegroundSendsTheHeldPayment() throws Exception {
        initAndLogin();
        service().setPrivacyAuthority(true);
        enterGameServer();
        // Flushing first empties the RUM buffer, so the flush on going to the background is the
        // one that must carry t2-background.
        DDRumManager.getInstance().flush();
        service().rumLogEvent("ChinaIab", "t2-background", "", 2, "", "");
        server.clearRequests();

        // Pausing and stopping the activity puts the app in the background; a payment sent then
        // must not reach the BI server.
        controller.pause().stop();
        waitFor("the RUM flush", () -> server.getRequests("rum").stream().anyMatch(r -> r.body.contains("t2-background")));
        DDSdkUnityWrapper.ddOpenSDKBiPayment(ORDER);
        idle();
        assertFalse(server.getRequests("bi").stream().anyMatch(r -> r.body.contains("\"payment\"")));

        controller.restart();
        JsonObject payment = waitForBi(CORE, "payment");
        // After the restart a new session starts, and the held payment goes out under that
        // session's id.
        assertEquals(waitForBi(CORE, "session_start").get("session_id"), payment.get("session_id"));
        assertEquals("6", payment.getAsJsonObject("properties").get("amount").getAsString());
        service().OpenGameServerOut();
    }

    @Test
    public void tgaTrackAndUserPropertiesReachThinkingData() throws Exception {
        Field tgaInit = DDTGATraceManager.class.getDeclaredField("mIsInit");
        tgaInit.setAccessible(true);
        tgaInit.set(null, false); // TGA starts as in a new process
        initSdk();
        // Only the listed auto-track types: "APP_INSTALL" holds the letters "all" but is not it.
        List<String> autoTrack = logLines("ThinkingAnalytics", "enableAutoTrack");
        assertEquals("enableAutoTrack [APP_INSTALL, APP_START, APP_END]", autoTrack.get(autoTrack.size() - 1));
        service().trackTGA("stage_clear", "{\"stage\":3}");
        service().setTGAUser(2, "{\"gold\":5}");
        service().setTGAUser(0, "{\"nick\":\"bob\"}");
        idle();
        // setTGAUser with 2 shows up as user_add and with 0 as user_set, and the tracked event
        // carries sdk_version "2.0.0" beside its own properties.
        String track = logLines("ThinkingAnalytics", "track stage_clear").get(0);
        assertTrue(track, track.contains("\"stage\":3") && track.contains("\"sdk_version\":\"2.0.0\""));
        assertTrue(logLines("ThinkingAnalytics", "user_add distinct_id").get(0).contains("\"gold\":5"));
        assertTrue(logLines("ThinkingAnalytics", "user_set distinct_id").get(0).contains("\"nick\":\"bob\""));
    }

    @Test
    public void rumLogsAndServiceMonitoringGoOutAtTheFlushThreshold() throws Exception {
        initAndLogin();
        service().setPrivacyAuthority(true);
        idle();
        // Flushing first leaves the RUM buffer empty and no flush follows, so the batch waited for
        // holds exactly the four logs and the monitoring entry: num is "5", the body has five
        // lines and the monitoring entry is the last.
        DDRumManager.getInstance().flush();
        for (int i = 0; i < 4; i++) {
            service().rumLogEvent("ChinaIab", "t2-log-" + i, "shop", 2, "", "");
        }
        service().traceServiceMonitoring("farm_api", "harvest", "trace-1", 500, 1, 2);
        final RecordedRequest[] batch = new RecordedRequest[1];
        waitFor("the RUM batch", () -> {
            for (RecordedRequest r : server.getRequests("rum")) {
                if (r.body.contains("t2-log-0")) {
                    batch[0] = r;
                }
            }
            return batch[0] != null;
        });
        assertEquals("5", batch[0].param("num"));
        assertEquals("ff360_rum_sandbox", batch[0].param("tag"));
        String[] lines = batch[0].body.split("\n");
        assertEquals(5, lines.length);
        JsonObject log = asJson(lines[0]);
        assertEquals("ChinaIab", log.get("event").getAsString());
        assertEquals("channel_2", log.getAsJsonObject("properties").get("config_etag").getAsString());
        JsonObject monitoring = asJson(lines[4]).getAsJsonObject("properties");
        assertEquals("farm_api", monitoring.get("service_name").getAsString());
        assertEquals(500, monitoring.get("status_code").getAsInt());
    }

    @Test
    public void onlineHeartbeatReportsEveryFiveMinutesUntilStopped() throws Exception {
        String fpid = initAndLogin();
        // Stopping the monitor and clearing first makes the beats counted below come from this
        // start; the first beat is marked is_login "1" and the later ones "0".
        sdk().ddOpenUserOnlineMonitor(false);
        server.clearRequests();
        sdk().ddOpenUserOnlineMonitor(true);
        RecordedRequest first = waitForServer("behaviorData", 1).get(0);
        assertEquals("1", first.param("is_login"));
        assertEquals(fpid, first.param("fpid"));
        assertEquals("1001", first.param("game_id"));
        String sessionId = asJson(first.response).getAsJsonObject("data").get("session_id").getAsString();
        waitFor("the next beat", () -> DDSDKCore.getInstance().heartBeatHandler.hasMessages(66));

        // Advancing the main looper's clock by five minutes fires the delayed beat without waiting
        // in real time, and the test then waits until message 66 is queued again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        RecordedRequest second = waitForServer("behaviorData", 2).get(1);
        assertEquals("0", second.param("is_login"));
        assertEquals(sessionId, second.param("session_id"));
        waitFor("the next beat", () -> DDSDKCore.getInstance().heartBeatHandler.hasMessages(66));

        // In the background the beat stops; back in the game it starts again.
        controller.pause().stop();
        assertFalse(DDSDKCore.getInstance().heartBeatHandler.hasMessages(66));
        controller.restart();
        waitForServer("behaviorData", 3);
        waitFor("the next beat", () -> DDSDKCore.getInstance().heartBeatHandler.hasMessages(66));

        sdk().ddOpenUserOnlineMonitor(false);
        // With the monitor off, six minutes of looper time, longer than one five-minute interval,
        // plus a short sleep for work off the main thread must bring no fourth request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        Thread.sleep(300);
        idle();
        assertEquals(3, server.getRequests("behaviorData").size());
    }

    // ---- the BI offline cache and its replay at start ----

    private NetworkInfo network;

    /**
     * Going offline saves the current network info so going online restores it; setOnline(true)
     * needs an earlier setOnline(false), or the active network is set to null.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /** A new BiTraceManager, as in a new process; the SDK init hands it the config and it replays its cache. */
    private static void restartBi() throws Exception {
        // Only the static INSTANCE field is reset; cache files already on disk stay, which is what
        // the new manager replays.
        Field instance = BiTraceManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        initSdk();
    }

    @Test
    public void offlineCoreEventsAreCachedAndReplayedUntilTheServerSaysOk() throws Exception {
        initAndLogin();
        // Restarting BI first gives this test a manager built by the current init, and the file
        // list taken after entering the game server marks which files existed before.
        restartBi();
        enterGameServer();
        File dir = activity.getFilesDir();
        List<String> before = FileUtil.getListFiles(dir);

        setOnline(false);
        DDSdkUnityWrapper.ddOpenSDKBiCustome("offline_custom", "{\"a\":1}");
        service().OpenGameServerOut();
        List<String> cached = FileUtil.getListFiles(dir);
        cached.removeAll(before);
        // Offline, only session_end leaves a new cache file; the custom event sent while offline
        // is not cached and, as the loop below checks, is never sent later.
        assertEquals(1, cached.size());
        File sessionEnd = new File(cached.get(0));
        String content = FileUtil.readFileContent(sessionEnd.getPath());
        assertEquals("session_end", asJson(content).get("event").getAsString());

        long now = System.currentTimeMillis();
        // The expired file is dated 37 hours back and must be deleted at replay without being
        // sent; the refused file is one second old and holds two events, one per line.
        File expired = new File(dir, "bi---" + (now - 37L * 3600 * 1000) + ".txt");
        FileUtil.writeContentToFile(expired.getPath(), "{\"event\":\"expired\"}");
        File refused = new File(dir, "bi---" + (now - 1000) + ".txt");
        FileUtil.writeContentToFile(refused.getPath(), "{\"event\":\"a\"}\n{\"event\":\"b\"}");

        setOnline(true);
        server.clearRequests();
        restartBi();
        waitFor("the replay", () -> !sessionEnd.exists() && server.getRequests("bi").size() >= 2);
        assertFalse(expired.exists());
        assertTrue(refused.exists());
        int sent = 0;
        for (RecordedRequest r : server.getRequests("bi")) {
            assertFalse(r.body.contains("expired") || r.body.contains("offline_custom"));
            sent += r.body.equals(content) ? 1 : 0;
            if (r.body.contains("\"b\"")) {
                // The server answers the refused file's batch with 400, and the file must still
                // exist afterwards.
                assertEquals(400, r.status);
            }
        }
        assertEquals(1, sent);
        assertTrue(refused.delete());
    }
}
