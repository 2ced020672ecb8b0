package com.valretix.banner.config;

import android.text.TextUtils;

import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adx.config.AdxConfigManager;
import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.banner.strategy.StrategyType;
import com.valretix.core.RequestCallback;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.core.helper.ShowLimitHelper;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the banner config (ad type 7) that AdxConfigManager keeps.
 */
public class BannerConfigProcessor {

    /**
     * This is 0 until the first successful refresh, so a config loaded before then counts as
     * stale.
     */
    private long mLastRefreshTime;

    public interface RefreshCallback {

        void onComplete();

        void onError(int errorCode, String errMsg);
    }

    private ConfigProcessor getBannerConfig() {
        // Ad type 7 with an empty block id gives one banner config for all blocks.
        return AdxConfigManager.getInstance().getConfigProcessor(7, "");
    }

    /**
     * @return a bean for each placement of the block whose strategy is type
     */
    public Set<BannerPlatformBean> getConfigs(String ourBlockId, StrategyType type) {
        ConfigProcessor config = getBannerConfig();
        // Set order is not kept; BannerPlatformProcessor sorts the beans by priority.
        Set<BannerPlatformBean> beans = new HashSet<>();
        for (JSONObject block : config.getThirdPartyBlockInfos()) {
            if (ourBlockId.equals(block.optString("blockId")) && type.name().equals(block.optString("strategy"))) {
                String platform = block.optString("platform");
                // A platform missing from thirdPartyAppInfo gives an appId of "".
                beans.add(new BannerPlatformBean(platform, find(config.getThirdPartyAppInfos(), "platform", platform).optString("appId"),
                        block.optString("thirdBlockId"), block.optInt("priority")));
            }
        }
        return beans;
    }

    /**
     * @return true while no banner config is loaded, or once its refreshInterval has passed
     */
    public boolean needRefreshConfig() {
        GlobalConfig globalConfig = getBannerConfig().getGlobalConfig();
        // refreshInterval is in seconds: 300 means stale 300000 ms after the last successful
        // refresh.
        return globalConfig == null || System.currentTimeMillis() - mLastRefreshTime >= globalConfig.getRefreshInterval() * 1000;
    }

    public void refreshBannerConfig(List<String> sdkList, final RefreshCallback callback) {
        AdxConfigManager.getInstance().syncAggregationConfig(7, "&sdkList=" + TextUtils.join(",", sdkList), new RequestCallback() {
            @Override
            public void onComplete(Object... args) {
                // The time is stamped only on success, so after a failed refresh the config stays
                // stale.
                mLastRefreshTime = System.currentTimeMillis();
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * @return true once today's shows of the block reach its showLimit (0 or none: no limit)
     */
    public boolean isOverLimit(String ourBlockId) {
        // A block missing from appBlockIdList reads as showLimit 0.
        int showLimit = find(getBannerConfig().getAppBlockInfos(), "blockId", ourBlockId).optInt("showLimit");
        return showLimit > 0 && ShowLimitHelper.getShowCount(ourBlockId) >= showLimit;
    }

    /**
     * @return the first entry whose key has the value, else an empty object
     */
    private static JSONObject find(List<JSONObject> entries, String key, String value) {
        for (JSONObject entry : entries) {
            if (value.equals(entry.optString(key))) {
                return entry;
            }
        }
        // This returns an empty object instead of null, so the callers' opt reads give defaults.
        return new JSONObject();
    }
}
