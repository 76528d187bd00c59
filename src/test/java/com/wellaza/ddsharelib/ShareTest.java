package com.wellaza.ddsharelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job 9: DDShareSDK to WeChat and QQ, each result reported to Unity's onDDSDKShareCallback. */
public class ShareTest extends SdkTestBase {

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
            idle();
            ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull(sent);
            assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
            assertEquals(10103, sent.requestCode);
            shadowOf(activity).receiveResult(sent.intent, results[i], new Intent());
            assertEquals(expected[i], waitForUnity("onDDSDKShareCallback"));
        }
    }
}
