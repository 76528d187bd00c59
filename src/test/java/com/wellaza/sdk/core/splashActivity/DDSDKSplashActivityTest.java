package com.wellaza.sdk.core.splashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.obterex.familyfarm360.FamilyFarm;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.util.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Iterator;

/** The SDK's splash activity and the sdk_check_settings self-check. */
public class DDSDKSplashActivityTest extends SdkTestBase {

    /** The self-check report's steps, by method name: the last message of each. */
    private static JSONObject report(File dir) throws Exception {
        File file = new File(dir, "sdk_check_settings.json");
        assertTrue(file.exists());
        JSONObject steps = new JSONObject(FileUtil.readFileContent(file.getPath()));
        JSONObject byMethod = new JSONObject();
        for (Iterator<String> it = steps.keys(); it.hasNext(); ) {
            JSONObject step = steps.getJSONObject(it.next());
            byMethod.put(step.getString("MethodName"), step.optString("params"));
        }
        assertTrue(file.delete());
        return byMethod;
    }

    @Test
    public void splashBindsTheSdkAndStartsTheSelfCheck() throws Exception {
        Intent check = new Intent().setData(Uri.parse("sdk_check_settings"));
        DDSDKSplashActivity splash = Robolectric.buildActivity(DDSDKSplashActivity.class, check).setup().get();
        assertSame(splash, DDSDKCore.getInstance().getActivity());
        JSONObject steps = report(splash.getFilesDir());
        assertEquals("sdk_check_settings", steps.getString("staticCheckStart"));
        assertEquals("passed", steps.getString("checkResult"));
        assertTrue(steps.getString("checkChannel").contains("DDProxy, id 9"));
        // Channel 9 does not init from the splash, so nothing is started from it.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The game's launch with the same data starts the check too, and is no deep link.
        FamilyFarm game = Robolectric.buildActivity(FamilyFarm.class, check).setup().get();
        assertSame(game, DDSDKCore.getInstance().getActivity());
        assertEquals("passed", report(game.getFilesDir()).getString("checkResult"));
    }
}
