/*
 * Fetches ad configuration from the server, either as mediation config (type 2) or as per-block
 * DSP data, and stores it on a per-ad-type ConfigProcessor held in a shared map. Each public entry
 * point first makes sure a processor exists for the ad type, then posts a config-request report,
 * then calls HttpHelper.getConfig. A usable response is applied directly. A failed or unusable one
 * falls back to a JSON string cached in PrefUtil under the key from getCacheKey. Mediation data
 * goes through setAggregationConfig, which needs all five parts present, and DSP data is decoded
 * into AdData by setDspConfig.
 */
package com.valretix.adx.config;

import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.banner.config.BannerConfigContainer;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.RequestCallback;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.core.config.InterstitialConfigManager;
import com.valretix.core.config.NativeConfigManager;
import com.valretix.core.config.SplashConfigManager;
import com.valretix.core.config.VideoConfigManager;
import com.valretix.listener.AdConfigRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取中台配置的管理者
 */

public class AdxConfigManager {

    private static final String TAG = "ValretixAds_AdxConfigManager";
    private static volatile AdxConfigManager sInstance;
    // Cache the ConfigProcessor of each advertising type
    private HashMap<Object, ConfigProcessor> mProcessorMap = new HashMap<>();

    /**
     * Private, so the only instance is the one built in getInstance.
     */
    private AdxConfigManager() {

    }

    /**
     * 获取单例
     * @return
     */
    public static AdxConfigManager getInstance() {
        // The unsynchronized first check skips locking once the instance exists; sInstance is
        // volatile, so no thread sees a partly built instance.
        if (sInstance == null) {
            synchronized (AdxConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new AdxConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 预加载时上报config请求
     *
     * @param type    聚合类型一般都是MEDIATION 即传值 2
     * @param adType  广告类型
     * @param blockId 广告id
     */
    private void reportRequestConfig(int type, int adType, String blockId) {
        // type : MEDIATION(2), DSP(1),有些adx 类型的广告也分多种类型
        // 聚合上报
        if (type == 2) {
            // Mediation reports carry SSP type 2 and no block id.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(adType)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(builder);
        }
        // DSP 上报
        else {
            // Any type other than 2 is reported as SSP type 1 with the block id. The builder is
            // passed through AdxReportHelper.addExtraInfo with the ad type before posting.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(1)
                    .setAdType(adType)
                    .setBlockId(blockId)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(adType, builder));
        }
    }

    /**
     * 同步获取聚合配置
     * @param adType      广告类型
     * @param extraParam  其他请求参数
     * @param callback    请求的回调
     */
    public void syncAggregationConfig(int adType, String extraParam, final RequestCallback callback) {
        // The block id is empty throughout this path. On failure the cache lookup therefore uses
        // the mediation key for the ad type, e.g. "native_data" for adType 5.
        createConfigManager(adType, "");
        reportRequestConfig(2, adType, "");
        // The app key comes from ClientProperties.sAppKey rather than from the caller.
        doGetAggregationConfig(adType, ClientProperties.sAppKey, "", extraParam, callback);
    }

    /**
     * 同步获取广告配置
     *
     * @param type        请求类型
     * @param adType      广告类型
     * @param appkey      appkey
     * @param ourBlockId  广告id
     * @param extraParam  其他请求参数
     * @param listener    请求回调
     */
    public void syncConfig(final int type,
                           final int adType,
                           final String appkey,
                           final String ourBlockId,
                           String extraParam,
                           final AdConfigRequestListener listener) {
        // Unlike syncAggregationConfig, the caller picks the request type and app key. Type 2
        // still takes the mediation branch inside getConfig, and the caller hears back through the
        // AdConfigRequestListener rather than a RequestCallback.
        createConfigManager(adType, ourBlockId);
        reportRequestConfig(type, adType, ourBlockId);
        getConfig(type, adType, appkey, ourBlockId, extraParam, listener);
    }

    /**
     * 获取配置
     *
     * @param type        请求类型
     * @param adType      广告类型
     * @param appKey      appkey
     * @param ourBlockId  广告id
     * @param extraParam  其他请求参数
     * @param listener    成功或者失败
     */
    private void getConfig(final int type, final int adType, final String appKey, final String ourBlockId, final String extraParam, final AdConfigRequestListener listener) {
        // The anonymous listener captures type, adType and ourBlockId. It uses them to pick the
        // parse path and to build the cache key if the request fails.
        HttpHelper.getInstance().getConfig(type, adType, appKey, ourBlockId, extraParam, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> config) {
                // A null or empty map is handled like a network failure, so the cached config is
                // tried; CONFIG_ERROR is only logged there.
                if (config == null || config.isEmpty()) {
                    onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                    return;
                }
                try {
                    // 如果类型为聚合的话 直接进入聚合的流程 解析数据
                    if (type == 2) {
                        // An incomplete aggregation config falls back to the cache like a failed
                        // request, which still ends in listener.onFinished.
                        setAggregationConfig(adType, config, new RequestCallback() {
                            @Override
                            public void onComplete(Object... args) {
                                if (listener != null) {
                                    listener.onFinished(ourBlockId);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // This calls the listener's own onRequestFailed, so the cache
                                // fallback below runs. The callbacks inside that fallback call
                                // only onFinished and never onRequestFailed again, so the chain
                                // ends after one retry.
                                onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                            }
                        });
                    } else {
                        // 走 DSP 流程 获取到AdData的数据
                        JSONObject adDataJSONObj = (JSONObject) config.get("AdData");
                        if (adDataJSONObj != null) {
                            setDspConfig(adType, ourBlockId, adDataJSONObj, listener);
                        } else {
                            onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                    onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                }
            }

            @Override
            public void onRequestFailed(int adType, ValretixAdsError error) {
                LogUtil.i(TAG, "onRequestFailed:adType=" + adType + "error=" + error);
                // The cache holds a JSON string. Mediation data must go through
                // HttpHelper.parseMediationConfig to get the same map shape the network path
                // gives, while the DSP branch passes the parsed object straight to setDspConfig as
                // the AdData JSON.
                String cacheData = getCacheConfig(type, adType, ourBlockId);
                if (!TextUtils.isEmpty(cacheData)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(cacheData);
                        if (type == 2) {
                            Map<String, Object> config = HttpHelper.parseMediationConfig(jsonObject);
                            // Both outcomes call onFinished, so the listener always hears back
                            // after a failed request.
                            setAggregationConfig(adType, config, new RequestCallback() {
                                @Override
                                public void onComplete(Object... args) {
                                    if (listener != null) {
                                        listener.onFinished(ourBlockId);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if (listener != null) {
                                        listener.onFinished(ourBlockId);
                                    }
                                }

                            });
                        } else {
                            setDspConfig(adType, ourBlockId, jsonObject, listener);
                        }
                    } catch (Exception e) {
                        // A malformed cached string throws from the JSONObject constructor. The
                        // listener is still told, so the caller is not left waiting.
                        LogUtil.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                        if (listener != null) {
                            listener.onFinished(ourBlockId);
                        }
                    }
                } else {
                    LogUtil.d(TAG, "Failed to load ads config, local cache is empty.");
                    if (listener != null) {
                        listener.onFinished(ourBlockId);
                    }
                }
            }
        });
    }


    /**
     * 获取聚合配置
     *
     * @param adType     广告类型
     * @param extraParam 其他请求参数
     * @param callback   请求的回调
     */
    private void doGetAggregationConfig(final int adType, String appKey, String ourBlockId, String extraParam, final RequestCallback callback) {
        // Always requests type 2. Results go to the RequestCallback, and onError(-1, null) signals
        // that neither the network nor the cache gave a usable config.
        HttpHelper.getInstance().getConfig(2, adType, appKey, ourBlockId, extraParam, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(final int adType, Map<String, Object> config) {
                if (config == null || config.isEmpty()) {
                    onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                    return;
                }
                try {
                    // An incomplete config falls back to the cache like a failed request.
                    setAggregationConfig(adType, config, new RequestCallback() {
                        @Override
                        public void onComplete(Object... args) {
                            if (callback != null) {
                                callback.onComplete(args);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // Routes to the cache fallback. There the caller's callback is handed
                            // straight to setAggregationConfig, so a bad cached config reaches the
                            // caller as onError(-1, null) without another retry.
                            onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "[type=" + adType + "] Failed to setup the ads config, error msg: " + e.toString());
                    onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                }
            }

            @Override
            public void onRequestFailed(final int adType, ValretixAdsError error) {
                LogUtil.i(TAG, "[type=" + adType + "] Failed to load network ads config, the error message is " + error);
                // ourBlockId is the empty string passed by syncAggregationConfig, so this reads
                // the mediation cache key for the ad type.
                String cacheData = getCacheConfig(2, adType, ourBlockId);
                if (!TextUtils.isEmpty(cacheData)) {
                    try {
                        JSONObject cacheConfig = new JSONObject(cacheData);
                        Map<String, Object> config = HttpHelper.parseMediationConfig(cacheConfig);
                        setAggregationConfig(adType, config, callback);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "[type=" + adType + "] Failed to setup the ads config, error msg: " + e.toString());
                        if (callback != null) {
                            callback.onError(-1, null);
                        }
                    }
                } else {
                    LogUtil.d(TAG, "[type=" + adType + "] Failed to load ads config, local cache is empty.");
                    if (callback != null) {
                        callback.onError(-1, null);
                    }
                }
            }
        });
    }


    /**
     * 获取聚合需要的参数
     *
     * @param adType    广告类型
     * @param config    config信息
     * @param callback  回调
     */
    private void setAggregationConfig(final int adType, Map<String, Object> config, final RequestCallback callback) {
        //获取全局配置
        GlobalConfig globalConfig = (GlobalConfig) config.get("globalConfig");
        //获取appKey相关信息
        List appKeyInfo = (List) config.get("appBlockIdList");
        //获取第三方平台参数
        List thirdPartyBeans = (List) config.get("thirdPartyAppInfo");
        //获取广告位ID和广告位优先级定义
        List thirdBlockInfoList = (List) config.get("thirdBlockList");
        //获取服务器信息
        ServerInfo serverInfo = (ServerInfo) config.get("serverInfo");

        // The lookup uses an empty block id, so the processor is the one keyed by adType.
        // getConfigProcessor creates it if createConfigManager has not yet run.
        ConfigProcessor configProcessor = getConfigProcessor(adType, "");
        // An ad type other than 1, 2, 4, 5 and 7 has no processor and ends in onError(-1, null).
        if (configProcessor != null) {
            // All five parts must be non-null and the three lists non-empty. For example, a
            // response with an empty thirdBlockList calls no setter at all and reports onError(-1,
            // null), so whatever the processor held before stays in place.
            if (globalConfig != null && appKeyInfo != null && !appKeyInfo.isEmpty()
                    && thirdPartyBeans != null && !thirdPartyBeans.isEmpty()
                    && thirdBlockInfoList != null && !thirdBlockInfoList.isEmpty()
                    && serverInfo != null) {
                configProcessor.setGlobalConfig(globalConfig);
                configProcessor.setAppBlockInfos(appKeyInfo);
                configProcessor.setThirdPartyAppInfos(thirdPartyBeans);
                configProcessor.setThirdPartyBlockInfos(thirdBlockInfoList);
                configProcessor.setServerInfo(serverInfo);
                if (callback != null) {
                    callback.onComplete();
                }
            } else {
                LogUtil.e(TAG, "[type=" + adType + "] The aggregation config is error.");
                if (callback != null) {
                    callback.onError(-1, null);
                }
            }
        } else {
            LogUtil.e(TAG, "[type=" + adType + "] The ConfigProcessor is null.");
            if (callback != null) {
                callback.onError(-1, null);
            }
        }
    }

    /**
     * 设置DSP配置
     *
     * @param adType         广告类型
     * @param ourBlockId     广告id
     * @param adDataJSONObj  config服务器返回的数据
     * @param listener       请求广告的回调
     */
    private void setDspConfig(final int adType, String ourBlockId, JSONObject adDataJSONObj, final AdConfigRequestListener listener) {
        // A null object returns without calling the listener. Both callers here pass a non-null
        // object.
        if (adDataJSONObj != null) {
            AdData adData = new AdData();
            adData.decode(adDataJSONObj);
            // Macros are replaced with the application context before the data is stored, so the
            // processor only ever receives the substituted AdData.
            MacroReplace.replaceMacro(ClientProperties.sApplicationContext, adData);
            ConfigProcessor configProcessor = getConfigProcessor(adType, ourBlockId);
            if (configProcessor != null) {
                configProcessor.setAdData(adData);
            } else {// 非聚合流程 获取不到processor
                LogUtil.e(TAG, "dsp get configProcessor error!!!");
            }
            // The listener is told even when no processor exists, so the caller goes on although
            // nothing was stored.
            if (listener != null) {
                listener.onFinished(ourBlockId);
            }
        }
    }

    /**
     * 根据不同类型的广告，创建相应的ConfigManager：
     * RewardedVideo -> VideoConfigManager，
     * Interstitial -> InterstitialConfigManager,
     * Banner -> BannerConfigContainer,
     * Native -> NativeConfigManager,
     * Splash -> SplashConfigManager
     *
     * @param adType 广告类型
     */
    public void createConfigManager(int adType, String ourBlockId) {
        // Once an Integer key for the ad type exists, every later call does nothing. Creation is
        // also skipped when the map already has an entry keyed by this block id string.
        if (!mProcessorMap.containsKey(adType)) {
            if (mProcessorMap.containsKey(ourBlockId)) {
                return;
            }
            // Ad types not listed add no entry, so getConfigProcessor returns null for them.
            switch (adType) {
                case 1:
                    mProcessorMap.put(adType, new VideoConfigManager());
                    break;
                case 2:
                    mProcessorMap.put(adType, new InterstitialConfigManager());
                    break;
                case 5:
                    mProcessorMap.put(adType, new NativeConfigManager());
                    break;
                case 4:
                    mProcessorMap.put(adType, new SplashConfigManager());
                    break;
                case 7:
                    mProcessorMap.put(adType, new BannerConfigContainer());
                    break;
            }
        }
    }

    /**
     * 通过 adType 获取对应的 processor 如果 processor 为空 则创建
     *
     * @param adType
     * @return
     */
    public ConfigProcessor getConfigProcessor(int adType, String ourBlockId) {
        // The block id only matters through createConfigManager's skip check; the lookup itself is
        // always by ad type.
        if (!mProcessorMap.containsKey(adType)) {
            createConfigManager(adType, ourBlockId);
        }
        return mProcessorMap.get(adType);
    }

    /**
     * 根据广告ID获取缓存的配置信息
     *
     * @param type        广告请求类型
     * @param adType      广告类型
     * @param ourBlockId  广告位ID（9位）
     * @return
     */
    private String getCacheConfig(int type, int adType, String ourBlockId) {
        String cacheKey = getCacheKey(type, adType, ourBlockId);
        // An empty key means the ad type has no cache and returns "" without reading preferences.
        // TextUtils.isEmpty in the callers treats both "" and null as a cache miss.
        return TextUtils.isEmpty(cacheKey) ? "" : PrefUtil.getString(cacheKey);
    }

    /**
     * The key that HttpHelper caches a config under, and getCacheConfig reads; "" for an ad type
     * without a cache.
     */
    public static String getCacheKey(int type, int adType, String ourBlockId) {
        String cacheKey = "";
        // Mediation keys are one per ad type, while the DSP native key appends the block id so
        // each native block has its own cache. For example, type 1 with adType 5 and block "123"
        // gives "dsp_native_data123", while type 2 with adType 5 gives "native_data".
        switch (adType) {
            case 1:
                cacheKey = type == 2 ? "video_data" : "dsp_video_data";
                break;
            case 2:
                cacheKey = type == 2 ? "interstitial_data" : "dsp_interstitial_data";
                break;
            case 5:
                cacheKey = type == 2 ? "native_data" : ("dsp_native_data" + ourBlockId);
                break;
            // Ad types 4 and 7 land here as well, so their requests never fall back to a cache.
            default:
                // 其他类型没有缓存
                return "";
        }
        return cacheKey;
    }

}
