/*
 * A guarded entry point switches logging on and empties the step log, then runs three checks that
 * each return their own number of failed items. Their sum becomes the final checkResult step, and
 * then the whole log is serialized into the activity's private files directory. The checks share
 * no state except LogUtil's step log, so the clear has to come before them and writeReport has to
 * come last to capture every step. isSdkVerifyCheckStart lets other code see that a check has
 * begun in this process.
 */
package com.wellaza.sdk.core.util.VerificationTool;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The integration self-check, started when the launch intent's data begins with
 * "sdk_check_settings". It turns logging on for the rest of the process, checks the manifest
 * meta-data, the channel class and the setting file, records each check as a step of LogUtil's
 * step log and writes that log to files/sdk_check_settings.json.
 */
public class VerificationUtils {

    private static final String TAG = "ddOneSDK--" + VerificationUtils.class.getSimpleName();
    private static final String CHECK_PREFIX = "sdk_check_settings";
    private static final String REPORT_FILE = "sdk_check_settings.json";
    private static final String CONFIG_FILE = "ddSetting.config";
    private static final String[] COMMON_SECTIONS = {"bi", "rum", "tga", "helpshift", "share", "wechat_mini_program"};

    /**
     * Set by staticCheckStart and never reset here, so after one check it stays true for the rest
     * of the process; volatile so other threads see the new value.
     */
    private static volatile boolean sCheckStarted = false;

    public static boolean isSdkVerifyCheckStart() {
        return sCheckStarted;
    }

    /**
     * Nothing happens unless the data starts with the prefix and an activity is given:
     * "sdk_check_settings_x" runs the check, while null or "other" returns before any state
     * changes.
     */
    public static void staticCheckStart(String intentData, Activity activity) {
        if (intentData == null || !intentData.startsWith(CHECK_PREFIX) || activity == null) {
            return;
        }
        sCheckStarted = true;
        LogUtil.setLOG(true);
        // Clearing before the first step keeps older entries out of the report, so it reflects
        // only this run.
        LogUtil.clearLogSet();
        LogUtil.LogToFile(intentData, "staticCheckStart", TAG);

        // Each check adds its own count: two missing meta-data keys plus a missing channel give 3,
        // which is logged as "failed: 3".
        int failures = 0;
        failures += checkMetaData(activity);
        failures += checkChannel();
        failures += checkConfig();
        LogUtil.LogToFile(failures == 0 ? "passed" : "failed: " + failures, "checkResult", TAG);
        writeReport(activity);
    }

    private static int checkMetaData(Activity activity) {
        int failures = 0;
        AppInfo appInfo = AppInfo.getInstance();
        // An id of 0 or an empty key counts as a single failure, whichever of them is missing.
        if (appInfo == null || appInfo.getAppId() == 0 || TextUtils.isEmpty(appInfo.getAppKey())) {
            failures++;
            LogUtil.LogToFile("missing: dd_app_id or dd_app_key", "checkAppInfo", TAG);
        } else {
            LogUtil.LogToFile("ok: app id " + appInfo.getAppId() + ", debug " + appInfo.isDebug(), "checkAppInfo", TAG);
        }
        // meta stays null when the package lookup fails or the app declares no meta-data, and the
        // loop below then reports both keys as missing.
        Bundle meta = null;
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // reported below as missing
        }
        for (String key : new String[]{"channel_class_path", "dd_sdk_version"}) {
            // The value is read with get rather than getString, so a numeric meta-data value such
            // as a version number still passes through toString.
            Object value = meta == null ? null : meta.get(key);
            if (value == null || TextUtils.isEmpty(value.toString())) {
                failures++;
                LogUtil.LogToFile("missing: " + key, "checkMetaData", TAG);
            } else {
                LogUtil.LogToFile("ok: " + key + " = " + value, "checkMetaData", TAG);
            }
        }
        return failures;
    }

    private static int checkChannel() {
        DDSdk sdk = DDSdk.getInstance();
        // A null instance counts as one failure and returns before the detail line, which would
        // otherwise dereference it.
        if (sdk == null) {
            LogUtil.LogToFile("missing: channel class", "checkChannel", TAG);
            return 1;
        }
        LogUtil.LogToFile("ok: " + sdk.getClass().getName() + ", id " + sdk.getChannelId() + ", name "
                + sdk.ddGetChannelName() + ", version " + sdk.getVersion(), "checkChannel", TAG);
        return 0;
    }

    private static int checkConfig() {
        ConfigReader reader;
        try {
            // A config path set on the core takes precedence over the fixed file name; any
            // exception in this block, including a missing SDK instance, is reported as one
            // failure.
            reader = DDSdk.getInstance().getConfigReader();
            String path = DDSDKCore.getInstance().mConfigFilePath;
            if (!TextUtils.isEmpty(path)) {
                reader.readConfigFilePath(path);
            } else {
                reader.readConfigFileName(CONFIG_FILE);
            }
        } catch (Exception e) {
            LogUtil.LogToFile("unreadable: " + e.getMessage(), "checkConfig", TAG);
            return 1;
        }
        JSONObject common = reader.getInitCommon();
        if (common == null) {
            LogUtil.LogToFile("missing: common section", "checkConfig", TAG);
            return 1;
        }
        int failures = 0;
        // Each of the six expected sections that is absent from common counts separately, so a
        // file lacking bi and rum adds 2.
        for (String section : COMMON_SECTIONS) {
            if (common.has(section)) {
                LogUtil.LogToFile("ok: common." + section, "checkConfig", TAG);
            } else {
                failures++;
                LogUtil.LogToFile("missing: common." + section, "checkConfig", TAG);
            }
        }
        // Pay parameters are only listed here and never count as failures.
        LogUtil.LogToFile("pay params: " + reader.getPayConfig().keySet(), "checkConfig", TAG);
        return failures;
    }

    private static void writeReport(Activity activity) {
        JSONObject log = LogUtil.getLogMap();
        // With no step log there is nothing to serialize, and the check ends without a report
        // file.
        if (log == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // An indent of 2 keeps the report readable; the same text is also printed to the
            // terminal log once the file is written.
            String text = log.toString(2);
            File file = new File(activity.getFilesDir(), REPORT_FILE);
            // Opening the stream replaces any report left from an earlier run.
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "sdk check report " + file.getAbsolutePath() + "\n" + text);
        } catch (JSONException | IOException e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "sdk check report not written: " + e.getMessage());
        } finally {
            // out is still null if serialization or opening failed, so it is closed only when it
            // was actually opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
