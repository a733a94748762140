/*
 * Common base for both lesson row holders, so LessonAdapter can bind any row through one bind call
 * after a single cast.
 */
package com.pelvania.study.russiansignlanguage.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvania.study.russiansignlanguage.activities.Refreshable;
import com.pelvania.study.russiansignlanguage.model.Chapter;

public abstract class LessonViewHolder extends RecyclerView.ViewHolder {

    public LessonViewHolder(View view) {
        super(view);
    }

    public abstract void bind(Chapter chapter, Refreshable host);

}
