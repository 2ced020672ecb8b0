package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * The "serverInfo" part of a mediation config.
 */
public class ServerInfo {

    // Where ReportHelper sends events
    private String mReportUrl;

    public ServerInfo(JSONObject json) {
        // A missing reportUrl gives "", which makes ReportHelper use its default url.
        mReportUrl = json.optString("reportUrl");
    }

    public String getReportUrl() {
        return mReportUrl;
    }
}
