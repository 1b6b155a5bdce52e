/*
 * Single-method callback passing one int volume; no range is checked here.
 */
package com.pelnotra.zenui.asusmusic.callbacks;

/**
 * 音量変更に応じて呼ばれるコールバック
 *
 */
public interface OnVolumeListener {
    public void onVolume(int volume);
}
