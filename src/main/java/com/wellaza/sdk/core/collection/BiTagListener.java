package com.wellaza.sdk.core.collection;

/**
 * Success listener of DDStringRequest: the answer body and the request's tag (the BI replay puts
 * the cache file path there).
 */
public interface BiTagListener {
    void onTagResponse(Object response, Object tag);
}
