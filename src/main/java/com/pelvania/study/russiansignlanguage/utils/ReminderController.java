/*
 * Joins the notifier and the scheduler. showAndReschedule posts the reminder and then sets the
 * next alarm, while reschedule only sets the alarm.
 */
package com.pelvania.study.russiansignlanguage.utils;

public class ReminderController {

    private AlarmScheduler scheduler;
    private ReminderNotifier notifier;

    public ReminderController(AlarmScheduler scheduler, ReminderNotifier notifier) {
        this.scheduler = scheduler;
        this.notifier = notifier;
    }

    public void showAndReschedule() {
        // show does not check the reminder setting, so the notification appears even if
        // scheduleNext then finds reminders turned off.
        notifier.show();
        scheduler.scheduleNext();
    }

    public void reschedule() {
        scheduler.scheduleNext();
    }
}
