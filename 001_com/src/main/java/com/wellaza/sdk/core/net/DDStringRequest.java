package com.wellaza.sdk.core.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.wellaza.sdk.core.collection.BiTagListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a raw text body (one BI event, or RUM events joined by newlines) with the given headers.
 * The body is sent as text/plain UTF-8 unless the headers carry their own Content-Type. On success
 * the answer body and this request's tag go to listener.onTagResponse. Answers are never cached.
 */
public class DDStringRequest extends Request<String> {

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String DEFAULT_CONTENT_TYPE = "text/plain; charset=utf-8";

    private final String mBody;
    private final Map<String, String> mHeaders;
    private final BiTagListener mListener;
    private String mContentType = DEFAULT_CONTENT_TYPE;

    public DDStringRequest(String url, String body, Map<String, String> headers,
                           BiTagListener listener, Response.ErrorListener errorListener) {
        super(Method.POST, RemoteManager.resolveUrl(url), errorListener);
        mBody = body;
        mListener = listener;
        mHeaders = new HashMap<String, String>();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // Volley adds Content-Type from getBodyContentType, so it is not repeated here
                if (CONTENT_TYPE.equalsIgnoreCase(entry.getKey())) {
                    mContentType = entry.getValue();
                } else {
                    mHeaders.put(entry.getKey(), entry.getValue());
                }
            }
        }
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return mContentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mBody == null) {
            return null;
        }
        try {
            return mBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return mBody.getBytes();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onTagResponse(response, getTag());
        }
    }
}
