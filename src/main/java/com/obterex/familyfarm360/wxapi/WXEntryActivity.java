/*
 * Each answer WeChat's OpenSDK sends arrives as an intent; onCreate and onNewIntent pass it to
 * WXManager.HandleIntent along with this activity as the IWXAPIEventHandler. onResp turns the
 * WeChat error code into a share result. Both onReq and onResp finish the activity, so it never
 * stays on screen.
 */
package com.obterex.familyfarm360.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obterex.familyfarm360.Native.WXManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;

/**
 * The activity WeChat's OpenSDK delivers its answer to a share to (<package>.wxapi.WXEntryActivity).
 * It hands the intent to WXManager and reports the result through DDSdk.shareResultCallBack.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXManager.instance().HandleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest answer instead of the intent
        // that first started the activity.
        setIntent(intent);
        WXManager.instance().HandleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        SDKInterface.ShareRespType type;
        // ERR_OK maps to SUCCESS and ERR_USER_CANCEL maps to CANNEL; every other code, such as a
        // denied request, reports FAIL.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                type = SDKInterface.ShareRespType.SUCCESS;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                type = SDKInterface.ShareRespType.CANNEL;
                break;
            default:
                type = SDKInterface.ShareRespType.FAIL;
                break;
        }
        DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, type);
        finish();
    }
}
