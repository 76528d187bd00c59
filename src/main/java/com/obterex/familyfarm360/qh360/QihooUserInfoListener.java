/*
 * Callback through which a user-info request hands back its user record, e.g. in onLogin.
 */
package com.obterex.familyfarm360.qh360;

public interface QihooUserInfoListener {
    public void onGotUserInfo(QihooUserInfo userInfo);
}
