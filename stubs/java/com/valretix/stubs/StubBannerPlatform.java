package com.valretix.stubs;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valretix.banner.platform.BannerListenerReceiver;
import com.valretix.banner.platform.BannerPlatform;

/**
 * Stand-in for an ad network's banner adapter (ad networks are ad services and are not rebuilt),
 * registered for ServiceLoader from stubs/ only. It loads when its placement has an app id and a
 * block id, and shows a plain TextView with the block id on a solid background.
 */
public class StubBannerPlatform extends BannerPlatform {

    private String mOurBlockId;
    private BannerListenerReceiver mReceiver;
    private boolean mLoaded;
    private TextView mBanner;

    @Override
    public String getName() {
        return "StubNetwork";
    }

    @Override
    public void load(Activity activity, String ourBlockId, BannerListenerReceiver receiver) {
        mOurBlockId = ourBlockId;
        mReceiver = receiver;
        mLoaded = !TextUtils.isEmpty(mBean.getAppId()) && !TextUtils.isEmpty(mBean.getBlockId());
        if (mLoaded) {
            receiver.onAdLoaded(ourBlockId);
        } else {
            receiver.onAdLoadFailed(ourBlockId, 1, "The placement lacks an app id or a block id.");
        }
    }

    @Override
    public boolean isReady() {
        return mLoaded;
    }

    @Override
    public void show(ViewGroup container) {
        mBanner = new TextView(container.getContext());
        mBanner.setText(mBean.getBlockId());
        mBanner.setTextColor(Color.WHITE);
        mBanner.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA0));
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReceiver.onAdClicked(mOurBlockId);
            }
        });
        container.addView(mBanner);
        mReceiver.onAdDisplay(mOurBlockId);
    }

    @Override
    public void release() {
        mLoaded = false;
        if (mBanner != null) {
            ((ViewGroup) mBanner.getParent()).removeView(mBanner);
            mBanner = null;
            mReceiver.onAdClose(mOurBlockId);
        }
    }
}
