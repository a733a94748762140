package com.pelvania.study.russiansignlanguage.model;

import java.util.Calendar;
import java.util.Date;

/**
 * Keeps track of the streak number and the last day it was kept.
 * Interaction via listener.
 */
public class DailyStreak {

    public interface StreakListener {
        void onStreakChanged();
    }

    /**
     * One Calendar shared by every instance. isSameDay and nextDay reset it with setTime on each
     * use, and days follow the default time zone.
     */
    private static final Calendar calendar = Calendar.getInstance();

    private boolean defended;
    private StreakListener listener;
    private int streakDays;
    private int visitsToday;
    /**
     * Stays 0 until setRequiredVisits is called, so until then any update counts the current day.
     */
    private int requiredVisits;
    private Date lastVisitDate;
    private Date lastCountedDate;

    public DailyStreak(boolean defended,
                int streakDays,
                int visitsToday,
                Date lastVisitDate,
                Date lastCountedDate) {
        this.defended = defended;
        this.streakDays = streakDays;
        this.visitsToday = visitsToday;
        this.lastVisitDate = lastVisitDate;
        this.lastCountedDate = lastCountedDate;
    }

    public DailyStreak() {
        this.defended = false;
        this.streakDays = 0;
        this.visitsToday = 0;
        this.lastVisitDate = new Date(0);
        this.lastCountedDate = new Date(0);
    }

    public void setListener(StreakListener listener) {
        this.listener = listener;
    }

    public boolean isDefended() {
        return defended;
    }

    /**
     * The ...On getters bring the state up to date for currentDate first, and notify only if
     * something changed.
     */
    public boolean isDefendedOn(Date currentDate) {
        if (updateStreak(currentDate)) {
            notifyListener();
        }
        return defended;
    }

    public void setDefended(boolean defended) {
        this.defended = defended;
        // Notifies even when the value is unchanged.
        notifyListener();
    }

    public int getStreakDays() {
        return streakDays;
    }

    public int getStreakDaysOn(Date currentDate) {
        if (updateStreak(currentDate)) {
            notifyListener();
        }
        return streakDays;
    }

    public void setStreakDays(int streakDays) {
        this.streakDays = streakDays;
    }

    public int getVisitsToday() {
        return visitsToday;
    }

    public int getVisitsTodayOn(Date currentDate) {
        if (updateStreak(currentDate)) {
            notifyListener();
        }
        return visitsToday;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public Date getLastCountedDate() {
        return lastCountedDate;
    }

    public Date getLastCountedDateOn(Date currentDate) {
        if (updateStreak(currentDate)) {
            notifyListener();
        }
        return lastCountedDate;
    }

    public void setLastCountedDate(Date lastCountedDate) {
        this.lastCountedDate = lastCountedDate;
    }

    public boolean isSameDayAsLastCounted(Date currentDate) {
        return isSameDay(currentDate, lastCountedDate);
    }

    /**
     * The first update starts a new day and clears visitsToday before the increment. The second
     * counts the day if this visit reaches requiredVisits.
     */
    public void recordVisit(Date currentDate) {
        updateStreak(currentDate);
        visitsToday++;
        lastVisitDate = currentDate;
        updateStreak(currentDate);
        notifyListener();
    }

    public void setRequiredVisits(int requiredVisits) {
        this.requiredVisits = requiredVisits;
        // Rechecks with the new threshold, so lowering it can count today at once.
        if (updateStreak(new Date())) {
            notifyListener();
        }
    }

    private boolean isSameDay(Date one, Date another) {
        calendar.setTime(one);
        int oneYear = calendar.get(Calendar.YEAR);
        int oneDay = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTime(another);
        int anotherYear = calendar.get(Calendar.YEAR);
        int anotherDay = calendar.get(Calendar.DAY_OF_YEAR);

        return oneYear == anotherYear && oneDay == anotherDay;
    }

    private Date nextDay(Date date) {
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    /**
     * Depending on how the date changed and how many visits were recorded on the day, updates the streak counter.
     * Should be called after any changes and before getting info.
     * @param currentDate current date
     * @return true if state changed in any way
     */
    private boolean updateStreak(Date currentDate) {
        boolean dailyStreakCounted = false;

        // With lastCountedDate on Monday: a Tuesday visit keeps the streak. On Wednesday it is
        // kept only if defended, which is then cleared. Thursday or later zeroes it.
        if (!isSameDay(lastVisitDate, currentDate)) {
            boolean didVisitYesterday = isSameDay(nextDay(lastCountedDate), currentDate);
            boolean didVisitDayBeforeYesterday = isSameDay(nextDay(nextDay(lastCountedDate)), currentDate);

            if (!didVisitYesterday && !didVisitDayBeforeYesterday) {
                // More than one day missed, zero counter.
                streakDays = 0;
                defended = false;
            }

            if (!didVisitYesterday && didVisitDayBeforeYesterday) {
                // Exactly one day missed.
                if (!defended) {
                    // Not defended, zero counter.
                    streakDays = 0;
                } else {
                    // Defended: the missed day is covered and the flag is cleared.
                    defended = false;
                    // Counting the missed day lets today be counted next as the following day.
                    lastCountedDate = nextDay(lastCountedDate);
                }
            }

            visitsToday = 0; // New day, reset today's visits.
            dailyStreakCounted = true;
        }

        // Counts each calendar day at most once, when today's visits reach requiredVisits.
        if (visitsToday >= requiredVisits && !isSameDay(currentDate, lastCountedDate)) {
            streakDays++; // Counter is updated.
            lastCountedDate = currentDate;
            dailyStreakCounted = true;
        }

        return dailyStreakCounted;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onStreakChanged();
        }
    }

}
