/*
 * Starts the app through the base class and checks how it is wired: the application and SDK types,
 * the activity registered with the SDK core, and exactly one QihooMatrix log line for each of
 * start, resume, pause and stop. A deep-link intent then checks that the engine receives the
 * parsed host and query first and the full URL second.
 */
package com.obterex.familyfarm360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.obterex.engine.EngineCalls;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDApplication;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.qihoocommon.DDProxy;

import org.junit.Test;

import java.util.List;

public class AppStartTest extends AppTestBase {

    @Test
    public void startBindsSdkLoadsEngineAndForwardsLifecycle() throws Exception {
        assertTrue(activity.getApplication() instanceof DDApplication);
        assertSame(activity, FamilyFarm.sharedInstance());
        assertTrue(DDSdk.getInstance() instanceof DDProxy);
        assertSame(activity, DDSDKCore.getInstance().getActivity());
        // A count of exactly 1 shows that each lifecycle event is forwarded once and not
        // duplicated.
        assertEquals(1, logLines("QihooMatrix", "onStart").size());
        assertEquals(1, logLines("QihooMatrix", "onResume").size());

        // libgame is loaded: a deep link on the intent reaches the engine's native methods.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("familyfarm://launchme?from=kakao")));
        assertEquals(List.of("[engine] NFFUtils.setDeepLinkParams(\"launchme\", \"from=kakao\")",
                "[engine] NFFUtils.setOpenUrl(\"familyfarm://launchme?from=kakao\")"), EngineCalls.all());

        // Pause and stop come after the intent, so the activity is still resumed while the deep
        // link is handled.
        controller.pause().stop();
        assertEquals(1, logLines("QihooMatrix", "onPause").size());
        assertEquals(1, logLines("QihooMatrix", "onStop").size());
    }
}
