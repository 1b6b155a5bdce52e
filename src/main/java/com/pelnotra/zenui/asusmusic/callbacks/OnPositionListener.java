/*
 * Single-method callback passing one int; no range is enforced here.
 */
package com.pelnotra.zenui.asusmusic.callbacks;

/**
 * ポジションが変更されたときに呼ばれるコールバック
 *
 */
public interface OnPositionListener {
    public void onPosition(int position);
}
