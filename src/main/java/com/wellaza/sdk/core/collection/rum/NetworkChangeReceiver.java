package com.wellaza.sdk.core.collection.rum;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Network facts of the RUM part: getCarrierName gives the carrier that RUM events carry on
 * cellular networks.
 */
public class NetworkChangeReceiver {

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
