package com.pelnotra.zenui.asusmusic.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelnotra.zenui.asusmusic.R;

import java.util.Random;

/**
 * Small helpers shared by activities, dialogs and the service.
 */
public class AppUtils {
    /**
     * The ten themes, in the order of the theme dialog.
     */
    private static final int[] THEMES = {
            R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3, R.style.AppTheme4,
            R.style.AppTheme5, R.style.AppTheme6, R.style.AppTheme7, R.style.AppTheme8,
            R.style.AppTheme9, R.style.AppTheme10
    };

    private static final Random random = new Random();

    /**
     * Opens a chooser to send text as plain text.
     */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sets theme 0..9 on the context; call before its views are inflated.
     */
    public static void applyTheme(Context context, int theme) {
        context.setTheme(THEMES[theme]);
    }

    /**
     * A short shrink-and-grow of the view after a tap.
     */
    public static void animateButton(View view) {
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    /**
     * A random index below size other than current; 0 when size is 1 or less.
     */
    public static int getShuffleIndex(int current, int size) {
        if (size <= 1) {
            return 0;
        }
        int index;
        do {
            index = random.nextInt(size);
        } while (index == current);
        return index;
    }

    /**
     * Seconds as m:ss, e.g. 95 gives 1:35.
     */
    public static String formatTime(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A length in milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Whether a service of this class name is running in this app.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the file's MediaStore row as a ringtone and makes it the default ringtone. Returns
     * false when the file has no MediaStore row or a step fails.
     */
    public static Boolean applyRingtone(Context context, String path) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = resolver.query(contentUri, new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            if (cursor == null) {
                return false;
            }
            long id = -1;
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
            if (id == -1) {
                return false;
            }

            Uri ringtoneUri = ContentUris.withAppendedId(contentUri, id);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            resolver.update(ringtoneUri, values, null, null);

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            return ringtoneUri.equals(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The trimmed text of the field, or null when it is empty.
     */
    public static String getInputText(Context context, EditText input) {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            return null;
        }
        return text;
    }

    /**
     * Shows the error on the field and focuses it.
     */
    public static void showError(EditText input, String error) {
        input.requestFocus();
        input.setError(error);
    }

    /**
     * The field's number, 0 when it is empty or not a number.
     */
    public static int getIntValue(EditText input) {
        try {
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
