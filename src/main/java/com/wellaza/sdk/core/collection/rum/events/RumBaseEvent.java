/*
 * Builds a RUM event as two JSON objects. attributes hold identity fields: app id and data version
 * from RumQueue, event name, device id, timestamp, session and user. properties hold device and
 * network details, and subclasses add to them after this constructor runs. toString nests
 * properties inside attributes to form the single line that RumQueue buffers, and trace hands the
 * event to DDRumManager.
 */
package com.wellaza.sdk.core.collection.rum.events;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.rum.NetworkChangeReceiver;
import com.wellaza.sdk.core.collection.rum.RumQueue;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RumBaseEvent implements Proguard {

    private static final String LOG_TAG = RumBaseEvent.class.getSimpleName();
    public String eventName;

    protected JSONObject attributes;
    protected JSONObject properties;

    public RumBaseEvent(String evtName) {
        this.eventName = evtName;
        Application application = DDSDKCore.getInstance().getApplication();
        // With no user session, user_id is the empty string, which RumSampler.shouldTrace treats
        // as having no user for its black and white lists.
        String fpid = DDSDKCore.getInstance().getUserSession() != null ? DDSDKCore.getInstance().getUserSession().getFpid() : "";
        // Version name and code joined by a point; for example, name 1.2 and code 15 give 1.2.15.
        String version = DeviceUtils.getGameVersionName(application) + "." + DeviceUtils.getGameVersionCode(application);
        if (this.attributes == null) this.attributes = new JSONObject();
        if (this.properties == null) this.properties = new JSONObject();

        // A put that throws skips every put after it, leaving the event with only the keys set
        // before the failure.
        try {
            this.attributes.put("app_id", RumQueue.getAppId());
            this.attributes.put("data_version", RumQueue.getDataVersion());
            this.attributes.put("event", evtName);
            this.attributes.put("rum_id", DeviceUtils.getAndroidId(application));
            this.attributes.put("ts", String.valueOf(System.currentTimeMillis()));
            this.attributes.put("session_id", BiTraceManager.getInstance().getSessionId());
            this.attributes.put("user_id", fpid);

            this.properties.put("app_version", version);
            this.properties.put("device", DeviceUtils.getDeviceName());
            this.properties.put("os", DeviceUtils.getOsName());
            this.properties.put("os_version", DeviceUtils.getOsVersion());
            this.properties.put("ip",  DeviceUtils.getIPAddress(application));
            this.properties.put("device_id", DeviceUtils.getAndroidId(application));
            String carrier = NetworkChangeReceiver.getCarrierName(application);
            // carrier is included only for a mobile network with a non-empty name.
            if (SystemUtil.getNetworkState(application) == SystemUtil.NETWORK_MOBILE && !TextUtils.isEmpty(carrier)) {
                this.properties.put("carrier", carrier);
            } else {
                this.properties.remove("carrier");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getAttributes() {
        return this.attributes;
    }

    public JSONObject getProperties() {
        return this.properties;
    }

    @Override
    public String toString() {
        String result = "";
        try {
            // Writes properties into attributes itself, so later getAttributes calls also see a
            // nested properties key. Repeated calls replace that key rather than adding another.
            attributes.put("properties", properties);
            result = attributes.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void trace() {
        Log.i(LOG_TAG, "RUM Trace event: " + this.eventName + " attributes = " + attributes.toString() + " properties = " + properties.toString());

        DDRumManager.getInstance().traceEvent(this);
    }
}
