package com.valretix.listener;

/**
 * There is no success flag: success and failure both end in onFinished.
 */
public interface AdConfigRequestListener {

    /**
     * Called once the config request of the block is over, whether or not a config was set.
     */
    void onFinished(String ourBlockId);
}
