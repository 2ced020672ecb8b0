/*
 * Reads and writes strings in the private "valretix_ads" SharedPreferences of the context in
 * ClientProperties, which must be set before the first call.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valretix.core.ClientProperties;

/**
 * The library's SharedPreferences file.
 */
public class PrefUtil {

    private static SharedPreferences getPreferences() {
        return ClientProperties.sApplicationContext.getSharedPreferences("valretix_ads", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // An absent key reads as an empty string, never null.
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk later, but the value in memory changes at once, so getString sees
        // it.
        getPreferences().edit().putString(key, value).apply();
    }
}
