/*
 * Single no-argument void callback; invocation timing is left to callers.
 */
package com.pelnotra.zenui.asusmusic.callbacks;

/**
 * メソッドを実行開始した際のコールバック
 *
 */
public interface OnStartListener {
    public void onStart();
}
