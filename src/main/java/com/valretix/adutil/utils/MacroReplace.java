/*
 * Fills the two macros in every value of an AdData in place, using the app key from
 * ClientProperties and the app's package name.
 */
package com.valretix.adutil.utils;

import android.content.Context;

import com.valretix.adutil.parser.AdData;
import com.valretix.core.ClientProperties;

import java.util.Map;

public class MacroReplace {

    /**
     * Replaces {APP_KEY} and {PACKAGE_NAME} in every value of the AdData.
     */
    public static void replaceMacro(Context context, AdData adData) {
        for (Map.Entry<String, String> entry : adData.getValues().entrySet()) {
            // setValue writes through the live map that getValues returns, so the AdData itself
            // changes.
            entry.setValue(entry.getValue()
                    .replace("{APP_KEY}", ClientProperties.sAppKey)
                    .replace("{PACKAGE_NAME}", context.getPackageName()));
        }
    }
}
