/*
 * Declares storage for achievements keyed by name: loading all of them, updating one stored value
 * by name, and clearing them.
 */
package com.pelvania.study.russiansignlanguage.data;

import com.pelvania.study.russiansignlanguage.model.Achievement;

import java.util.Map;

public interface TrophyRepository {
    Map<String, Achievement> getTrophies();

    void updateTrophy(String name, String value);

    void clearTrophies();
}
