package com.valretix.banner.bean;

/**
 * One ad network placement of a block.
 */
public class BannerPlatformBean {

    private String mName;
    private String mAppId;
    private String mBlockId;
    private int mPriority;

    /**
     * Coming from BannerConfigProcessor, a field missing from the config arrives as "" or 0.
     */
    public BannerPlatformBean(String name, String appId, String blockId, int priority) {
        mName = name;
        mAppId = appId;
        mBlockId = blockId;
        mPriority = priority;
    }

    // The ad network's name
    public String getName() {
        return mName;
    }

    // The app's id at the ad network
    public String getAppId() {
        return mAppId;
    }

    // The placement's block id at the ad network
    public String getBlockId() {
        return mBlockId;
    }

    // Lower shows first
    public int getPriority() {
        return mPriority;
    }
}
