/*
 * Exercises the WeChat, QQ/Qzone and KakaoLink share paths and the result each reports. WeChat
 * sends report only to the engine, through WXManager.onSendResult. QQ and Qzone shares start QQ
 * for a result and show the outcome as a toast. KakaoLink checks for the KakaoTalk package before
 * starting anything. Registering a bare PackageInfo through the shadow PackageManager switches the
 * QQ and Kakao paths from refusing to sending.
 */
package com.obterex.familyfarm360.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.obterex.engine.EngineCalls;
import com.obterex.familyfarm360.AppTestBase;
import com.obterex.familyfarm360.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** WeChat, QQ/Qzone and KakaoLink shares. */
public class GameSharesTest extends AppTestBase {

    @Test
    public void weChatSharesReportTheirResultToTheEngine() throws Exception {
        // No WeChat on the device: each send is refused, and the engine hears so.
        WXManager.SendWXText("come to my farm", 0);
        WXManager.SendWXWebPage("Farm", "Come", "thumb.png", "https://farm.example", 1);
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // The screenshot is a real 2048×1200 PNG written to the cache, so postScreenShotToWX
            // gets a readable file. The next call passes none.png, a path with no file behind it.
            Bitmap.createBitmap(2048, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WXManager.postScreenShotToWX(shot.getPath(), 0);
        WXManager.postScreenShotToWX(new File(activity.getCacheDir(), "none.png").getPath(), 0);
        // With WeChat absent, the recorded engine calls are only false send results, in call
        // order.
        assertEquals(Arrays.asList("[engine] WXManager.onSendResult(false)", "[engine] WXManager.onSendResult(false)",
                "[engine] WXManager.onSendResult(false)"), EngineCalls.all());
        // checkWechat agrees: it is false while WeChat is not installed.
        assertFalse(WXManager.checkWechat());
    }

    @Test
    public void qqAndQzoneSharesGoThroughQq() {
        QQManager.ShareNewsToQQ("Farm", "Come", "https://farm.example/p.png", "https://farm.example");
        idle();
        // The refusal shows up as an error toast, not as an engine call.
        assertEquals("onError: QQ not installed", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering only the package name is enough for the QQ path to start QQ.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        QQManager.ShareNewsToQQ("Farm", "Come", "https://farm.example/p.png", "https://farm.example");
        idle();
        ShadowActivity.IntentForResult toQq = shadowOf(activity).getNextStartedActivityForResult();
        // The QQ share is started for a result with request code 10103 and aimed at QQ's package.
        // The link and the app name from R.string.app_name travel as extras.
        assertEquals(10103, toQq.requestCode);
        assertEquals("com.tencent.mobileqq", toQq.intent.getPackage());
        assertEquals("https://farm.example", toQq.intent.getStringExtra("targetUrl"));
        assertEquals(activity.getString(R.string.app_name), toQq.intent.getStringExtra("appName"));
        // Sending RESULT_OK back with an empty intent drives the completion callback. Its toast
        // starts with "onComplete: "; the text after that is not checked.
        shadowOf(activity).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onComplete: "));

        QQManager.ShareToQzone("Farm", "Come", "https://farm.example/p.png", "https://farm.example");
        idle();
        ShadowActivity.IntentForResult toQzone = shadowOf(activity).getNextStartedActivityForResult();
        // Qzone uses request code 10104 and carries the image as a one-element list rather than a
        // single string.
        assertEquals(10104, toQzone.requestCode);
        assertEquals(Arrays.asList("https://farm.example/p.png"), toQzone.intent.getStringArrayListExtra("imageUrl"));
        // A canceled result with null data reaches the cancel callback, whose toast has nothing
        // after "onCancel: ".
        shadowOf(activity).receiveResult(toQzone.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("onCancel: ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void kakaoLinkOpensOnlyWhenKakaoTalkIsThere() throws Exception {
        assertFalse(KakaoLinkService.canOpenKakaoLink());
        KakaoLinkService.share("Come to my farm", "https://farm.example");
        // Without KakaoTalk installed, share starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo kakaoTalk = new PackageInfo();
        kakaoTalk.packageName = "com.kakao.talk";
        shadowOf(activity.getPackageManager()).installPackage(kakaoTalk);
        assertTrue(KakaoLinkService.canOpenKakaoLink());
        KakaoLinkService.share("Come to my farm", "https://farm.example");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kakao.talk", sent.getPackage());
        assertEquals("Come to my farm\nhttps://farm.example", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("1.0", sent.getStringExtra("appver"));
        List<Map<String, String>> meta = (List<Map<String, String>>) sent.getSerializableExtra("metainfo");
        assertEquals("android", meta.get(0).get("os"));
        assertEquals("familyfarm://launchme", meta.get(0).get("executeurl"));
    }
}
