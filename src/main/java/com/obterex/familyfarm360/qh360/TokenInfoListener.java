/*
 * Callback that delivers token information once the SDK has obtained it.
 */
package com.obterex.familyfarm360.qh360;

/**
 * 当SDK取得token后，返回token信息
 */
public interface TokenInfoListener {

	void onGotTokenInfo(TokenInfo token);
}
