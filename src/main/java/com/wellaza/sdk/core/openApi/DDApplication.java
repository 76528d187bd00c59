package com.wellaza.sdk.core.openApi;

import android.app.Application;

import com.wellaza.sdk.core.DDSDKCore;

/**
 * The app's Application. It hands itself to the SDK before any DDSdk.getInstance() call.
 */
public class DDApplication extends Application {

    /**
     * Bugly app id for the SDK's Bugly init; when empty, the manifest meta-data BUGLY_APPID is
     * used.
     */
    public static String buglyId;

    @Override
    public void onCreate() {
        super.onCreate();
        DDSdk.setApplicationInited(this);
        DDSDKCore.getInstance().setInitInApplication(true);
    }
}
