package com.pelvania.study.russiansignlanguage.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign titles written back by the database upgrade, keyed by sign number; they match the titles
 * of the lesson arrays.
 */
public final class TitleFixes {
    public static final Map<Integer, String> LESSON_2_TITLES = new HashMap<>();
    public static final Map<Integer, String> LESSON_27_TITLES = new HashMap<>();

    static {
        LESSON_2_TITLES.put(1, "Привет");
        LESSON_2_TITLES.put(2, "Здравствуйте");
        LESSON_2_TITLES.put(3, "Пока");
        LESSON_2_TITLES.put(4, "Спасибо");
        LESSON_2_TITLES.put(5, "Пожалуйста");
        LESSON_2_TITLES.put(6, "Извините");

        LESSON_27_TITLES.put(1, "Хороший");
        LESSON_27_TITLES.put(2, "Плохой");
        LESSON_27_TITLES.put(3, "Большой");
        LESSON_27_TITLES.put(4, "Маленький");
        LESSON_27_TITLES.put(5, "Новый");
        LESSON_27_TITLES.put(6, "Старый");
    }
}
