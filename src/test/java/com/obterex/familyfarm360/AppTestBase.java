package com.obterex.familyfarm360;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.engine.EngineCalls;
import com.unity3d.player.UnityPlayer;
import com.wellaza.server.SdkServerStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the SDK's server stand-in and the app as the system does (the Application and the launcher
 * FamilyFarm from the manifest), and waits for what the app does on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static SdkServerStub server;
    protected ActivityController<FamilyFarm> controller;
    protected FamilyFarm activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SdkServerStub();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        EngineCalls.clear();
        UnityPlayer.clearSentMessages();
        server.clearRequests();
        controller = Robolectric.buildActivity(FamilyFarm.class).setup();
        activity = controller.get();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for an engine call whose line starts with the given prefix and returns the line. */
    protected static String waitForEngine(final String prefix) throws Exception {
        final String[] found = new String[1];
        waitFor("engine call " + prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String line : EngineCalls.all()) {
                    if (line.startsWith(prefix)) {
                        found[0] = line;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits for the given number of requests of a server route and returns them. */
    protected static List<SdkServerStub.RecordedRequest> waitForServer(final String route, final int count) throws Exception {
        waitFor(count + " requests of " + route, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests(route).size() >= count;
            }
        });
        return server.getRequests(route);
    }

    /** The messages logged under the tag (any tag when null) that contain the text, oldest first. */
    protected static List<String> logLines(String tag, String text) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : tag == null ? ShadowLog.getLogs() : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
