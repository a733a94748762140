package com.pelvania.study.russiansignlanguage.progress;

import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;
import com.pelvania.study.russiansignlanguage.model.TextChapter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Access to lessons, text chapters and individual signs. Lesson numbers start at 1. Lookups by uuid
 * or text chapter number, and random picks, return null when nothing matches.
 */
public interface SignRepository {
    List<Chapter> getLessons();
    Chapter getLesson(int lessonNum);
    int getLessonCount();
    void markLessonLearned(int lessonNum, Date date);
    void resetLesson(int lessonNum);
    List<TextChapter> getTextChapters();
    TextChapter getTextChapter(int number);
    void saveSigns(List<Lesson> signs);
    Lesson getSignByUuid(UUID uuid);
    Lesson getRandomLearnedSign();
    Lesson getRandomFavouriteSign();
    String getRandomWord();
    int getSignCount();
    int getLearnedSignCount();
    int getDueCount();
    int getFavouriteCount();
    void setUserHint(Lesson sign, String hint);
    void markLearned(Lesson sign, Date date);
    void setFavourite(Lesson sign, boolean fav);
    void reviewIfDue(Lesson sign, Date date);
    void demoteReviewLevel(Lesson sign);
}
