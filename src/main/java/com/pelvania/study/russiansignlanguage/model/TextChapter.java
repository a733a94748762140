package com.pelvania.study.russiansignlanguage.model;

import com.pelvania.study.russiansignlanguage.preferences.Settings;

import java.util.ArrayList;

/**
 * The Chapter class for text lessons.
 */
public class TextChapter extends Chapter {

    private int textResId;
    private Settings progressStore;

    /**
     * The sign list starts empty; completion is kept in Settings under the chapter number
     * instead.
     */
    public TextChapter(Settings progressStore) {
        super(new ArrayList<Lesson>());
        this.progressStore = progressStore;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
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
