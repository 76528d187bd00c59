package com.wellaza.sdk.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 8: FAQs, conversation and the unread count (code 25 to the engine, onDDSdkUnreadCacheCount to Unity). */
public class CustomerServiceTest extends SdkTestBase {

    private static boolean opened(String screen) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Helpshift")) {
            if (item.msg.startsWith("opened the " + screen + " screen of app ff360_platform")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void faqsConversationAndUnreadCountReachHelpshiftAndComeBack() throws Exception {
        initSdk();
        service().showFAQs();
        sdk().ddOpenClientConversition();
        idle();
        assertTrue(opened("FAQs"));
        assertTrue(opened("conversation"));

        service().getHelpshiftUnreadMsgCount();
        assertEquals("[engine] FFSWellaZaSDK.nativeOnResponse(25, true, \"0\")",
                waitForEngine("[engine] FFSWellaZaSDK.nativeOnResponse(25"));

        DDSdkUnityWrapper.setGameObject("DDSdkReceiver");
        DDSdkUnityWrapper.ddOpenSDKClientRequestUnreadMessageCount();
        assertEquals("0", waitForUnity("onDDSdkUnreadCacheCount"));
    }
}
