package com.wellaza.sdk.core.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;

public class SystemUtil {

    /** Network state codes of getNetworkState */
    public static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_ETHERNET = 2;
    private static final int NETWORK_BLUETOOTH = 3;
    private static final int NETWORK_OTHER = 4;
    public static final int NETWORK_MOBILE = 5;

    private static String sLaunchActivityName;

    /** Server-calibrated time and the elapsedRealtime at which it was saved; 0 until calibrated */
    private static volatile long sCalibratedTime = 0L;
    private static volatile long sCalibratedAtElapsed = 0L;

    /**
     * The language code sent as game_lang; null means SimplifiedChinese.
     */
    public static String getLanguageCode(DDSdk.Languages language) {
        if (language == null) {
            language = DDSdk.Languages.SimplifiedChinese;
        }
        switch (language) {
            case Arabic:
                return "ar";
            case Dutch:
                return "nl";
            case English:
                return "en";
            case French:
                return "fr";
            case German:
                return "de";
            case Indonesian:
                return "id";
            case Italian:
                return "it";
            case Japanese:
                return "ja";
            case Korean:
                return "ko";
            case Norwegian:
                return "no";
            case Polish:
                return "pl";
            case Portuguese:
                return "pt";
            case Russian:
                return "ru";
            case Spanish:
                return "es";
            case Swedish:
                return "sv";
            case Thai:
                return "th";
            case TraditionalChinese:
                return "zh-TW";
            case Turkish:
                return "tr";
            case SimplifiedChinese:
            default:
                return "zh-CN";
        }
    }

    /**
     * Class name of the app's MAIN/LAUNCHER activity, or null when it cannot be found (or there is
     * no application yet).
     */
    public static String getLaunchActivityName() {
        if (sLaunchActivityName != null) {
            return sLaunchActivityName;
        }
        Application application = DDSDKCore.getInstance().getApplication();
        if (application == null) {
            return null;
        }
        try {
            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            ComponentName component = intent == null ? null : intent.getComponent();
            if (component != null) {
                sLaunchActivityName = component.getClassName();
            }
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.d, null, "SystemUtil", "getLaunchActivityName: " + e);
        }
        return sLaunchActivityName;
    }

    /**
     * The active network as one of the NETWORK_* codes: 0 none, 1 Wi-Fi, 2 ethernet, 3 Bluetooth,
     * 4 other (e.g. VPN), 5 cellular.
     */
    public static int getNetworkState(Context context) {
        Context c = context != null ? context : DDSDKCore.getInstance().getApplication();
        if (c == null) {
            return NETWORK_NONE;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_WIFI;
                case ConnectivityManager.TYPE_ETHERNET:
                    return NETWORK_ETHERNET;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return NETWORK_BLUETOOTH;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return NETWORK_MOBILE;
                default:
                    return NETWORK_OTHER;
            }
        } catch (Exception e) {
            return NETWORK_NONE;
        }
    }

    /**
     * Keeps the server-calibrated time; getAppLiveTime moves on from it with the monotonic clock.
     */
    public static void saveApkOpenTime(long time) {
        sCalibratedAtElapsed = SystemClock.elapsedRealtime();
        sCalibratedTime = time;
    }

    /**
     * The current time on the calibrated clock: the saved server time plus the time elapsed since
     * it was saved; the device clock before any calibration.
     */
    public static long getAppLiveTime() {
        if (sCalibratedTime <= 0) {
            return System.currentTimeMillis();
        }
        return sCalibratedTime + (SystemClock.elapsedRealtime() - sCalibratedAtElapsed);
    }
}
