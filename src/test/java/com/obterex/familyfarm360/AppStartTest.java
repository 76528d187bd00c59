package com.obterex.familyfarm360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obterex.engine.EngineCalls;
import com.obterex.familyfarm360.Native.NFFUtils;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDApplication;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.qihoocommon.DDProxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends AppTestBase {

    private static int matrixLogs(String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QihooMatrix")) {
            if (item.msg.startsWith(msg)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startBindsSdkLoadsEngineAndForwardsLifecycle() throws Exception {
        assertTrue(activity.getApplication() instanceof DDApplication);
        assertSame(activity, FamilyFarm.sharedInstance());
        assertTrue(DDSdk.getInstance() instanceof DDProxy);
        assertSame(activity, DDSDKCore.getInstance().getActivity());
        assertEquals(1, matrixLogs("onStart"));
        assertEquals(1, matrixLogs("onResume"));

        // libgame is loaded: a button press reaches the engine's native method on its thread.
        NFFUtils.showMessageBox("t", "m", "cancel", "ok", "", 7, 3, 11);
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[engine] NFFUtils.onMessageButtonClick(11, 7, 1, 3)", waitForEngine("[engine] NFFUtils.onMessageButtonClick"));

        controller.pause().stop();
        assertEquals(1, matrixLogs("onPause"));
        assertEquals(1, matrixLogs("onStop"));
        assertTrue(EngineCalls.all().size() >= 1);
    }
}
