package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * The "globalConfig" part of a mediation config.
 */
public class GlobalConfig {

    // Seconds after which a loaded config is stale
    private long mRefreshInterval;

    public GlobalConfig(JSONObject json) {
        // A missing refreshInterval reads as 0, so the config counts as stale at once.
        mRefreshInterval = json.optLong("refreshInterval");
    }

    public long getRefreshInterval() {
        return mRefreshInterval;
    }
}
