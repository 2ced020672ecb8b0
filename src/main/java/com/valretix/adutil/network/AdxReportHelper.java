package com.valretix.adutil.network;

public class AdxReportHelper {

    /**
     * Adds the ad type's name to the report; an unknown ad type adds nothing.
     */
    public static ReportHelper.Builder addExtraInfo(int adType, ReportHelper.Builder builder) {
        // Ad type numbers: 1 video, 2 interstitial, 4 splash, 5 native, 7 banner. The builder is
        // returned for chaining.
        switch (adType) {
            case 1:
                return builder.setAdTypeName("video");
            case 2:
                return builder.setAdTypeName("interstitial");
            case 4:
                return builder.setAdTypeName("splash");
            case 5:
                return builder.setAdTypeName("native");
            case 7:
                return builder.setAdTypeName("banner");
            default:
                return builder;
        }
    }
}
