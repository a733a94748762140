/*
 * Declares a get and set pair for each user setting, which PreferenceSettings backs with
 * SharedPreferences; text lesson status is kept per stage number.
 */
package com.pelvania.study.russiansignlanguage.preferences;

public interface Settings {
    int getLearnItems();

    void setLearnItems(int value);

    int getReviewItems();

    void setReviewItems(int value);

    int getLearnRepetitions();

    void setLearnRepetitions(int value);

    int getPracticesToStreak();

    void setPracticesToStreak(int value);

    boolean getFastReviewHasFinish();

    void setFastReviewHasFinish(boolean value);

    boolean getReminder();

    void setReminder(boolean value);

    int getReminderTime();

    void setReminderTime(int value);

    boolean getNightMode();

    void setNightMode(boolean value);

    boolean isTextLessonLearned(int stage);

    void setTextLessonLearned(boolean value, int stage);

    int getSettingsScroll();

    void setSettingsScroll(int value);
}
