/*
 * Persists the user's daily-streak state as a single row of the SQLite table "user". getUser reads
 * that row into a DailyStreak, or, when the table is empty, inserts and returns a default
 * DailyStreak. updateUser then overwrites that row. Booleans are stored as 1 or 0 and dates as
 * epoch milliseconds, and loadUser reverses both conversions when reading.
 */
package com.pelvania.study.russiansignlanguage.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvania.study.russiansignlanguage.model.DailyStreak;

import java.util.Date;

public class SqliteUserRepository implements UserRepository {
    /**
     * Shared instance published through double-checked locking; only the first getInstance call's
     * database is kept.
     */
    private static volatile SqliteUserRepository instance;

    private final SQLiteDatabase database;

    public static SqliteUserRepository getInstance(SQLiteDatabase database) {
        if (instance == null) {
            synchronized (SqliteUserRepository.class) {
                if (instance == null) {
                    instance = new SqliteUserRepository(database);
                }
            }
        }
        return instance;
    }

    private SqliteUserRepository(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public DailyStreak getUser() {
        return loadUser();
    }

    @Override
    public void updateUser(DailyStreak dailyStreak) {
        // The update has no WHERE clause and changes every row; if the table is empty, as after
        // clearUser with no getUser since, nothing is saved.
        ContentValues values = toContentValues(dailyStreak);

        // The table holds a single row.
        database.update("user", values, null, null);
    }

    @Override
    public void clearUser() {
        // With the row gone, the next getUser inserts a fresh default row.
        database.execSQL("DELETE FROM user");
    }

    private DailyStreak loadUser() {
        DailyStreak dailyStreak;

        Cursor cursor = database.query(
                "user",
                null,
                null,
                null,
                null,
                null,
                null
        );

        try {
            if (cursor.getCount() == 0) {
                dailyStreak = createDefaultUser();
            } else {
                cursor.moveToFirst();

                // Any nonzero stored value counts as defended.
                boolean isDefended = 0 != cursor.getInt(cursor.getColumnIndex("streak_defense"));
                int streakDays = cursor.getInt(cursor.getColumnIndex("current_daily_streak"));
                int visits = cursor.getInt(cursor.getColumnIndex("times_practiced_today"));
                // Stored milliseconds convert straight back to Date, so a stored 0 reads as the
                // epoch.
                Date lastVisit = new Date(cursor.getLong(cursor.getColumnIndex("last_practice_date")));
                Date lastStreak = new Date(cursor.getLong(cursor.getColumnIndex("last_streak_date")));

                dailyStreak = new DailyStreak(
                        isDefended,
                        streakDays,
                        visits,
                        lastVisit,
                        lastStreak
                );
            }
        } finally {
            cursor.close();
        }

        return dailyStreak;
    }

    private DailyStreak createDefaultUser() {
        DailyStreak dailyStreak = new DailyStreak();
        // This insert creates the single row that updateUser later changes.
        insertUser(dailyStreak);

        return dailyStreak;
    }

    private ContentValues toContentValues(DailyStreak dailyStreak) {
        ContentValues values = new ContentValues();

        values.put("streak_defense", dailyStreak.isDefended() ? 1 : 0);
        values.put("current_daily_streak", dailyStreak.getStreakDays());
        values.put("times_practiced_today", dailyStreak.getVisitsToday());
        values.put("last_practice_date", dailyStreak.getLastVisitDate().getTime());
        values.put("last_streak_date", dailyStreak.getLastCountedDate().getTime());

        return values;
    }

    private void insertUser(DailyStreak dailyStreak) {
        ContentValues values = toContentValues(dailyStreak);

        database.insert("user", null, values);
    }

}
