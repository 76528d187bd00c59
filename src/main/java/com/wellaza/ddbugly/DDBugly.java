package com.wellaza.ddbugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * The SDK's Bugly module: DDSdk.initConfig starts Bugly through it by reflection, for the app id,
 * the channel and the debug flag it is given.
 */
public class DDBugly {

    public static void init(Context context, String appId, String channel, boolean debug) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(channel);
        CrashReport.initCrashReport(context, appId, debug, strategy);
    }
}
