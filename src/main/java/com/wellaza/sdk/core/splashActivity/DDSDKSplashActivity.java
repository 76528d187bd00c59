/*
 * Shows a title-less splash screen and, only for channel id 11 when the core reports the SDK as
 * not yet initialised, registers an init callback and starts SDK initialisation. Success, a
 * reported failure and an exception thrown by init all set the core init flag, close the splash
 * and launch the activity matching the package-specific jump action. On other channels, or when
 * already initialised, the activity only forwards onCreate to DDSdk and stays open.
 */
package com.wellaza.sdk.core.splashActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.util.LogUtil;

public class DDSDKSplashActivity extends Activity {

    private static final String JUMP_ACTIVITY_ACTION = "com.wellaza.sdk.jump.activity.action";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requested before any content view is set, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // DDSdk receives this activity before any init call below, so init runs with it already
        // set.
        DDSdk.getInstance().onCreate(this);
        if(DDSdk.getInstance().getChannelId() == 11 && !DDSDKCore.getInstance().isDDSdkInited()) {
            // The callback is registered before ddOpenInit runs, so an init result reported during
            // that call already reaches it; the logout, account-switch and common hooks do nothing
            // beyond a log line.
            DDSdk.getInstance().ddOpenRegisterInitCallBack(new SDKInterface.InitCallBack() {
                @Override
                public void LogoutFailed(String msg) {

                }

                @Override
                public void LogoutSucceed() {
                    Log.e("DDOneSDK", "DDApplication LogoutSucceed");
                }

                @Override
                public void commonCallBack(String params) {

                }

                @Override
                public void initFailed(String msg) {
                    LogUtil.terminal(LogUtil.LogType.d, null, "DDOneSDK", "splash initFailed");
                    DDSDKCore.getInstance().setDDSdkInitState(false);
                    // finish only schedules this activity's end, so the startActivity call below
                    // still runs from this context.
                    finish();
                    Intent intent = new Intent();
                    // The action is the constant plus the app package, e.g.
                    // "com.wellaza.sdk.jump.activity.action.com.example.game"; some activity must
                    // declare it in an intent filter or startActivity throws
                    // ActivityNotFoundException.
                    intent.setAction(String.format("%s.%s", JUMP_ACTIVITY_ACTION, getPackageName()));
                    LogUtil.terminal(LogUtil.LogType.d, null, "DDOneSDK", "packagename:" + getPackageName());
                    startActivity(intent);
                }

                @Override
                public void initSucceed(String msg) {
                    LogUtil.terminal(LogUtil.LogType.d, null, "DDOneSDK", "splash initSucceed");
                    DDSDKCore.getInstance().setDDSdkInitState(true);
                    finish();
                    Intent intent = new Intent();
                    // Same action as the failure branch, so the game activity opens whether init
                    // succeeded or not; only the stored init flag differs.
                    intent.setAction(String.format("%s.%s", JUMP_ACTIVITY_ACTION, getPackageName()));
                    LogUtil.terminal(LogUtil.LogType.d, null, "suiyi", "packagename:" + getPackageName());
                    startActivity(intent);
                }

                @Override
                public void switchAccount(boolean isSuccess, String uid, String token, String msg) {

                }
            });
            try {
                DDSdk.getInstance().ddOpenInit();
            } catch (Exception e) {
                e.printStackTrace();
                // As a reported init failure: the flag is reset, the splash closes and the game
                // activity opens.
                DDSDKCore.getInstance().setDDSdkInitState(false);
                // The exception message goes through the callback just registered, so the same
                // finish-and-jump path runs.
                DDSdk.getInstance().ddOpenGetInitCallBack().initFailed(e.getMessage());
            }
        }
    }

}
