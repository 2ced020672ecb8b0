/*
 * Exercises the BannerStrategy singleton under Robolectric with a real Activity and a FrameLayout
 * as the banner container. Each test serves a config, loads a block id, may call chooseAndShow,
 * and compares the ordered list of callback events, each written as its name, the block id and,
 * for failures, the error code. Loads finish asynchronously, so load waits for a new event;
 * chooseAndShow is called without waiting, and the tests read its events right after it.
 */
package com.valretix.banner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valretix.TestSupport;
import com.valretix.ValretixBannerAd.AdInteractionListener;
import com.valretix.ValretixBannerAd.AdLoadListener;
import com.valretix.stubs.StubAdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerStrategyTest {

    /**
     * Records the callbacks of both listener types into one ordered list; error messages are
     * dropped so only the codes are compared.
     */
    private static class Events implements AdLoadListener, AdInteractionListener {

        private List<String> mEvents = new ArrayList<>();

        @Override
        public void onAdLoaded(String ourBlockId) {
            mEvents.add("loaded " + ourBlockId);
        }

        @Override
        public void onAdLoadFailed(String ourBlockId, int errorCode, String message) {
            mEvents.add("loadFailed " + ourBlockId + " " + errorCode);
        }

        @Override
        public void onAdClicked(String ourBlockId) {
            mEvents.add("clicked " + ourBlockId);
        }

        @Override
        public void onAdClose(String ourBlockId) {
            mEvents.add("close " + ourBlockId);
        }

        @Override
        public void onAdDisplay(String ourBlockId) {
            mEvents.add("display " + ourBlockId);
        }

        @Override
        public void onAdError(String ourBlockId, int errorCode, String message) {
            mEvents.add("error " + ourBlockId + " " + errorCode);
        }
    }

    private Events mEvents = new Events();
    private Activity mActivity;
    private FrameLayout mContainer;

    @Before
    public void setUp() {
        TestSupport.setUpClient();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mContainer = new FrameLayout(mActivity);
    }

    // The singletons outlive a test: a config that is stale at once makes each load refresh it
    private static JSONObject config() throws Exception {
        JSONObject config = new JSONObject(TestSupport.config());
        config.getJSONObject("globalConfig").put("refreshInterval", 0);
        return config;
    }

    private void load(String ourBlockId) throws InterruptedException {
        // The count is taken before the call so the wait ends on an event this load adds, not on
        // one left from an earlier load in the same test.
        final int eventCount = mEvents.mEvents.size();
        BannerStrategy.getInstance().load(ourBlockId, mActivity, mEvents);
        TestSupport.idleUntil(() -> mEvents.mEvents.size() > eventCount);
    }

    private void chooseAndShow(String ourBlockId) {
        BannerStrategy.getInstance().chooseAndShow(ourBlockId, mContainer, mActivity, mEvents);
    }

    @Test
    public void loadRefreshesTheConfigAndLoadsTheBlock() throws Exception {
        TestSupport.serve(config().toString());
        load("banner_1");
        assertEquals(asList("loaded banner_1"), mEvents.mEvents);
        assertTrue(BannerStrategy.getInstance().isLoadSuccessful("banner_1"));
    }

    @Test
    public void chooseAndShowShowsThePriorBannerAndReportsIt() throws Exception {
        final StubAdServer server = TestSupport.serve(config().toString());
        load("banner_2");
        chooseAndShow("banner_2");
        // The stub adapter shows a TextView holding its placement's block id, so this text tells
        // which placement of banner_2 was shown.
        assertEquals("stub_banner_2a", ((TextView) mContainer.getChildAt(0)).getText().toString());
        assertEquals(asList("loaded banner_2", "display banner_2"), mEvents.mEvents);
        // The report reaches the stub server on its own schedule, so this polls the server's
        // recorded query strings for the report of this show of banner_2.
        TestSupport.idleUntil(() -> server.getReports().toString().contains("eventType=1700&blockId=banner_2&adType=7"));
    }

    @Test
    public void chooseAndShowOfABlockThatIsNotLoadedGives1001() {
        chooseAndShow("banner_not_loaded");
        assertEquals(asList("error banner_not_loaded 1001"), mEvents.mEvents);
    }

    @Test
    public void chooseAndShowPastTheShowLimitGives5003AndReleasesTheBlock() throws Exception {
        TestSupport.serve(config().toString());
        load("banner_1");
        // Each of these three shows reports display; the fourth gives 5003, then the block is
        // released, which closes its banner and clears its load state.
        for (int i = 0; i < 3; i++) {
            chooseAndShow("banner_1");
        }
        chooseAndShow("banner_1");
        assertEquals(asList("loaded banner_1", "display banner_1", "display banner_1", "display banner_1",
                "error banner_1 5003", "close banner_1"), mEvents.mEvents);
        assertFalse(BannerStrategy.getInstance().isLoadSuccessful("banner_1"));
    }

    @Test
    public void loadWithTheServerDownAndNothingCachedGives500101() throws Exception {
        TestSupport.serveNothing();
        load("banner_1");
        // Nothing served and no config cached make the load fail with 500101.
        assertEquals(asList("loadFailed banner_1 500101"), mEvents.mEvents);
    }

    @Test
    public void loadFailsOnlyOnceAllPlacementsFailOrTheBlockHasNone() throws Exception {
        JSONObject config = config();
        // Both placements of banner_1 and the Prior one of banner_2 lack their block id
        for (int i = 0; i < 3; i++) {
            config.getJSONArray("thirdBlockList").getJSONObject(i).put("thirdBlockId", "");
        }
        TestSupport.serve(config.toString());
        load("banner_1");
        load("banner_2");
        load("banner_without_placements");
        // The stub adapter fails a placement with code 1 when its block id is empty: banner_1
        // reports that code only after both its placements fail, banner_2 loads through its other
        // placement, and a block with no placements gives 1002.
        assertEquals(asList("loadFailed banner_1 1", "loaded banner_2", "loadFailed banner_without_placements 1002"), mEvents.mEvents);
    }
}
