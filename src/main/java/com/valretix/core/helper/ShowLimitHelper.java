/*
 * Keeps a count for each block of its shows today in PrefUtil; a value stored on an earlier day
 * reads as zero.
 */
package com.valretix.core.helper;

import com.valretix.common.utils.PrefUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts each block's shows of the day, stored as "<yyyyMMdd>:<count>".
 */
public class ShowLimitHelper {

    private static final String KEY_PREFIX = "show_limit_";

    public static void updateShowLimit(String ourBlockId) {
        // A stored "<yyyyMMdd>:2" for today becomes "<yyyyMMdd>:3"; a value from an earlier day
        // restarts at 1.
        PrefUtil.putString(KEY_PREFIX + ourBlockId, today() + (getShowCount(ourBlockId) + 1));
    }

    public static int getShowCount(String ourBlockId) {
        String count = PrefUtil.getString(KEY_PREFIX + ourBlockId);
        // The prefix includes the colon, so the substring after it is just the count; an empty or
        // absent value does not match and gives 0.
        return count.startsWith(today()) ? Integer.parseInt(count.substring(today().length())) : 0;
    }

    private static String today() {
        // The US locale keeps the digits ASCII, so stored prefixes compare equal across device
        // locales.
        return new SimpleDateFormat("yyyyMMdd:", Locale.US).format(new Date());
    }
}
