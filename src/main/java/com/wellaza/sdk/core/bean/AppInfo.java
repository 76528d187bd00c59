package com.wellaza.sdk.core.bean;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.Serializable;

/**
 * The game's DD app id, app key and sandbox flag, read from the manifest meta-data dd_app_id,
 * dd_app_key and dd_debug of DDSDKCore's application. A missing id reads as 0 and a missing key
 * as "", which ddOpenInit rejects.
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ddOneSDK--" + AppInfo.class.getSimpleName();
    private static final String META_APP_ID = "dd_app_id";
    private static final String META_APP_KEY = "dd_app_key";
    private static final String META_DEBUG = "dd_debug";

    private static volatile AppInfo sInstance;

    private final int appId;
    private final String appKey;
    private final boolean debug;

    private AppInfo(int appId, String appKey, boolean debug) {
        this.appId = appId;
        this.appKey = appKey;
        this.debug = debug;
    }

    /**
     * Read once. Returns null while DDSDKCore has no application or the
     * package's meta-data cannot be read.
     */
    public static AppInfo getInstance() {
        Application application = DDSDKCore.getInstance().getApplication();
        if (application == null) {
            LogUtil.e(TAG, "application not set, call DDSdk.setApplicationInited first");
            return null;
        }
        synchronized (AppInfo.class) {
            if (sInstance == null) {
                sInstance = read(application);
            }
            return sInstance;
        }
    }

    private static AppInfo read(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) {
                meta = new Bundle();
            }
            return new AppInfo(readInt(meta.get(META_APP_ID)), readString(meta.get(META_APP_KEY)),
                    readBoolean(meta.get(META_DEBUG)));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "meta-data not readable: " + e.getMessage());
            return null;
        }
    }

    // aapt stores a numeric-looking android:value as an int and "true"/"false" as a boolean, so
    // the text forms are accepted too.
    private static int readInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, META_APP_ID + " is not a number: " + value);
            }
        }
        return 0;
    }

    private static String readString(Object value) {
        return value == null ? "" : value.toString();
    }

    private static boolean readBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isDebug() {
        return debug;
    }
}
