/*
 * Feeds a list of chapters into a RecyclerView and picks the row layout by chapter type.
 * TextChapter rows get LessonTextItemHolder, and every other chapter gets LessonItemHolder. Each
 * bind hands the holder its chapter and the Refreshable host, so the row can ask the host to
 * refresh after it changes progress.
 */
package com.pelvania.study.russiansignlanguage.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvania.study.russiansignlanguage.activities.Refreshable;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.TextChapter;

import java.util.List;

public class LessonAdapter extends RecyclerView.Adapter {

    private final List<Chapter> chapters;
    private final Refreshable host;

    public LessonAdapter(List<Chapter> chapters, Refreshable host) {
        this.chapters = chapters;
        this.host = host;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means TextChapter and type 1 any other Chapter; onCreateViewHolder must map the
        // same codes back to holders.
        return chapters.get(position) instanceof TextChapter ? 0 : 1;
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (type == 0) {
            return new LessonTextItemHolder(inflater, parent);
        } else {
            return new LessonItemHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns LessonViewHolder subclasses.
        LessonViewHolder holder = (LessonViewHolder) viewHolder;
        holder.bind(chapters.get(position), host);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

}
