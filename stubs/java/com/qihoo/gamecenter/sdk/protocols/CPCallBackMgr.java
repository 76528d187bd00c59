// Stand-in for the 360 game SDK's CPCallBackMgr (not served): holds the MatrixCallBack through
// which Matrix reports init (2092) and account switch (258) to the game.
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {

    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String functionParams);
    }
}
