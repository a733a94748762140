/*
 * Declares storage for the single daily-streak record: load, update and clear.
 */
package com.pelvania.study.russiansignlanguage.data;

import com.pelvania.study.russiansignlanguage.model.DailyStreak;

public interface UserRepository {
    DailyStreak getUser();

    void updateUser(DailyStreak dailyStreak);

    void clearUser();
}
