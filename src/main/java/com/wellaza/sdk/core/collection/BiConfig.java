package com.wellaza.sdk.core.collection;

import org.json.JSONObject;

/**
 * The bi block of ddSetting.config (its sandbox or production part): app_id is the signing
 * secret, app_tag the public tag of the streams (<tag>.core, <tag>.custom, <tag>.bizlog),
 * data_version and server_url the collector endpoint. Missing keys read as empty, except
 * data_version, which falls back to "2.0".
 */
public class BiConfig {

    private static final String DEFAULT_DATA_VERSION = "2.0";

    private final String biAppId;
    private final String biAppTag;
    private final String dataVersion;
    private final String biServerUrl;

    public BiConfig(JSONObject json) {
        JSONObject config = json != null ? json : new JSONObject();
        biAppId = config.optString("app_id", "");
        biAppTag = config.optString("app_tag", "");
        String version = config.optString("data_version", "");
        dataVersion = version.isEmpty() ? DEFAULT_DATA_VERSION : version;
        biServerUrl = config.optString("server_url", "");
    }

    public String getBiAppId() {
        return biAppId;
    }

    public String getBiAppTag() {
        return biAppTag;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public String getBiServerUrl() {
        return biServerUrl;
    }
}
