/*
 * Single-method callback passing one int progress value; nothing bounds it here.
 */
package com.pelnotra.zenui.asusmusic.callbacks;

/**
 * 進捗率変更に応じて呼ばれるコールバック
 *
 */
public interface OnProgressListener {
    public void onProgress(int progress);
}
