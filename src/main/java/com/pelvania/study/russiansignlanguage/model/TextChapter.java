package com.pelvania.study.russiansignlanguage.model;

import com.pelvania.study.russiansignlanguage.preferences.Settings;

import java.util.ArrayList;

/**
 * The Chapter class for text lessons.
 */
public class TextChapter extends Chapter {

    private int textResId;
    private Settings settings;

    /**
     * The sign list starts empty; completion is kept in Settings under the chapter number
     * instead.
     */
    public TextChapter(Settings settings) {
        super(new ArrayList<Lesson>());
        this.settings = settings;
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
        settings.setTextLessonLearned(learned, getNumber());
    }

    @Override
    public boolean isCompleted() {
        return settings.isTextLessonLearned(getNumber());
    }

}
