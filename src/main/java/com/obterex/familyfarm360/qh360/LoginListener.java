package com.obterex.familyfarm360.qh360;

/**
 * 登录结果回调，参数为登录获得的TokenInfo
 */
public interface LoginListener {
    /**
     * Receives the TokenInfo produced by login.
     */
    void onLogin(final TokenInfo tokenInfo);
}
