/*
 * Names the per-lesson fastest-review trophies in lesson order, so entry i belongs to lesson i + 1
 * and lesson 1 maps to index 0. StatisticsRepositoryImpl looks up lesson statistics by this index
 * and counts completed lessons over the whole array, so the array's length sets how many lessons
 * take part. There, a lesson number outside 1 to 28 throws ArrayIndexOutOfBoundsException.
 */
package com.pelvania.study.russiansignlanguage.database;

public final class LessonKeys {
    public static final String[] fastestReviewKeys = {
            "lesson1_fastest_review",
            "lesson2_fastest_review",
            "lesson3_fastest_review",
            "lesson4_fastest_review",
            "lesson5_fastest_review",
            "lesson6_fastest_review",
            "lesson7_fastest_review",
            "lesson8_fastest_review",
            "lesson9_fastest_review",
            "lesson10_fastest_review",
            "lesson11_fastest_review",
            "lesson12_fastest_review",
            "lesson13_fastest_review",
            "lesson14_fastest_review",
            "lesson15_fastest_review",
            "lesson16_fastest_review",
            "lesson17_fastest_review",
            "lesson18_fastest_review",
            "lesson19_fastest_review",
            "lesson20_fastest_review",
            "lesson21_fastest_review",
            "lesson22_fastest_review",
            "lesson23_fastest_review",
            "lesson24_fastest_review",
            "lesson25_fastest_review",
            "lesson26_fastest_review",
            "lesson27_fastest_review",
            "lesson28_fastest_review"
    };
}
