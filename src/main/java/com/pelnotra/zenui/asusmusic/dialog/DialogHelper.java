/*
 * Builds and at once shows a themed, non-cancelable confirmation AlertDialog with optional
 * positive and negative buttons that run OnFinishListener callbacks.
 */
package com.pelnotra.zenui.asusmusic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.callbacks.OnFinishListener;

public final class DialogHelper {
    public static void showConfirmDialog(Context context, String message, String title,
                                         String positive, String negative, final OnFinishListener positiveListener,
                                         final OnFinishListener negativeListener, final boolean dismissOnClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.DialogTheme));
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // A button is added only when its listener is non-null. With both null, the dialog shows
        // only its title and message.
        if (positiveListener != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dismissOnClick) {
                        // cancel() runs before the callback, so the listener runs with the dialog
                        // already closing.
                        dialog.cancel();
                    }
                    positiveListener.onFinish();
                }
            });
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dismissOnClick) {
                        dialog.cancel();
                    }
                    negativeListener.onFinish();
                }
            });
        }
        // show() creates and displays the dialog in one call, and no reference to it is returned
        // to the caller.
        builder.show();
    }
}
