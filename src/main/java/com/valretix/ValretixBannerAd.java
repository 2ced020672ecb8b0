/*
 * Holds the two listener interfaces a banner caller passes in: one hears how a block's load ends,
 * the other hears what the shown ad does.
 */
package com.valretix;

/**
 * The listeners of BannerStrategy's load and chooseAndShow.
 */
public class ValretixBannerAd {

    public interface AdLoadListener {

        void onAdLoaded(String ourBlockId);

        void onAdLoadFailed(String ourBlockId, int errorCode, String message);
    }

    public interface AdInteractionListener {

        void onAdClicked(String ourBlockId);

        void onAdClose(String ourBlockId);

        void onAdDisplay(String ourBlockId);

        void onAdError(String ourBlockId, int errorCode, String message);
    }
}
