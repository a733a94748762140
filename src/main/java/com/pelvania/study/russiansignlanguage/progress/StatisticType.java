/*
 * Lists the tracked statistics. toString returns each one's stored key, which
 * StatisticsRepositoryImpl uses to find that statistic in its trophy map.
 */
package com.pelvania.study.russiansignlanguage.progress;

public enum StatisticType {
    SINGS_LEARNED("signs_learned"),
    LONGEST_DAILY_STREAK("longest_daily_streak"),
    LONGEST_REVIEW_STREAK("longest_review_streak"),
    FASTEST_REVIEW_STREAK("fastest_review_streak"),
    LESSONS_COMPLETE("lessons_complete");

    private final String name;

    StatisticType(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
