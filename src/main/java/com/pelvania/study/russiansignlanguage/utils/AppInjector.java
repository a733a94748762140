/*
 * Wires the app's services by hand. Each provider builds its dependencies from the application
 * context and hands them to the target's getInstance factory. The reminder classes are instead
 * constructed new on each call. Preferences, the SQLite database from DatabaseHelper and the
 * shared AppExecutors feed most providers.
 */
package com.pelvania.study.russiansignlanguage.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pelvania.study.russiansignlanguage.data.StatisticsSummary;
import com.pelvania.study.russiansignlanguage.data.backup.ProgressBackup;
import com.pelvania.study.russiansignlanguage.data.SqliteSignRepository;
import com.pelvania.study.russiansignlanguage.data.SqliteTrophyRepository;
import com.pelvania.study.russiansignlanguage.data.SqliteUserRepository;
import com.pelvania.study.russiansignlanguage.data.StaticChapterRepository;
import com.pelvania.study.russiansignlanguage.database.DatabaseHelper;
import com.pelvania.study.russiansignlanguage.preferences.PreferenceSettings;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.progress.ProgressRepository;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.progress.SignRepositoryImpl;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepositoryImpl;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;

public class AppInjector {

    public static Settings providePreferences(Context context) {
        // Only the application context reaches PreferenceManager here, not the context the caller
        // passed in.
        return PreferenceSettings.getInstance(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
    }

    public static SignRepository provideSignRepository(Context context) {
        // The SQLite sign repository receives the database, resources and package name, and the
        // chapter repository receives the user settings.
        Context appContext = context.getApplicationContext();
        Settings userPreferences = providePreferences(appContext);
        return SignRepositoryImpl.getInstance(
                SqliteSignRepository.getInstance(DatabaseHelper.getDatabase(appContext), appContext.getResources(), appContext.getPackageName()),
                StaticChapterRepository.getInstance(userPreferences),
                AppExecutors.getInstance());
    }

    public static UserProgressStore provideUserProgressStore(Context context) {
        Context appContext = context.getApplicationContext();
        Settings userPreferences = providePreferences(appContext);
        // The user repository and the settings are combined with the shared executors into the
        // progress store.
        return ProgressRepository.getInstance(
                SqliteUserRepository.getInstance(DatabaseHelper.getDatabase(appContext)),
                userPreferences,
                AppExecutors.getInstance());
    }

    /**
     * Returns the StatisticsRepository, which is fed trophies from SQLite and a StatisticsSummary
     * over the SignRepository from provideSignRepository.
     */
    public static StatisticsRepository provideStatisticsRepository(Context context) {
        return StatisticsRepositoryImpl.getInstance(
                SqliteTrophyRepository.getInstance(DatabaseHelper.getDatabase(context.getApplicationContext())),
                new StatisticsSummary(provideSignRepository(context)),
                AppExecutors.getInstance());
    }

    public static AlarmScheduler provideReminderScheduler(Context context) {
        // The caller's own context is passed here rather than the application context, and a new
        // scheduler is built on every call.
        return new AlarmScheduler(context, providePreferences(context), provideUserProgressStore(context));
    }

    public static ReminderNotifier provideReminderNotifier(Context context) {
        return new ReminderNotifier(context);
    }

    public static ReminderController provideReminderController(Context context) {
        // Each call builds a new controller with its own scheduler and notifier.
        return new ReminderController(provideReminderScheduler(context), provideReminderNotifier(context));
    }

    public static ProgressBackup provideProgressBackup(Context context) {
        // Each provider call here builds its own dependencies again, including a second
        // SignRepository lookup through provideStatisticsRepository.
        return ProgressBackup.getInstance(context.getContentResolver(),
                provideSignRepository(context),
                provideUserProgressStore(context),
                provideStatisticsRepository(context));
    }
}
