/*
 * Schedules the daily reminder alarm from the user's settings. scheduleNext reads whether
 * reminders are on and the reminder time in minutes, picks today or tomorrow depending on the
 * daily goal, and sets an exact wake-up alarm that broadcasts to ReminderReceiver. cancel removes
 * that alarm, and it can match it because both paths build the same PendingIntent.
 */
package com.pelvania.study.russiansignlanguage.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;

import java.util.Date;

public class AlarmScheduler {

    private Context context;
    private Settings settings;
    private UserProgressStore progressStore;

    public AlarmScheduler(Context context, Settings settings, UserProgressStore progressStore) {
        this.context = context;
        this.settings = settings;
        this.progressStore = progressStore;
    }

    public void scheduleNext() {
        // With reminders off nothing is scheduled, but an alarm that is already set stays; cancel
        // is what removes it.
        if (!settings.getReminder()) return;

        // The setting counts minutes from midnight, so 1290 gives hours 21 and minutes 30.
        int minutes = settings.getReminderTime();
        int hours = minutes / 60;
        minutes = minutes % 60;

        // Once today's goal is complete the alarm goes to tomorrow at that time even if today's
        // time is still ahead; otherwise it goes to the next upcoming occurrence.
        setAlarm(
                progressStore.isDailyGoalComplete(new Date())
                        ? MiscUtils.getNextDayOccurrence(hours, minutes)
                        : MiscUtils.getNextOccurrence(hours, minutes)
        );
    }

    public void cancel() {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService can return null, and in that case nothing is cancelled.
        if (manager == null) return;

        manager.cancel(createAlarmIntent());
    }

    private void setAlarm(long time) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) return;

        // API 23 and above use setExactAndAllowWhileIdle so the alarm also fires in Doze. API
        // 19–22 use setExact, because plain set may be deferred there. Older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, createAlarmIntent());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP, time, createAlarmIntent());
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, time, createAlarmIntent());
        }
    }

    private PendingIntent createAlarmIntent() {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction("com.pelvania.study.russiansignlanguage.ACTION_SHOW_REMINDER");

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call resolve to the same
        // PendingIntent, so a new alarm replaces the previous one and cancel finds it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
