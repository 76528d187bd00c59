package com.obterex.familyfarm360;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obterex.familyfarm360.Native.NFFUtils;
import com.obterex.familyfarm360.Native.QQManager;
import com.obterex.familyfarm360.Native.WXManager;
import com.obterex.familyfarm360.mmiap.MMIapManager;
import com.obterex.familyfarm360.qh360.QH360Manager;
import com.obterex.familyfarm360.unicom.UnicomIapManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;

/**
 * The game's launcher activity. It loads the engine library, binds the channel SDK to itself, sets
 * going the share and billing helpers, forwards its lifecycle, results and intents to them, and
 * offers the engine its own thread (runOnGLThread), a log collector, a web view and the exit flow.
 */
public class FamilyFarm extends Activity {
    private static final String TAG = "FamilyFarm";

    /**
     * The extra a local notification puts on the intent that opens the game (NotificationCenter):
     * the notification's extras, holding "message".
     */
    public static final String LOCAL_MESSAGE_PARAM = "LOCAL_MESSAGE_PARAM";

    private static FamilyFarm sInstance = null;

    private HandlerThread mGLThread;
    private Handler mGLHandler;
    private final AlsLogger mAlsLogger = new AlsLogger();
    private final WebViewHandler mWebViewHandler = new WebViewHandler();
    private boolean mPrivacyReadyCalled = false;
    private boolean mKillOnDestroy = false;

    /**
     * The SDK's lifecycle calls report their end here; the game waits for none of them.
     */
    private final SDKInterface.CompleteCallBack mSdkCompleteCallBack = new SDKInterface.CompleteCallBack() {
        @Override
        public void onComplete() {
            Log.d(TAG, "sdk lifecycle call complete");
        }
    };

    /**
     * The running game activity, set in onCreate.
     */
    public static FamilyFarm sharedInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;

        // The engine's own thread: runOnGLThread posts to it.
        mGLThread = new HandlerThread("GL");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());

        System.loadLibrary("game");

        // The channel SDK keeps this activity for its channel calls.
        DDSdk.getInstance().onCreate(this);

        // Both must run before their first share call.
        WXManager.instance().RegisterWX(this);
        QQManager.INSTANCE.init(this);

        // The direct 360 SDK and the MM and Unicom billing need the activity before any call.
        QH360Manager.instance().onCreate(this);
        MMIapManager.instance().init(this);
        UnicomIapManager.sharedInstance().init(this);

        handleIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        DDSdk.getInstance().onStart(this, mSdkCompleteCallBack);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DDSdk.getInstance().onRestart(this, mSdkCompleteCallBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DDSdk.getInstance().onResume(this, mSdkCompleteCallBack);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DDSdk.getInstance().onPause(this, mSdkCompleteCallBack);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DDSdk.getInstance().onStop(this, mSdkCompleteCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QH360Manager.instance().onDestroy(this);
        DDSdk.getInstance().onDestroy(this, mSdkCompleteCallBack);
        mGLThread.quitSafely();
        // An exit (the channel's exit view or the game's exit dialog) ends the process once the
        // activity has closed.
        if (mKillOnDestroy) {
            NFFUtils.killApp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        DDSdk.getInstance().onNewIntent(intent, mSdkCompleteCallBack);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QQManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
        DDSdk.getInstance().onActivityResult(requestCode, resultCode, data, mSdkCompleteCallBack);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DDSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The back key takes the engine's path: NFFUtils.onKeyBackDown, which calls exitGame.
     */
    @Override
    public void onBackPressed() {
        NFFUtils.onKeyBackDown();
    }

    /**
     * A local notification's message and a deep link (for example familyfarm://launchme from a
     * KakaoLink share) arrive on the intent that opens the game.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle localMessage = intent.getBundleExtra(LOCAL_MESSAGE_PARAM);
        if (localMessage != null) {
            Log.i(TAG, "opened from local notification: " + localMessage.getString("message"));
        }
        Uri data = intent.getData();
        // Data without a host (such as the SDK's sdk_check_settings start) is not a link.
        if (data != null && data.getHost() != null) {
            String query = data.getQuery();
            NFFUtils.setDeepLinkParams(data.getHost(), query == null ? "" : query);
            NFFUtils.setOpenUrl(data.toString());
        }
    }

    /**
     * Runs the Runnable on the engine's thread, where calls back into the engine belong.
     */
    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }

    public AlsLogger getAlsLogger() {
        return mAlsLogger;
    }

    public WebViewHandler getWebViewHandler() {
        return mWebViewHandler;
    }

    /**
     * The exit flow: the channel SDK is asked first. When the channel has shown its own exit view and
     * the player chose to exit, the game ends; otherwise the game asks with its own dialog.
     */
    public void exitGame() {
        DDSdk.getInstance().onBackPressed(new SDKInterface.ExitCallBack() {
            @Override
            public void onChannelHasExitView() {
                Log.i(TAG, "exit: the channel's exit view");
                mKillOnDestroy = true;
                finish();
            }

            @Override
            public void onGameHasExitView() {
                Log.i(TAG, "exit: the game's exit view");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showExitDialog();
                    }
                });
            }
        });
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_message);
        builder.setPositiveButton(R.string.exit_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mKillOnDestroy = true;
                finish();
            }
        });
        builder.setNegativeButton(R.string.exit_cancel, null);
        builder.show();
    }

    /**
     * Called once the player has given privacy consent (FFSWellaZaServiceImp, after the Android ID
     * went to the SDK). Device data beyond that is read only from here on: the phone state, once
     * its permission is held.
     */
    public void onPrivacyReadyCommon() {
        if (mPrivacyReadyCalled) {
            return;
        }
        mPrivacyReadyCalled = true;
        Log.i(TAG, "onPrivacyReadyCommon");
        boolean held = PermissionUtil.INSTANCE.getPermission(Manifest.permission.READ_PHONE_STATE,
                new PermissionRequestCallback() {
                    @Override
                    public void onPermissionGranted() {
                        readPhoneState();
                    }
                });
        if (held) {
            readPhoneState();
        }
    }

    private void readPhoneState() {
        try {
            NFFUtils.setIMEI(true);
        } catch (SecurityException e) {
            // Newer systems keep the device id from ordinary apps even with the permission.
            Log.w(TAG, "device id not readable: " + e.getMessage());
            NFFUtils.setIMEI(false);
        }
    }

    /**
     * Collects the engine's messages about the device (for example a missing GL version) in the log.
     */
    public static class AlsLogger {
        public void onAddMessage(String message) {
            Log.w("AlsLogger", message);
        }
    }

    /**
     * Shows one web view over the game at a pixel rectangle of the content, and removes it. Both
     * may be called from the engine's thread.
     */
    public class WebViewHandler {
        private WebView mWebView;

        public void displayWebView(final String url, final int x, final int y, final int width, final int height) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeCurrent();
                    WebView webView = new WebView(FamilyFarm.this);
                    webView.setWebViewClient(new WebViewClient());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    params.leftMargin = x;
                    params.topMargin = y;
                    ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
                    content.addView(webView, params);
                    webView.loadUrl(url);
                    mWebView = webView;
                }
            });
        }

        public void removeWebView() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeCurrent();
                }
            });
        }

        private void removeCurrent() {
            if (mWebView != null) {
                ViewGroup parent = (ViewGroup) mWebView.getParent();
                if (parent != null) {
                    parent.removeView(mWebView);
                }
                mWebView.destroy();
                mWebView = null;
            }
        }
    }
}
