/*
 * Wraps a query cursor over the signs table and turns its current row into a Lesson object,
 * looking up each column by the names created in DatabaseHelper.
 */
package com.pelvania.study.russiansignlanguage.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.pelvania.study.russiansignlanguage.model.Lesson;

import java.util.Date;
import java.util.UUID;

// Reads rows of the signs table
public class SignCursor extends CursorWrapper {
    public SignCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Builds a sign from the current row; the cursor must already be positioned on a row.
     */
    public Lesson readSign() {
        String uuid = getString(getColumnIndex("uuid"));
        int signNumber = getInt(getColumnIndex("sign_number"));
        int lessonNumber = getInt(getColumnIndex("lesson_number"));
        String word = getString(getColumnIndex("sign_title"));
        String defaultHint = getString(getColumnIndex("sign_default_hint"));
        String userHint = getString(getColumnIndex("sign_user_hint"));
        // learned and favourite are stored as integers; any non-zero value reads as true.
        int learned = getInt(getColumnIndex("learned"));
        int fav = getInt(getColumnIndex("favourite"));
        // Milliseconds since the epoch, turned into a Date below.
        long lastReviewed = getLong(getColumnIndex("date_last_reviewed"));
        int reviewLevel = getInt(getColumnIndex("review_period"));

        // uuid must hold a UUID in text form, or UUID.fromString throws IllegalArgumentException.
        return new Lesson(UUID.fromString(uuid), signNumber, lessonNumber,
                word, defaultHint, userHint, learned != 0,
                fav != 0, new Date(lastReviewed), reviewLevel);
    }
}
