/*
 * Stand-in for the ad SDK's helper (mansuite.ads.helper.AdHelper): where the app reports page
 * changes and ad events. Ads are off in this build, so no ad is ever due or shown.
 */
package mansuite.ads.helper;

import android.content.Context;

public class AdHelper {

    /**
     * Reported on a switch to another page, where a full-screen ad could be due. Ads are off, so
     * none is shown and the page switch goes on.
     */
    public static void onScreenChanged(Context context) {
    }

    /**
     * Reported after an ad event. Ads are off, so there is no ad state to update.
     */
    public static void onAdEvent(Context context) {
    }
}
