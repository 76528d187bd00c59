package com.wellaza.sdk.core.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellaza.sdk.core.DDSDKCore;

public class NetWorkUtil {

    /**
     * Whether the active network of DDSDKCore's application is connected; false without the
     * application.
     */
    public static boolean isNetworkConnected() {
        Application application = DDSDKCore.getInstance().getApplication();
        if (application == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
