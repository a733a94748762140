package com.pelvania.study.russiansignlanguage.model;

import java.util.Date;
import java.util.UUID;

/**
 * Data class with information about single lesson.
 */
public class Lesson {

    /**
     * Hours to wait at each review level: 4 hours, 1 day, then 6, 12, 24, 48, 96 and 182 days.
     * reviewLevel indexes this array, so it must stay within 0..7.
     */
    private static final int[] REVIEW_INTERVALS_HOURS = new int[] {4, 24, 144, 288, 576, 1152, 2304, 4368};

    private final UUID uuid;
    private int attempts;
    private int number;
    private String word;
    private String translation;
    private String example;
    private boolean learned;
    private boolean marked;
    private Date lastReviewDate;
    private int reviewLevel;

    public Lesson(UUID uuid, int attempts, int number, String word, String translation, String example, boolean learned, boolean marked, Date lastReviewDate, int reviewLevel) {
        this.uuid = uuid;
        this.attempts = attempts;
        this.number = number;
        this.word = word;
        this.translation = translation;
        this.example = example;
        this.learned = learned;
        this.marked = marked;
        this.lastReviewDate = lastReviewDate;
        this.reviewLevel = reviewLevel;
    }

    // Creates an empty lesson with a random id.
    public Lesson() {
        this.uuid = UUID.randomUUID();
        this.attempts = 0;
        this.number = 0;
        this.word = "";
        this.translation = "";
        this.example = "";
        this.learned = false;
        this.marked = false;
        this.lastReviewDate = new Date();
        this.reviewLevel = 0;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public boolean isLearned() {
        return learned;
    }

    /**
     * Copies the date so later changes to the caller's Date do not move the review time. The
     * review level is kept.
     */
    public void markLearned(Date currentDate) {
        if (learned) return;

        learned = true;
        lastReviewDate = new Date(currentDate.getTime());
    }

    /**
     * Drops back to the first interval; lastReviewDate is left as it was.
     */
    public void unmarkLearned() {
        if (!learned) return;

        learned = false;
        reviewLevel = 0;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public Date getLastReviewDate() {
        return lastReviewDate;
    }

    public int getReviewLevel() {
        return reviewLevel;
    }

    public void setReviewLevel(int reviewLevel) {
        this.reviewLevel = reviewLevel;
    }

    /**
     * Unlearned lessons are never due. At level 1, a lesson reviewed 23.9 hours ago is not due; at
     * 24 hours it is.
     */
    public boolean isDueForReview(Date currentDate) {
        return learned && hoursBetween(currentDate, lastReviewDate) >= REVIEW_INTERVALS_HOURS[reviewLevel];
    }

    /**
     * Only a due review counts. The level then rises by one, capped at the last interval, and the
     * wait restarts from currentDate.
     */
    public boolean advanceReview(Date currentDate) {
        if (!isDueForReview(currentDate)) return false;

        lastReviewDate = new Date(currentDate.getTime());

        if (reviewLevel < REVIEW_INTERVALS_HOURS.length - 1) {
            reviewLevel++;
        }

        return true;
    }

    public boolean demoteReviewLevel() {
        if (reviewLevel > 0) {
            reviewLevel--;
            return true;
        }
        return false;
    }

    /**
     * Whole hours, truncated: 3 h 59 min gives 3. The result is negative when newest is before
     * oldest, so the lesson stays not due.
     */
    private int hoursBetween(Date newest, Date oldest) {
        return (int) ((newest.getTime() - oldest.getTime()) / 3600000d);
    }

}
