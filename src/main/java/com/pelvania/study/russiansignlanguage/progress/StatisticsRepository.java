/*
 * Declares how to read and update achievement statistics by type or by lesson number, count those
 * that reached gold, and clear them all.
 */
package com.pelvania.study.russiansignlanguage.progress;

import com.pelvania.study.russiansignlanguage.model.Achievement;

public interface StatisticsRepository {
    Achievement getStatistic(StatisticType type);
    Achievement getLessonStatistic(int lessonNum);
    void saveStatistic(Achievement statistic);
    void setStatistic(StatisticType type, int value);
    void setLessonStatistic(int lessonNum, int value);
    int getStatisticValue(StatisticType type);
    int getGoldCount();
    void resetStatistics();
}
