/*
 * Stand-in for the AndroidSlidingUpPanel library (com.sothree.slidinguppanel.SlidingUpPanelLayout),
 * in the form this app uses: a layout of two children, the main content first and the sliding
 * panel second. The panel sits collapsed at the bottom with only its drag view (the header)
 * showing, anchored half way up, expanded over the whole layout, or hidden below it. It moves
 * between these states at once, without dragging, and tells its listeners of each change.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main content takes the whole layout and the panel lies over it; the app keeps room for the
 * collapsed header itself (its footer view).
 */
public class SlidingUpPanelLayout extends FrameLayout {

    /**
     * Share of the space above the collapsed header that an anchored panel covers.
     */
    private static final float ANCHOR_POINT = 0.5f;

    private final List<PanelSlideListener> panelSlideListeners = new ArrayList<>();
    private PanelState panelState = PanelState.COLLAPSED;
    private View dragView;
    private OnClickListener fadeOnClickListener;
    /**
     * Set while a touch on the content left uncovered by an open panel goes to the fade listener.
     */
    private boolean fadeTouch;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The panel's header: its height is what a collapsed panel shows.
     */
    public void setDragView(View dragView) {
        this.dragView = dragView;
        requestLayout();
    }

    /**
     * Called on a tap on the main content left uncovered while the panel is anchored.
     */
    public void setFadeOnClickListener(OnClickListener listener) {
        fadeOnClickListener = listener;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.add(listener);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    /**
     * Moves the panel to state and tells every listener the slide offset it ends at and the
     * change. Setting the current state again does nothing.
     */
    public void setPanelState(PanelState state) {
        if (state == panelState) {
            return;
        }
        PanelState previousState = panelState;
        panelState = state;
        requestLayout();
        View panel = getChildAt(1);
        for (PanelSlideListener listener : panelSlideListeners) {
            listener.onPanelSlide(panel, slideOffset());
            listener.onPanelStateChanged(panel, previousState, state);
        }
    }

    /**
     * 0 collapsed, 1 expanded, the anchor point when anchored, below 0 when hidden.
     */
    private float slideOffset() {
        switch (panelState) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return ANCHOR_POINT;
            case HIDDEN:
                return -1f;
            default:
                return 0f;
        }
    }

    /**
     * Height the panel shows at the bottom: the drag view's, or 0 when the panel is hidden or gone.
     */
    private int headerHeight() {
        if (panelState == PanelState.HIDDEN || getChildAt(1).getVisibility() == GONE || dragView == null) {
            return 0;
        }
        return dragView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int header = headerHeight();
        getChildAt(0).layout(0, 0, width, height);
        // A hidden panel has no header, so its top is the layout's bottom edge.
        int panelTop;
        if (panelState == PanelState.EXPANDED) {
            panelTop = 0;
        } else if (panelState == PanelState.ANCHORED) {
            panelTop = (int) ((height - header) * (1 - ANCHOR_POINT));
        } else {
            panelTop = height - header;
        }
        getChildAt(1).layout(0, panelTop, width, panelTop + height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        fadeTouch = fadeOnClickListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED)
                && ev.getY() < getChildAt(1).getTop();
        return fadeTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!fadeTouch) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            fadeTouch = false;
            fadeOnClickListener.onClick(this);
        }
        return true;
    }

    /**
     * Where the panel is.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN
    }

    /**
     * Told of each panel state change, after the slide offset it ends at.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }
}
