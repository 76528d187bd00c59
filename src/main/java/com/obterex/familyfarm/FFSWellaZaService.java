package com.obterex.familyfarm;

import com.wellaza.sdk.core.util.LocalStorageUtils;

import org.json.JSONObject;

/**
 * The service the engine drives through FFSWellaZaSDK.getService(). FFSWellaZaServiceImp binds
 * it to the channel SDK; this base keeps the back reference to the SDK object, the login type
 * and the stored privacy consent.
 */
public abstract class FFSWellaZaService {
    protected FFSWellaZaSDK mSdk;
    protected int mLoginType;

    protected FFSWellaZaService(FFSWellaZaSDK sdk) {
        mSdk = sdk;
    }

    /**
     * The consent survives restarts: it is kept in the SDK's preferences under
     * PRIVACY_AGREEMENT_STATUS, and reads as false until it has been given.
     */
    public boolean isPrivacyAuthority() {
        return LocalStorageUtils.retrieveBoolean(LocalStorageUtils.PRIVACY_AGREEMENT_STATUS, false);
    }

    public void setPrivacyAuthority(boolean fSetting) {
        LocalStorageUtils.save(LocalStorageUtils.PRIVACY_AGREEMENT_STATUS, fSetting);
    }

    public abstract void init();

    public abstract void traceServiceMonitoring(String serviceName, String interfaceName, String traceId, int statusCode, int netStatus, int errorType);

    public abstract void rumLogEvent(String trace, String log, String module, int channelId, JSONObject rshHeaderFields);

    public abstract void rumLogEvent(String trace, String log, String module, int channelId, String customKey, String customValue);

    public abstract void setTGAUser(int userType, String properties);

    public abstract void trackTGA(String eventName, String json);

    public abstract void OpenGameServerIn();

    public abstract void OpenGameServerOut();

    public abstract void login();

    public abstract void logout();

    public abstract void setLoginType(int type);

    public abstract boolean isLoggedIn();

    public abstract int getChannelId();

    public abstract String getChannelName();

    public abstract String getUserInfo();

    public abstract void doPurchase(String purchaseInfo);

    public abstract void showPrivacyWindow();

    public abstract void showUserServiceWindow();

    public abstract void showUserCenter();

    public abstract void showGuestLimitedWindow();

    public abstract void showRealNameAutWindow(boolean isInRealNameBlock);

    public abstract void onMinorOnlineRestrictionsCloseGame();

    public abstract void onTrialTimeOutShowLogin();

    public abstract void setGuid(String guid);

    public abstract void loadProducts(int[] products);

    public abstract void showFAQs();

    public abstract void getHelpshiftUnreadMsgCount();

    public abstract void logUserInfoUpdate(String serverId, String gameUserId, String gameUserName, int level, int vipLevel, boolean firstEnterGame);

    public abstract void buglyLog(String str);

    public abstract void setBuglyUserLog(String key, String values);
}
