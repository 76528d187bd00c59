/*
 * Checks that the FAQ and conversation screens reach Helpshift, seen through its log lines, and
 * that the unread count comes back both to the engine and to Unity.
 */
package com.wellaza.sdk.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import org.junit.Test;

/** FAQs, conversation and the unread count (code 25 to the engine, onDDSdkUnreadCacheCount to Unity). */
public class CustomerServiceTest extends SdkTestBase {

    @Test
    public void faqsConversationAndUnreadCountReachHelpshiftAndComeBack() throws Exception {
        initSdk();
        service().showFAQs();
        sdk().ddOpenClientConversition();
        idle();
        assertFalse(logLines("Helpshift", "opened the FAQs screen of app ff360_platform").isEmpty());
        assertFalse(logLines("Helpshift", "opened the conversation screen of app ff360_platform").isEmpty());

        // The engine gets the count as response code 25 with success true and the count 0 as a
        // quoted string.
        service().getHelpshiftUnreadMsgCount();
        assertEquals("[engine] FFSWellaZaSDK.nativeOnResponse(25, true, \"0\")",
                waitForEngine("[engine] FFSWellaZaSDK.nativeOnResponse(25"));

        // The Unity path needs the receiver object set before the request, and its answer arrives
        // as the plain string 0.
        DDSdkUnityWrapper.setGameObject("DDSdkReceiver");
        DDSdkUnityWrapper.ddOpenSDKClientRequestUnreadMessageCount();
        assertEquals("0", waitForUnity("onDDSdkUnreadCacheCount"));
    }
}
