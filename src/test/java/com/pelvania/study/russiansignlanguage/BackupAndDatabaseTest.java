package com.pelvania.study.russiansignlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelvania.study.russiansignlanguage.data.backup.ProgressBackup;
import com.pelvania.study.russiansignlanguage.database.DatabaseHelper;
import com.pelvania.study.russiansignlanguage.database.TitleFixes;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

/**
 * Tests the progress backup import, the trophy table after a reset, and the database upgrade,
 * checking what survives a process restart. Imports write the text to a file in the app's files
 * directory and read it back by file URI. restartProcess drains queued work, closes the database
 * and clears the cached singletons, so the values asserted after it are read from disk.
 */
public class BackupAndDatabaseTest extends AppTestBase {

    private ProgressBackup.Result importText(String text) throws Exception {
        File file = new File(app.getFilesDir(), "in.rsl");
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return AppInjector.provideProgressBackup(app).importFrom(Uri.fromFile(file));
    }

    private void restartProcess() throws Exception {
        idle();
        closeDatabase();
        resetProcessState();
    }

    private int reviewStreak() {
        return AppInjector.provideStatisticsRepository(app).getStatisticValue(StatisticType.LONGEST_REVIEW_STREAK);
    }

    @Test
    public void importRejectsWrongHeaderMalformedLineAndEmptyFile() throws Exception {
        // Tab-separated body with one sign line and one trophy line that sets the longest review
        // streak to 150.
        String body = "sign\t2\t3\t1\t1\t0\t0\thint\ntrophy\tlongest_review_streak\t150\n";
        // A wrong header rejects the whole file: neither the trophy value nor the favourite flag
        // is applied.
        assertEquals(ProgressBackup.Result.ERROR, importText("app xyz\n" + body));
        assertEquals(0, reviewStreak());
        assertFalse(AppInjector.provideSignRepository(app).getLesson(3).getSignByNumber(2).isFavourite());

        // With the right header and a malformed trailing sign line, the import still reports
        // ERROR. After a restart the trophy line read before it shows 150, while sign 2 of lesson
        // 3 is still not a favourite.
        assertEquals(ProgressBackup.Result.ERROR, importText("app rsl\n" + body + "sign\tx\t3\n"));
        restartProcess();
        assertEquals(150, reviewStreak());
        assertFalse(AppInjector.provideSignRepository(app).getLesson(3).getSignByNumber(2).isFavourite());

        // An empty file is also an error.
        assertEquals(ProgressBackup.Result.ERROR, importText(""));
    }

    @Test
    public void trophiesReseededAfterClear() throws Exception {
        StatisticsRepository trophies = AppInjector.provideStatisticsRepository(app);
        trophies.setStatistic(StatisticType.LONGEST_REVIEW_STREAK, 150);
        trophies.setLessonStatistic(5, 200);
        idle();
        // resetStatistics zeroes both the global and the per-lesson values. The writes after it
        // still persist across a restart, so the rows are seeded again after the clear.
        trophies.resetStatistics();
        assertEquals(0, reviewStreak());
        assertEquals(0, trophies.getLessonStatistic(5).getValue());

        trophies.setStatistic(StatisticType.LONGEST_REVIEW_STREAK, 120);
        trophies.setLessonStatistic(5, 300);
        restartProcess();
        assertEquals(120, reviewStreak());
        assertEquals(300, AppInjector.provideStatisticsRepository(app).getLessonStatistic(5).getValue());
    }

    @Test
    public void upgradeFromVersion2FixesOnlyLesson27() {
        // A schema version 2 file is opened through the helper, which upgrades it. Lesson 2 keeps
        // its old title, while lesson 27 gets the title from TitleFixes.
        SettingsAndDataTest.writeOldDatabase(app, 2);
        SQLiteDatabase db = DatabaseHelper.getDatabase(app);
        assertEquals("old 2/1", SettingsAndDataTest.title(db, 2, 1));
        assertEquals(TitleFixes.LESSON_27_TITLES.get(6), SettingsAndDataTest.title(db, 27, 6));
    }
}
