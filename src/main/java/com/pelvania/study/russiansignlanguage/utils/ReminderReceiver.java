package com.pelvania.study.russiansignlanguage.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the reminder when the alarm from AlarmScheduler fires, and arms it again after a reboot.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.pelvania.study.russiansignlanguage.ACTION_SHOW_REMINDER".equals(intent.getAction())) {
            AppInjector.provideReminderController(context).showAndReschedule();
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppInjector.provideReminderController(context).reschedule();
        }
    }
}
