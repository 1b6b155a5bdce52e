package com.pelnotra.zenui.asusmusic;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnotra.zenui.asusmusic.host.AppStart;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Picks an item of the support PopupMenu shown last. Robolectric tracks only the platform
 * PopupMenu, so the item is clicked in the ListView of the newest popup window.
 */
final class Menus {

    static void pick(int itemId) {
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                AppStart.settle(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
