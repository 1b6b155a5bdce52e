/*
 * Stand-in for the ad SDK's listener (mansuite.ads.network.AdListener): the ad events an app is
 * told of. Ads are off in this build, so no ad source calls it.
 */
package mansuite.ads.network;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdClicked();

    void onAdClosed();
}
