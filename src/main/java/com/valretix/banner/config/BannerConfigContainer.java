/*
 * A ConfigProcessor subclass that adds nothing; every store and read is the base class's.
 */
package com.valretix.banner.config;

import com.valretix.core.config.ConfigProcessor;

public class BannerConfigContainer extends ConfigProcessor {
}
