/*
 * Scales the duration of each five-argument startScroll call by a settable factor, keeping
 * distance and interpolator unchanged; set the factor before the scroll begins.
 */
package com.pelnotra.zenui.asusmusic.componentui.viewpage;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SpeedScroller extends Scroller {
    private double scaleFactor = 1;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // A factor of 2.0 turns a 250 ms scroll into 500 ms; the int cast drops any fraction.
        super.startScroll(startX, startY, dx, dy, (int) (duration * this.scaleFactor));
    }
}
