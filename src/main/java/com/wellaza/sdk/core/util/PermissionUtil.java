/*
 * Checks and requests the phone-state and external-storage runtime permissions, and falls back to
 * a prompt that leads to settings. requestPermission requires an Activity on API 23 or higher,
 * asks findRequestPermission which of the two are still missing, and calls
 * Activity.requestPermissions through reflection while the static requestCount allows, three times
 * in all. After that, a missing phone-state permission shows a dialog on the UI thread, and its
 * positive button opens the app's settings page through simpleSetting. The attempt count and the
 * dialog live in static fields, so they carry over between calls.
 */
package com.wellaza.sdk.core.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 权限申请
 */
public class PermissionUtil {
    private static String TAG = PermissionUtil.class.getSimpleName();
    private static int REQUEST_PERMISSION_COUNT = 3;
    /**
     * Remaining direct request attempts; it is decremented before each reflective request and
     * never reset here, so after three calls with permissions still missing only the dialog path
     * is left.
     */
    private static int requestCount = REQUEST_PERMISSION_COUNT;
    public static boolean passPermission = false;
    /**
     * Last dialog built by showDialog; requestPermission checks it so a second dialog is not
     * stacked on one that is visible.
     */
    private static AlertDialog dialog = null;

    /**
     * Uses this process's pid and uid, so the answer is whether this app holds the permission; a
     * null activity gives false.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        if (activity == null) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "checkpermission error : activity is null");
            return false;
        } else if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Finds this app's PackageInfo among installed packages to read the permissions its manifest
     * requests, then returns the entries of requestList that are declared but not granted. A
     * requested permission missing from the manifest throws RuntimeException. If the package or
     * its permission list is not found, the empty list comes back and the caller treats everything
     * as granted. context must be an Activity because of the cast in the loop.
     */
    public static List<String> findRequestPermission(Context context, List<String> requestList) {
        List<String> missingPermissions = new ArrayList<>();
        List<String> declaredPermissions = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        PackageInfo packageInfo = null;
        for (PackageInfo installedPackage : packageInfoList
                ) {
            if (installedPackage.packageName.equals(context.getApplicationInfo().packageName)) {
                packageInfo = installedPackage;
                break;
            }
        }

        if (packageInfo != null && packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
            Collections.addAll(declaredPermissions, packageInfo.requestedPermissions);
            for (String permission : requestList
                    ) {
                if (!declaredPermissions.contains(permission)) {
                    throw new RuntimeException(permission + " permission not register in AndroidManifest");
                } else {
                    if (!checkPermission((Activity) context, permission)) {
                        missingPermissions.add(permission);
                    }
                }
            }
        }
        return missingPermissions;
    }

    /**
     * Returns true when the class at classPath loads and can be built through an accessible
     * no-argument constructor; the three caught reflection failures are logged and give false, and
     * other exceptions from the constructor propagate.
     */
    public static boolean isHelpShiftValiable(String classPath) {
        try {
            Class cls = Class.forName(classPath);
            cls.newInstance();
            return true;
        } catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", "helpshift ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Log.e("DDOneSDK", "helpshift IllegalAccessException");
        } catch (InstantiationException e) {
            Log.e("DDOneSDK", "helpshift InstantiationException");
        }
        return false;
    }

    public static void requestPermission(final Context context) {
        if (context == null) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[requestPermission] context was null");
            return;
        }
        if (!(context instanceof Activity)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[requestPermission] context must instanceof Activity");
            return;
        }

        // API 级别必须大于等于23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            // Below API 23, on the device or as the target, permissions are granted at install
            // time, so nothing is requested.
            return;
        }
        try {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final List<String> missingPermissions = findRequestPermission(context, permissions);

            if (missingPermissions == null || missingPermissions.isEmpty()) {
                return;
            }
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "lackPermissions:" + missingPermissions);
            // Attempts used up: only a missing READ_PHONE_STATE brings up the dialog, and a
            // missing storage permission on its own shows nothing.
            if (requestCount == 0) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String permission : missingPermissions) {
                            if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                                // Uses the activity held by DDSDKCore rather than the passed
                                // context, and skips the dialog when one is already showing.
                                if(dialog == null || !dialog.isShowing())showDialog(DDSDKCore.getInstance().getActivity());
                                break;
                            }
                        }
                    }
                });
            } else {
                // Counted down before the call, so a request that throws still uses up an attempt;
                // request code 1 is passed to the platform.
                --requestCount;
                // Activity.requestPermissions 通过反射调用
                Class.forName("android.app.Activity").getDeclaredMethod("requestPermissions", String[].class, int.class)
                        .invoke(context, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
            }
        } catch (Exception e) {
            // Any failure here, including the RuntimeException for an undeclared permission, is
            // logged at debug level and goes no further.
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "#unexcepted - requestPermission e:" + e.getMessage());
        }
    }

    /**
     * Builds the settings prompt: the positive button calls simpleSetting and the negative button
     * only dismisses. The shown dialog is kept in the static field that requestPermission checks.
     */
    public static void showDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("友情提示");
        builder.setMessage("您目前还没有给游戏 在手机上获取设备ID或写数据的权限， 可能会导致游戏数据丢失或推送消息无法收到等， 建议开启该权限");
        builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                simpleSetting(context);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.show();
        // Touching outside does not close the dialog, so the user has to pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Starts with NEW_TASK so a non-Activity context can launch it. On API 9 and above it opens
     * the app-details action with a package: URI; older levels name the settings component
     * directly.
     */
    public static void simpleSetting(Context context) {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Log.e("HLQ_Struggle", "APPLICATION_DETAILS_SETTINGS");
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("HLQ_Struggle", e.getLocalizedMessage());
            // If the details screen cannot be started, it falls back to the general settings
            // screen; this second start is outside the try, so its failure reaches the caller.
            intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }
}
