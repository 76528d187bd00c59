package com.obterex.familyfarm360.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obterex.engine.EngineCalls;
import com.obterex.familyfarm360.AppTestBase;
import com.obterex.familyfarm360.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Job 24: WeChat, QQ/Qzone and KakaoLink shares. */
public class GameSharesTest extends AppTestBase {

    @Test
    public void weChatSharesReportTheirResultToTheEngine() throws Exception {
        // No WeChat on the device: each send is refused, and the engine hears so.
        WXManager.SendWXText("come to my farm", 0);
        WXManager.SendWXWebPage("Farm", "Come", "thumb.png", "https://farm.example", 1);
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(2048, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WXManager.postScreenShotToWX(shot.getPath(), 0);
        WXManager.postScreenShotToWX(new File(activity.getCacheDir(), "none.png").getPath(), 0);
        assertEquals(Arrays.asList("[engine] WXManager.onSendResult(false)", "[engine] WXManager.onSendResult(false)",
                "[engine] WXManager.onSendResult(false)"), EngineCalls.all());
        assertFalse(WXManager.checkWechat());
    }

    @Test
    public void qqAndQzoneSharesGoThroughQq() {
        QQManager.ShareNewsToQQ("Farm", "Come", "https://farm.example/p.png", "https://farm.example");
        idle();
        assertEquals("onError: QQ not installed", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        QQManager.ShareNewsToQQ("Farm", "Come", "https://farm.example/p.png", "https://farm.example");
        idle();
        ShadowActivity.IntentForResult toQq = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10103, toQq.requestCode);
        assertEquals("com.tencent.mobileqq", toQq.intent.getPackage());
        assertEquals("https://farm.example", toQq.intent.getStringExtra("targetUrl"));
        assertEquals(activity.getString(R.string.app_name), toQq.intent.getStringExtra("appName"));
        shadowOf(activity).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onComplete: "));

        QQManager.ShareToQzone("Farm", "Come", "https://farm.example/p.png", "https://farm.example");
        idle();
        ShadowActivity.IntentForResult toQzone = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10104, toQzone.requestCode);
        assertEquals(Arrays.asList("https://farm.example/p.png"), toQzone.intent.getStringArrayListExtra("imageUrl"));
        shadowOf(activity).receiveResult(toQzone.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("onCancel: ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kakaoLinkOpensOnlyWhenKakaoTalkIsThere() throws Exception {
        assertFalse(KakaoLinkService.canOpenKakaoLink());
        KakaoLinkService.share("Come to my farm", "https://farm.example");
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo kakao = new ResolveInfo();
        kakao.activityInfo = new ActivityInfo();
        kakao.activityInfo.packageName = "com.kakao.talk";
        kakao.activityInfo.name = "com.kakao.talk.Link";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendurl")), kakao);
        assertTrue(KakaoLinkService.canOpenKakaoLink());
        KakaoLinkService.share("Come to my farm", "https://farm.example");
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("kakaolink", link.getScheme());
        assertEquals("Come to my farm", link.getQueryParameter("msg"));
        assertEquals("https://farm.example", link.getQueryParameter("url"));
        assertEquals("1.0", link.getQueryParameter("appver"));
        JSONObject android = new JSONArray(link.getQueryParameter("metainfo")).getJSONObject(0);
        assertEquals("android", android.getString("os"));
        assertEquals("familyfarm://launchme", android.getString("executeurl"));
    }
}
