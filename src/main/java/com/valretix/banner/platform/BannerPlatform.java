package com.valretix.banner.platform;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.banner.bean.BannerPlatformBean;

/**
 * The adapter of one ad network for one placement. An app that has an ad network registers its
 * adapter for java.util.ServiceLoader under META-INF/services; BannerPlatformContainer sets the
 * placement's bean. The adapter reports through the receiver for the block it loads.
 */
public abstract class BannerPlatform {

    /**
     * BannerPlatformContainer sets this before the adapter is handed out.
     */
    protected BannerPlatformBean mBean;

    // The ad network's name, as the config's "platform" names it
    public abstract String getName();

    /**
     * The adapter reports onAdLoaded or onAdLoadFailed once per load; each failure counts toward
     * the block's total.
     */
    public abstract void load(Activity activity, String ourBlockId, BannerListenerReceiver receiver);

    public abstract boolean isReady();

    public abstract void show(ViewGroup container);

    public abstract void release();
}
