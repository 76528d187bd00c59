package com.wellaza.sdk.core.openApi;

/**
 * The game-facing callbacks of the SDK.
 */
public interface SDKInterface {

    /**
     * Init result, plus the channel-initiated events that arrive after init (logout, account
     * switch, channel messages).
     */
    interface InitCallBack {
        void initSucceed(String msg);

        void initFailed(String msg);

        void commonCallBack(String params);

        void LogoutSucceed();

        void LogoutFailed(String msg);

        void switchAccount(boolean isSuccess, String uid, String token, String msg);
    }

    interface LoginCallBack {
        void succeed(String fpid, String token, String msg);

        void failed(String msg);

        void cancelled();
    }

    /**
     * Result of a login from the stored session.
     */
    interface OpenUserCallBack {
        void succeed(String fpid, String token, String msg);

        void failed(String msg);
    }

    interface PayCallBack {
        void ordered(String msg);

        void succeed(String orderId, String msg);

        void failed(String msg);

        void cancelled(String msg);
    }

    interface LogoutCallBack {
        void succeed();

        void failed(String msg);
    }

    /**
     * Who shows the exit view: the channel or the game.
     */
    interface ExitCallBack {
        void onChannelHasExitView();

        void onGameHasExitView();
    }

    interface CompleteCallBack {
        void onComplete();
    }

    /**
     * Codes: 2010 params too long, 2011 launch failed, 2012 not configured.
     */
    interface MiniProgramFailCallback {
        void onDDSDKWXLaunchXMiniProgramFailCallback(int errCode, String errorMsg);
    }

    interface ShareResultCallBack {
        void onResp(SharePlatform platform, ShareRespType type);
    }

    enum SharePlatform {
        QQ, WECHART
    }

    enum ShareRespType {
        SUCCESS, FAIL, CANNEL, WECHAT_UNINSTALL
    }
}
