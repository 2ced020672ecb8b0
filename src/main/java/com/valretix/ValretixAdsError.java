package com.valretix;

/**
 * Why an ads config request failed.
 */
public enum ValretixAdsError {
    // No usable answer: the network failed or the server answered other than 200
    CONFIG_ERROR,
    // The answer could not be read as a config
    CONFIG_DATA_ERROR
}
