/*
 * Checks the RUM sampling and upload rules against a sandbox rum block and the stub server. Each
 * test builds its block with config(), which lays a few keys over a fixed sandbox block. It feeds
 * that block to RumSampler or DDRumManager and then traces events, and delivered() reads back the
 * stub's recorded rum requests. Both tests change shared singletons, so each ends with initSdk()
 * in a finally block to restore the normal setup for later tests.
 */
package com.wellaza.sdk.core.collection.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.server.SdkServerStub.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The RUM rules: RumSampler's lists and rate, RumQueue's batches and requeue. */
public class RumRulesTest extends SdkTestBase {

    /** The sandbox rum block with the given keys replaced. */
    private static JSONObject config(String overrides) throws Exception {
        // With a flush_threshold of 1000, events stay queued during a test, so only an explicit
        // flush or a lowered threshold sends anything.
        JSONObject config = new JSONObject("{\"app_id\":\"ff360_sandbox\",\"tag\":\"ff360_rum_sandbox\",\"secret\":\"s\","
                + "\"data_version\":\"1.0\",\"endpoint\":\"https://rum.ff360.example/rum/log\",\"flush_threshold\":1000}");
        JSONObject extra = new JSONObject(overrides);
        // Each override key replaces the base value: for example, flush_threshold 3 replaces 1000.
        // Array values are kept as JSON arrays, so the list keys reach the sampler as lists.
        for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, extra.get(key));
        }
        return config;
    }

    private static RumTraceNormalEvent event(String name, String serviceName) {
        HashMap<String, Object> props = new HashMap<String, Object>();
        // A null service name leaves the key out altogether, so the sampler sees an event with no
        // service_name at all rather than an empty one.
        if (serviceName != null) {
            props.put("service_name", serviceName);
        }
        return new RumTraceNormalEvent(name, props);
    }

    /** The successful uploads of this test's events (all named t2r-...). */
    private static List<RecordedRequest> delivered() {
        List<RecordedRequest> ok = new ArrayList<RecordedRequest>();
        for (RecordedRequest r : server.getRequests("rum")) {
            // Status 200 drops the failed 400 upload, and the t2r- check drops requests from other
            // events, so counts see only this test's successful batches.
            if (r.status == 200 && r.body.contains("t2r-")) {
                ok.add(r);
            }
        }
        return ok;
    }

    @Test
    public void whiteListsPassASampledOutClientAndTheBlackListWins() throws Exception {
        // The logged-in player's fpid is the value the user lists below hold.
        String fpid = initAndLogin();
        RumSampler sampler = RumSampler.getInstance();
        try {
            sampler.configure(config("{\"sample_rate\":0.0,\"event_white_list\":[\"vip_open\"],"
                    + "\"service_name_white_list\":[\"login_with_channel\"]}"));
            // With rate 0 a plain event is out. The event list lets vip_open through, and a
            // service_monitoring event passes only when its service_name is on the service list,
            // so pay stays out.
            assertFalse(sampler.shouldTrace(event("plain", null)));
            assertTrue(sampler.shouldTrace(event("vip_open", null)));
            assertTrue(sampler.shouldTrace(event("service_monitoring", "login_with_channel")));
            assertFalse(sampler.shouldTrace(event("service_monitoring", "pay")));

            // Without sample_rate the old rate (0) stays, so the client stays sampled out.
            sampler.configure(config("{\"user_white_list\":[\"" + fpid + "\"]}"));
            assertTrue(sampler.shouldTrace(event("plain", null)));
            // An empty override clears the user list, and with the rate still 0 the same client is
            // out again.
            sampler.configure(config("{}"));
            assertFalse(sampler.shouldTrace(event("plain", null)));

            // The fpid is on both user lists, the rate is 1.0 and vip_open is whitelisted, yet the
            // event is refused: the black list overrides both white lists here.
            sampler.configure(config("{\"sample_rate\":1.0,\"event_white_list\":[\"vip_open\"],"
                    + "\"user_white_list\":[\"" + fpid + "\"],\"user_black_list\":[\"" + fpid + "\"]}"));
            assertFalse(sampler.shouldTrace(event("vip_open", null)));
            // Dropping the lists leaves the 1.0 rate on its own, so a plain event passes again.
            sampler.configure(config("{}"));
            assertTrue(sampler.shouldTrace(event("plain", null)));

            // A rate with three decimals keeps 999 or 998 of 1000 clients in: each new rate re-rolls.
            int out = 0;
            for (int i = 0; i < 2000; i++) {
                sampler.configure(config("{\"sample_rate\":" + (i % 2 == 0 ? "0.999" : "0.998") + "}"));
                out += sampler.shouldTrace(event("plain", null)) ? 0 : 1;
            }
            // The expected count is about 1000 × 0.001 + 1000 × 0.002 = 3 sampled out, so a limit
            // of 20 allows for chance while still catching a rate that is not applied.
            assertTrue("sampled out " + out + " of 2000", out < 20);
        } finally {
            initSdk();
        }
    }

    @Test
    public void flushSendsBatchesOf99AndAFailedUploadIsRequeued() throws Exception {
        initSdk();
        final DDRumManager rum = DDRumManager.getInstance();
        try {
            // Sends whatever earlier setup left queued before this test's own config, so the
            // counts below start from an empty queue.
            rum.flush();
            // With an empty tag and a threshold of 3, the third event starts an upload, and the
            // test expects the stub to answer it with 400.
            rum.initialize(config("{\"tag\":\"\",\"flush_threshold\":3}"));
            server.clearRequests();
            for (int i = 0; i < 3; i++) {
                event("t2r-lost-" + i, null).trace();
            }
            waitFor("the failed upload", () -> server.getRequests("rum").stream()
                    .anyMatch(r -> r.body.contains("t2r-lost-0") && r.status == 400));
            // Each poll calls appBackGround before reading the Rum entry of local storage, so the
            // stored text reflects the queue after the failed batch was put back.
            waitFor("the failed batch back in the queue", () -> {
                rum.appBackGround();
                String kept = LocalStorageUtils.retrieve("Rum", "");
                return kept.contains("t2r-lost-0") && kept.contains("t2r-lost-2");
            });

            // Back to a threshold of 1000, so the 117 new events wait in the queue with the 3
            // requeued ones until the flush.
            rum.initialize(config("{}"));
            for (int i = 0; i < 117; i++) {
                event("t2r-bulk-" + i, null).trace();
            }
            assertTrue(delivered().isEmpty());
            rum.flush();
            // 3 requeued + 117 new = 120 events, sent as one batch of 99 and one of 21. num
            // carries each batch's count, and each event takes one body line, hence 120 lines.
            waitFor("two batches", () -> delivered().size() == 2);
            int lines = 0;
            List<String> nums = new ArrayList<String>();
            StringBuilder all = new StringBuilder();
            for (RecordedRequest r : delivered()) {
                nums.add(r.param("num"));
                lines += r.body.split("\n").length;
                all.append(r.body);
            }
            assertTrue(nums.toString(), nums.contains("99") && nums.contains("21"));
            assertEquals(120, lines);
            // Both a requeued event and the last bulk event must appear, which shows the requeued
            // batch was sent and not dropped.
            assertTrue(all.indexOf("t2r-lost-1") >= 0 && all.indexOf("t2r-bulk-116") >= 0);

            // The flush emptied the queue: the next one sends only what came after it.
            event("t2r-after", null).trace();
            rum.flush();
            waitFor("the third batch", () -> delivered().size() == 3);
            // The third successful request must hold a count of 1 and the one event traced after
            // the flush.
            RecordedRequest last = delivered().get(2);
            assertEquals("1", last.param("num"));
            assertTrue(last.body.contains("\"t2r-after\""));
        } finally {
            initSdk();
        }
    }
}
