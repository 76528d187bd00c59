package com.wellaza.sdk.core.param;

import java.util.HashMap;

/**
 * The channel's login credentials, exchanged for a DD fpid by LoginTask. Channels add their own
 * fields through addExtraParams.
 */
public abstract class BaseLoginParams {

    private String channelUid;
    private String channelToken;

    public void setBasicParams(String channelUid, String channelToken) {
        this.channelUid = channelUid;
        this.channelToken = channelToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    /**
     * The channel's extra login fields (sent as extraJson), or null when it has none.
     */
    public HashMap<String, String> getExtraParams() {
        return addExtraParams(new HashMap<String, String>());
    }

    protected abstract HashMap<String, String> addExtraParams(HashMap<String, String> params);
}
