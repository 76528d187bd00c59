/*
 * Drives the SDK through the static Unity entry points and reads the answers that the stub
 * UnityPlayer records under the receiver's method names. One test runs init, login, a role submit,
 * two failing payments, exit and logout in that order. It ends by checking that every recorded
 * message went to the game object set at the start.
 */
package com.wellaza.sdk.core.unityOpenApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

/** Unity's entries reach the SDK and the results come back under the file's method names. */
public class DDSdkUnityWrapperTest extends SdkTestBase {

    /**
     * Unlike the first payment, this order has every field filled, so its failure comes back as
     * JSON with an error code instead of a missing-field message.
     */
    private static final String ORDER = "{\"orderNum\":\"u-1\",\"amount\":\"600\",\"appserverid\":1,\"exchangeRate\":15,"
            + "\"productId\":\"gem6\",\"productCount\":1,\"productName\":\"Gems\",\"productDesc\":\"d\","
            + "\"through_cargo\":\"cargo-1\",\"balance\":\"0\",\"vip\":\"1\",\"lv\":\"3\",\"partyName\":\"p\","
            + "\"roleName\":\"r\",\"roleId\":\"role-1\",\"serverName\":\"s1\",\"company\":\"x\",\"currencyName\":\"RC\"}";

    @Test
    public void entriesReachTheSdkAndResultsReachTheReceiver() throws Exception {
        // Sets the receiver name that every later message must carry.
        DDSdkUnityWrapper.setGameObject("DDSdkReceiver");
        DDSdkUnityWrapper.ddOpenSDKInit();
        assertEquals("成功", waitForUnity("onDDSdkInitSuccess"));

        DDSdkUnityWrapper.ddOpenSDKLogin();
        assertTrue(new JSONObject(waitForUnity("onDDSdkLoginSuccess")).has("fpid"));

        // Type 3 is the role leaving the server: 360 gets exitServer.
        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(3, "{\"balance\":\"5\",\"lv\":\"3\",\"partyName\":\"p\","
                + "\"roleCreateTime\":\"1\",\"roleId\":\"role-1\",\"roleName\":\"Bo\",\"vip\":\"1\",\"zoneId\":1,\"zoneName\":\"z\"}");
        assertEquals("success", waitForUnity("onDDSDKComplete"));
        assertFalse(logLines("QihooMatrix", "statEventInfo type=exitServer").isEmpty());

        // An order without amount is refused with the JSON lookup's own message naming the missing
        // key.
        DDSdkUnityWrapper.ddOpenSDKPay("{\"orderNum\":\"u-0\"}");
        assertEquals("No value for amount", waitForUnity("onDDSdkPayFail"));
        // Clears the recorded messages so that the next onDDSdkPayFail read comes from the second
        // payment and not the first.
        UnityPlayer.clearSentMessages();
        DDSdkUnityWrapper.ddOpenSDKPay(ORDER);
        JSONObject unpaid = new JSONObject(waitForUnity("onDDSdkPayFail"));
        // The failure echoes through_cargo back under the key throught_cargo and reports error
        // code 1.
        assertEquals("cargo-1", unpaid.getString("throught_cargo"));
        assertEquals(1, unpaid.getJSONObject("error_msg").getInt("error_code"));

        DDSdkUnityWrapper.ddOpenSDKExit();
        assertEquals("ChannelHasExitView", waitForUnity("onDDSdkChannelHasExitView"));
        DDSdkUnityWrapper.ddOpenSDKLogout();
        assertEquals("", waitForUnity("onDDSdkLogoutSuccess"));
        // After logout, the login check is false.
        assertTrue(!DDSdkUnityWrapper.ddOpenSDKCheckLogin());
        for (String[] message : UnityPlayer.getSentMessages()) {
            assertEquals("DDSdkReceiver", message[0]);
        }
    }
}
