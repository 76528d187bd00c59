/*
 * A Volley request sends form fields and turns the answer body into a JSONObject. The url passes
 * through RemoteManager.resolveUrl in the constructor, so the dd.server.url redirect applies. The
 * params are copied once when the request is built. Volley then calls getHeaders and getParams
 * when it performs the request, parseNetworkResponse on its worker thread, and deliverResponse on
 * the main thread.
 */
package com.wellaza.sdk.core.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley request whose answer is a JSON object. method follows Request.Method (0 GET, 1 POST);
 * params go out as form fields (entries with a null value are left out) and setAuth adds an
 * Authorization header. Answers are never cached.
 */
public class DDJsonRequest extends Request<JSONObject> {

    private final Map<String, String> mParams;
    private final Response.Listener<JSONObject> mListener;
    private String mAuth;

    public DDJsonRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The url has to go to super, so the redirect is applied inside the super call itself.
        super(method, RemoteManager.resolveUrl(url), errorListener);
        mListener = listener;
        // The params are copied into a private map, so later changes to the caller's map do not
        // affect the request. Null keys are dropped too: {"a":"1","b":null} sends only a=1. Volley
        // encodes these fields into a body only for methods that send one, such as POST.
        mParams = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    mParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
        setShouldCache(false);
    }

    public void setAuth(String signature) {
        mAuth = signature;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        // Headers are built fresh on each call. setAuth must therefore run before Volley performs
        // the request; a null or empty value leaves Authorization out.
        if (!TextUtils.isEmpty(mAuth)) {
            headers.put("Authorization", mAuth);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to utf-8. For example,
            // "application/json; charset=ISO-8859-1" decodes as Latin-1.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // A body that is not a JSON object, such as "[]" or "ok", becomes a ParseError and
            // goes to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With no listener, a successful answer is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
