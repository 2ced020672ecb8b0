package com.valretix.core;

import android.content.Context;

/**
 * What the app sets before it uses the library.
 */
public class ClientProperties {

    /**
     * This is joined into every config and report query as given.
     */
    public static String sAppKey;
    public static Context sApplicationContext;
    // The ad server's address, such as https://ads.example.com
    public static String sServerUrl;
}
