/*
 * Opens the friend-adding screen through Matrix.execute, passing the app key, access token and
 * orientation. The raw reply is then handed to the listener unparsed.
 */
package com.obterex.familyfarm360.qh360;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class AddFriendTask {

    public static void doAddFriendTask(final Context context, final String strToken, final boolean isLandScape, final AddFriendListener listener) {

        // 打开添加好友界面
        final Intent intent = new Intent();
        intent.putExtra("function_code", 513);
        intent.putExtra("app_key", Matrix.getAppKey(context));
        intent.putExtra("access_token", strToken);
        intent.putExtra("screen_orientation", isLandScape);
        Matrix.execute(context, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(final String data) {
                // A null listener simply drops the reply.
                if (listener != null) {
                    listener.onAddFriendTaskResult(data);
                }
            }
        });

    }

}
