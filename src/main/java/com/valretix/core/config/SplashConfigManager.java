/*
 * A ConfigProcessor subclass that adds nothing; the base class holds every part.
 */
package com.valretix.core.config;

public class SplashConfigManager extends ConfigProcessor {
}
