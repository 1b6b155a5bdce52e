package com.pelnotra.zenui.asusmusic;

import mansuite.ads.helper.AdHelper;
import mansuite.ads.network.AdListener;

/**
 * Every ad event is handled the same way: initRecyclerView on the activity, then the event is
 * reported to AdHelper.
 */
class AdCallback implements AdListener {
    final MainActivity activity;

    AdCallback(MainActivity $this) {
        this.activity = $this;
    }

    @Override
    public void onAdLoaded() {
        activity.initRecyclerView();
        AdHelper.onAdEvent(activity.context);
    }

    @Override
    public void onAdFailed() {
        activity.initRecyclerView();
        AdHelper.onAdEvent(activity.context);
    }

    @Override
    public void onAdClicked() {
        activity.initRecyclerView();
        AdHelper.onAdEvent(activity.context);
    }

    @Override
    public void onAdClosed() {
        activity.initRecyclerView();
        AdHelper.onAdEvent(activity.context);
    }

}
