/*
 * Supplies the channel-specific parameters that the base ConfigReader asks for. Init and login
 * need none and get empty maps, while pay needs only appid, read from the pay JSON.
 */
package com.wellaza.sdk.qihoocommon;

import android.content.Context;

import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.param.Param;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class qihooConfigReader extends ConfigReader {

    public qihooConfigReader(Context context) {
        super(context);
    }

    @Override
    protected HashMap<String, Param> readChannelInitParams(JSONObject initJson)
            throws JSONException {
        HashMap<String, Param> hashMap = new HashMap<String, Param>();

        return hashMap;
    }

    @Override
    protected HashMap<String, Param> readChannelLoginParams(JSONObject loginJson)
            throws JSONException {
        HashMap<String, Param> hashMap = new HashMap<String, Param>();

        return hashMap;
    }

    @Override
    protected HashMap<String, Param> readChannelPayParams(JSONObject payJson) throws JSONException {

        HashMap<String, Param> hashMap = new HashMap<String, Param>();
        // getString throws JSONException when appid is absent, and the declared throws passes it
        // to the base reader instead of storing an empty appid.
        hashMap.put("appid", new Param("appid", payJson.getString("appid"), false));

        return hashMap;
    }

}
