/*
 * Builds a report URL from a base, the app key and the builder's parameters in the order they were
 * set, then sends it with HttpHelper.get on a new thread. A failure is only logged. The base comes
 * from setServerInfo, which ConfigProcessor calls when a config brings server info.
 */
package com.valretix.adutil.network;

import android.text.TextUtils;

import com.valretix.adutil.parser.ServerInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends events as GET parameters to the report url of the newest config, else to
 * <sServerUrl>/report; a failed report is logged and dropped.
 */
public class ReportHelper {

    private static final String TAG = "ValretixAds_ReportHelper";
    private static ReportHelper sInstance;
    /**
     * volatile, so a url set on one thread is seen by postReport on another.
     */
    private volatile String mReportUrl;

    private ReportHelper() {

    }

    public static synchronized ReportHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ReportHelper();
        }
        return sInstance;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        // An empty reportUrl, which optString gives when the key is absent, makes postReport fall
        // back to <sServerUrl>/report.
        mReportUrl = serverInfo.getReportUrl();
    }

    /**
     * Reports an event of the banner, ad type 7.
     */
    public void reportBanner(Builder builder) {
        postReport(builder.setAdType(7));
    }

    public void postReport(Builder builder) {
        // With no report url, appKey k, and a builder that set eventType show and then blockId b,
        // the result is <sServerUrl>/report?appKey=k&eventType=show&blockId=b.
        StringBuilder url = new StringBuilder(TextUtils.isEmpty(mReportUrl) ? ClientProperties.sServerUrl + "/report" : mReportUrl)
                .append("?appKey=").append(ClientProperties.sAppKey);
        for (Map.Entry<String, String> param : builder.mParams.entrySet()) {
            url.append('&').append(param.getKey()).append('=').append(param.getValue());
        }
        final String reportUrl = url.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpHelper.get(reportUrl);
                } catch (IOException e) {
                    LogUtil.w(TAG, "Report failed: " + e);
                }
            }
        }).start();
    }

    public static class Builder {

        /**
         * LinkedHashMap keeps the order in which keys were first set; setting a key again replaces
         * its value in place.
         */
        private Map<String, String> mParams = new LinkedHashMap<>();

        public Builder setEventType(String eventType) {
            mParams.put("eventType", eventType);
            return this;
        }

        public Builder setBlockId(String blockId) {
            mParams.put("blockId", blockId);
            return this;
        }

        public Builder setSspType(int sspType) {
            mParams.put("sspType", String.valueOf(sspType));
            return this;
        }

        public Builder setAdType(int adType) {
            mParams.put("adType", String.valueOf(adType));
            return this;
        }

        public Builder setAdTypeName(String adTypeName) {
            mParams.put("adTypeName", adTypeName);
            return this;
        }
    }
}
