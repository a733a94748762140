package com.pelvania.study.russiansignlanguage.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * A numbered lesson: a group of signs with a title.
 */
public class Chapter {
    /**
     * Stored as passed in, so additions made here and by the owner of the list are seen by both.
     */
    private final List<Lesson> signs;
    private String title = "";
    private int number = 0;

    public Chapter(List<Lesson> signs) {
        this.signs = signs;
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

    public List<Lesson> getSigns() {
        return signs;
    }

    public void addSign(Lesson sign) {
        signs.add(sign);
    }

    public int getSignCount() {
        return signs.size();
    }

    public int countLearned() {
        int count = 0;

        for (Lesson sign : signs) {
            if (sign.isLearned()) {
                count++;
            }
        }

        return count;
    }

    /**
     * One timestamp is taken for all signs, so every sign is judged against the same instant.
     */
    public int countDue() {
        int count = 0;
        Date currentDate = new Date();

        for (Lesson sign : signs) {
            if (sign.isDueForReview(currentDate)) {
                count++;
            }
        }

        return count;
    }

    public int countFavourites() {
        int count = 0;

        for (Lesson sign : signs) {
            if (sign.isFavourite()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns null when no sign has this id.
     */
    public Lesson findSign(UUID uuid) {
        for (Lesson sign : signs) {
            if (sign.getUuid().equals(uuid)) {
                return sign;
            }
        }

        return null;
    }

    /**
     * Numbers are 1-based: number 1 reads index 0. Zero, or a number above the sign count,
     * throws.
     */
    public Lesson getSignByNumber(int number) {
        return signs.get(number-1);
    }

    public Lesson pickRandomLearned() {
        Random random = new Random();
        List<Lesson> learned = new ArrayList<>();

        for (Lesson sign : signs) {
            if (sign.isLearned()) {
                learned.add(sign);
            }
        }

        // Null when no sign is learned.
        return learned.size() > 0 ? learned.get(random.nextInt(learned.size())) : null;
    }

    public Lesson pickRandomFavourite() {
        Random random = new Random();
        List<Lesson> favourites = new ArrayList<>();

        for (Lesson sign : signs) {
            if (sign.isFavourite()) {
                favourites.add(sign);
            }
        }

        // Null when there are no favourites.
        return favourites.size() > 0 ? favourites.get(random.nextInt(favourites.size())) : null;
    }

    /**
     * An empty chapter counts as completed, since 0 learned equals 0 signs.
     */
    public boolean isCompleted() {
        return countLearned() == getSignCount();
    }

}
