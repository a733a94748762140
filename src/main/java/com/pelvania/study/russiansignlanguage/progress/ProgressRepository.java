package com.pelvania.study.russiansignlanguage.progress;

import com.pelvania.study.russiansignlanguage.data.UserRepository;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.model.DailyStreak;
import com.pelvania.study.russiansignlanguage.utils.AppExecutors;

import java.util.Date;

/**
 * Stores daily practice data and progress related to it.
 * Abstracts away storing or loading progress.
 */
public class ProgressRepository implements UserProgressStore {

    /**
     * volatile is required by the double-checked locking below; without it another thread could
     * see a partly built instance.
     */
    private static volatile ProgressRepository instance;

    private final UserRepository userRepository;
    private final Settings settings;
    private final AppExecutors executors;
    private DailyStreak storage;

    private ProgressRepository(UserRepository userRepository, Settings settings,
                               AppExecutors executors) {
        this.userRepository = userRepository;
        this.settings = settings;
        this.executors = executors;

        // Storage is bound here so it is never null once construction finishes.
        bindStorage();
    }

    /**
     * Arguments are used only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static ProgressRepository getInstance(UserRepository userRepository, Settings settings,
                                                 AppExecutors executors) {
        if (instance == null) {
            synchronized (ProgressRepository.class) {
                if (instance == null) {
                    instance = new ProgressRepository(userRepository, settings, executors);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isStreakDefendedOn(Date date) {
        return storage.isDefendedOn(date);
    }

    @Override
    public void setStreakDefended(boolean defended) {
        storage.setDefended(defended);
    }

    @Override
    public int getStreakDaysOn(Date date) {
        return storage.getStreakDaysOn(date);
    }

    @Override
    public void setDailyStreak(int dailyStreak) {
        storage.setStreakDays(dailyStreak);
    }

    @Override
    public int countPractices(Date date) {
        return storage.getVisitsTodayOn(date);
    }

    @Override
    public Date getLastPracticeDate() {
        return storage.getLastVisitDate();
    }

    @Override
    public void setLastPracticeDate(Date date) {
        storage.setLastVisitDate(date);
    }

    @Override
    public Date getLastStreakDate(Date date) {
        return storage.getLastCountedDateOn(date);
    }

    @Override
    public void setLastStreakDate(Date date) {
        storage.setLastCountedDate(date);
    }

    @Override
    public boolean isDailyGoalComplete(Date date) {
        return storage.isSameDayAsLastCounted(date);
    }

    @Override
    public void recordPractice(Date date) {
        storage.recordVisit(date);
    }

    @Override
    public void setPracticesToStreak(int practicesToStreak) {
        storage.setRequiredVisits(practicesToStreak);
    }

    @Override
    public void resetDailyPractice() {
        // After clearing, storage must be rebound; otherwise it keeps pointing at the old object
        // and its listener.
        // Cleared after the saves already queued, which would otherwise restore the old row.
        executors.runInBackgroundAndWait(userRepository::clearUser);
        bindStorage();
    }

    /**
     * Stores some data asynchronously.
     */
    private void saveAsync(final DailyStreak dailyStreak) {
        // Writes run on the background executor, so a save may finish after this method returns.
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                userRepository.updateUser(dailyStreak);
            }
        });
    }

    /**
     * Loads storage and binds listening of updates to it.
     */
    private void bindStorage() {
        storage = userRepository.getUser();
        // The required visits come from settings on every bind, replacing any value set through
        // setPracticesToStreak.
        storage.setRequiredVisits(settings.getPracticesToStreak());
        // storageListener is a field initializer, so it is already assigned before the constructor
        // body calls this method.
        storage.setListener(storageListener);
    }

    /**
     * Listens for updates in storage.
     */
    private final DailyStreak.StreakListener storageListener = new DailyStreak.StreakListener() {
        @Override
        public void onStreakChanged() {
            // Reads the storage field when the change fires, so after a rebind the new object is
            // saved.
            saveAsync(storage);
        }
    };
}
