/*
 * Shows a dialog where the user sets a sleep timer in hours and minutes, backed by values kept
 * through PlaybackControl and an AlarmManager alarm. Start stores the start time and total
 * minutes, computes the end time and schedules a NOTIFY_PAUSE broadcast for it. Reset clears the
 * stored minutes, cancels that alarm and marks the timer off. While the dialog is shown, a
 * CountDownTimer refreshes the fields from the stored values, so a running timer appears as locked
 * remaining hours and minutes.
 */
package com.pelnotra.zenui.asusmusic.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.util.ToastHelper;

import java.util.Calendar;

public class SleepTimerDialog extends Dialog implements View.OnClickListener {

    private EditText hoursInput;
    private EditText minutesInput;
    private Context context;
    private int hours;
    private int minutes;
    private final int defaultDuration  = 90;

    CountDownTimer ticker;
    /**
     * Holds the end time only right after saveEndTime; refreshTimeFields overwrites it with the
     * current time.
     */
    Calendar targetTime;
    /**
     * Shared by scheduleAlarm and cancelAlarm so both build matching PendingIntents and the cancel
     * reaches the scheduled alarm.
     */
    private final int requestCode = 1002;

    public SleepTimerDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_picker);
        setCancelable(false);
        this.context = context;

        initViews();
    }

    // The ticker runs only while the dialog shows.
    @Override
    protected void onStart() {
        super.onStart();
        startTicker();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ticker.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    private void initViews() {
        hoursInput = findViewById(R.id.myEditTextHours);
        minutesInput = findViewById(R.id.myEditTextMinutes);
        findViewById(R.id.myButtonReset).setOnClickListener(this);
        findViewById(R.id.myButtonStart).setOnClickListener(this);
    }

    /**
     * Derives the remaining minutes from the stored start seconds and total minutes. Example: a
     * total of 90 min with 1500 s elapsed gives 25 whole minutes, so 65 remain, shown as 1 h 5
     * min. Elapsed time at or past the total, a start time in the future, or no stored timer all
     * show 0 and 0.
     */
    public void refreshTimeFields() {
        int remain = 0;

        targetTime = Calendar.getInstance();
        if(PlaybackControl.getSleepStartTime(context) > 0 && PlaybackControl.getSleepMinutes(context) >0) {
            int startTime = PlaybackControl.getSleepStartTime(context);
            // seconds elapsed since the timer was started
            remain = (int) (targetTime.getTimeInMillis() / 1000L - startTime);
            if (remain > 0) {
                if (remain < PlaybackControl.getSleepMinutes(context) * 60) {
                    // Elapsed seconds are floored to whole minutes before subtracting, so the
                    // shown remainder can be up to a minute above the true one.
                    int elapsed = remain / 60;
                    remain = PlaybackControl.getSleepMinutes(context) - elapsed;
                } else remain = 0;
            } else remain = 0;
        }

        hours = remain / 60;
        minutes = remain % 60;

        hoursInput.setText("" + hours);
        minutesInput.setText("" + minutes);

        // The fields are locked while a timer is running so its values can't be edited; Reset
        // unlocks them.
        if (hours > 0 || minutes > 0) {
            hoursInput.setEnabled(false);
            minutesInput.setEnabled(false);
        } else {
            hoursInput.setEnabled(true);
            minutesInput.setEnabled(true);
        }
    }

    /**
     * The start time is stored in whole seconds since the epoch, the unit refreshTimeFields
     * compares against. Calendar.add rolls over, so 0 h 90 min lands 1 h 30 min ahead.
     */
    private void saveEndTime(int hoursDuration, int minutesDuration) {
        Calendar sleepTime = Calendar.getInstance();
        int startTime = (int) (sleepTime.getTimeInMillis() / 1000);
        PlaybackControl.setSleepStartTime(context, startTime);
        sleepTime.add(Calendar.HOUR, hoursDuration);
        sleepTime.add(Calendar.MINUTE, minutesDuration);

        targetTime = sleepTime;
    }

    public void scheduleAlarm(Context context, Calendar calendar) {
        Intent intent = new Intent("com.pelnotra.zenui.asusmusic.service.NOTIFY_PAUSE");
        Bundle extras = new Bundle();
        extras.putBoolean("ALARM", true);
        intent.putExtras(extras);
        // The intent and request code are the same on every call, so AlarmManager.set replaces any
        // earlier alarm for this PendingIntent instead of adding another.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent("com.pelnotra.zenui.asusmusic.service.NOTIFY_PAUSE");
        // This intent carries no extras, but PendingIntent matching ignores extras, so it still
        // finds the alarm made by scheduleAlarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (am!= null) {
            am.cancel(sender);
        }
    }

    // refreshes the remaining time every 30 seconds
    private void startTicker(){
        // A new timer is built on each onStart and onStop cancels it, so only one runs while the
        // dialog is shown.
        ticker = new CountDownTimer(15552000L, 30000) {
            public void onTick(long millisUntilFinished) {
                refreshTimeFields();
            }
            public void onFinish() {}
        };
        if(null!=ticker){
            ticker.cancel();

            ticker.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myButtonStart:
                onStartClicked();
                break;
            case R.id.myButtonReset:
                hoursInput.setEnabled(true);
                minutesInput.setEnabled(true);
                // reset everything
                PlaybackControl.setSleepMinutes(context, -1);

                // With the stored minutes at -1 the refresh check fails, so the fields show 0 and
                // 0 and stay enabled.
                refreshTimeFields();
                cancelAlarm(context);
                PlaybackControl.setSleepTimerOn(context, false);
                break;
        }
    }

    /**
     * Both fields at zero are rejected with a toast. Otherwise order matters: saveEndTime sets
     * targetTime before scheduleAlarm reads it, and any earlier alarm is cancelled first. Example:
     * 1 h 15 min stores 75 minutes and schedules the alarm 75 minutes from now.
     */
    private void onStartClicked() {
        hours = AppUtils.getIntValue(hoursInput);
        minutes = AppUtils.getIntValue(minutesInput);
        if (minutes == 0 && hours == 0) {
            ToastHelper.getInstance(context).show(context.getString(R.string.msg_check_time));
        } else {
            saveEndTime(hours, minutes);
            PlaybackControl.setSleepMinutes(context, hours * 60 + minutes);

            cancelAlarm(context);
            scheduleAlarm(context,targetTime);
            PlaybackControl.setSleepTimerOn(context, true);
            dismiss();
        }
    }
}
