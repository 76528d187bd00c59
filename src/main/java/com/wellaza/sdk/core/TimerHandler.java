package com.wellaza.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The online-monitor heartbeat. It runs on the main looper, whatever thread creates it; each
 * message 66 sends one report, and the report posts the next one.
 */
public class TimerHandler extends Handler {

    private static final int HEARTBEAT_MSG_WHAT = 66;

    public TimerHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == HEARTBEAT_MSG_WHAT) {
            DDSDKCore.getInstance().reportOnlineMonitor();
        }
    }
}
