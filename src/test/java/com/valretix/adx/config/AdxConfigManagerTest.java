/*
 * Tests the AdxConfigManager singleton under Robolectric: each test serves a config body or
 * nothing, runs syncAggregationConfig or syncConfig with an Outcome as callback, waits for its
 * text, then reads the ConfigProcessor back by ad type. State carries across calls within a test,
 * so an earlier successful sync or a config stored under getCacheKey decides what a later sync
 * reports when the served config is unusable.
 */
package com.valretix.adx.config;

import static org.junit.Assert.assertEquals;

import com.valretix.TestSupport;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.RequestCallback;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.listener.AdConfigRequestListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdxConfigManagerTest {

    /**
     * Takes both callback types so either sync method can report into it; each callback overwrites
     * one string, with the error code and message written as text, e.g. "error -1 null".
     */
    private static class Outcome implements RequestCallback, AdConfigRequestListener {

        private String mOutcome;

        @Override
        public void onComplete(Object... args) {
            mOutcome = "complete";
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            mOutcome = "error " + errorCode + " " + errorMsg;
        }

        @Override
        public void onFinished(String ourBlockId) {
            mOutcome = "finished " + ourBlockId;
        }

        /**
         * Polls until any callback has set the string; a new Outcome per call keeps an earlier
         * result from ending the wait.
         */
        String await() throws InterruptedException {
            TestSupport.idleUntil(() -> mOutcome != null);
            return mOutcome;
        }
    }

    /**
     * Uses an empty string, the same value the tests later pass to getConfigProcessor and
     * getCacheKey.
     */
    private static String syncAggregationConfig(int adType) throws InterruptedException {
        Outcome outcome = new Outcome();
        AdxConfigManager.getInstance().syncAggregationConfig(adType, "", outcome);
        return outcome.await();
    }

    @Before
    public void setUp() {
        TestSupport.setUpClient();
    }

    @Test
    public void syncAggregationConfigFillsTheProcessorFromTheServer() throws Exception {
        TestSupport.serve(TestSupport.config());
        assertEquals("complete", syncAggregationConfig(2));
        ConfigProcessor processor = AdxConfigManager.getInstance().getConfigProcessor(2, "");
        assertEquals(600, processor.getGlobalConfig().getRefreshInterval());
        assertEquals(4, processor.getThirdPartyBlockInfos().size());
    }

    @Test
    public void syncAggregationConfigWithTheServerDownFallsBackToTheCachedConfig() throws Exception {
        TestSupport.serveNothing();
        // With no config served, ad type 5 first fails with -1 and a null message; after one
        // served sync completes, the same ad type completes even with nothing served again.
        assertEquals("error -1 null", syncAggregationConfig(5));
        TestSupport.serve(TestSupport.config());
        assertEquals("complete", syncAggregationConfig(5));
        TestSupport.serveNothing();
        assertEquals("complete", syncAggregationConfig(5));
    }

    @Test
    public void aConfigThatLacksAPartFallsBackToTheCachedConfig() throws Exception {
        JSONObject config = new JSONObject(TestSupport.config());
        config.remove("serverInfo");
        TestSupport.serve(config.toString());
        assertEquals("error -1 null", syncAggregationConfig(2));
        // A whole config that an earlier run kept
        JSONObject cached = new JSONObject(TestSupport.config());
        cached.getJSONObject("globalConfig").put("refreshInterval", 300);
        // The key's arguments (2, 2, "") match the syncConfig call below, which then reads this
        // copy, as the refresh interval of 300 rather than the served value shows.
        PrefUtil.putString(AdxConfigManager.getCacheKey(2, 2, ""), cached.toString());
        Outcome outcome = new Outcome();
        AdxConfigManager.getInstance().syncConfig(2, 2, "app_key_1", "interstitial_1", "", outcome);
        assertEquals("finished interstitial_1", outcome.await());
        assertEquals(300, AdxConfigManager.getInstance().getConfigProcessor(2, "").getGlobalConfig().getRefreshInterval());
        assertEquals("complete", syncAggregationConfig(2));
    }

    @Test
    public void syncConfigStoresTheDspAdDataWithItsMacrosReplaced() throws Exception {
        TestSupport.serve("{\"AdData\": {\"clickUrl\": \"https://ads.example.com/{APP_KEY}/{PACKAGE_NAME}\"}}");
        Outcome outcome = new Outcome();
        AdxConfigManager.getInstance().syncConfig(1, 1, "app_key_1", "video_1", "", outcome);
        assertEquals("finished video_1", outcome.await());
        // {APP_KEY} becomes the app key passed to syncConfig and {PACKAGE_NAME} the application's
        // package name, so the stored clickUrl ends in /app_key_1/ followed by that package name.
        assertEquals("https://ads.example.com/app_key_1/" + RuntimeEnvironment.getApplication().getPackageName(),
                AdxConfigManager.getInstance().getConfigProcessor(1, "").getAdData().getValues().get("clickUrl"));
    }
}
