/*
 * Callback that receives the raw JSON reply from an add-friend request.
 */
package com.obterex.familyfarm360.qh360;

/**
 * 添加好友回调，内容为360SDK返回的JSON字符串
 */
public interface AddFriendListener {
    void onAddFriendTaskResult(String jsonStr);
}
