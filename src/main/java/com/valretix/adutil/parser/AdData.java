package com.valretix.adutil.parser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The "AdData" of a DSP answer: its string values by key.
 */
public class AdData {

    private Map<String, String> mValues = new HashMap<>();

    /**
     * This adds to the values already held; a repeated key takes the new value.
     */
    public void decode(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Only string values are kept; numbers, booleans, objects and arrays are dropped.
            if (value instanceof String) {
                mValues.put(key, (String) value);
            }
        }
    }

    /**
     * The values by key; a change to this map changes the AdData.
     */
    public Map<String, String> getValues() {
        return mValues;
    }
}
