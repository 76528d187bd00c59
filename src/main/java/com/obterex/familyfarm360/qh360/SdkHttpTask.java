package com.obterex.familyfarm360.qh360;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.util.FileUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One HTTP GET in the background. The listener hears onResponse(body) on the main thread, with
 * null when the request fails or the status is not 2xx, or onCancelled() after cancel(true).
 * A task runs once; every URL goes through RemoteManager.resolveUrl.
 */
public class SdkHttpTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "QH360-SdkHttpTask";
    private static final int TIMEOUT_MS = 10000;

    private SdkHttpListener mListener;

    /**
     * The context is not needed for a plain GET; the constructor keeps the callers' signature.
     */
    public SdkHttpTask(Context context) {
    }

    /**
     * Runs on the pool executor, so a long AsyncTask elsewhere (the asset copy) does not hold it.
     */
    public void doGet(SdkHttpListener listener, String url) {
        mListener = listener;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RemoteManager.resolveUrl(url));
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.e(TAG, "GET failed, status=" + status);
                return null;
            }
            return FileUtil.readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, "GET failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null) {
            mListener.onResponse(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (mListener != null) {
            mListener.onCancelled();
        }
    }

    /**
     * Appends URL-encoded key=value pairs to the query of url.
     */
    static String addParams(String url, String... keyValues) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                String value = keyValues[i + 1] == null ? "" : keyValues[i + 1];
                sb.append(sep).append(keyValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
                sep = '&';
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
