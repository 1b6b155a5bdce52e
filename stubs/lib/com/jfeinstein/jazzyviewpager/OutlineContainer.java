/*
 * Stand-in for the JazzyViewPager library's OutlineContainer
 * (com.jfeinstein.jazzyviewpager.OutlineContainer): the FrameLayout that can wrap a pager page,
 * its first child being the page itself.
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}
