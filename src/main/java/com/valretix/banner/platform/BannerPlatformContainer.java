package com.valretix.banner.platform;

import com.valretix.banner.bean.BannerPlatformBean;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * The ad networks whose adapters the app has.
 */
public class BannerPlatformContainer {

    private static ServiceLoader<BannerPlatform> load() {
        // A new ServiceLoader is made on each call, so every lookup makes fresh adapter instances.
        return ServiceLoader.load(BannerPlatform.class, BannerPlatform.class.getClassLoader());
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (BannerPlatform platform : load()) {
            // One instance of every adapter is made just to read its name.
            names.add(platform.getName());
        }
        return names;
    }

    /**
     * @return a new adapter for the placement, or null when the app lacks its ad network
     */
    public BannerPlatform newPlatform(BannerPlatformBean bean) {
        for (BannerPlatform platform : load()) {
            // The first adapter with the name wins.
            if (platform.getName().equals(bean.getName())) {
                platform.mBean = bean;
                return platform;
            }
        }
        return null;
    }
}
