/*
 * Supplies a fixed list of five text chapters, numbered 1 to 5, each pointing to a raw text
 * resource and holding the Settings passed in. Nothing is stored: every getChapters call builds
 * new TextChapter objects and a new list, so changes to a returned chapter are not seen by later
 * calls.
 */
package com.pelvania.study.russiansignlanguage.data;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.model.TextChapter;

import java.util.ArrayList;
import java.util.List;

public class StaticChapterRepository implements ChapterRepository {
    /**
     * Only the Settings from the first getInstance call is kept; later calls return the same
     * instance and ignore their argument.
     */
    private static volatile StaticChapterRepository instance;

    private final Settings settings;

    public static StaticChapterRepository getInstance(Settings settings) {
        if (instance == null) {
            synchronized (StaticChapterRepository.class) {
                if (instance == null) {
                    instance = new StaticChapterRepository(settings);
                }
            }
        }
        return instance;
    }

    private StaticChapterRepository(Settings settings) {
        this.settings = settings;
    }

    @Override
    public List<TextChapter> getChapters() {
        return buildChapters();
    }

    private List<TextChapter> buildChapters() {
        // Chapters are added in number order, so list position i holds chapter i+1.
        List<TextChapter> chapters = new ArrayList<>();

        TextChapter introduction = new TextChapter(settings);
        introduction.setTitle("Введение");
        introduction.setTextResId(R.raw.introduction);
        introduction.setNumber(1);
        chapters.add(introduction);

        TextChapter dactil = new TextChapter(settings);
        dactil.setTitle("Дактиль");
        dactil.setTextResId(R.raw.dactil);
        dactil.setNumber(2);
        chapters.add(dactil);

        TextChapter lexicon = new TextChapter(settings);
        lexicon.setTitle("Лексика");
        lexicon.setTextResId(R.raw.lexicon);
        lexicon.setNumber(3);
        chapters.add(lexicon);

        TextChapter morphology = new TextChapter(settings);
        morphology.setTitle("Морфология");
        morphology.setTextResId(R.raw.morphology);
        morphology.setNumber(4);
        chapters.add(morphology);

        TextChapter syntax = new TextChapter(settings);
        syntax.setTitle("Синтаксис");
        syntax.setTextResId(R.raw.syntax);
        syntax.setNumber(5);
        chapters.add(syntax);

        return chapters;
    }

}
