// Stand-in for the QQ SDK's Tencent (com.tencent.tauth, not served): shareToQQ / shareToQzone
// first look for the QQ app (com.tencent.mobileqq) through PackageManager. Without it they answer
// the listener with onError("QQ not installed"), as the QQ SDK does; with it they hand the share
// to QQ for a result (request codes 10103 / 10104), which onActivityResultData turns into the
// listener call. Answers reach the listener on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String TAG = "Tencent";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    private static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final int ERROR_PARAM = -5;

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context.getApplicationContext();
    }

    /** Null when the app id is empty or there is no context. */
    public static Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId) || context == null) {
            Log.e(TAG, "createInstance needs an app id and a context");
            return null;
        }
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("QQ", REQUEST_QQ_SHARE, activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("Qzone", REQUEST_QZONE_SHARE, activity, params, listener);
    }

    /**
     * Turns the result of a share handed to QQ into the listener call. False for request codes
     * that are not QQ shares.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_OK) {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
                response.put("request_code", requestCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post(listener, response, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            post(listener, null, null);
        } else {
            post(listener, null, new UiError(resultCode, "share failed", "result code " + resultCode));
        }
        return true;
    }

    private void share(String target, int requestCode, Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareTo" + target + " app " + mAppId + " params " + params);
        if (activity == null || params == null) {
            post(listener, null, new UiError(ERROR_PARAM, "invalid share params", "activity or params missing"));
            return;
        }
        if (!isQQInstalled(mContext)) {
            post(listener, null, new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed",
                    "the QQ app (" + QQ_PACKAGE + ") is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("appid", mAppId);
        intent.putExtra("share_target", target);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            post(listener, null, new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed",
                    "QQ cannot take the share: " + e.getMessage()));
        }
    }

    private boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** onComplete when response is set, onError when error is set, otherwise onCancel. */
    private static void post(final IUiListener listener, final Object response, final UiError error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else if (response != null) {
                    listener.onComplete(response);
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}
