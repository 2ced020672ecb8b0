/*
 * Keeps, for each block id, the adapters made from BannerConfigProcessor's beans, and drives them.
 * loadAd starts every adapter of the block at once through the shared receiver; isReady and
 * chooseAndShow walk them in order; releaseAdResource drops the block. The order is Prior before
 * Normal, from the EnumMap, and then by ascending priority within each type. Until
 * parseBlockConfig has run, a block has no adapters and loadAd fails with 1002.
 */
package com.valretix.banner.platform;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.ValretixBannerAd.AdInteractionListener;
import com.valretix.ValretixBannerAd.AdLoadListener;
import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.banner.strategy.StrategyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The adapters of each block, by strategy type (Prior before Normal) and then by priority.
 */
public class BannerPlatformProcessor {

    private BannerPlatformContainer mContainer;
    private BannerListenerReceiver mReceiver;
    /**
     * Block id, then strategy type, then adapters in ascending priority.
     */
    private Map<String, Map<StrategyType, List<BannerPlatform>>> mBlocks = new HashMap<>();

    public BannerPlatformProcessor(BannerPlatformContainer container, BannerListenerReceiver receiver) {
        mContainer = container;
        mReceiver = receiver;
    }

    public List<String> getSDKList() {
        return mContainer.getNames();
    }

    /**
     * Makes the block's adapters of the type for the placements whose ad network the app has,
     * releasing those that they replace.
     */
    public void parseBlockConfig(String ourBlockId, StrategyType type, Set<BannerPlatformBean> beans, boolean isRefresh) {
        if (!mBlocks.containsKey(ourBlockId)) {
            // EnumMap iterates its keys in declaration order, Prior then Normal, whatever order
            // the types were parsed in.
            mBlocks.put(ourBlockId, new EnumMap<StrategyType, List<BannerPlatform>>(StrategyType.class));
        }
        List<BannerPlatform> replaced = mBlocks.get(ourBlockId).get(type);
        // Only a refresh releases the adapters of the type being replaced; the adapters of the
        // block's other type are kept.
        if (isRefresh && replaced != null) {
            for (BannerPlatform platform : replaced) {
                platform.release();
            }
        }
        List<BannerPlatformBean> sortedBeans = new ArrayList<>(beans);
        Collections.sort(sortedBeans, new Comparator<BannerPlatformBean>() {
            @Override
            public int compare(BannerPlatformBean a, BannerPlatformBean b) {
                // Ascending, so priority 1 comes before 3; equal priorities keep the set's
                // iteration order, since Collections.sort is stable.
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
        List<BannerPlatform> platforms = new ArrayList<>();
        for (BannerPlatformBean bean : sortedBeans) {
            BannerPlatform platform = mContainer.newPlatform(bean);
            // newPlatform gives null when the app has no adapter for that ad network; such
            // placements are skipped, so the list can be empty.
            if (platform != null) {
                platforms.add(platform);
            }
        }
        mBlocks.get(ourBlockId).put(type, platforms);
    }

    public boolean isParse(String ourBlockId) {
        // True even when every parsed list is empty.
        return mBlocks.containsKey(ourBlockId);
    }

    public void loadAd(String ourBlockId, Activity activity, AdLoadListener listener) {
        List<BannerPlatform> platforms = getPlatforms(ourBlockId);
        if (platforms.isEmpty()) {
            // Reported at once on the caller's thread, without going through the receiver.
            listener.onAdLoadFailed(ourBlockId, 1002, "No ad network for this block.");
            return;
        }
        // The count is set before any load, so early callbacks count down from it.
        mReceiver.setLoadListener(ourBlockId, platforms.size(), listener);
        for (BannerPlatform platform : platforms) {
            platform.load(activity, ourBlockId, mReceiver);
        }
    }

    public boolean isReady(String ourBlockId) {
        for (BannerPlatform platform : getPlatforms(ourBlockId)) {
            if (platform.isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the first ready adapter of the block.
     */
    public void chooseAndShow(String ourBlockId, ViewGroup container, Activity activity, AdInteractionListener listener) {
        for (BannerPlatform platform : getPlatforms(ourBlockId)) {
            if (platform.isReady()) {
                // Set only when an adapter is ready; if none is, nothing is shown and no listener
                // is called.
                mReceiver.setInteractionListener(ourBlockId, listener);
                platform.show(container);
                return;
            }
        }
    }

    /**
     * Releases the block's adapters; the block is parsed again at its next load.
     */
    public void releaseAdResource(String ourBlockId) {
        for (BannerPlatform platform : getPlatforms(ourBlockId)) {
            platform.release();
        }
        // Removing the entry makes isParse false until the block is parsed again.
        mBlocks.remove(ourBlockId);
    }

    private List<BannerPlatform> getPlatforms(String ourBlockId) {
        List<BannerPlatform> platforms = new ArrayList<>();
        if (mBlocks.containsKey(ourBlockId)) {
            for (List<BannerPlatform> typePlatforms : mBlocks.get(ourBlockId).values()) {
                platforms.addAll(typePlatforms);
            }
        }
        return platforms;
    }
}
