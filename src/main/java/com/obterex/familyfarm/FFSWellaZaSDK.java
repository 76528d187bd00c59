package com.obterex.familyfarm;

import android.util.Log;

/**
 * The engine's entry to the service layer: the engine calls getInstance().getService() and the
 * service's methods, and every result comes back through onResponse as a numeric code (the codes
 * are listed in FFSWellaZaServiceImp).
 */
public class FFSWellaZaSDK {
    private static final String TAG = "FFSWellaZaSDK";

    private static FFSWellaZaSDK sInstance = null;

    private final FFSWellaZaService mService;

    private FFSWellaZaSDK() {
        mService = new FFSWellaZaServiceImp(this);
    }

    /**
     * Created on the first call; the engine and the service share this one instance.
     */
    public static synchronized FFSWellaZaSDK getInstance() {
        if (sInstance == null) {
            sInstance = new FFSWellaZaSDK();
        }
        return sInstance;
    }

    public FFSWellaZaService getService() {
        return mService;
    }

    /**
     * Hands a service result to the engine on the calling thread, the way the other Java classes
     * call their native callbacks.
     */
    public void onResponse(int code, boolean success, String data) {
        Log.d(TAG, "onResponse code=" + code + " success=" + success + " data=" + data);
        nativeOnResponse(code, success, data);
    }

    private static native void nativeOnResponse(int code, boolean success, String data);
}
