/*
 * Stand-in for an outside start hook (com.name.pac.Fin) that MainActivity calls once as it starts.
 * The app uses nothing from it and hands it only the activity, so this stand-in shows nothing,
 * grants nothing and does not hold up the start.
 */
package com.name.pac;

import android.app.Activity;

public class Fin {

    /**
     * Called from MainActivity.onCreate after its layout is set; leaves the activity as it is.
     */
    public static void bit(Activity activity) {
    }
}
