package com.wellaza.sdk.core.net;

import android.text.TextUtils;

/**
 * Holds the SDK server endpoints. The login url serves several calls told apart by the form field
 * "method" (login_with_channel, behaviorData). The SDK's request classes pass each url through
 * resolveUrl, so the dd.server.url setting redirects all of them; getPushRegisterUrl resolves its
 * url itself, as it goes to Volley's own JsonObjectRequest.
 */
public class RemoteManager {

    /** The only setting that redirects the SDK's requests, e.g. http://127.0.0.1:34567 */
    public static final String SERVER_URL_PROPERTY = "dd.server.url";

    private static final String DEFAULT_LOGIN_URL = "https://sdk.ff360.example/api/user";
    private static final String DEFAULT_PAY_URL = "https://pay.ff360.example/api/order";
    private static final String DEFAULT_PAY_TEST_URL = "https://pay.ff360.example/api/pay_simulation";
    private static final String DEFAULT_CONSUME_URL = "https://pay.ff360.example/api/consume";
    private static final String DEFAULT_PUSH_REGISTER_URL = "https://push.ff360.example/api/register_token";

    private static volatile RemoteManager INSTANCE;

    private volatile String mLoginUrl = DEFAULT_LOGIN_URL;
    private volatile String mPayUrl = DEFAULT_PAY_URL;

    private RemoteManager() {
    }

    public static RemoteManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RemoteManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RemoteManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Replaces the login and pay urls; a null or empty argument keeps the current one.
     */
    public void setRemotUrl(String loginUrl, String paymentUrl) {
        if (!TextUtils.isEmpty(loginUrl)) {
            mLoginUrl = loginUrl;
        }
        if (!TextUtils.isEmpty(paymentUrl)) {
            mPayUrl = paymentUrl;
        }
    }

    public String getLoginUrl() {
        return mLoginUrl;
    }

    public String getmPayUrl() {
        return mPayUrl;
    }

    public String getPayTestUrl() {
        return DEFAULT_PAY_TEST_URL;
    }

    public String getConsumeUrl() {
        return DEFAULT_CONSUME_URL;
    }

    public String getPushRegisterUrl() {
        return resolveUrl(DEFAULT_PUSH_REGISTER_URL);
    }

    /**
     * When the system property dd.server.url is set and url is non-empty, the url's
     * scheme://host[:port] is replaced with the property value, keeping path and query:
     * "https://bi.ff360.example/log?tag=a" with "http://127.0.0.1:34567" gives
     * "http://127.0.0.1:34567/log?tag=a". Otherwise, or for a url without "://", url is returned
     * unchanged.
     */
    public static String resolveUrl(String url) {
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base == null || base.trim().isEmpty() || url == null || url.isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int authorityEnd = url.length();
        for (int i = schemeEnd + 3; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                authorityEnd = i;
                break;
            }
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(authorityEnd);
    }
}
