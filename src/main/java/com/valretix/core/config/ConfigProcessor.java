/*
 * Holds one ad type's parsed config parts through plain getters and setters. Each shown subclass
 * adds nothing, so a subclass only names one ad type's store.
 */
package com.valretix.core.config;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The store of one ad type's config, as AdxConfigManager sets it.
 */
public abstract class ConfigProcessor {

    /**
     * null until a config with a globalConfig part is set; BannerConfigProcessor reads null as
     * needing a refresh.
     */
    private GlobalConfig mGlobalConfig;
    /**
     * The three lists start empty rather than null, so readers can loop over them before any
     * config arrives.
     */
    private List<JSONObject> mAppBlockInfos = Collections.emptyList();
    private List<JSONObject> mThirdPartyAppInfos = Collections.emptyList();
    private List<JSONObject> mThirdPartyBlockInfos = Collections.emptyList();
    private AdData mAdData;

    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        mGlobalConfig = globalConfig;
    }

    public List<JSONObject> getAppBlockInfos() {
        return mAppBlockInfos;
    }

    public void setAppBlockInfos(List<JSONObject> appBlockInfos) {
        mAppBlockInfos = appBlockInfos;
    }

    public List<JSONObject> getThirdPartyAppInfos() {
        return mThirdPartyAppInfos;
    }

    public void setThirdPartyAppInfos(List<JSONObject> thirdPartyAppInfos) {
        mThirdPartyAppInfos = thirdPartyAppInfos;
    }

    public List<JSONObject> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfos;
    }

    public void setThirdPartyBlockInfos(List<JSONObject> thirdPartyBlockInfos) {
        mThirdPartyBlockInfos = thirdPartyBlockInfos;
    }

    /**
     * Reports go to the newest server info that a config set.
     */
    public void setServerInfo(ServerInfo serverInfo) {
        ReportHelper.getInstance().setServerInfo(serverInfo);
    }

    /**
     * null until set.
     */
    public AdData getAdData() {
        return mAdData;
    }

    public void setAdData(AdData adData) {
        mAdData = adData;
    }
}
