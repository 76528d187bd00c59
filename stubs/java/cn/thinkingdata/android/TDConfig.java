// Stand-in for ThinkingData's TDConfig (cn.thinkingdata.android, not served): the per-project
// settings (app id, server URL, default time zone) that ThinkingAnalyticsSDK.sharedInstance reads.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TDConfig {
    private static final Map<String, TDConfig> sInstances = new HashMap<String, TDConfig>();

    private final String mAppId;
    private final String mServerUrl;
    private TimeZone mDefaultTimeZone = TimeZone.getDefault();

    private TDConfig(String appId, String serverUrl) {
        mAppId = appId;
        mServerUrl = serverUrl;
    }

    /** One config per app id; a later call with the same id returns the first config. */
    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        synchronized (sInstances) {
            TDConfig config = sInstances.get(appId);
            if (config == null) {
                config = new TDConfig(appId, serverUrl);
                sInstances.put(appId, config);
            }
            return config;
        }
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        if (timeZone != null) {
            mDefaultTimeZone = timeZone;
        }
    }

    String getAppId() {
        return mAppId;
    }

    String getServerUrl() {
        return mServerUrl;
    }

    TimeZone getDefaultTimeZone() {
        return mDefaultTimeZone;
    }
}
