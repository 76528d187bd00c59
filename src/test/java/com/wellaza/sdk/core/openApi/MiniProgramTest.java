/*
 * Tests launching the WeChat mini program through the SDK. WeChatProvider stands in for the WeChat
 * app: once installWeChat registers a package with the expected signature and this provider, each
 * launch request the WeChat SDK sends is added to launches. launch() clears both that list and the
 * failure codes gathered by the registered callback, then runs one launch and idles, so each check
 * sees only that launch. The tests cover a missing app, the encrypted payload, the 1024-character
 * parameter limit and a disabled or incomplete config.
 */
package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.util.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The WeChat mini program launch and its error codes 2010, 2011 and 2012. */
public class MiniProgramTest extends SdkTestBase {

    /** WeChat's side of the launch: the WeChat SDK queries this provider with the request. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the test read the same list;
         * each entry holds the selection args of one launch request.
         */
        static final List<String[]> launches = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only paths ending in launchWXMiniprogram are recorded; every query returns null.
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                launches.add(args);
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private final List<Integer> codes = new ArrayList<Integer>();

    private void launch(String param) {
        // Clears both lists before the call, so assertions see only this launch's codes and
        // requests.
        codes.clear();
        WeChatProvider.launches.clear();
        sdk().ddOpenSDKWXLaunchMiniProgram(param);
        idle();
    }

    /** Installs a WeChat app signed as the WeChat SDK expects (its certificate is read from the SDK). */
    private void installWeChat() throws Exception {
        // Reads the WeChat SDK's class file as ISO-8859-1 text, which maps each byte to one char,
        // so a hex string stored in it can be found with a regex.
        InputStream in = WXAPIFactory.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class");
        String classText = new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        Matcher cert = Pattern.compile("308202[0-9a-f]{200,}").matcher(classText);
        assertTrue(cert.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(cert.group())};
        // Both the package and the provider authority are registered here; before this, the first
        // launch of the test fails with 2011.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    @Test
    public void launchSendsTheEncryptedPayloadOrReportsTheFailureCode() throws Exception {
        String fpid = initAndLogin();
        // The callback only appends codes, so a successful launch leaves the list empty.
        sdk().ddOpenRegisterMiniProgramFailCallback((code, msg) -> codes.add(code));

        // With WeChat not installed, the launch fails with 2011.
        launch("level=3");
        assertEquals(Arrays.asList(2011), codes);

        installWeChat();
        launch("level=3");
        assertTrue(codes.isEmpty());
        assertEquals(1, WeChatProvider.launches.size());
        // By the assertions, req[1] holds the mini program id, req[2] the page path with the
        // encrypted content and req[3] the program type.
        String[] req = WeChatProvider.launches.get(0);
        assertEquals("gh_ff360minipro", req[1]);
        assertEquals("2", req[3]); // the preview program, as the build is a debug one
        String prefix = "pages/index/index?content=";
        assertTrue(req[2], req[2].startsWith(prefix));
        // Key and IV both come from SHA-256 of the mini program id: bytes 0 to 15 are the AES key
        // and bytes 16 to 31 the CBC IV. The content after the prefix is URL-safe Base64.
        byte[] d = MessageDigest.getInstance("SHA-256").digest("gh_ff360minipro".getBytes("UTF-8"));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(d, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(d, 16, 32)));
        JSONObject payload = new JSONObject(new String(aes.doFinal(
                Base64.decode(req[2].substring(prefix.length()), Base64.URL_SAFE)), "UTF-8"));
        // The decrypted JSON carries the launch parameter unchanged, together with the player's
        // fpid, the game id, the environment and the BI app id.
        assertEquals("level=3", payload.getString("game_params"));
        assertEquals(fpid, payload.getString("fpid"));
        assertEquals(1001, payload.getInt("gameid"));
        assertEquals("sandbox", payload.getString("environment"));
        assertEquals("ff360_sandbox", payload.getString("bi_app_id"));

        // A parameter of exactly 1024 characters is still launched, while one of 1025 gives 2010
        // and no request reaches WeChat.
        char[] limit = new char[1024];
        Arrays.fill(limit, 'x');
        launch(new String(limit));
        assertTrue(codes.isEmpty());
        assertEquals(1, WeChatProvider.launches.size());
        launch(new String(limit) + "x");
        assertEquals(Arrays.asList(2010), codes);
        assertTrue(WeChatProvider.launches.isEmpty());
    }

    /** Init with one mini-program key of the setting file changed, then a launch; returns the codes. */
    private List<Integer> launchWith(String setting, String key, Object value) throws Exception {
        // Changes one key of common.wechat_mini_program and writes the result to a file in the
        // app's files dir. It reads that file as the config and re-inits, after which the enable
        // check must be false.
        JSONObject root = new JSONObject(setting);
        root.getJSONObject("common").getJSONObject("wechat_mini_program").put(key, value);
        File file = new File(activity.getFilesDir(), "ddSetting-test.config");
        FileUtil.writeContentToFile(file.getPath(), root.toString());
        sdk().getConfigReader().readConfigFilePath(file.getPath());
        sdk().ddOpenInit();
        assertFalse(sdk().ddOpenLaunchWechatMiniProgramEnable());
        launch("x");
        // Returns a copy, because the next launch clears the shared codes list.
        return new ArrayList<Integer>(codes);
    }

    @Test
    public void launchNeedsTheFlagAndEveryConfigValue() throws Exception {
        initSdk();
        sdk().ddOpenRegisterMiniProgramFailCallback((code, msg) -> codes.add(code));
        String setting = new Scanner(activity.getAssets().open("ddSetting.config"), "UTF-8").useDelimiter("\\A").next();
        try {
            // A false flag and an empty path each give 2012 and nothing else.
            assertEquals(Arrays.asList(2012), launchWith(setting, "launch_mini_program_enable", false));
            assertEquals(Arrays.asList(2012), launchWith(setting, "mini_program_path", ""));
        } finally {
            // Reads the bundled config again and re-inits, so later tests get the mini program
            // enabled, as the final assertion checks.
            sdk().getConfigReader().readConfigFileName("ddSetting.config");
            sdk().ddOpenInit();
        }
        assertTrue(sdk().ddOpenLaunchWechatMiniProgramEnable());
    }
}
