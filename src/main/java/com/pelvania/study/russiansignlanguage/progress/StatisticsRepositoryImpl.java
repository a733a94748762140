/*
 * Keeps a map of achievements loaded from the trophy store and answers statistic queries from it.
 * Two statistics are recomputed on every read: signs learned comes from the StatisticsSummary, and
 * lessons complete counts the lessons whose fastest-review achievement reached gold. Changed
 * values are written back as strings on the background executor. resetStatistics waits for queued
 * writes before it clears and reloads.
 */
package com.pelvania.study.russiansignlanguage.progress;

import com.pelvania.study.russiansignlanguage.data.StatisticsSummary;
import com.pelvania.study.russiansignlanguage.database.LessonKeys;
import com.pelvania.study.russiansignlanguage.data.TrophyRepository;
import com.pelvania.study.russiansignlanguage.model.Achievement;
import com.pelvania.study.russiansignlanguage.utils.AppExecutors;

import java.util.Map;

public class StatisticsRepositoryImpl implements StatisticsRepository {
    /**
     * volatile lets threads that skip the lock in getInstance see a fully built instance.
     */
    private static volatile StatisticsRepositoryImpl instance;

    private final StatisticsSummary signCounter;
    private final TrophyRepository statisticDatabase;
    
    private final AppExecutors executor;

    /**
     * Keyed by trophy name: StatisticType strings for overall statistics and LessonKeys entries
     * for each lesson. loadStatistics replaces it as a whole.
     */
    private Map<String, Achievement> statistics;

    private StatisticsRepositoryImpl(TrophyRepository statisticDatabase,
                                     StatisticsSummary statisticsSummary,
                                     AppExecutors executor) {
        this.statisticDatabase = statisticDatabase;
        this.signCounter = statisticsSummary;
        this.executor = executor;
        loadStatistics();
    }

    /**
     * The arguments matter only on the first call.
     */
    public static StatisticsRepositoryImpl getInstance(TrophyRepository statisticDatabase,
                                                       StatisticsSummary statisticsSummary,
                                                       AppExecutors executor) {
        if (instance == null) {
            synchronized (ProgressRepository.class) {
                if (instance == null) {
                    instance = new StatisticsRepositoryImpl(statisticDatabase, statisticsSummary, executor);
                }
            }
        }
        return instance;
    }

    @Override
    public Achievement getStatistic(StatisticType type) {
        // Returns null when the map lacks the key; types other than the two recomputed ones come
        // back with their stored value.
        Achievement statistic = statistics.get(type.toString());

        if (statistic != null && type == StatisticType.SINGS_LEARNED) {
            statistic.setValue(signCounter.getLearnedSignCount());
        } else if (statistic != null && type == StatisticType.LESSONS_COMPLETE) {
            int count = 0;
            // Example: gold in lessons 1, 4 and 9 and nowhere else sets the value to 3. Every
            // lesson key must be in the map, since a missing one makes getLessonStatistic return
            // null.
            for (int i = 0; i < LessonKeys.fastestReviewKeys.length; i++) {
                if (getLessonStatistic(i + 1).reachedGold()) {
                    count++;
                }
            }
            statistic.setValue(count);
        }

        return statistic;
    }

    @Override
    public void setStatistic(StatisticType type, int value) {
        // Going through getStatistic refreshes the recomputed types before updateValue runs.
        Achievement statistic = getStatistic(type);

        boolean updated = statistic.updateValue(value);
        // A write is queued only when updateValue reports a change; the queued task reads the
        // value when it runs.
        if (updated) {
            executor.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    statisticDatabase.updateTrophy(statistic.getName(), String.valueOf(statistic.getValue()));
                }
            });
        }
    }

    @Override
    public void setLessonStatistic(int lessonNum, int time) {
        Achievement statistic = getLessonStatistic(lessonNum);

        boolean updated = statistic.updateValue(time);
        if (updated) {
            executor.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    statisticDatabase.updateTrophy(statistic.getName(), String.valueOf(statistic.getValue()));
                }
            });
        }
    }

    @Override
    public void saveStatistic(Achievement statistic) {
        // Writes whatever the achievement currently holds, with no check for a change.
        executor.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                statisticDatabase.updateTrophy(statistic.getName(), String.valueOf(statistic.getValue()));
            }
        });
    }

    @Override
    public int getStatisticValue(StatisticType type) {
        // Throws NullPointerException when the type has no entry in the map.
        return getStatistic(type).getValue();
    }

    @Override
    public Achievement getLessonStatistic(int lessonNum) {
        // Lesson 1 uses index 0; numbers outside 1 to 28 throw ArrayIndexOutOfBoundsException.
        return statistics.get(LessonKeys.fastestReviewKeys[lessonNum - 1]);
    }

    @Override
    public void resetStatistics() {
        // Cleared after the writes already queued, which would otherwise restore old values.
        executor.runInBackgroundAndWait(statisticDatabase::clearTrophies);
        // The map is replaced, so Achievement objects fetched before the reset are no longer the
        // ones this repository updates.
        loadStatistics();
    }

    @Override
    public int getGoldCount() {
        int achievements = 0;
        // Each of the five types adds one when it has reached gold, so gold only in daily streak
        // and lessons complete gives 2.
        achievements = getStatistic(StatisticType.SINGS_LEARNED).reachedGold() ? achievements + 1 : achievements;
        achievements = getStatistic(StatisticType.LONGEST_DAILY_STREAK).reachedGold() ? achievements + 1 : achievements;
        achievements = getStatistic(StatisticType.LONGEST_REVIEW_STREAK).reachedGold() ? achievements + 1 : achievements;
        achievements = getStatistic(StatisticType.FASTEST_REVIEW_STREAK).reachedGold() ? achievements + 1 : achievements;
        achievements = getStatistic(StatisticType.LESSONS_COMPLETE).reachedGold() ? achievements + 1 : achievements;

        return achievements;
    }

    private void loadStatistics() {
        // Reads on the calling thread; the constructor and resetStatistics both depend on this.
        statistics = statisticDatabase.getTrophies();
    }
}
