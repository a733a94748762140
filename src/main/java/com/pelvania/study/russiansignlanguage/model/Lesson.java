/*
 * Holds one sign's word, hints, learned and favourite flags, and its spaced-review state. Once a
 * sign is marked learned, it becomes due when the whole hours since lastReviewDate reach the
 * interval for its reviewLevel. advanceReview restamps the date and moves to the next longer
 * interval, demoteReviewLevel steps back one level, and unmarkLearned resets the level to 0.
 * Chapter counts and picks signs through isLearned, isFavourite and isDueForReview.
 */
package com.pelvania.study.russiansignlanguage.model;

import java.util.Date;
import java.util.UUID;

/**
 * Data class with information about a single sign.
 */
public class Lesson {

    /**
     * Hours to wait at each review level, indexed by reviewLevel, so a learned sign's level must
     * stay within 0..7 or isDueForReview will index out of bounds.
     */
    private static final int[] REVIEW_INTERVALS_HOURS = new int[] {4, 24, 144, 288, 576, 1152, 2304, 4368};

    private final UUID uuid;
    private int signNumber;
    private int lessonNumber;
    private String word;
    private String defaultHint;
    private String userHint;
    private boolean learned;
    private boolean favourite;
    private Date lastReviewDate;
    /**
     * Index into REVIEW_INTERVALS_HOURS; advanceReview caps it at 7 and demoteReviewLevel floors
     * it at 0.
     */
    private int reviewLevel;

    public Lesson(UUID uuid, int signNumber, int lessonNumber, String word, String defaultHint, String userHint, boolean learned, boolean favourite, Date lastReviewDate, int reviewLevel) {
        this.uuid = uuid;
        this.signNumber = signNumber;
        this.lessonNumber = lessonNumber;
        this.word = word;
        this.defaultHint = defaultHint;
        this.userHint = userHint;
        this.learned = learned;
        this.favourite = favourite;
        this.lastReviewDate = lastReviewDate;
        this.reviewLevel = reviewLevel;
    }

    // Creates an empty sign with a random id.
    public Lesson() {
        this.uuid = UUID.randomUUID();
        this.signNumber = 0;
        this.lessonNumber = 0;
        this.word = "";
        this.defaultHint = "";
        this.userHint = "";
        this.learned = false;
        this.favourite = false;
        this.lastReviewDate = new Date();
        this.reviewLevel = 0;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getSignNumber() {
        return signNumber;
    }

    public void setSignNumber(int signNumber) {
        this.signNumber = signNumber;
    }

    public int getLessonNumber() {
        return lessonNumber;
    }

    public void setLessonNumber(int lessonNumber) {
        this.lessonNumber = lessonNumber;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getDefaultHint() {
        return defaultHint;
    }

    public void setDefaultHint(String defaultHint) {
        this.defaultHint = defaultHint;
    }

    public String getUserHint() {
        return userHint;
    }

    public void setUserHint(String userHint) {
        this.userHint = userHint;
    }

    public boolean isLearned() {
        return learned;
    }

    public void markLearned(Date currentDate) {
        // Marking an already learned sign keeps its original review date and level.
        if (learned) return;

        learned = true;
        // A new Date is built so that later changes to the caller's Date object cannot move this
        // sign's review time.
        lastReviewDate = new Date(currentDate.getTime());
    }

    public void unmarkLearned() {
        if (!learned) return;

        learned = false;
        // lastReviewDate is left as is; the next markLearned overwrites it.
        reviewLevel = 0;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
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
     * Unlearned signs are never due. At level 1, a sign reviewed 23.9 hours ago is not due; at
     * 24 hours it is.
     */
    public boolean isDueForReview(Date currentDate) {
        return learned && hoursBetween(currentDate, lastReviewDate) >= REVIEW_INTERVALS_HOURS[reviewLevel];
    }

    public boolean advanceReview(Date currentDate) {
        // Reviewing a sign early returns false and leaves both the date and the level unchanged.
        if (!isDueForReview(currentDate)) return false;

        lastReviewDate = new Date(currentDate.getTime());

        // Caps at the last index, so from level 7 onward every review keeps the 4368-hour
        // interval.
        if (reviewLevel < REVIEW_INTERVALS_HOURS.length - 1) {
            reviewLevel++;
        }

        return true;
    }

    public boolean demoteReviewLevel() {
        // Only the level drops, not the date, so the sign becomes due sooner under the shorter
        // interval; at level 0 nothing changes.
        if (reviewLevel > 0) {
            reviewLevel--;
            return true;
        }
        return false;
    }

    /**
     * Whole hours, truncated: 3 h 59 min gives 3. The result is negative when newest is before
     * oldest, so the sign stays not due.
     */
    private int hoursBetween(Date newest, Date oldest) {
        return (int) ((newest.getTime() - oldest.getTime()) / 3600000d);
    }

}
