package com.wellaza.sdk.core.net;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.util.LogUtil;

/**
 * The one Volley queue of the SDK, made on first use from DDSDKCore's application. Responses are
 * delivered on the main thread, as Volley does.
 */
public class NetWorkVolley {

    private static final String TAG = "ddOneSDK--" + NetWorkVolley.class.getSimpleName();
    private static volatile NetWorkVolley INSTANCE;

    private RequestQueue mRequestQueue;

    private NetWorkVolley() {
    }

    public static NetWorkVolley getINSTANCE() {
        if (INSTANCE == null) {
            synchronized (NetWorkVolley.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetWorkVolley();
                }
            }
        }
        return INSTANCE;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Application application = DDSDKCore.getInstance().getApplication();
            if (application == null) {
                return null;
            }
            mRequestQueue = Volley.newRequestQueue(application);
        }
        return mRequestQueue;
    }

    /**
     * Queues the request; returns it, or null when there is no application to build the queue
     * from yet (the request is then dropped).
     */
    public Request<?> addRquest(Request<?> request) {
        if (request == null) {
            return null;
        }
        RequestQueue queue = getRequestQueue();
        if (queue == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "no application yet, request dropped: " + request.getUrl());
            return null;
        }
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "addRquest: " + request.getUrl());
        return queue.add(request);
    }
}
