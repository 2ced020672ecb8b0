/*
 * Singleton entry point for banner ads. It pairs a BannerConfigProcessor, which supplies per-block
 * platform config sets, with a BannerPlatformProcessor, which parses them and loads and shows ads.
 * load refreshes the config when the config processor asks for it, parses the block's prior and
 * normal sets, then starts loading. chooseAndShow checks the show limit and readiness before
 * delegating display. Both wrap the caller's listener in a proxy that logs each event and
 * tolerates a null listener.
 */
package com.valretix.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixBannerAd.AdInteractionListener;
import com.valretix.ValretixBannerAd.AdLoadListener;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.banner.config.BannerConfigProcessor;
import com.valretix.banner.platform.BannerListenerReceiver;
import com.valretix.banner.platform.BannerPlatformContainer;
import com.valretix.banner.platform.BannerPlatformProcessor;
import com.valretix.banner.strategy.StrategyType;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.helper.ShowLimitHelper;

import java.util.Set;

public class BannerStrategy {

    private static final String TAG = "ValretixAds_BannerStrategy";
    /**
     * Built lazily in getInstance. Building it also logs the platform SDK list and posts a report,
     * so those happen when the instance is first built.
     */
    private static BannerStrategy INSTANCE = null;

    private BannerPlatformProcessor mPlatformProcessor;
    private BannerConfigProcessor mConfigProcessor;

    private BannerStrategy(BannerPlatformProcessor platformProcessor, BannerConfigProcessor configProcessor) {
        LogUtil.i("ValretixAds_PRODUCT_INFO", "version:4.4.9 product:ValretixBannerAd");
        LogUtil.i(TAG, "----------ValretixBannerAd INIT----------");
        LogUtil.d(TAG, "Platform list : " + platformProcessor.getSDKList());
        mConfigProcessor = configProcessor;
        mPlatformProcessor = platformProcessor;
        reportEvent("15");
    }

    public static BannerStrategy getInstance() {
        if (INSTANCE == null) {
            synchronized (BannerStrategy.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BannerStrategy(new BannerPlatformProcessor(new BannerPlatformContainer(), new BannerListenerReceiver()),
                            new BannerConfigProcessor());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A block already parsed is skipped unless isRefresh is set. After a config refresh, load
     * passes true so the fresh sets are parsed again. The Prior set is always parsed before the
     * Normal set for the same block.
     */
    private void parsePlatformConfig(String ourBlockId, boolean isRefresh) {
        if (!isRefresh && mPlatformProcessor.isParse(ourBlockId)) {
            return;
        }
        Set<BannerPlatformBean> priorConfigSet = mConfigProcessor.getConfigs(ourBlockId, StrategyType.Prior);
        Set<BannerPlatformBean> normalConfigSet = mConfigProcessor.getConfigs(ourBlockId, StrategyType.Normal);
        mPlatformProcessor.parseBlockConfig(ourBlockId, StrategyType.Prior, priorConfigSet, isRefresh);
        mPlatformProcessor.parseBlockConfig(ourBlockId, StrategyType.Normal, normalConfigSet, isRefresh);
    }

    private void reportEvent(String eventType) {
        reportEvent(eventType, null);
    }

    private void reportEvent(String eventType, String ourBlockId) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType);
        // The block id is set only when non-empty, so the report sent from the constructor carries
        // none.
        if (!TextUtils.isEmpty(ourBlockId)) {
            builder.setBlockId(ourBlockId);
        }
        ReportHelper.getInstance().reportBanner(builder);
    }

    public void release() {

    }


    public boolean isLoadSuccessful(String ourBlockId) {
        // Readiness comes wholly from the platform processor, with no config or limit check here.
        return mPlatformProcessor.isReady(ourBlockId);
    }

    public void chooseAndShow(@NonNull final String ourBlockId, @NonNull final ViewGroup container, @NonNull final Activity activity, @Nullable final AdInteractionListener externalListener) {
        AdInteractionListener listener = new InteractionListenerProxy(externalListener);
        // The limit check runs before the readiness check. An over-limit block gets error 5003 and
        // has its ad resources released even if an ad is ready.
        if (mConfigProcessor.isOverLimit(ourBlockId)) {
            LogUtil.w(TAG, "It's over showLimit [blockId = " + ourBlockId + "]");
            listener.onAdError(ourBlockId, 5003, "The impressions is out of limits.");
            mPlatformProcessor.releaseAdResource(ourBlockId);
            return;
        }
        // The report is posted only when an ad is ready and display is delegated.
        if (isLoadSuccessful(ourBlockId)) {
            reportEvent("1700", ourBlockId);
            mPlatformProcessor.chooseAndShow(ourBlockId, container, activity, listener);
        } else {
            LogUtil.w(TAG, ourBlockId + " no ready");
            listener.onAdError(ourBlockId, 1001, "No AD ready.");
        }
    }

    /**
     * Call this method when you need to load ad resources
     * Two callbacks will be used to notify the status of the act.
     * onAdLoaded ：indicates that the ad resources has been cached.
     * onAdLoadFailed：indicates that the ad resources has failed to be cached.
     *
     * @param ourBlockId       block id
     * @param activity         current activity
     * @param externalListener Ad callback
     */
    public void load(@NonNull final String ourBlockId, @NonNull final Activity activity, @Nullable final AdLoadListener externalListener) {
        final AdLoadListener listener = new LoadListenerProxy(externalListener);
        // When a refresh is due, parsing and loading wait for it. A failed refresh ends with
        // onAdLoadFailed code 500101 and no load attempt, without falling back to the current
        // config.
        if (mConfigProcessor.needRefreshConfig()) {
            // Refresh the config first, then parse it and load
            mConfigProcessor.refreshBannerConfig(mPlatformProcessor.getSDKList(), new BannerConfigProcessor.RefreshCallback() {
                @Override
                public void onComplete() {
                    parsePlatformConfig(ourBlockId, true);
                    mPlatformProcessor.loadAd(ourBlockId, activity, listener);
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    LogUtil.i(TAG, "refresh config Failed, errorCode=" + errorCode + ",msg=" + errMsg);
                    listener.onAdLoadFailed(ourBlockId, 500101, "Data error from server.");
                }
            });
        } else {
            // Without a refresh, parsing is skipped if the block was parsed already, and loading
            // goes ahead either way.
            parsePlatformConfig(ourBlockId, false);
            mPlatformProcessor.loadAd(ourBlockId, activity, listener);
        }
    }

    /**
     * Logs every load result and forwards it. The external listener may be null, so platform code
     * can report through this proxy without checks.
     */
    private class LoadListenerProxy implements AdLoadListener {

        private AdLoadListener mListener;

        LoadListenerProxy(AdLoadListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onAdLoadFailed(String ourBlockId, int errorCode, String message) {
            LogUtil.i(TAG, "onAdLoadFailed [ourBlockId=" + ourBlockId + ",errorCode=" + errorCode + ",msg=" + message + "]");
            if (mListener != null) {
                mListener.onAdLoadFailed(ourBlockId, errorCode, message);
            }
        }

        @Override
        public void onAdLoaded(String ourBlockId) {
            LogUtil.i(TAG, "onAdLoaded [ourBlockId=" + ourBlockId + "]");
            if (mListener != null) {
                mListener.onAdLoaded(ourBlockId);
            }
        }
    }

    /**
     * Logs each interaction event and forwards it to the external listener when one is set.
     */
    private class InteractionListenerProxy implements AdInteractionListener {

        private AdInteractionListener mListener;

        InteractionListenerProxy(@Nullable AdInteractionListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onAdClicked(String ourBlockId) {
            LogUtil.i(TAG, "onAdClicked [ourBlockId=" + ourBlockId + "]");
            if (mListener != null) {
                mListener.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdClose(String ourBlockId) {
            LogUtil.i(TAG, "onAdClose [ourBlockId=" + ourBlockId + "]");
            if (mListener != null) {
                mListener.onAdClose(ourBlockId);
            }
        }

        @Override
        public void onAdDisplay(String ourBlockId) {
            // The show count is updated before forwarding and even when no external listener is
            // set, so impressions are counted regardless of the caller.
            ShowLimitHelper.updateShowLimit(ourBlockId);
            LogUtil.i(TAG, "onAdDisplay [ourBlockId=" + ourBlockId + "]");
            if (mListener != null) {
                mListener.onAdDisplay(ourBlockId);
            }
        }

        @Override
        public void onAdError(String ourBlockId, int errorCode, String message) {
            LogUtil.i(TAG, "onAdError [ourBlockId=" + ourBlockId + ",errorCode=" + errorCode + ",msg=" + message + "]");
            if (mListener != null) {
                mListener.onAdError(ourBlockId, errorCode, message);
            }
        }
    }

}
