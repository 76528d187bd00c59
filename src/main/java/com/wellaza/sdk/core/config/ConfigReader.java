package com.wellaza.sdk.core.config;

import android.content.Context;

import com.wellaza.sdk.core.param.Param;
import com.wellaza.sdk.core.util.FileUtil;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK setting file (assets/ddSetting.config, or a file path):
 * <pre>
 * { "common": { "bi": {...}, "rum": {...}, "tga": {...}, "helpshift": {...}, "share": {...},
 *               "wechat_mini_program": {...} },
 *   "init": {...}, "login": {...}, "pay": {...} }
 * </pre>
 * The common section is kept for getInitCommon(); the pay section goes to the channel's hook,
 * and the Param map it returns is kept. Parsing is done when the file is read.
 */
public abstract class ConfigReader {

    private static final String TAG = "ddOneSDK--" + ConfigReader.class.getSimpleName();

    protected Context mContext;

    private JSONObject mInitCommon = null;
    private HashMap<String, Param> mPayConfig = new HashMap<String, Param>();

    public ConfigReader(Context context) {
        this.mContext = context;
    }

    /**
     * @param dataBucket the channel version; the reader needs none of these values
     */
    public void setBasic(int gameId, String gameKey, String dataBucket) {
    }

    /**
     * Reads the named asset. A missing or unreadable asset leaves the reader empty.
     */
    public void readConfigFileName(String assetName) throws JSONException {
        reset();
        try {
            parse(FileUtil.readAll(mContext.getAssets().open(assetName)));
        } catch (IOException e) {
            LogUtil.e(TAG, "config asset not readable: " + assetName + " " + e.getMessage());
        }
    }

    /**
     * Reads the file at path. A missing or unreadable file leaves the reader empty.
     */
    public void readConfigFilePath(String path) throws JSONException {
        reset();
        try {
            parse(FileUtil.readAll(new FileInputStream(path)));
        } catch (IOException e) {
            LogUtil.e(TAG, "config file not readable: " + path + " " + e.getMessage());
        }
    }

    private void reset() {
        mInitCommon = null;
        mPayConfig = new HashMap<String, Param>();
    }

    private void parse(String text) throws JSONException {
        JSONObject root = new JSONObject(text);
        mInitCommon = root.optJSONObject("common");
        JSONObject pay = root.optJSONObject("pay");
        mPayConfig = orEmpty(pay == null ? null : readChannelPayParams(pay));
        LogUtil.d(TAG, "config read, common " + (mInitCommon != null) + ", pay " + mPayConfig.keySet());
    }

    private static HashMap<String, Param> orEmpty(HashMap<String, Param> map) {
        return map == null ? new HashMap<String, Param>() : map;
    }

    /**
     * The common section (bi, rum, tga, helpshift, share, wechat_mini_program), or null before a
     * file is read or when the file has none.
     */
    public JSONObject getInitCommon() {
        return mInitCommon;
    }

    /**
     * The channel's pay params; empty before a file is read.
     */
    public HashMap<String, Param> getPayConfig() {
        return mPayConfig;
    }

    protected abstract HashMap<String, Param> readChannelInitParams(JSONObject initJson) throws JSONException;

    protected abstract HashMap<String, Param> readChannelLoginParams(JSONObject loginJson) throws JSONException;

    protected abstract HashMap<String, Param> readChannelPayParams(JSONObject payJson) throws JSONException;
}
