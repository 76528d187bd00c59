package com.wellaza.sdk.core.util;

public class NetWorkUtil {

    /**
     * Whether the active network of DDSDKCore's application is connected; false without the
     * application.
     */
    public static boolean isNetworkConnected() {
        // getNetworkState answers NETWORK_NONE for no application and for no connected network
        return SystemUtil.getNetworkState(null) != SystemUtil.NETWORK_NONE;
    }
}
