/*
 * Single-method callback handing one String to the implementer; null isn't excluded.
 */
package com.pelnotra.zenui.asusmusic.callbacks;

/**
 * アイテムを選択時に呼ばれるコールバック
 *
 */
public interface OnSelectListener {
    public void onSelect(String album);
}
