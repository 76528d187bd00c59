/*
 * Tests SDK init as the game's service starts it on the 360 channel. The first test runs a full
 * init and checks its effects on the shared core, config reader, BI, RUM, Helpshift and share
 * settings. It then repeats init without a current activity and reads the SDK version with no
 * meta-data, undoing each change to shared state in a finally block. The second test removes the
 * app key and expects init to throw before anything reaches the engine.
 */
package com.wellaza.sdk.qihoocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.obterex.engine.EngineCalls;
import com.qihoo.common.core.base.ContextHolder;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.junit.Test;

import java.lang.reflect.Field;

/** SDK init as the game's service starts it. */
public class QihooInitTest extends SdkTestBase {

    @Test
    public void initReadsConfigSetsUpServicesInits360AndReportsCode3() throws Exception {
        DDSDKCore core = DDSDKCore.getInstance();
        core.setDDSdkInitState(false); // the process's first init
        service().init();
        // response(3) is the engine answer for init: code 3 with success true and the success
        // text.
        assertEquals("true, \"成功\")", response(3));
        assertTrue(core.isDDSdkInited());
        assertFalse(logLines(null, "initInApplication").isEmpty());
        assertFalse(logLines(null, "setActivity").isEmpty());
        // The 360 library's context holder gets the application, not the activity.
        assertSame(activity.getApplication(), ContextHolder.getContext());
        // assets/ddSetting.config read through the channel's reader; debug build: sandbox blocks
        assertTrue(core.mConfigReader instanceof qihooConfigReader);
        // The pay appid, BI tag, RUM endpoint, Helpshift app and share ids checked below are all
        // read from that file.
        assertEquals("qh360-app-id", core.mConfigReader.getPayConfig().get("appid").getStringValue());
        assertEquals("ff360_sandbox", BiTraceManager.getInstance().getBiConfig().getBiAppTag());
        assertFalse(logLines(null, "RUM initialized, endpoint: https://rum-sandbox.ff360.example/rum/log").isEmpty());
        assertFalse(logLines(null, "installed for app ff360_platform on ff360.helpshift.example").isEmpty());
        assertFalse(logLines(null, "setConfig wechat_app_id=wx0000000000ff0360 qq_app_id=1100000360").isEmpty());
        assertTrue(DDSdk.getInstance().ddOpenLaunchWechatMiniProgramEnable());

        // Without a current activity the splash cannot show, and init still succeeds.
        EngineCalls.clear();
        // Engine calls were cleared just above, so response(3) reads only the second init's
        // answer. The field is private, hence reflection, and finally puts the activity back for
        // later tests.
        Field current = DDSDKCore.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        current.set(core, null);
        try {
            DDSdk.getInstance().ddOpenInit(false);
            assertEquals("true, \"成功\")", response(3));
        } finally {
            current.set(core, activity);
        }
        // A host app without meta-data: the SDK version is the built-in one.
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        Bundle meta = app.metaData;
        app.metaData = null;
        try {
            // With metaData null, the version is "native:" followed by the built-in constant.
            assertEquals("native:" + DDSDKCore.INER_SDK_VERSION, core.getInerSDKVersion());
        } finally {
            app.metaData = meta;
        }
    }

    @Test
    public void initWithoutAppKeyThrows() throws Exception {
        DDSDKCore.getInstance().setDDSdkInitState(false);
        // Removing dd_app_key from the manifest meta-data is what makes init fail here.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("dd_app_key");
        // The meta-data is read once per process: this test reads it afresh, and drops what it read.
        Field read = AppInfo.class.getDeclaredField("sInstance");
        read.setAccessible(true);
        read.set(null, null);
        try {
            service().init();
            fail("init without app key");
        } catch (RuntimeException e) {
            assertEquals("app id or app key is null", e.getMessage());
        } finally {
            // Cleared again, so a later read of AppInfo does not keep the instance built from the
            // key-less meta-data.
            read.set(null, null);
        }
        idle();
        // The failed init leaves the core not inited and sends nothing to the engine.
        assertFalse(DDSDKCore.getInstance().isDDSdkInited());
        assertTrue(EngineCalls.all().isEmpty());
    }
}
