/*
 * Hears HttpHelper.getConfig on the main thread: onRequestStart comes first, then either
 * onRequestSuccess or onRequestFailed.
 */
package com.valretix.adutil.network;

import com.valretix.ValretixAdsError;

import java.util.Map;

public interface AdRequestStateListener {

    void onRequestStart();

    void onRequestSuccess(int adType, Map<String, Object> config);

    void onRequestFailed(int adType, ValretixAdsError error);
}
