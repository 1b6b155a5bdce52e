/*
 * Single-method callback passing one boolean on/off state to implementers.
 */
package com.pelnotra.zenui.asusmusic.callbacks;

/**
 * 機能のオン/オフに応じて呼ばれるコールバック
 *
 */
public interface OnToggleListener {
    public void onToggle(boolean isOn);
}
