/*
 * Callback contract delivering either an authorization code or an integer error code.
 */
package com.obterex.familyfarm360.qh360;

public interface SdkAccountListener {
    public void onGotAuthorizationCode(String code);

    public void onGotError(int code);
}
