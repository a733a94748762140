/*
 * Builds one row of the sign list. The constructor inflates the row layout and caches its views,
 * and bind fills them from the Lesson at a position and installs a click handler. A click starts
 * ActivityPractice with the uuids of every lesson in the bound list, the session type SHOW and the
 * clicked position, so practice opens on that sign within the whole list.
 */
package com.pelvania.study.russiansignlanguage.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.activities.ActivityPractice;
import com.pelvania.study.russiansignlanguage.model.Lesson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignViewHolder extends RecyclerView.ViewHolder {
    private final TextView numberView, titleView;
    private final ImageView favouriteIcon;
    private final ImageView needReviewIcon;
    private final ImageView learnedIcon;
    /**
     * The parent is kept so the click handler has a Context to build and start the intent.
     */
    private final ViewGroup parentGroup;

    SignViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        super(layoutInflater.inflate(R.layout.list_item_sign, parent, false));
        this.parentGroup = parent;

        numberView = itemView.findViewById(R.id.list_item_sign_textSignNumber);
        titleView = itemView.findViewById(R.id.list_item_sign_textSignTitle);
        favouriteIcon = itemView.findViewById(R.id.list_item_sign_imageFavourite);
        needReviewIcon = itemView.findViewById(R.id.list_item_sign_imageNeedReview);
        learnedIcon = itemView.findViewById(R.id.list_item_sign_imageLearned);
    }

    public void bind(final List<Lesson> signs, final int position){
        Date now = new Date();
        Lesson current = signs.get(position);
        int lessonNumber = current.getLessonNumber();
        int signNumber = current.getSignNumber();

        // The label is the sign number, then the lesson number, each padded to two digits: sign
        // 3 of lesson 7 gives "03.07", and 12 and 15 give "12.15". Values of 100 or more print in
        // full.
        String numberBuilder = "" +
                (signNumber < 10 ? "0" : "") +
                signNumber +
                (lessonNumber < 10 ? ".0" : ".") +
                lessonNumber;
        numberView.setText(numberBuilder);
        titleView.setText(current.getWord());

        // INVISIBLE rather than GONE keeps each icon's space, so rows line up whichever icons
        // show.
        favouriteIcon.setVisibility(current.isFavourite() ? View.VISIBLE : View.INVISIBLE);
        needReviewIcon.setVisibility(current.isDueForReview(now) ? View.VISIBLE : View.INVISIBLE);
        learnedIcon.setVisibility(current.isLearned() ? View.VISIBLE : View.INVISIBLE);

        // The card is found as the title's parent, so the layout must keep the title as a direct
        // child of a ConstraintLayout, or this cast fails.
        ConstraintLayout card = (ConstraintLayout) titleView.getParent();
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parentGroup.getContext(), ActivityPractice.class);
                ArrayList<String> signIds = new ArrayList<>();

                // The ids are collected at click time from the list passed to bind, in list order,
                // so they reflect that list as it is at the moment of the click.
                for (Lesson sign : signs) {
                    signIds.add(sign.getUuid().toString());
                }

                intent.putStringArrayListExtra("com.pelvania.study.russiansignlanguage.sign_ids", signIds);
                intent.putExtra("com.pelvania.study.russiansignlanguage.session_type", "SHOW");
                // position indexes into signIds, because both come from the same list and keep the
                // same order.
                intent.putExtra("com.pelvania.study.russiansignlanguage.initial_position", position);
                parentGroup.getContext().startActivity(intent);
            }
        });
    }
}
