/*
 * Persists achievement progress as name and value text pairs in the SQLite table "trophies" and
 * rebuilds Achievement objects from them. On a read, an empty table triggers
 * createDefaultTrophies, which returns zeroed achievements and inserts a "0" row for each stored
 * kind. Otherwise the stored strings are parsed onto freshly built achievements. The signs-learned
 * and lessons-complete achievements are never stored and always start at zero. The thresholds live
 * in the small factory methods at the end, which the read path and the default path share.
 */
package com.pelvania.study.russiansignlanguage.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvania.study.russiansignlanguage.database.LessonKeys;
import com.pelvania.study.russiansignlanguage.model.Achievement;
import com.pelvania.study.russiansignlanguage.model.LevelAchievement;

import java.util.HashMap;
import java.util.Map;

public class SqliteTrophyRepository implements TrophyRepository {
    /**
     * Shared instance published through double-checked locking; the database from the first
     * getInstance call is the one every later caller gets.
     */
    private static volatile SqliteTrophyRepository instance;

    private final SQLiteDatabase database;

    public static SqliteTrophyRepository getInstance(SQLiteDatabase database) {
        if (instance == null) {
            synchronized (SqliteTrophyRepository.class) {
                if (instance == null) {
                    instance = new SqliteTrophyRepository(database);
                }
            }
        }
        return instance;
    }

    private SqliteTrophyRepository(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Map<String, Achievement> getTrophies() {
        return loadTrophies();
    }

    @Override
    public void updateTrophy(String trophyName, String trophyValue) {
        ContentValues values = toContentValues(trophyName, trophyValue);

        // Only rows that already exist change: a name with no row writes nothing, and rows are
        // created only by createDefaultTrophies.
        database.update("trophies", values, "trophy_name = ?", new String[]{trophyName});
    }

    @Override
    public void clearTrophies() {
        // With the table empty, the next getTrophies treats the store as new and inserts zeroed
        // defaults again.
        database.execSQL("DELETE FROM trophies");
    }

    private Map<String, Achievement> loadTrophies() {
        Map<String, Achievement> trophies = new HashMap<>();
        // Raw stored strings by trophy name, filled from the cursor before any parsing.
        Map<String, String> trophyValues = new HashMap<>();

        Cursor cursor = database.query(
                "trophies",
                null,
                null,
                null,
                null,
                null,
                null
        );

        try {
            if (cursor.getCount() == 0) {
                trophies = createDefaultTrophies();
            } else {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex("trophy_name"));
                    String value = cursor.getString(cursor.getColumnIndex("trophy_value"));

                    // If a name appears in more than one row, the value from the last row read
                    // wins.
                    trophyValues.put(name, value);

                    cursor.moveToNext();
                }

                // Signs learned and lessons complete are not stored, they start at zero.
                Achievement signsLearned = signsLearnedTrophy();
                signsLearned.setValue(0);
                trophies.put(signsLearned.getName(), signsLearned);

                Achievement longestReviewStreak = longestReviewStreakTrophy();
                try {
                    // A missing key yields null, and Integer.parseInt(null) throws
                    // NumberFormatException, so a missing row and a non-numeric value both fall
                    // back to 0.
                    longestReviewStreak.setValue(Integer.parseInt(trophyValues.get("longest_review_streak")));
                } catch (NumberFormatException ex) {
                    longestReviewStreak.setValue(0);
                }
                trophies.put(longestReviewStreak.getName(), longestReviewStreak);

                LevelAchievement fastestReviewStreak = fastestReviewStreakTrophy();
                try {
                    fastestReviewStreak.setValue(Integer.parseInt(trophyValues.get("fastest_review_streak")));
                } catch (NumberFormatException ex) {
                    fastestReviewStreak.setValue(0);
                }
                trophies.put(fastestReviewStreak.getName(), fastestReviewStreak);

                Achievement longestDailyStreak = longestDailyStreakTrophy();
                try {
                    longestDailyStreak.setValue(Integer.parseInt(trophyValues.get("longest_daily_streak")));
                } catch (NumberFormatException ex) {
                    longestDailyStreak.setValue(0);
                }
                trophies.put(longestDailyStreak.getName(), longestDailyStreak);

                // There is one per-lesson trophy for each entry in fastestReviewKeys; the key at
                // index i is both the name given to trophy i+1 and the row name its value is read
                // from.
                int maxTrophyNumber = LessonKeys.fastestReviewKeys.length;

                for (int i = 0; i < maxTrophyNumber; i++) {
                    LevelAchievement lessonTrophy = createStreakTrophy(i + 1);
                    try {
                        lessonTrophy.setValue(Integer.parseInt(trophyValues.get(LessonKeys.fastestReviewKeys[i])));
                    } catch (NumberFormatException ex) {
                        lessonTrophy.setValue(0);
                    }
                    trophies.put(lessonTrophy.getName(), lessonTrophy);
                }

                Achievement lessonsCompleteTrophy = lessonsCompleteTrophy();
                lessonsCompleteTrophy.setValue(0);
                trophies.put(lessonsCompleteTrophy.getName(), lessonsCompleteTrophy);
            }
        } finally {
            cursor.close();
        }

        // The read path builds the same set of achievements as the default path, and stored rows
        // under any other name are ignored.
        return trophies;
    }

    /**
     * Returns zeroed achievements and inserts a "0" row for longest daily streak, longest review
     * streak, fastest review streak and every fastestReviewKeys entry, leaving the two unstored
     * achievements without rows.
     */
    private Map<String, Achievement> createDefaultTrophies() {
        Map<String, Achievement> trophies = new HashMap<>();

        Achievement signsLearned = signsLearnedTrophy();
        signsLearned.setValue(0);
        trophies.put(signsLearned.getName(), signsLearned);

        Achievement longestDailyStreak = longestDailyStreakTrophy();
        longestDailyStreak.setValue(0);
        trophies.put(longestDailyStreak.getName(), longestDailyStreak);
        insertTrophy("longest_daily_streak", "0");

        Achievement longestReviewStreak = longestReviewStreakTrophy();
        longestReviewStreak.setValue(0);
        trophies.put(longestReviewStreak.getName(), longestReviewStreak);
        insertTrophy("longest_review_streak", "0");

        LevelAchievement fastestReviewStreak = fastestReviewStreakTrophy();
        fastestReviewStreak.setValue(0);
        trophies.put(fastestReviewStreak.getName(), fastestReviewStreak);
        insertTrophy("fastest_review_streak", "0");

        int maxTrophyNumber = LessonKeys.fastestReviewKeys.length;

        for (int i = 0; i < maxTrophyNumber; i++) {
            LevelAchievement lessonTrophy = createStreakTrophy(i + 1);

            lessonTrophy.setValue(0);
            trophies.put(lessonTrophy.getName(), lessonTrophy);
            insertTrophy(LessonKeys.fastestReviewKeys[i], "0");
        }

        Achievement lessonsComplete = lessonsCompleteTrophy();
        lessonsComplete.setValue(0);
        trophies.put(lessonsComplete.getName(), lessonsComplete);

        return trophies;
    }

    /**
     * Both columns hold text; loadTrophies turns the values back into numbers with
     * Integer.parseInt.
     */
    private ContentValues toContentValues(String trophyName, String trophyValue) {
        ContentValues values = new ContentValues();

        values.put("trophy_name", trophyName);
        values.put("trophy_value", trophyValue);

        return values;
    }

    private void insertTrophy(String trophyName, String trophyValue) {
        ContentValues values = toContentValues(trophyName, trophyValue);

        database.insert("trophies", null, values);
    }

    private Achievement signsLearnedTrophy() {
        return new Achievement("signs_learned", 139, 464, 1394);
    }

    private Achievement longestDailyStreakTrophy() {
        return new Achievement("longest_daily_streak", 10, 30, 100);
    }

    private Achievement longestReviewStreakTrophy() {
        return new Achievement("longest_review_streak", 100, 300, 1000);
    }

    /**
     * Built as a LevelAchievement, unlike the Achievement factories, and with the same three
     * numbers as every per-lesson trophy.
     */
    private LevelAchievement fastestReviewStreakTrophy() {
        return new LevelAchievement("fastest_review_streak", 360, 270, 220);
    }

    // Number is 1-based.
    private LevelAchievement createStreakTrophy(int number) {
        // The name comes from fastestReviewKeys, so number must run from 1 to the key count or the
        // array index throws.
        return new LevelAchievement(LessonKeys.fastestReviewKeys[number - 1], 360, 270, 220);
    }

    private Achievement lessonsCompleteTrophy() {
        return new Achievement("lessons_complete", 3, 9, 28);
    }

}
