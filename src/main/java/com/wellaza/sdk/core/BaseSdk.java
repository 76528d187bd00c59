/*
 * Each lifecycle method that takes a CompleteCallBack ends by calling complete(), which runs
 * onComplete only when a callback was given. onCreate and onRequestPermissionsResult do nothing by
 * default. onBackPressed leaves the exit to the game by calling onGameHasExitView.
 */
package com.wellaza.sdk.core;

import android.app.Activity;
import android.content.Intent;

import com.wellaza.sdk.core.openApi.SDKInterface;

/**
 * Default sink for the host activity's lifecycle calls. Each default only tells the caller that
 * the step is complete; subclasses add their own work and call super.
 */
public abstract class BaseSdk {

    /**
     * Protected, so only subclasses can create instances.
     */
    protected BaseSdk() {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onRestart(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onResume(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onPause(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onStop(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    /**
     * Takes no callback, so the default has nothing to report.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Without a channel exit view the game shows its own.
     */
    public void onBackPressed(SDKInterface.ExitCallBack exitCallBack) {
        // A null exit callback is skipped, so nothing at all happens on back press.
        if (exitCallBack != null) {
            exitCallBack.onGameHasExitView();
        }
    }

    private static void complete(SDKInterface.CompleteCallBack completeCallBack) {
        // Null is allowed for any callback; the step then simply finishes without notice.
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }
}
