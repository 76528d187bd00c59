/*
 * Creates a RUM event whose caller-supplied map entries are copied into properties, on top of the
 * device fields the base constructor sets.
 */
package com.wellaza.sdk.core.collection.rum.events;

import com.wellaza.sdk.core.proguardkeep.Proguard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RumTraceNormalEvent extends RumBaseEvent implements Proguard {
    public RumTraceNormalEvent(String evtName) {
        super(evtName);
    }

    public RumTraceNormalEvent(String evtName, HashMap<String,Object> map) {
        super(evtName);
        if (map != null && !map.isEmpty()) {
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // A key that matches a base field, such as os, replaces its value. An entry
                    // that put rejects ends the loop, and the entries added before it are kept.
                    properties.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
