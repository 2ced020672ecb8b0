/*
 * Fetches an ad type's config over HTTP and hands it to an AdRequestStateListener. getConfig
 * builds the query and posts onRequestStart to the main Looper. On a new thread it then calls get,
 * turns the JSON into a map, stores part of the answer in PrefUtil under AdxConfigManager's cache
 * key, and posts success or failure back to the main Looper. All listener calls therefore run on
 * the main thread, in that order. ReportHelper also uses get to send its reports.
 */
package com.valretix.adutil.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adx.config.AdxConfigManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Requests configs from the ad server off the main thread and answers on the main thread.
 */
public class HttpHelper {

    private static final String TAG = "ValretixAds_HttpHelper";
    private static HttpHelper sInstance;
    /**
     * Bound to the main Looper, so a runnable posted here runs on the main thread whichever thread
     * posts it.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HttpHelper() {

    }

    /**
     * synchronized so that two threads calling at once get the same instance.
     */
    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHelper();
        }
        return sInstance;
    }

    /**
     * GET <sServerUrl>/config for the ad type; a type 2 (mediation) answer goes through
     * parseMediationConfig, any other maps each top-level key to its value.
     *
     * @param extraParam appended to the query as given, such as "&key=value"
     */
    public void getConfig(final int type, final int adType, String appKey, final String ourBlockId, String extraParam, final AdRequestStateListener listener) {
        // The values are joined as given: type 2, adType 7, appKey k, block b and extraParam
        // "&sdkList=x,y" give <sServerUrl>/config?type=2&adType=7&appKey=k&blockId=b&sdkList=x,y.
        final String url = ClientProperties.sServerUrl + "/config?type=" + type + "&adType=" + adType
                + "&appKey=" + appKey + "&blockId=" + ourBlockId + (extraParam == null ? "" : extraParam);
        // Posted before the thread starts, so onRequestStart is queued ahead of the success or
        // failure post.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A body that is not a JSON object throws JSONException. A network failure or
                    // a non-200 answer throws IOException from get.
                    JSONObject json = new JSONObject(get(url));
                    final Map<String, Object> config;
                    if (type == 2) {
                        config = parseMediationConfig(json);
                    } else {
                        config = new HashMap<>();
                        // Values are kept as org.json gives them, so nested objects stay
                        // JSONObject or JSONArray.
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            config.put(key, json.get(key));
                        }
                    }
                    // Kept for AdxConfigManager's fallback when a later request fails; a mediation
                    // config that lacks a part is not kept, so the last whole one stays
                    String cacheKey = AdxConfigManager.getCacheKey(type, adType, ourBlockId);
                    // For types other than 2, only the "AdData" object is kept; opt returns null
                    // when it is absent, so nothing is written. A mediation map of size 5 holds
                    // all five parts: globalConfig, serverInfo and the three non-empty lists.
                    Object cacheData = type == 2 ? (config.size() == 5 ? json : null) : json.opt("AdData");
                    // An empty cache key also skips the write.
                    if (!TextUtils.isEmpty(cacheKey) && cacheData != null) {
                        PrefUtil.putString(cacheKey, cacheData.toString());
                    }
                    // This thread does not touch config again after this post, so the main thread
                    // reads the map as built.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestSuccess(adType, config);
                        }
                    });
                } catch (final Exception e) {
                    LogUtil.w(TAG, "[type=" + adType + "] config request failed: " + e);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only JSONException, such as unreadable JSON or a list entry that is
                            // not an object, maps to CONFIG_DATA_ERROR; every other exception maps
                            // to CONFIG_ERROR.
                            listener.onRequestFailed(adType, e instanceof JSONException
                                    ? ValretixAdsError.CONFIG_DATA_ERROR : ValretixAdsError.CONFIG_ERROR);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * @return the body of a 200 answer to GET url
     */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any code but 200 throws, so callers only get bodies of 200 answers; getResponseCode
            // also makes the connection and throws IOException when the server cannot be reached.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            // Each line gets a trailing newline, so a non-empty result ends with '\n'; the JSON
            // parser skips it as whitespace.
            for (String line; (line = reader.readLine()) != null; ) {
                body.append(line).append('\n');
            }
            return body.toString();
        } finally {
            // Runs on both the return path and the throw path.
            connection.disconnect();
        }
    }

    /**
     * The parts of a mediation config, each under its JSON name; a missing part or an empty list is
     * left out.
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) throws JSONException {
        Map<String, Object> config = new HashMap<>();
        // optJSONObject first checks that the part is an object, so getJSONObject cannot throw
        // here.
        if (json.optJSONObject("globalConfig") != null) {
            config.put("globalConfig", new GlobalConfig(json.getJSONObject("globalConfig")));
        }
        if (json.optJSONObject("serverInfo") != null) {
            config.put("serverInfo", new ServerInfo(json.getJSONObject("serverInfo")));
        }
        // Each entry of these lists must be an object; any other entry makes getJSONObject throw
        // JSONException, which getConfig reports as CONFIG_DATA_ERROR.
        for (String key : new String[]{"appBlockIdList", "thirdPartyAppInfo", "thirdBlockList"}) {
            JSONArray array = json.optJSONArray(key);
            // An empty array is left out like a missing one, so the map has five entries only when
            // every part is present and non-empty.
            if (array != null && array.length() > 0) {
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
                config.put(key, list);
            }
        }
        return config;
    }
}
