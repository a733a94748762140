/*
 * Declares storage for signs: loading them grouped into chapters, saving one sign, and bracketing
 * writes in transactions.
 */
package com.pelvania.study.russiansignlanguage.data.local;

import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;

import java.util.List;

public interface SignDatabase {
    List<Chapter> getLessons();

    void updateSign(Lesson sign);

    void beginTransaction();

    void endTransaction();
}
