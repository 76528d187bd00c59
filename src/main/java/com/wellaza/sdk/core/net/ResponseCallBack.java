package com.wellaza.sdk.core.net;

import org.json.JSONObject;

/**
 * Result of one HttpRequester.request call: the parsed JSON answer, or null when the request or
 * the parsing failed.
 */
public interface ResponseCallBack {
    void onResponse(JSONObject response);
}
