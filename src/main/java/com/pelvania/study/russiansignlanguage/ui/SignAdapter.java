/*
 * Feeds a list of Lesson entries to a RecyclerView, creating SignViewHolder rows and binding each
 * row by its position.
 */
package com.pelvania.study.russiansignlanguage.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvania.study.russiansignlanguage.model.Lesson;

import java.util.List;

public class SignAdapter extends RecyclerView.Adapter<SignViewHolder> {
    /**
     * The list is held by reference and its size is read on each count, so changes to it show only
     * after the adapter is notified.
     */
    private final List<Lesson> signs;

    public SignAdapter(List<Lesson> signs) {
        super();

        this.signs = signs;
    }

    @NonNull
    @Override
    public SignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new SignViewHolder(layoutInflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull SignViewHolder viewHolder, int position) {
        // The whole list is passed rather than one item, so the row's click handler can open
        // practice over every sign in it.
        viewHolder.bind(signs, position);
    }

    @Override
    public int getItemCount() {
        return signs.size();
    }
}
