/*
 * Callback that receives the pay token, or null when none could be obtained.
 */
package com.obterex.familyfarm360.qh360;

/**
 * 获取支付token后的回调。如果支付token获取成功，会得到有效的字符串；否则，会返回null
 */
public interface GetPayTokenListener {
    void onPayTokenGeted(String paytoken);
}
