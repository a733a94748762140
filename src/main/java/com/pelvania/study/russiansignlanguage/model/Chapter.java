package com.pelvania.study.russiansignlanguage.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * A numbered group of lessons with a title.
 */
public class Chapter {
    /**
     * Stored as passed in, so additions made here and by the owner of the list are seen by both.
     */
    private final List<Lesson> lessons;
    private String title = "";
    private int number = 0;

    public Chapter(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void addLesson(Lesson stage) {
        lessons.add(stage);
    }

    public int getLessonCount() {
        return lessons.size();
    }

    public int countLearned() {
        int count = 0;

        for (Lesson lesson : lessons) {
            if (lesson.isLearned()) {
                count++;
            }
        }

        return count;
    }

    /**
     * One timestamp is taken for all lessons, so every lesson is judged against the same instant.
     */
    public int countDue() {
        int count = 0;
        Date currentDate = new Date();

        for (Lesson lesson : lessons) {
            if (lesson.isDueForReview(currentDate)) {
                count++;
            }
        }

        return count;
    }

    public int countMarked() {
        int count = 0;

        for (Lesson lesson : lessons) {
            if (lesson.isMarked()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns null when no lesson has this id.
     */
    public Lesson findLesson(UUID uuid) {
        for (Lesson lesson : lessons) {
            if (lesson.getUuid().equals(uuid)) {
                return lesson;
            }
        }

        return null;
    }

    /**
     * Numbers are 1-based: number 1 reads index 0. Zero, or a number above the lesson count,
     * throws.
     */
    public Lesson getLessonByNumber(int number) {
        return lessons.get(number-1);
    }

    public Lesson pickRandomLearned() {
        Random random = new Random();
        List<Lesson> learned = new ArrayList<>();

        for (Lesson lesson : lessons) {
            if (lesson.isLearned()) {
                learned.add(lesson);
            }
        }

        // Null when no lesson is learned.
        return learned.size() > 0 ? learned.get(random.nextInt(learned.size())) : null;
    }

    public Lesson pickRandomMarked() {
        Random random = new Random();
        List<Lesson> marked = new ArrayList<>();

        for (Lesson lesson : lessons) {
            if (lesson.isMarked()) {
                marked.add(lesson);
            }
        }

        // Null when nothing is marked.
        return marked.size() > 0 ? marked.get(random.nextInt(marked.size())) : null;
    }

    /**
     * An empty chapter counts as completed, since 0 learned equals 0 lessons.
     */
    public boolean isCompleted() {
        return countLearned() == getLessonCount();
    }

}
