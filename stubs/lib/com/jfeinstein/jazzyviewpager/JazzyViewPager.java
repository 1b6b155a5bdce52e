/*
 * Stand-in for the JazzyViewPager library (com.jfeinstein.jazzyviewpager.JazzyViewPager), in the
 * form this app uses: a ViewPager that keeps the object of each page by position and animates
 * page changes with a transition effect.
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class JazzyViewPager extends ViewPager {

    /**
     * Object of each page, by position, as the adapter registered it.
     */
    private final SparseArray<Object> objects = new SparseArray<>();
    private TransitionEffect effect;

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the effect drawn while pages slide.
     */
    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                animatePage(page, position);
            }
        });
    }

    /**
     * position is the page's offset from the centre in page widths: -1 one page left, 0 shown,
     * 1 one page right.
     */
    private void animatePage(View page, float position) {
        if (effect == TransitionEffect.Accordion) {
            // Each page folds toward the edge it shares with the page beside it: the left page
            // narrows toward its right edge, the right page toward its left edge.
            page.setPivotX(position < 0 ? page.getWidth() : 0);
            page.setScaleX(1f - Math.min(1f, Math.abs(position)));
        }
    }

    /**
     * Registers object as the page at position; findViewFromObject looks it up again.
     */
    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /**
     * The child view holding the object registered for position, or null when none shows it.
     */
    public View findViewFromObject(int position) {
        Object object = objects.get(position);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getAdapter().isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Page change effects. Accordion folds pages together like the bellows of an accordion.
     */
    public enum TransitionEffect {
        Accordion
    }
}
