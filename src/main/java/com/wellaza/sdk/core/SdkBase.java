package com.wellaza.sdk.core;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.OrderParams;

import java.util.HashMap;

/**
 * The channel-adapter contract. DDSdk runs the DD server flow and hands the channel-specific
 * steps (init, login screen, pay screen, logout, exit) to these hooks, which the channel class
 * named by the manifest's channel_class_path implements.
 */
public abstract class SdkBase extends BaseSdk {

    protected abstract void ddInit(SDKInterface.InitCallBack initCallBack);

    protected abstract void ddLogin(SDKInternalCallBack.LoginCallBack loginCallBack);

    protected abstract void ddLogOut(SDKInterface.LogoutCallBack logoutCallBack);

    /**
     * @param serverMsg the DD server's order answer, e.g. the channel's pay tokens
     */
    protected abstract void ddPay(OrderParams orderParams, String serverMsg, SDKInterface.PayCallBack payCallBack);

    protected abstract void ddExit(SDKInterface.ExitCallBack exitCallBack);

    /**
     * Channel extras for the DD order; they are sent as extra_json.
     */
    protected abstract HashMap<String, String> ddPayExtr();

    protected abstract void ddDoAfterLogin();

    /**
     * Fills DDSdk.mSupportMethods with the methods the channel allows for reflective calls.
     */
    protected abstract void ddInitSupportMethods();

    /**
     * Runs when ddOpenInit finds the SDK already initialised. Channels that need a step there
     * override it.
     */
    protected void ddDoAfterInit() {
    }

    /**
     * Only international channels offer this API.
     */
    protected InternationlApi ddCallInterApi() {
        return null;
    }
}
