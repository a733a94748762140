/*
 * Declares a source that supplies the list of text chapters.
 */
package com.pelvania.study.russiansignlanguage.data;

import com.pelvania.study.russiansignlanguage.model.TextChapter;

import java.util.List;

public interface ChapterRepository {
    List<TextChapter> getChapters();
}
