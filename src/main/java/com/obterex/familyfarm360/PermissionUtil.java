package com.obterex.familyfarm360;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

/**
 * Runtime permissions for the game. getPermission answers true when the permission is already
 * held, so the caller does the work itself; otherwise it asks through FamilyFarm and runs the
 * callback once FamilyFarm passes on a result that grants it. A refusal drops the callback.
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    public static final PermissionUtil INSTANCE = new PermissionUtil();

    /**
     * Request codes handed out by this class, one per request.
     */
    private static final int FIRST_REQUEST_CODE = 1000;

    private final HashMap<Integer, PermissionRequestCallback> mPending = new HashMap<Integer, PermissionRequestCallback>();
    private int mNextRequestCode = FIRST_REQUEST_CODE;

    private PermissionUtil() {
    }

    public boolean getPermission(String permission, PermissionRequestCallback callback) {
        final Activity activity = FamilyFarm.sharedInstance();
        // Before Android 6 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        final int requestCode;
        synchronized (mPending) {
            requestCode = mNextRequestCode++;
            mPending.put(requestCode, callback);
        }
        Log.i(TAG, "requesting " + permission + " code=" + requestCode);
        final String[] permissions = new String[]{permission};
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(permissions, requestCode);
            }
        });
        return false;
    }

    /**
     * FamilyFarm forwards its onRequestPermissionsResult here. Codes this class did not hand out
     * are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequestCallback callback;
        synchronized (mPending) {
            callback = mPending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        Log.i(TAG, "result code=" + requestCode + " granted=" + granted);
        if (granted) {
            callback.onPermissionGranted();
        }
    }
}
