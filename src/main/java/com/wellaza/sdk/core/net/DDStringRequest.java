package com.wellaza.sdk.core.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.wellaza.sdk.core.collection.BiTagListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POSTs a raw text body (one BI event, or RUM events joined by newlines) as text/plain UTF-8; the
 * callers' header maps are empty. On success the answer body and this request's tag go to
 * listener.onTagResponse. Answers are never cached.
 */
public class DDStringRequest extends Request<String> {

    private final String mBody;
    private final BiTagListener mListener;

    public DDStringRequest(String url, String body, Map<String, String> headers,
                           BiTagListener listener, Response.ErrorListener errorListener) {
        super(Method.POST, RemoteManager.resolveUrl(url), errorListener);
        mBody = body;
        mListener = listener;
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "text/plain; charset=utf-8";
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
