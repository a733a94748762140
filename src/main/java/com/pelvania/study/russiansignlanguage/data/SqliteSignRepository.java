/*
 * Stores study signs in the SQLite table "signs" and serves them grouped into chapters. On a read,
 * an empty table is first seeded from the app's array resources inside one transaction. Otherwise
 * each row is read through SignCursor and attached to the chapter with the same lesson number,
 * titled from the lessons_titles array. Both paths end in sortLessons, so callers get chapters in
 * number order and signs in sign-number order. Updates match rows by uuid, and beginTransaction
 * and endTransaction wrap the database's own transaction so callers can batch several updates.
 */
package com.pelvania.study.russiansignlanguage.data;

import android.content.ContentValues;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.data.local.SignDatabase;
import com.pelvania.study.russiansignlanguage.database.SignCursor;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SqliteSignRepository implements SignDatabase {
    /**
     * Shared instance, volatile so the double-checked locking in getInstance publishes a fully
     * built object to other threads.
     */
    private static volatile SqliteSignRepository instance;

    private final SQLiteDatabase database;
    private final Resources resources;
    private final String packageName;

    /**
     * Only the first call's database, resources and package name are used; later calls return that
     * same instance and ignore their arguments.
     */
    public static SqliteSignRepository getInstance(SQLiteDatabase database, Resources resources, String packageName) {
        if (instance == null) {
            synchronized (SqliteSignRepository.class) {
                if (instance == null) {
                    instance = new SqliteSignRepository(database, resources, packageName);
                }
            }
        }
        return instance;
    }

    private SqliteSignRepository(SQLiteDatabase database, Resources resources, String packageName) {
        this.database = database;
        this.resources = resources;
        this.packageName = packageName;
    }

    @Override
    public List<Chapter> getLessons() {
        return loadLessons();
    }

    @Override
    public void updateSign(Lesson sign) {
        // The uuid is both the match key and one of the written values, so a matched row keeps its
        // uuid while every other column is overwritten from the sign.
        String uuid = sign.getUuid().toString();
        ContentValues values = toContentValues(sign);

        database.update("signs", values, "uuid = ?", new String[]{uuid});
    }

    @Override
    public void beginTransaction() {
        // Each call must be paired with endTransaction, which commits whatever was written in
        // between.
        database.beginTransaction();
    }

    @Override
    public void endTransaction() {
        // Always commits the changes made since beginTransaction().
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    private List<Chapter> loadLessons() {
        List<Chapter> chapters = new ArrayList<>();
        SignCursor cursor = querySigns();

        try {
            // An empty table means first use: seed it from resources and return those chapters
            // instead of reading rows.
            if (cursor.getCount() == 0) {
                // Insert data in db from xml arrays.
                chapters = loadLessonsFromResources();
            } else {
                cursor.moveToFirst();

                // Titles are indexed by lesson number, so lesson 3 takes element 3 of
                // lessons_titles; seeded lessons start at 1, so element 0 is never used as a
                // title.
                TypedArray lessonNames = resources.obtainTypedArray(R.array.lessons_titles);

                while (!cursor.isAfterLast()) {
                    Lesson sign = cursor.readSign();
                    int chapterNumber = sign.getLessonNumber();
                    // Chapters are created the first time their lesson number appears, in row
                    // order; rows with lesson numbers 2, 1, 2 give chapter 2 then chapter 1 until
                    // sortLessons reorders them.
                    Chapter chapter = findLesson(chapters, chapterNumber);

                    if (chapter == null) {
                        // Add new chapter.
                        chapter = new Chapter(new ArrayList<>());
                        chapter.setNumber(chapterNumber);
                        chapter.setTitle(lessonNames.getString(chapterNumber));
                        chapter.addSign(sign);

                        chapters.add(chapter);
                    } else {
                        // Add lesson to existing chapter.
                        chapter.addSign(sign);
                    }

                    cursor.moveToNext();
                }

                lessonNames.recycle();
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row or a title throws.
            cursor.close();
        }

        sortLessons(chapters);

        return chapters;
    }

    private List<Chapter> loadLessonsFromResources() {
        TypedArray lessonNames = resources.obtainTypedArray(R.array.lessons_titles);
        List<Chapter> chapters = new ArrayList<>();

        // All seeded rows go in one transaction, committed only after every lesson has been
        // inserted.
        database.beginTransaction();

        // The title count bounds the lessons: four titles seed lessons 1 to 3, and each of those
        // needs its own word array and hint array.
        int maxLessonNumber = lessonNames.length();

        // Element 0 of every resource array is skipped.
        for (int i = 1; i < maxLessonNumber; i++) {
            // Arrays are found by a built name, so a lesson's words must be in an array named
            // "lessonN" and its hints in "lessonN_hints" for lesson number N.
            int lessonId = resources.getIdentifier("lesson" + i, "array", packageName);
            int hintId = resources.getIdentifier("lesson" + i + "_hints", "array", packageName);
            TypedArray words = resources.obtainTypedArray(lessonId);
            TypedArray hints = resources.obtainTypedArray(hintId);
            List<Lesson> lessons = new ArrayList<>();

            int wordsCount = words.length();
            for (int j = 1; j < wordsCount; j++) {
                Lesson sign = new Lesson();

                // The position j within the chapter is stored through setSignNumber as sign_number
                // and is the sort key within a chapter.
                sign.setSignNumber(j);
                sign.setLessonNumber(i);
                sign.setWord(words.getString(j));
                // The hint is read at the same index as the word, so the hints array has to line
                // up entry for entry with the words array.
                sign.setDefaultHint(hints.getString(j));

                lessons.add(sign);
                // Each sign is both kept for the returned chapter and inserted as a row, so the
                // first read returns its result without querying the table again.
                insertSign(sign);
            }

            Chapter chapter = new Chapter(lessons);
            chapter.setNumber(i);
            chapter.setTitle(lessonNames.getString(i));

            chapters.add(chapter);

            words.recycle();
            hints.recycle();
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        lessonNames.recycle();
        sortLessons(chapters);

        return chapters;
    }

    /**
     * Booleans become 1 or 0 and the last review date becomes epoch milliseconds; the review level
     * goes into the review_period column.
     */
    private ContentValues toContentValues(Lesson sign) {
        ContentValues values = new ContentValues();

        values.put("uuid", sign.getUuid().toString());
        values.put("sign_number", sign.getSignNumber());
        values.put("lesson_number", sign.getLessonNumber());
        values.put("sign_title", sign.getWord());
        values.put("sign_default_hint", sign.getDefaultHint());
        values.put("sign_user_hint", sign.getUserHint());
        values.put("learned", sign.isLearned() ? 1 : 0);
        values.put("favourite", sign.isFavourite() ? 1 : 0);
        values.put("date_last_reviewed", sign.getLastReviewDate().getTime());
        values.put("review_period", sign.getReviewLevel());

        return values;
    }

    private void insertSign(Lesson sign) {
        ContentValues values = toContentValues(sign);

        database.insert("signs", null, values);
    }

    private SignCursor querySigns() {
        Cursor cursor = database.query(
                "signs",
                null,
                null,
                null,
                null,
                null,
                null
        );

        return new SignCursor(cursor);
    }

    /**
     * Linear scan by chapter number; a null result tells the caller that no chapter with this
     * number exists yet and one must be created.
     */
    private Chapter findLesson(List<Chapter> chapters, int chapterNumber) {
        for (Chapter chapter : chapters) {
            if (chapter.getNumber() == chapterNumber) return chapter;
        }

        return null;
    }

    /**
     * Sorts in place: signs within each chapter by getSignNumber, then chapters by getNumber.
     */
    private void sortLessons(List<Chapter> chapters) {
        // Integer.compareTo gives ascending numeric order, and Collections.sort is stable, so
        // signs with equal numbers keep their row order.
        Comparator<Lesson> lessonComparator = new Comparator<Lesson>() {
            @Override
            public int compare(Lesson l1, Lesson l2) {
                return Integer.valueOf(l1.getSignNumber()).compareTo(l2.getSignNumber());
            }
        };

        Comparator<Chapter> chapterComparator = new Comparator<Chapter>() {
            @Override
            public int compare(Chapter l1, Chapter l2) {
                return Integer.valueOf(l1.getNumber()).compareTo(l2.getNumber());
            }
        };

        for (Chapter chapter : chapters) {
            Collections.sort(chapter.getSigns(), lessonComparator);
        }

        Collections.sort(chapters, chapterComparator);
    }

}
