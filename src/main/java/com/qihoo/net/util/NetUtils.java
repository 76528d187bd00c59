/*
 * Answers connectivity questions from the ConnectivityManager obtained through ContextHolder's
 * context. Most checks fetch the active network through getActiveNetworkInfo2 and test its type
 * and connected state, treating a null result as not connected.
 */
package com.qihoo.net.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.qihoo.common.core.base.ContextHolder;

public class NetUtils {
    private static final String TAG = "NetUtils";

    /**
     * When the given info is not a connected Wi-Fi network, the result falls back to whether the
     * active network is connected Ethernet, so a null argument can still return true.
     */
    public static boolean isWifiOrEthernetConnected(NetworkInfo networkInfo) {
        boolean connected;

        connected = (networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnected());
        if (!connected) {
            return isEthernetConnected();
        }

        return connected;
    }

    public static boolean isEthernetConnected() {
        NetworkInfo networkInfo = NetUtils.getActiveNetworkInfo2();
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                && networkInfo.isConnected();
    }

    @SuppressLint("NewApi")
    public static boolean isActiveNetworkMetered() {
        ConnectivityManager cm = (ConnectivityManager) ContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false ;
        // ConnectivityManager.isActiveNetworkMetered exists from API 16, and older releases report
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            result = cm.isActiveNetworkMetered();
        }
        return result;
    }

    /**
     * 网络是否已连接
     *
     * @return 是否有网络连接
     */
    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = NetUtils.getActiveNetworkInfo2();
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Also true when the active network is connected Ethernet.
     */
    public static boolean isActiveNetworkWifi() {
        return isWifiOrEthernetConnected(NetUtils.getActiveNetworkInfo2());
    }
    public static NetworkInfo getActiveNetworkInfo2() {
        ConnectivityManager cm = (ConnectivityManager) ContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which each caller
        // here checks.
        return cm.getActiveNetworkInfo();
    }

}
