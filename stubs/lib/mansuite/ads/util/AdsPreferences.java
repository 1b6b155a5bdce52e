/*
 * Stand-in for the ad SDK's settings (mansuite.ads.util.AdsPreferences). Ads are off in this
 * build: the status is always off and there is no ad id.
 */
package mansuite.ads.util;

import android.content.Context;

public class AdsPreferences {

    /**
     * 1 shows ads; this build returns 0, ads off.
     */
    public static int getAdsStatus(Context context) {
        return 0;
    }

    /**
     * The ad unit id; this build has none, so "".
     */
    public static String getAdsId(Context context) {
        return "";
    }
}
