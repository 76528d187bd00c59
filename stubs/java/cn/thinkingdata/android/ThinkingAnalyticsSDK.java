// Stand-in for ThinkingData's ThinkingAnalyticsSDK (cn.thinkingdata.android, not served): keeps the
// distinct id, the login (account) id and the user properties, and logs every tracked event and
// user-property change with android.util.Log. It sends nothing.
package cn.thinkingdata.android;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalytics";
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<String, ThinkingAnalyticsSDK>();
    // Server time minus local time, set by calibrateTime.
    private static volatile long sTimeOffsetMs = 0;

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private final TDConfig mConfig;
    private String mDistinctId = UUID.randomUUID().toString();
    private String mAccountId;
    private final JSONObject mUserProperties = new JSONObject();

    private ThinkingAnalyticsSDK(TDConfig config) {
        mConfig = config;
    }

    /** One instance per app id of the config. */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (config == null) {
            Log.e(TAG, "sharedInstance without config");
            return null;
        }
        synchronized (sInstances) {
            ThinkingAnalyticsSDK sdk = sInstances.get(config.getAppId());
            if (sdk == null) {
                sdk = new ThinkingAnalyticsSDK(config);
                sInstances.put(config.getAppId(), sdk);
                Log.i(TAG, "instance for app " + config.getAppId() + " (server " + config.getServerUrl()
                        + ", nothing is sent)");
            }
            return sdk;
        }
    }

    /** Takes the server time in ms; event times are shifted by its difference to the local clock. */
    public static void calibrateTime(long timestampMs) {
        sTimeOffsetMs = timestampMs - System.currentTimeMillis();
        Log.i(TAG, "calibrateTime offset " + sTimeOffsetMs + " ms");
    }

    /**
     * Only logs the event with the shifted time and both ids; unlike the real SDK, nothing is
     * queued or sent to a server.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " time=" + now() + " distinct_id=" + mDistinctId
                + " account_id=" + mAccountId + " properties=" + properties);
    }

    /**
     * Merges the properties into a local map and logs them; unlike the real SDK, no user update is
     * sent.
     */
    public synchronized void user_set(JSONObject properties) {
        try {
            copy(properties, mUserProperties);
        } catch (JSONException e) {
            Log.e(TAG, "user_set: " + e.getMessage());
        }
        logUser("user_set", properties);
    }

    /** Adds numbers to numeric user properties; a property not yet set starts at 0. */
    public synchronized void user_add(JSONObject properties) {
        if (properties != null) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    double add = properties.getDouble(key);
                    mUserProperties.put(key, mUserProperties.optDouble(key, 0) + add);
                } catch (JSONException e) {
                    Log.e(TAG, "user_add " + key + " is not a number");
                }
            }
        }
        logUser("user_add", properties);
    }

    /** Sets only the user properties that are not set yet. */
    public synchronized void user_setOnce(JSONObject properties) {
        if (properties != null) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!mUserProperties.has(key)) {
                    try {
                        mUserProperties.put(key, properties.get(key));
                    } catch (JSONException e) {
                        Log.e(TAG, "user_setOnce: " + e.getMessage());
                    }
                }
            }
        }
        logUser("user_setOnce", properties);
    }

    public synchronized void identify(String distinctId) {
        if (distinctId == null || distinctId.length() == 0) {
            Log.e(TAG, "identify with an empty id is ignored");
            return;
        }
        mDistinctId = distinctId;
        Log.i(TAG, "identify " + distinctId);
    }

    /**
     * Only logs the list; unlike the real SDK, no event is tracked automatically afterwards.
     */
    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        Log.i(TAG, "enableAutoTrack " + eventTypes);
    }

    public synchronized void login(String accountId) {
        if (accountId == null || accountId.length() == 0) {
            Log.e(TAG, "login with an empty account id is ignored");
            return;
        }
        mAccountId = accountId;
        Log.i(TAG, "login " + accountId);
    }

    public synchronized void logout() {
        Log.i(TAG, "logout " + mAccountId);
        mAccountId = null;
    }

    /** Nothing sets super properties, so there are none to clear. */
    public synchronized void clearSuperProperties() {
    }

    private void logUser(String op, JSONObject properties) {
        Log.i(TAG, op + " distinct_id=" + mDistinctId + " account_id=" + mAccountId + " properties="
                + properties + " now=" + mUserProperties);
    }

    private String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(mConfig.getDefaultTimeZone());
        return format.format(new Date(System.currentTimeMillis() + sTimeOffsetMs));
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
