// Stand-in for the Helpshift customer-service SDK's Helpshift class (com.helpshift, not served):
// install checks its keys, login sets the current user, the show calls log the screen they would
// open, and the unread count (no message ever arrives, so it is 0) is answered on the main looper.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class Helpshift {
    private static final String TAG = "Helpshift";
    private static final String ANONYMOUS = "";

    public interface UnreadCountListener {
        void onUnreadCount(int count);
    }

    private static final Object sLock = new Object();
    private static boolean sInstalled;
    private static String sDomain;
    private static String sAppId;
    private static String sUserId = ANONYMOUS;

    public static void install(Application application, String apiKey, String domain, String appId) {
        synchronized (sLock) {
            if (application == null || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
                Log.e(TAG, "install failed: application, api key, domain and app id are all needed");
                sInstalled = false;
                return;
            }
            sInstalled = true;
            sDomain = domain;
            sAppId = appId;
        }
        Log.i(TAG, "installed for app " + appId + " on " + domain);
    }

    public static void login(String userId, String name, String email) {
        synchronized (sLock) {
            sUserId = userId == null ? ANONYMOUS : userId;
        }
        Log.i(TAG, "login user " + userId + " name=" + name + " email=" + email);
    }

    public static void showFAQs(Activity activity) {
        show("FAQs", activity);
    }

    public static void showConversation(Activity activity) {
        show("conversation", activity);
    }

    public static void requestUnreadMessageCount(boolean remote, final UnreadCountListener listener) {
        // The count is always 0 in this stub, unlike Helpshift, which reports the user's unread
        // conversation messages.
        final int count = 0;
        Log.i(TAG, "unread count for user '" + sUserId + "' (remote=" + remote + "): " + count);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnreadCount(count);
            }
        });
    }

    private static void show(String screen, Activity activity) {
        synchronized (sLock) {
            if (!sInstalled) {
                Log.e(TAG, "show " + screen + ": Helpshift is not installed");
                return;
            }
            if (activity == null) {
                Log.e(TAG, "show " + screen + ": no activity");
                return;
            }
        }
        // This only logs, unlike Helpshift, whose showFAQs and showConversation open the matching
        // screen over the given activity.
        Log.i(TAG, "opened the " + screen + " screen of app " + sAppId + " (" + sDomain + ") for user '"
                + sUserId + "' over " + activity.getClass().getSimpleName());
    }
}
