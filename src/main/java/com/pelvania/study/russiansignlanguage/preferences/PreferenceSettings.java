/*
 * Keeps user settings in SharedPreferences, one key per setting, and returns a default when a key
 * has never been written. Each getter and setter pair repeats the same key string, so changing a
 * key on only one side would make the getter read back its default. Setters use apply, which
 * updates the in-memory preferences at once and writes to disk in the background.
 */
package com.pelvania.study.russiansignlanguage.preferences;

import android.content.SharedPreferences;

public class PreferenceSettings implements Settings {
    /**
     * Built on the first getInstance call; the SharedPreferences passed then is used for the life
     * of the process, and later arguments are ignored.
     */
    private static PreferenceSettings instance;

    private final SharedPreferences preferences;

    private PreferenceSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceSettings getInstance(SharedPreferences preferences) {
        if (instance == null) {
            instance = new PreferenceSettings(preferences);
        }
        return instance;
    }

    @Override
    public int getLearnItems() {
        String key = "pref_learn_items";
        return preferences.getInt(key, 5);
    }

    @Override
    public void setLearnItems(int value) {
        String key = "pref_learn_items";
        // apply returns before the disk write finishes, but a getter called right after still sees
        // the new value.
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public int getReviewItems() {
        String key = "pref_review_items";
        return preferences.getInt(key, 10);
    }

    @Override
    public void setReviewItems(int value) {
        String key = "pref_review_items";
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public int getLearnRepetitions() {
        String key = "pref_learn_repetitions";
        return preferences.getInt(key, 3);
    }

    @Override
    public void setLearnRepetitions(int value) {
        String key = "pref_learn_repetitions";
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public int getPracticesToStreak() {
        String key = "pref_practices_to_streak";
        return preferences.getInt(key, 20);
    }

    @Override
    public void setPracticesToStreak(int value) {
        String key = "pref_practices_to_streak";
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public boolean getFastReviewHasFinish() {
        String key = "pref_fast_review_has_finish";
        // Defaults to true, unlike the other boolean settings here, which start as false.
        return preferences.getBoolean(key, true);
    }

    @Override
    public void setFastReviewHasFinish(boolean value) {
        String key = "pref_fast_review_has_finish";
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean getReminder() {
        String key = "pref_reminder";
        return preferences.getBoolean(key, false);
    }

    @Override
    public void setReminder(boolean value) {
        String key = "pref_reminder";
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public int getReminderTime() {
        String key = "pref_reminder_time";
        return preferences.getInt(key, 0);
    }

    @Override
    public void setReminderTime(int value) {
        String key = "pref_reminder_time";
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public boolean getNightMode() {
        String key = "pref_night_mode";
        return preferences.getBoolean(key, false);
    }

    @Override
    public void setNightMode(boolean value) {
        String key = "pref_night_mode";
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean isTextLessonLearned(int stage) {
        // Each stage gets its own key: stage 3 uses pref_text_lesson_key3, so no two stages share
        // a key.
        String key = "pref_text_lesson_key" + stage;
        return preferences.getBoolean(key, false);
    }

    @Override
    public void setTextLessonLearned(boolean value, int stage) {
        String key = "pref_text_lesson_key" + stage;
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public int getSettingsScroll() {
        String key = "pref_settings_scroll";
        return preferences.getInt(key, 0);
    }

    @Override
    public void setSettingsScroll(int value) {
        String key = "pref_settings_scroll";
        preferences.edit().putInt(key, value).apply();
    }
}
