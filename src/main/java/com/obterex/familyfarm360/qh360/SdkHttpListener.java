/*
 * Callback contract for an HTTP request: a string response, or notice of cancellation.
 */
package com.obterex.familyfarm360.qh360;

public interface SdkHttpListener {
    public void onResponse(String result);
    public void onCancelled();
}
