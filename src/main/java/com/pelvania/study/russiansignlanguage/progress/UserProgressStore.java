/*
 * Declares how daily practice and streak state is read and written: practice counts, streak
 * length, streak defense, and the last practice and streak dates. The names match the columns of
 * the user table in DatabaseHelper.
 */
package com.pelvania.study.russiansignlanguage.progress;

import java.util.Date;

public interface UserProgressStore {
    boolean isStreakDefendedOn(Date date);
    int getStreakDaysOn(Date date);
    int countPractices(Date date);
    void setLastPracticeDate(Date date);
    Date getLastStreakDate(Date date);
    Date getLastPracticeDate();
    boolean isDailyGoalComplete(Date date);
    void recordPractice(Date date);
    void resetDailyPractice();
    void setDailyStreak(int streak);
    void setPracticesToStreak(int practicesToStreak);
    void setLastStreakDate(Date date);
    void setStreakDefended(boolean defended);
}
