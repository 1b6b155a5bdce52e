/*
 * Stand-in for the ad SDK's ad view (mansuite.ads.view.FbAdsView). Ads are off in this build: the
 * app only declares a field of this type, so the view holds no ad.
 */
package mansuite.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FbAdsView extends FrameLayout {

    public FbAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
