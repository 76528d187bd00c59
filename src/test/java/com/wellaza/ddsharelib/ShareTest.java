/*
 * Sends shares through DDSdkUnityWrapper after the SDK init and checks the JSON each one reports
 * to the DDSdkReceiver game object. The first test covers the answers given while the target app
 * is missing, then installs QQ in the package manager shadow and feeds its activity result back.
 * The second builds WeChat's reply intent with the OpenSDK's own sender and launches the entry
 * activity with it.
 */
package com.wellaza.ddsharelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.obterex.familyfarm360.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** DDShareSDK to WeChat and QQ, each result (WeChat's through WXEntryActivity) reported to Unity's onDDSDKShareCallback. */
public class ShareTest extends SdkTestBase {

    /**
     * Unity's messages are cleared first because waitForUnity returns the last matching message,
     * so the value returned belongs to this share and not to an earlier one.
     */
    private static String share(String json) throws Exception {
        UnityPlayer.clearSentMessages();
        DDSdkUnityWrapper.ddOpenSDKShare(json);
        return waitForUnity("onDDSDKShareCallback");
    }

    @Test
    public void sharesReportTheirResultToUnity() throws Exception {
        initSdk();
        DDSdkUnityWrapper.setGameObject("DDSdkReceiver");
        String wx = "{\"plat\":1,\"shareType\":4,\"url\":\"https://ff360.example\",\"title\":\"Farm\",\"friendsOrCircle\":true}";
        String qq = "{\"plat\":2,\"shareType\":4,\"url\":\"https://ff360.example\",\"title\":\"Farm\",\"friendsOrCircle\":true}";
        // No WeChat package is installed, so the link share answers code -2; the text share with
        // empty content fails with code 0 instead, as does the QQ share while QQ is missing.
        assertEquals("{\"platform\":\"wechart\",\"result\":\"wechatUninstall\",\"code\":-2}", share(wx));
        assertEquals("{\"platform\":\"wechart\",\"result\":\"fail\",\"code\":0}",
                share("{\"plat\":1,\"shareType\":1,\"content\":\"\",\"friendsOrCircle\":true}"));
        assertEquals("{\"platform\":\"qq\",\"result\":\"fail\",\"code\":0}", share(qq));

        // With QQ installed the share goes to QQ, and QQ's answer comes back through the activity result.
        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qqApp);
        String[] expected = {"{\"platform\":\"qq\",\"result\":\"success\",\"code\":1}",
                "{\"platform\":\"qq\",\"result\":\"cannel\",\"code\":-1}"};
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
        for (int i = 0; i < 2; i++) {
            UnityPlayer.clearSentMessages();
            DDSdkUnityWrapper.ddOpenSDKShare(qq);
            // The share starts QQ's activity on the main looper, so idle is needed before the
            // started intent can be read.
            idle();
            ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull(sent);
            assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
            assertEquals(10103, sent.requestCode);
            // Each pass hands a result back for request code 10103: RESULT_OK must give code 1 and
            // RESULT_CANCELED code -1.
            shadowOf(activity).receiveResult(sent.intent, results[i], new Intent());
            assertEquals(expected[i], waitForUnity("onDDSDKShareCallback"));
        }
    }

    /** WeChat's answer to a share, sent the way the OpenSDK's message sender sends it. */
    private Intent weChatAnswer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(activity, args));
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        // WeChat marks the answers it sends with its token key.
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return answer;
    }

    @Test
    public void weChatAnswerReachesUnity() throws Exception {
        initSdk();
        DDSdkUnityWrapper.setGameObject("DDSdkReceiver");
        String[] expected = {"{\"platform\":\"wechart\",\"result\":\"success\",\"code\":1}",
                "{\"platform\":\"wechart\",\"result\":\"cannel\",\"code\":-1}"};
        int[] errCodes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL};
        for (int i = 0; i < 2; i++) {
            UnityPlayer.clearSentMessages();
            Intent answer = weChatAnswer(errCodes[i]);
            // The captured intent must name WXEntryActivity; building it through setup runs its
            // lifecycle, which must report ERR_OK as code 1 and ERR_USER_CANCEL as code -1 and
            // leave the activity finishing.
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            assertEquals(expected[i], waitForUnity("onDDSDKShareCallback"));
            assertTrue(entry.isFinishing());
        }
    }
}
