package com.pelvania.study.russiansignlanguage.progress;

import java.util.Date;

/**
 * Stores daily practice counts, dates and streak state; each query takes the date it is evaluated
 * against.
 */
public interface UserProgressStore {
    boolean isPracticedOn(Date date);
    int getPracticesOn(Date date);
    int countPractices(Date date);
    void recordPractice(Date date);
    Date getStreakStart(Date date);
    Date getLastPracticeDate();
    boolean isStreakBroken(Date date);
    void updateStreak(Date date);
    void resetDailyPractice();
    void setDailyStreak(int streak);
    void setLongestStreak(int streak);
    void setLastPracticeDate(Date date);
    void setStreakDefended(boolean defended);
}
