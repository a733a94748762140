package com.pelvania.study.russiansignlanguage.model;

import com.pelvania.study.russiansignlanguage.preferences.Settings;

import java.util.ArrayList;

/**
 * The Chapter class for text lessons.
 */
public class TextChapter extends Chapter {

    private int position;
    private Settings progressStore;

    /**
     * The lesson list starts empty; completion is kept in Settings under the chapter number
     * instead.
     */
    public TextChapter(Settings progressStore) {
        super(new ArrayList<Lesson>());
        this.progressStore = progressStore;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Keyed by getNumber(), so the number must be set before this or isCompleted is used.
     */
    public void setLearned(boolean learned) {
        progressStore.setTextLessonEnabled(learned, getNumber());
    }

    @Override
    public boolean isCompleted() {
        return progressStore.isTextLessonEnabled(getNumber());
    }

}
