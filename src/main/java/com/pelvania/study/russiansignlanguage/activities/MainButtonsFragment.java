/*
 * Shows session buttons for every chapter, or for one chapter chosen by the "lesson_filter"
 * argument. onCreateView resolves the chapter list once and wires click handlers. These handlers
 * build lists of sign UUID strings and launch ActivityPractice with a LEARN, REVIEW or FAST_REVIEW
 * session type, or launch ActivityPracticeDactil with one random word. onResume calls
 * refreshButtons, which recomputes the learned, due and favourite counts and every button's
 * visibility. The review, fast review and favourites handlers read those cached counts, so their
 * guards reflect the last refresh. The options button toggles the favourites and dactil buttons
 * that each refresh collapses.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;
import com.pelvania.study.russiansignlanguage.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainButtonsFragment extends Fragment {

    private SignRepository signRepository;
    private Settings settings;

    private TextView startLearningButton;
    private TextView startReviewButton;
    private TextView fastReviewButton;
    private TextView optionsButton;
    private TextView fastReviewFavouritesButton;
    private TextView fastReviewDactilButton;
    private TextView reviewNumberText;
    private ImageView favouriteNumberImage;

    /**
     * 0 selects all chapters; any other value is passed to getLesson and forwarded to fast review
     * sessions.
     */
    private int lessonFilter = 0;
    /**
     * Set in refreshButtons: the learned, due and favourite sign counts.
     */
    private int learnedCount = 0;
    private int dueCount = 0;
    private int favouriteCount = 0;
    /**
     * Set in refreshButtons; the options handler only reveals the favourites or dactil button when
     * its flag is true.
     */
    boolean hasFavourites = false;
    boolean hasDactil = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_buttons, container, false);
        Context context = getContext();

        signRepository = AppInjector.provideSignRepository(context);
        settings = AppInjector.providePreferences(context);

        // When arguments are missing or lack the key, the filter stays 0, which means all
        // chapters.
        if (getArguments() != null) lessonFilter = getArguments().getInt("lesson_filter");
        // Built once per view, and every click handler below iterates this same list.
        final List<Chapter> chapters = new ArrayList<>();

        // Filter 0 means all lessons.
        if (lessonFilter == 0) {
            chapters.addAll(signRepository.getLessons());
        } else {
            chapters.add(signRepository.getLesson(lessonFilter));
        }

        reviewNumberText = view.findViewById(R.id.text_review_number);
        favouriteNumberImage = view.findViewById(R.id.text_favourite_number);

        startLearningButton = view.findViewById(R.id.button_start_learning);
        startLearningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> signUuidStrings = new ArrayList<>();

                // Only the first chapter with unlearned signs contributes. Fully learned
                // chapters are skipped, and the outer break ends the loop after one chapter. With
                // a limit of 5, chapter 1 done and 3 unlearned signs in chapter 2, the session
                // gets those 3 ids. The button is hidden once everything is learned.
                for (Chapter chapter : chapters) {
                    if (chapter.getSignCount() - chapter.countLearned() <= 0) {
                        if (signUuidStrings.size() >= settings.getLearnItems()) break;
                        continue;
                    }

                    // Unlearned signs are taken in chapter order. The limit is checked after each
                    // sign, so the walk stops on the sign that filled the session.
                    for (Lesson sign : chapter.getSigns()) {
                        if (!sign.isLearned()) signUuidStrings.add(sign.getUuid().toString());
                        if (signUuidStrings.size() >= settings.getLearnItems()) break;
                    }
                    break;
                }

                // The id list goes in an extra named sign_ids, and the session type tells the
                // practice screen how to treat it.
                Intent intent = new Intent(getActivity(), ActivityPractice.class);
                intent.putStringArrayListExtra("com.pelvania.study.russiansignlanguage.sign_ids", signUuidStrings);
                intent.putExtra("com.pelvania.study.russiansignlanguage.session_type", "LEARN");

                startActivity(intent);
            }
        });

        startReviewButton = view.findViewById(R.id.button_start_review);
        startReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> signUuidStrings = new ArrayList<>();

                Date now = new Date();

                // Nothing starts without learned signs.
                if (learnedCount == 0) return;

                // Due signs come first, capped across chapters by the second break. Only when
                // none are due does it fall back to learned signs passed to
                // MiscUtils.takeRandomTail.
                if (dueCount > 0) {
                    // The cap is checked after every sign, due or not, and again after each
                    // chapter to stop the outer loop. With a limit of 10, 6 due signs in chapter 1
                    // and 7 in chapter 2, the session gets all 6 plus the first 4 from chapter 2.
                    for (Chapter chapter : chapters) {
                        for (Lesson sign : chapter.getSigns()) {
                            // dueCount comes from the last refresh, while each sign is tested
                            // against now, so the two can disagree and the list can end up shorter
                            // than dueCount.
                            if (sign.isDueForReview(now)) {
                                signUuidStrings.add(sign.getUuid().toString());
                            }
                            if (signUuidStrings.size() >= settings.getReviewItems()) break;
                        }
                        if (signUuidStrings.size() >= settings.getReviewItems()) break;
                    }
                } else {
                    List<String> reviewUuids = new ArrayList<>();
                    // Every learned sign across the chapters is collected in order, then trimmed
                    // to the review limit by MiscUtils.takeRandomTail.
                    for (Chapter chapter : chapters) {
                        for (Lesson sign : chapter.getSigns()) {
                            if (sign.isLearned()) reviewUuids.add(sign.getUuid().toString());
                        }
                    }
                    signUuidStrings.addAll(MiscUtils.takeRandomTail(reviewUuids,
                            settings.getReviewItems()));
                }

                Intent intent = new Intent(getActivity(), ActivityPractice.class);
                intent.putStringArrayListExtra("com.pelvania.study.russiansignlanguage.sign_ids", signUuidStrings);
                intent.putExtra("com.pelvania.study.russiansignlanguage.session_type", "REVIEW");

                startActivity(intent);
            }
        });

        fastReviewButton = view.findViewById(R.id.button_fast_review);
        fastReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> signUuidStrings = new ArrayList<>();

                if (learnedCount == 0) return;

                Lesson sign;
                // Fast review starts from one random learned sign, drawn from the whole repository
                // or from the filtered chapter.
                if (lessonFilter == 0) {
                    sign = signRepository.getRandomLearnedSign();
                } else {
                    sign = signRepository.getLesson(lessonFilter).pickRandomLearned();
                }

                // If no sign comes back, the activity still starts with an empty id list.
                if (sign != null) signUuidStrings.add(sign.getUuid().toString());

                Intent intent = new Intent(getActivity(), ActivityPractice.class);
                intent.putStringArrayListExtra("com.pelvania.study.russiansignlanguage.sign_ids", signUuidStrings);
                intent.putExtra("com.pelvania.study.russiansignlanguage.session_type", "FAST_REVIEW");
                // The filter and the favourites flag go along with the sign, and so does the
                // finish setting; the favourites handler below sends the same extras with the flag
                // set to true.
                intent.putExtra("com.pelvania.study.russiansignlanguage.lesson_filter", lessonFilter);
                intent.putExtra("com.pelvania.study.russiansignlanguage.favourites_only", false); // not favourites
                intent.putExtra("com.pelvania.study.russiansignlanguage.fast_review_has_finish", settings.getFastReviewHasFinish());

                startActivity(intent);
            }
        });

        fastReviewFavouritesButton = view.findViewById(R.id.button_fast_review_favourites);
        fastReviewFavouritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> signUuidStrings = new ArrayList<>();

                // Guarded by the cached favourite count from the last refresh, not by a fresh
                // query.
                if (favouriteCount == 0) return;

                Lesson sign;
                if (lessonFilter == 0) {
                    sign = signRepository.getRandomFavouriteSign();
                } else {
                    sign = signRepository.getLesson(lessonFilter).pickRandomFavourite();
                }

                if (sign != null) signUuidStrings.add(sign.getUuid().toString());

                Intent intent = new Intent(getActivity(), ActivityPractice.class);
                intent.putStringArrayListExtra("com.pelvania.study.russiansignlanguage.sign_ids", signUuidStrings);
                intent.putExtra("com.pelvania.study.russiansignlanguage.session_type", "FAST_REVIEW");
                intent.putExtra("com.pelvania.study.russiansignlanguage.lesson_filter", lessonFilter);
                intent.putExtra("com.pelvania.study.russiansignlanguage.favourites_only", true); // favourites
                intent.putExtra("com.pelvania.study.russiansignlanguage.fast_review_has_finish", settings.getFastReviewHasFinish());

                startActivity(intent);
            }
        });

        fastReviewDactilButton = view.findViewById(R.id.button_fast_review_dactil);
        fastReviewDactilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> words = new ArrayList<>();

                // Dactil practice needs chapter 1 completed, the same condition hasDactil uses,
                // and sends a single random word.
                if (!signRepository.getLesson(1).isCompleted()) return;

                words.add(signRepository.getRandomWord());

                Intent intent = new Intent(getActivity(), ActivityPracticeDactil.class);
                intent.putStringArrayListExtra("com.pelvania.study.russiansignlanguage.words", words);

                startActivity(intent);
            }
        });

        optionsButton = view.findViewById(R.id.button_options);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips a button: if it is available and hidden it appears, otherwise it
                // is hidden, so a second tap collapses it. The favourite counter image follows the
                // favourites button.
                if (hasFavourites && fastReviewFavouritesButton.getVisibility() == View.GONE) {
                    fastReviewFavouritesButton.setVisibility(View.VISIBLE);
                    favouriteNumberImage.setVisibility(View.VISIBLE);
                } else {
                    fastReviewFavouritesButton.setVisibility(View.GONE);
                    favouriteNumberImage.setVisibility(View.GONE);
                }

                if (hasDactil && fastReviewDactilButton.getVisibility() == View.GONE) {
                    fastReviewDactilButton.setVisibility(View.VISIBLE);
                } else {
                    fastReviewDactilButton.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a launched practice, so counts and
        // buttons are recomputed each time.
        refreshButtons();
    }

    private void refreshButtons() {
        boolean fastReviewAvailable;
        int maxSigns;

        // "Completed" differs by mode: any completed chapter when all chapters are shown, every
        // sign learned for a single chapter. It gates only fast review.
        if (lessonFilter == 0) {
            // All-chapters mode takes its totals from the repository as a whole.
            learnedCount = signRepository.getLearnedSignCount();
            dueCount = signRepository.getDueCount();
            favouriteCount = signRepository.getFavouriteCount();
            maxSigns = signRepository.getSignCount();

            // Fast review is available once any lesson is completed.
            boolean anyLessonCompleted = false;
            for (Chapter chapter : signRepository.getLessons()) {
                if (chapter.isCompleted()) {
                    anyLessonCompleted = true;
                    break;
                }
            }
            fastReviewAvailable = anyLessonCompleted;
        } else {
            Chapter chapter = signRepository.getLesson(lessonFilter);

            // Single-chapter mode takes every count and the sign total from that one chapter.
            learnedCount = chapter.countLearned();
            dueCount = chapter.countDue();
            favouriteCount = chapter.countFavourites();
            maxSigns = chapter.getSignCount();

            // For example, a chapter with 12 of 12 signs learned enables fast review, and 11 of 12
            // does not.
            fastReviewAvailable = chapter.countLearned() == chapter.getSignCount();
        }

        // Learning is hidden once the learned count equals the total, for the repository or for
        // the chapter.
        if (learnedCount == maxSigns) {
            startLearningButton.setVisibility(View.GONE);
        } else {
            startLearningButton.setVisibility(View.VISIBLE);
        }

        if (learnedCount == 0) {
            startReviewButton.setVisibility(View.GONE);
        } else {
            startReviewButton.setVisibility(View.VISIBLE);
        }

        if (!fastReviewAvailable) {
            fastReviewButton.setVisibility(View.GONE);
        } else {
            fastReviewButton.setVisibility(View.VISIBLE);
        }

        // Reset on every refresh, so the options toggle always starts collapsed.
        fastReviewFavouritesButton.setVisibility(View.GONE);
        fastReviewDactilButton.setVisibility(View.GONE);

        hasFavourites = favouriteCount != 0;
        // Dactil needs chapter 1 completed, and the screen must show either every chapter or
        // chapter 1 itself.
        hasDactil = signRepository.getLesson(1).isCompleted() && (lessonFilter == 0
                || lessonFilter == 1);

        if (hasFavourites || hasDactil) {
            optionsButton.setVisibility(View.VISIBLE);
        } else {
            optionsButton.setVisibility(View.GONE);
        }

        // The due count is always written, but at zero INVISIBLE hides it while keeping its space.
        reviewNumberText.setText(String.format(Locale.getDefault(), "%d", dueCount));
        if (dueCount == 0) {
            reviewNumberText.setVisibility(View.INVISIBLE);
        } else {
            reviewNumberText.setVisibility(View.VISIBLE);
        }

        // Hidden together with the collapsed favourites button; only the options toggle shows it
        // again.
        favouriteNumberImage.setVisibility(View.GONE);
    }

}
