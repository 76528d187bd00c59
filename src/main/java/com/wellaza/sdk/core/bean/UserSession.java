package com.wellaza.sdk.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The DD login session, stored under "user_session". expireIn is an absolute time in
 * milliseconds; fpidCreateTs is the account's created_ts, or Long.MAX_VALUE when unknown.
 */
public class UserSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fpid;
    private final String sessionKey;
    private final String channelUid;
    private final int channelId;
    private final String channelName;
    private final long expireIn;
    private final long fpidCreateTs;
    private final String extra;

    /**
     * @param channelToken passed on by persistUserSession; the session does not keep it
     */
    public UserSession(String fpid, String sessionKey, String channelUid, String channelToken, int channelId,
                       String channelName, long expireIn, long fpidCreateTs, String extra) {
        this.fpid = fpid;
        this.sessionKey = sessionKey;
        this.channelUid = channelUid;
        this.channelId = channelId;
        this.channelName = channelName;
        this.expireIn = expireIn;
        this.fpidCreateTs = fpidCreateTs;
        this.extra = extra;
    }

    public String getFpid() {
        return fpid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelName() {
        return channelName;
    }

    public long getExpireIn() {
        return expireIn;
    }

    public long getFpidCreateTs() {
        return fpidCreateTs;
    }

    /**
     * The server's extra_data JSON text, or null.
     */
    public String getExtra() {
        return extra;
    }

    /**
     * The session as JSON, as the game receives it from ddOpenGetUserSession; null fields are
     * omitted.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("fpid", fpid);
            json.put("session_key", sessionKey);
            json.put("channel_uid", channelUid);
            json.put("channel_id", channelId);
            json.put("channel_name", channelName);
            json.put("expire_in", expireIn);
            if (fpidCreateTs != Long.MAX_VALUE) {
                json.put("created_ts", fpidCreateTs);
            }
            json.put("extra_data", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
