package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.util.FileUtil;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Synchronous HTTP POST for the SDK server tasks. It must run off the main thread (the tasks call
 * it from doInBackground), and the callback has fired by the time request returns, because the
 * callers read the result right after the call.
 */
public class HttpRequester {

    private static final String TAG = "ddOneSDK--" + HttpRequester.class.getSimpleName();
    private static final int DEFAULT_TIMEOUT_MS = 15000;
    private static volatile HttpRequester INSTANCE;

    private volatile int mTimeoutMs = DEFAULT_TIMEOUT_MS;

    private HttpRequester() {
    }

    public static HttpRequester getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpRequester.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpRequester();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Connect and read timeout of this shared instance; it stays in effect for later requests.
     */
    public void setTimeout(int ms) {
        if (ms > 0) {
            mTimeoutMs = ms;
        }
    }

    /**
     * POSTs params form-encoded (application/x-www-form-urlencoded, UTF-8; entries with a null
     * value are left out) to url after RemoteManager.resolveUrl, with headers added as request
     * headers. A 2xx answer whose body parses as a JSON object is passed to cb; anything else
     * (connection error, timeout, other status, non-JSON body) passes null.
     */
    public void request(String url, HashMap<String, Object> params, HashMap<String, String> headers, ResponseCallBack cb) {
        JSONObject result = null;
        HttpURLConnection connection = null;
        String target = RemoteManager.resolveUrl(url);
        try {
            byte[] body = encodeForm(params).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(mTimeoutMs);
            connection.setReadTimeout(mTimeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                String text = FileUtil.readAll(connection.getInputStream());
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "response " + code + " from " + target + ": " + text);
                result = new JSONObject(text);
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, TAG, "http status " + code + " from " + target);
            }
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "request to " + target + " failed: " + e);
            result = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (cb != null) {
            cb.onResponse(result);
        }
    }

    private static String encodeForm(HashMap<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
