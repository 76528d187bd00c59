package com.wellaza.sdk.core.collection.rum;

import com.wellaza.sdk.core.collection.rum.events.RumBaseEvent;
import com.wellaza.sdk.core.util.LocalStorageUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RumSampler {
    private static final String TAG = RumSampler.class.getSimpleName();
    private static final RumSampler INSTANCE = new RumSampler();
    private static final String SAMPLED_OUT_KEY = "rum_is_sampled_out";
    private static final String SAMPLE_RATE_KEY = "rum_sample_rate";
    private double sampleRate = 1.0;
    private ArrayList<String> eventWhiteList = null;
    private ArrayList<String> serviceNameWhiteList = null;
    private ArrayList<String> userWhiteList = null;
    private ArrayList<String> userBlackList = null;
    private boolean sampledOut = false;

    /**
     * Counts the digits after the point of the number written out in full: 0.25 gives 2, 1.0 gives
     * 1, and 1.5E-5 (0.000015) gives 6.
     */
    private int countDecimalPlaces(double num) {
        return Math.max(BigDecimal.valueOf(num).scale(), 0);
    }

    public static RumSampler getInstance() {
        return INSTANCE;
    }

    /**
     * A missing array yields null, meaning the list is not configured, which is distinct from an
     * empty list.
     */
    private ArrayList<String> parseList(JSONArray configList) {
        ArrayList<String> list = null;
        if (configList != null) {
            list = new ArrayList<String>();
            for (int i = 0; i < configList.length(); i++) {
                String item = configList.optString(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Resolves if this SDK client is sampled out.
     * If the sample rate changes, clients re-roll whether they are sampled in or out.
     * @return true if sampled out
     */
    private boolean resolveSampling() {
        // Re-rolls only when the stored rate differs from the current one as a float. The stored
        // rate defaults to 1.0, so a first run at rate 1.0 stays sampled in without rolling.
        boolean isSampledOut = LocalStorageUtils.retrieveBoolean(SAMPLED_OUT_KEY, false);
        if (LocalStorageUtils.retrieveFloat(SAMPLE_RATE_KEY, 1.0f) != (float) sampleRate) {
            int decimalPlaces = countDecimalPlaces(sampleRate);
            // For 0.25 there are 2 places, so percent is 100 and random runs 1 to 100; values above
            // 25 sample out, leaving 25 of 100 in. A rate of 1.0 never samples out, and 0.0 always
            // does.
            int percent = (int) Math.pow(10, decimalPlaces);
            int random = new Random().nextInt(percent) + 1;
            isSampledOut = random > sampleRate * percent;
            LocalStorageUtils.save(SAMPLED_OUT_KEY, isSampledOut);
            LocalStorageUtils.save(SAMPLE_RATE_KEY, (float) sampleRate);
        }
        return isSampledOut;
    }

    /**
     * Configures RumSampler from the given configuration
     */
    public void configure(JSONObject configs) throws Exception {
        if (configs != null) {
            // sample_rate keeps its old value when the key is absent, but each list resets to null
            // when its key is missing. Null configs only re-resolve sampling.
            if (configs.has("sample_rate")) sampleRate = configs.optDouble("sample_rate", 1.0);
            eventWhiteList = parseList(configs.optJSONArray("event_white_list"));
            serviceNameWhiteList = parseList(configs.optJSONArray("service_name_white_list"));
            userWhiteList = parseList(configs.optJSONArray("user_white_list"));
            userBlackList = parseList(configs.optJSONArray("user_black_list"));
        }
        // Resolves sampling last
        sampledOut = resolveSampling();
    }

    /**
     * Determines whether an event should be traced by RUM
     * @param event the event to be traced
     * @return whether the event should be traced or not
     */
    public boolean shouldTrace(final RumBaseEvent event) {
        // Without attributes or properties, only the sampling result applies.
        if (event.getAttributes() == null || event.getProperties() == null) return !sampledOut;

        // Checking blacklists
        String userId = event.getAttributes().optString("user_id");
        // The blacklist wins over every whitelist. optString yields an empty string for a missing
        // key, and empty ids never match.
        if (userBlackList != null && !userId.isEmpty() && userBlackList.contains(userId)) return false;

        // Checking whitelists
        String eventId = event.getAttributes().optString("event");
        // Any whitelist match traces the event even when this client is sampled out.
        if (eventWhiteList != null && !eventId.isEmpty() && eventWhiteList.contains(eventId)) return true;
        String serviceName = event.getProperties().optString("service_name");
        if (serviceNameWhiteList != null && !serviceName.isEmpty() && serviceNameWhiteList.contains(serviceName)) return true;
        if (userWhiteList != null && !userId.isEmpty() && userWhiteList.contains(userId)) return true;

        // Checking sampled out normally
        return !sampledOut;
    }
}
