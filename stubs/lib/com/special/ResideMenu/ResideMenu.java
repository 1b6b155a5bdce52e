/*
 * Stand-in for the ResideMenu side menu library (com.special.ResideMenu.ResideMenu), in the form
 * this app uses: attached to an activity, it holds the activity's content and, when open, shrinks
 * the content to the right to show seven menu items (0 music, 1 playlists, 2 favourites, 3 newly
 * added, 4 most played, 5 settings, 6 share) from layout residemenu_menu.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.callbacks.OnVolumeListener;

/**
 * The activity's touches must be handed to dispatchTouchEvent, which opens the menu on a swipe to
 * the right, closes it on a swipe to the left or a touch on the shrunk content, and passes every
 * other touch on to the content and the menu items.
 */
public class ResideMenu extends FrameLayout {

    /**
     * Items before this position are pages: a click leaves that item marked. Settings and share
     * open something over the current page, so the mark stays where it was.
     */
    private static final int PAGE_ITEMS = 5;

    private final LinearLayout menuLayout;
    private final int touchSlop;
    private View contentView;
    private OnMenuListener menuListener;
    private OnVolumeListener itemClickListener;
    /**
     * Scale of the content while the menu is open.
     */
    private float scaleValue = 0.5f;
    /**
     * Set by setDisable: a swipe no longer opens the menu.
     */
    private boolean disabled;
    private boolean opened;
    private float downX;
    private float downY;
    /**
     * Set while the current gesture belongs to the menu (a swipe that opened or closed it, or a
     * touch on the shrunk content), so the rest of it is not passed on.
     */
    private boolean gestureTaken;
    /**
     * Set when the current gesture began on the shrunk content: the menu closes when it ends.
     */
    private boolean closeOnUp;

    public ResideMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.residemenu_menu, this, false);
        menuLayout.setVisibility(INVISIBLE);
        addView(menuLayout);
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            final int position = i;
            menuLayout.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < PAGE_ITEMS) {
                        setlectItem(position);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onVolume(position);
                    }
                }
            });
        }
    }

    /**
     * Attaches the menu to the activity: the first child of the window's decor view (the
     * activity's content) moves into this menu, which takes its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        contentView = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(contentView);
        decor.addView(this, 0);
    }

    /**
     * Closes the menu and tells the menu listener. Does nothing when it is closed.
     */
    public void closeMenu() {
        if (opened) {
            showClosed();
            if (menuListener != null) {
                menuListener.closeMenu();
            }
        }
    }

    /**
     * Whether the menu is open.
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * Resets the menu before a page switch: shown closed at once, without telling the listener,
     * and any gesture in progress is dropped.
     */
    public void resetMenu() {
        showClosed();
        gestureTaken = false;
        closeOnUp = false;
    }

    /**
     * Opens the menu, whether or not swiping is disabled, and tells the menu listener. The content
     * shrinks by the scale value and moves right of the menu items.
     */
    public void openMenu() {
        if (!opened) {
            opened = true;
            menuLayout.setVisibility(VISIBLE);
            contentView.setPivotX(0);
            contentView.setPivotY(contentView.getHeight() / 2f);
            contentView.setScaleX(scaleValue);
            contentView.setScaleY(scaleValue);
            contentView.setTranslationX(menuLayout.getRight());
            if (menuListener != null) {
                menuListener.openMenu();
            }
        }
    }

    private void showClosed() {
        opened = false;
        menuLayout.setVisibility(INVISIBLE);
        contentView.setScaleX(1f);
        contentView.setScaleY(1f);
        contentView.setTranslationX(0);
    }

    /**
     * Marks the item at position and unmarks the others.
     */
    public void setlectItem(int position) {
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View item = menuLayout.getChildAt(i);
            item.setSelected(i == position);
            item.setAlpha(i == position ? 1f : 0.6f);
        }
    }

    /**
     * The listener gets the position of a clicked item.
     */
    public void setOnMenuItemClick(OnVolumeListener listener) {
        itemClickListener = listener;
    }

    public void setMenuListener(OnMenuListener listener) {
        menuListener = listener;
    }

    /**
     * Image shown behind the menu items and the shrunk content.
     */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * With true a swipe no longer opens the menu; closing still works.
     */
    public void setDisable(boolean disable) {
        disabled = disable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // While open, a touch right of the menu items lands on the shrunk content and
                // closes the menu when it ends.
                closeOnUp = opened && ev.getX() >= contentView.getTranslationX();
                gestureTaken = closeOnUp;
                if (gestureTaken) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureTaken) {
                    return true;
                }
                float dx = ev.getX() - downX;
                // A mostly horizontal move past the touch slop is a swipe.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
                    if (dx > 0 && !opened && !disabled) {
                        openMenu();
                        gestureTaken = true;
                    } else if (dx < 0 && opened) {
                        closeMenu();
                        gestureTaken = true;
                    }
                    if (gestureTaken) {
                        // The views that had the gesture so far are told it is over.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureTaken) {
                    gestureTaken = false;
                    if (closeOnUp) {
                        closeMenu();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Told when the menu opens and closes.
     */
    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }
}
