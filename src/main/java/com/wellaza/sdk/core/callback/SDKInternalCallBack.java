package com.wellaza.sdk.core.callback;

import com.wellaza.sdk.core.param.BaseLoginParams;

/**
 * Callbacks inside the SDK (core, tasks and channel), as distinct from the game-facing
 * SDKInterface.
 */
public interface SDKInternalCallBack {

    /**
     * Result of the core init (DDSDKCore.Init).
     */
    interface InitCallBack {
        void initSucceed();

        void initFailed();
    }

    /**
     * Result of the channel login, from the channel to DDSdk.
     */
    interface LoginCallBack {
        void succeed(BaseLoginParams loginParams, String result);

        void failed(String msg);

        void cancelled();
    }

    /**
     * Result of the DD server order request.
     */
    interface PayCallBack {
        void succeed(String orderId, String msg);

        void failed(String orderId, String msg);
    }

    /**
     * Result of a consume request.
     */
    interface MoneyCustomeCallBack {
        void succeed(String msg);

        void failed(int code, String msg);
    }
}
