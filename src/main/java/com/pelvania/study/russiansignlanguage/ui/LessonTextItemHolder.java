/*
 * Binds a text chapter to a simpler row with a title and a progress bar that is either full and
 * green with a learned mark, or empty. The state comes from chapter.isCompleted, which for a
 * TextChapter reads the flag kept in Settings under the chapter number. A tap opens
 * ActivityLessonText with that number under a key separate from the one used for sign lessons.
 */
package com.pelvania.study.russiansignlanguage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.activities.ActivityLessonText;
import com.pelvania.study.russiansignlanguage.activities.Refreshable;
import com.pelvania.study.russiansignlanguage.model.Chapter;

public class LessonTextItemHolder extends LessonViewHolder {

    private final ViewGroup parentGroup;
    private final TextView titleText;
    private final ImageView learnedIcon;
    private final ProgressBar progressBar;

    LessonTextItemHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_lesson_text, parent, false));
        this.parentGroup = parent;

        titleText = itemView.findViewById(R.id.list_item_lesson_textLessonTitle);
        learnedIcon = itemView.findViewById(R.id.list_item_lesson_imageLearned);
        progressBar = itemView.findViewById(R.id.list_item_lesson_progressLesson);
    }

    @Override
    public void bind(final Chapter chapter, Refreshable host) {
        final Context context = parentGroup.getContext();

        titleText.setText(chapter.getTitle());

        // Text chapters have no signs to count, so there is no partial progress and the bar is
        // either 0 or 100.
        if (chapter.isCompleted()) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_green));
            learnedIcon.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
        } else {
            // Drawable, visibility and progress are all reset because a recycled row may still
            // show a completed chapter's state.
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
            learnedIcon.setVisibility(View.GONE);
            progressBar.setProgress(0);
        }

        ConstraintLayout layout = (ConstraintLayout) titleText.getParent();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parentGroup.getContext(), ActivityLessonText.class);
                // The number is read from the captured chapter when the row is tapped.
                intent.putExtra("com.pelvania.study.russiansignlanguage.text_lesson_number", chapter.getNumber());
                parentGroup.getContext().startActivity(intent);
            }
        });
    }

}
