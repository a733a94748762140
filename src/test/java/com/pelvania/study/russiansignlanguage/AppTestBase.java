/*
 * Gives every Robolectric test the state of a freshly started app process. Before each test it
 * clears the non-final static fields of the listed classes; after each test it drains queued work
 * and closes the shared database. Subclasses call closeDatabase then resetProcessState back to
 * back to restart the process within one test, so later reads must come from storage. They call
 * idle after writes the repositories post to the background executor, before asserting on the
 * result.
 */
package com.pelvania.study.russiansignlanguage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pelvania.study.russiansignlanguage.activities.ActivitySettings;
import com.pelvania.study.russiansignlanguage.data.SqliteSignRepository;
import com.pelvania.study.russiansignlanguage.data.SqliteTrophyRepository;
import com.pelvania.study.russiansignlanguage.data.SqliteUserRepository;
import com.pelvania.study.russiansignlanguage.data.StaticChapterRepository;
import com.pelvania.study.russiansignlanguage.data.backup.ProgressBackup;
import com.pelvania.study.russiansignlanguage.database.DatabaseHelper;
import com.pelvania.study.russiansignlanguage.preferences.PreferenceSettings;
import com.pelvania.study.russiansignlanguage.progress.ProgressRepository;
import com.pelvania.study.russiansignlanguage.progress.SignRepositoryImpl;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepositoryImpl;
import com.pelvania.study.russiansignlanguage.utils.AppExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app keeps its database and repositories in static fields, which outlive a Robolectric test:
 * each test starts with them cleared, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Classes whose mutable statics hold cached instances; a class that gains such a cache has to
     * be listed here, or its state carries over from one test to the next.
     */
    private static final Class<?>[] SINGLETONS = {DatabaseHelper.class, SqliteSignRepository.class,
            SqliteTrophyRepository.class, SqliteUserRepository.class, StaticChapterRepository.class,
            ProgressBackup.class, PreferenceSettings.class, ProgressRepository.class,
            SignRepositoryImpl.class, StatisticsRepositoryImpl.class};

    protected Application app;

    @Before
    public void resetProcessState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final statics, such as constants, cannot be reassigned, so they are skipped
                // along with instance fields.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
                field.setAccessible(true);
                // Int statics are set to -1 and reference statics to null; statics of any other
                // primitive type keep their values.
                if (field.getType() == int.class) field.setInt(null, -1);
                else if (!field.getType().isPrimitive()) field.set(null, null);
            }
        }
        // This flag is not in a listed class, so it is reset by hand; the long-press developer
        // menu then starts locked in each test.
        ActivitySettings.devOptionsUnlocked = false;
    }

    @After
    public void closeDatabase() throws Exception {
        // Queued background writes run first, so none of them reaches the database after it is
        // closed.
        idle();
        Field field = DatabaseHelper.class.getDeclaredField("database");
        field.setAccessible(true);
        // The helper keeps its connection in a private static field; it is closed and nulled so
        // the next test or restart cannot reuse a closed connection.
        SQLiteDatabase database = (SQLiteDatabase) field.get(null);
        if (database != null) database.close();
        field.set(null, null);
    }

    /** Runs what the background executor and the main looper have queued, until both are empty. */
    protected static void idle() throws InterruptedException {
        // Several rounds cover work that hops between threads: a background task may post to the
        // main looper, and a main-thread callback may queue more background work.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // A no-op marker task is queued behind the work already submitted; the ten-second cap
            // keeps a stuck task from hanging the test.
            AppExecutors.getInstance().getBackgroundExecutor().execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
