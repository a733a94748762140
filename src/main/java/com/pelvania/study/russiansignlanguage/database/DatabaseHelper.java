/*
 * Creates and upgrades the SQLite file that holds signs, user streak data and trophies, and hands
 * out one shared writable connection. Android's SQLiteOpenHelper calls onCreate for a new file and
 * onUpgrade when the stored version is below VERSION. Each upgrade step rewrites sign titles from
 * the TitleFixes maps inside its own transaction. Callers reach the database only through
 * getDatabase, which opens it on first use.
 */
package com.pelvania.study.russiansignlanguage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "signLanguageDatabase.db";
    /**
     * Raising this number makes the next open call onUpgrade, with the stored older version passed
     * as oldVersion.
     */
    private static final int VERSION = 3;

    /**
     * Shared by every caller of getDatabase; it is set on the first call and reused after that.
     */
    private static SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only _id has a declared type, so SQLite keeps each other column as whatever type each
        // insert supplies. SignCursor reads these columns back by name, so renaming one here means
        // changing it there too.
        String sql = "create table signs( _id integer primary key autoincrement, uuid, sign_number, lesson_number, sign_title, sign_default_hint, sign_user_hint, learned, favourite, date_last_reviewed, review_period)";
        db.execSQL(sql);

        sql = "create table user( _id integer primary key autoincrement, streak_defense, current_daily_streak, times_practiced_today, last_practice_date, last_streak_date)";
        db.execSQL(sql);

        sql = "create table trophies( _id integer primary key autoincrement, trophy_name, trophy_value)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case falls through to the steps of the later versions.
        switch (oldVersion) {
            // Traced from version 1: the lesson 2 titles are rewritten, then the lesson 27 titles,
            // and falling into case 2 rewrites the lesson 27 titles again with the same values.
            case 1:
                updateLesson2Titles(db);
                updateLesson27Titles(db);
                upgradeNoOp(db);
            case 2:
                updateLesson27Titles(db);
                upgradeNoOp(db);
            case 3:
                upgradeNoOp(db);
                break;
        }
    }

    /**
     * The context passed on the first call builds the helper; later calls ignore their context and
     * return the same connection.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            DatabaseHelper helper = new DatabaseHelper(context);
            database = helper.getWritableDatabase();
        }
        return database;
    }

    // Fix lesson 2 titles
    private void updateLesson2Titles(SQLiteDatabase db) {
        db.beginTransaction();
        // Compiled once and rebound for each map entry: parameter 1 is the corrected title and
        // parameter 2 is the sign number taken from the map key.
        SQLiteStatement update = db.compileStatement(
                "update signs set sign_title = ? where sign_number = ? and lesson_number = 2");
        try {
            for (Map.Entry<Integer, String> entry : TitleFixes.LESSON_2_TITLES.entrySet()) {
                Integer signNumber = entry.getKey();
                String correctTitle = entry.getValue();

                update.bindString(1, correctTitle);
                update.bindLong(2, signNumber);
                update.execute();
                update.clearBindings();
            }
            // Reached only when every update ran; if one throws, endTransaction rolls back all of
            // this lesson's title changes.
            db.setTransactionSuccessful();
        } finally {
            // Ends the transaction and frees the statement even when an update fails.
            update.close();
            db.endTransaction();
        }
    }

    // Fix lesson 27 titles
    private void updateLesson27Titles(SQLiteDatabase db) {
        db.beginTransaction();
        SQLiteStatement update = db.compileStatement(
                "update signs set sign_title = ? where sign_number = ? and lesson_number = 27");
        try {
            for (Map.Entry<Integer, String> entry : TitleFixes.LESSON_27_TITLES.entrySet()) {
                Integer signNumber = entry.getKey();
                String correctTitle = entry.getValue();

                update.bindString(1, correctTitle);
                update.bindLong(2, signNumber);
                update.execute();
                update.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            update.close();
            db.endTransaction();
        }
    }

    // Currently does nothing.
    private void upgradeNoOp(SQLiteDatabase db) {}
}
