/*
 * A single shared instance wraps Helpshift for the SDK. setCustomerConfig sets the installed flag,
 * and every other call checks that flag and returns, after logging, while it is false. The two
 * screen calls get the current Activity from DDSDKCore and hand the Helpshift call to
 * ThreadUtils.runOnUiThread. The unread count comes back through Helpshift's listener and is
 * passed to whatever Delegate is set at that moment. userLogin passes the player's identity
 * straight to Helpshift.
 */
package com.wellaza.sdk.core.customer;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.helpshift.Helpshift;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ThreadUtils;

import org.json.JSONObject;

/**
 * Customer service over Helpshift. Nothing reaches Helpshift until setCustomerConfig has
 * installed it from the "helpshift" config section (api_key, domain, app_id).
 */
public class CustomerManager {

    private static final String TAG = "ddOneSDK--" + CustomerManager.class.getSimpleName();
    private static final CustomerManager INSTANCE = new CustomerManager();

    /**
     * volatile because config may be set on one thread and read on others. Only setCustomerConfig
     * writes it.
     */
    private volatile boolean installed = false;
    /**
     * volatile so the unread-count listener sees the latest setDelegate, whatever thread that call
     * ran on.
     */
    private volatile Delegate delegate;

    private CustomerManager() {
    }

    public static CustomerManager getInstance() {
        return INSTANCE;
    }

    public void setCustomerConfig(JSONObject config) {
        if (config == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "helpshift config is null");
            return;
        }
        String apiKey = config.optString("api_key");
        String domain = config.optString("domain");
        String appId = config.optString("app_id");
        Application application = DDSDKCore.getInstance().getApplication();
        // These early returns leave installed untouched. An earlier successful install therefore
        // stays in effect after a later incomplete config.
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId) || application == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "helpshift config incomplete: " + config);
            return;
        }
        try {
            Helpshift.install(application, apiKey, domain, appId);
            installed = true;
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "helpshift installed, app id " + appId);
        } catch (Exception e) {
            // A failed re-install clears the flag. All later calls are then refused, even if an
            // earlier install worked.
            installed = false;
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "helpshift install failed: " + e.getMessage());
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void showFAQs() {
        final Activity activity = currentActivity("showFAQs");
        if (activity == null) {
            return;
        }
        // The activity is looked up and captured on the calling thread before the call is posted.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showFAQs(activity);
            }
        });
    }

    public void showConversation() {
        final Activity activity = currentActivity("showConversation");
        if (activity == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showConversation(activity);
            }
        });
    }

    /**
     * The count goes to the delegate set by setDelegate.
     *
     * @param remote true to ask the server, false for the cached count
     */
    public void RequestUnreadMessageCount(boolean remote) {
        if (!installed) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "RequestUnreadMessageCount: helpshift not installed");
            return;
        }
        Helpshift.requestUnreadMessageCount(remote, new Helpshift.UnreadCountListener() {
            @Override
            public void onUnreadCount(int count) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "unread count " + count);
                // The field is read once into a local. A setDelegate(null) running between the
                // null check and the call then cannot cause a NullPointerException.
                Delegate current = delegate;
                if (current != null) {
                    current.unreadCount(count);
                }
            }
        });
    }

    public void userLogin(String userId, String email, String name) {
        if (!installed) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "userLogin: helpshift not installed");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "userLogin: no user id");
            return;
        }
        // Helpshift.login receives name before email, the reverse of this method's parameter
        // order. An empty email or name is passed through as given.
        Helpshift.login(userId, name, email);
    }

    /**
     * Returns null both when Helpshift is not installed and when there is no current activity. The
     * caller's name goes into the log line, and callers simply return on null.
     */
    private Activity currentActivity(String what) {
        if (!installed) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, what + ": helpshift not installed");
            return null;
        }
        Activity activity = DDSDKCore.getInstance().getActivity();
        if (activity == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, what + ": no activity");
        }
        return activity;
    }
}
