// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (Fabric-era API, not served): the
// three static calls CrashlyticsLogger makes. Log lines go to android.util.Log, keys are kept.
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private static final Map<String, String> sKeys = new LinkedHashMap<String, String>();

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void setString(String key, String value) {
        synchronized (sKeys) {
            sKeys.put(key, value);
        }
        Log.d(TAG, "key " + key + " = " + value);
    }

    /**
     * The keys set so far (stand-in only, for tests and the host example).
     */
    public static Map<String, String> getKeys() {
        synchronized (sKeys) {
            return new LinkedHashMap<String, String>(sKeys);
        }
    }
}
