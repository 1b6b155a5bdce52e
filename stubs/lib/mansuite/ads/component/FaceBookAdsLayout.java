/*
 * Stand-in for the ad SDK's banner layout (mansuite.ads.component.FaceBookAdsLayout). Ads are off
 * in this build: there is no ad network, so a load finds no ad and the layout hides itself.
 */
package mansuite.ads.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FaceBookAdsLayout extends FrameLayout {

    public FaceBookAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With false the layout hides at once; with true it waits for loadAds.
     */
    public void setAdsEnabled(boolean enabled) {
        if (!enabled) {
            setVisibility(GONE);
        }
    }

    /**
     * Requests a banner. No ad network answers in this build, so there is no ad and the layout is
     * hidden, leaving its space to the views around it.
     */
    public void loadAds() {
        setVisibility(GONE);
    }
}
