/*
 * Single no-argument void callback; nothing here fixes when it fires.
 */
package com.pelnotra.zenui.asusmusic.callbacks;

/**
 * リフレッシュ実行時に呼ばれるコールバック
 *
 */
public interface OnRefreshListener {
    public void onRefresh();
}
