package com.pelnotra.zenui.asusmusic;

import mansuite.ads.helper.AdHelper;
import mansuite.ads.network.AdListener;

/**
 * Every ad event is handled the same way: handleAdEvent on the activity, then the event is
 * reported to AdHelper.
 */
class AdCallback implements AdListener {
    final MainActivity activity;

    AdCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.handleAdEvent();
        AdHelper.onAdEvent(activity.context);
    }

    @Override
    public void onAdFailed() {
        activity.handleAdEvent();
        AdHelper.onAdEvent(activity.context);
    }

    @Override
    public void onAdClicked() {
        activity.handleAdEvent();
        AdHelper.onAdEvent(activity.context);
    }

    @Override
    public void onAdClosed() {
        activity.handleAdEvent();
        AdHelper.onAdEvent(activity.context);
    }

}
