package com.pelnotra.zenui.asusmusic.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through the application context.
 */
public class ToastHelper {
    private static ToastHelper instance;
    private Context context;

    private ToastHelper() {
    }

    /**
     * One shared helper; each call takes the application context of the caller.
     */
    public static ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
