/*
 * Sits between the adapters and the caller's listeners, keyed by block id. The first onAdLoaded of
 * a block reaches the caller and removes its load listener. onAdLoadFailed reaches the caller only
 * when the countdown set by setLoadListener hits zero. Interaction events go straight to the
 * block's interaction listener.
 */
package com.valretix.banner.platform;

import com.valretix.ValretixBannerAd.AdInteractionListener;
import com.valretix.ValretixBannerAd.AdLoadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the adapters' callbacks and hands them to the listeners set for their block.
 */
public class BannerListenerReceiver implements AdLoadListener, AdInteractionListener {

    private Map<String, AdLoadListener> mLoadListeners = new HashMap<>();
    // The block's adapters whose load is neither loaded nor failed yet
    private Map<String, Integer> mLoadsLeft = new HashMap<>();
    private Map<String, AdInteractionListener> mInteractionListeners = new HashMap<>();

    /**
     * Called before the adapters load, so the count is in place when their first callback arrives;
     * a new call starts a fresh round for the block.
     */
    void setLoadListener(String ourBlockId, int platformCount, AdLoadListener listener) {
        mLoadListeners.put(ourBlockId, listener);
        mLoadsLeft.put(ourBlockId, platformCount);
    }

    void setInteractionListener(String ourBlockId, AdInteractionListener listener) {
        mInteractionListeners.put(ourBlockId, listener);
    }

    // The block's first success
    @Override
    public void onAdLoaded(String ourBlockId) {
        // remove makes later successes, and failures after a success, find no listener, so the
        // caller hears one result per round.
        AdLoadListener listener = mLoadListeners.remove(ourBlockId);
        if (listener != null) {
            listener.onAdLoaded(ourBlockId);
        }
    }

    // Once all of the block's adapters have failed
    @Override
    public void onAdLoadFailed(String ourBlockId, int errorCode, String message) {
        int loadsLeft = mLoadsLeft.get(ourBlockId) - 1;
        mLoadsLeft.put(ourBlockId, loadsLeft);
        // With three adapters the count runs 2, 1, 0; only the third failure is passed on, with
        // that adapter's code and message.
        if (loadsLeft == 0 && mLoadListeners.containsKey(ourBlockId)) {
            mLoadListeners.remove(ourBlockId).onAdLoadFailed(ourBlockId, errorCode, message);
        }
    }

    @Override
    public void onAdClicked(String ourBlockId) {
        mInteractionListeners.get(ourBlockId).onAdClicked(ourBlockId);
    }

    @Override
    public void onAdClose(String ourBlockId) {
        mInteractionListeners.get(ourBlockId).onAdClose(ourBlockId);
    }

    @Override
    public void onAdDisplay(String ourBlockId) {
        mInteractionListeners.get(ourBlockId).onAdDisplay(ourBlockId);
    }

    @Override
    public void onAdError(String ourBlockId, int errorCode, String message) {
        mInteractionListeners.get(ourBlockId).onAdError(ourBlockId, errorCode, message);
    }
}
