package com.wellaza.sdk.core.collection.rum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.SystemUtil;

/**
 * Connectivity-change receiver of the RUM part; its static getCarrierName gives the carrier that
 * RUM events carry on cellular networks.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "ddOneSDK--" + NetworkChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "network changed, state: " + SystemUtil.getNetworkState(context)
                + ", carrier: " + getCarrierName(context));
    }

    /**
     * The registered network operator's name, or "" when there is none or no telephony.
     */
    public static String getCarrierName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
