/*
 * Single no-argument void callback; callers choose when onFinish fires.
 */
package com.pelnotra.zenui.asusmusic.callbacks;

/**
 * メソッドを実行完了した際のコールバック
 *
 */
public interface OnFinishListener {
    public void onFinish();
}
