/*
 * Shows five achievement cards: signs learned, longest review streak, fastest review streak,
 * lessons complete and longest daily streak. onCreate reads each Achievement from the statistics
 * repository and shows its value and crown. setupTrophyCard then builds each card's hidden hint
 * with the bronze, silver and gold thresholds, a defense row and a heart row. Tapping a card
 * toggles its hint, and tapping the hint hides it.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;
import com.pelvania.study.russiansignlanguage.model.Achievement;
import com.pelvania.study.russiansignlanguage.ui.CrownHelper;
import com.pelvania.study.russiansignlanguage.utils.ActivityUtils;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;

import java.util.Date;
import java.util.Locale;

/**
 * Activity for achievements statistics.
 */
public class ActivityTrophies extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        ActivityUtils.applyTheme(this, AppInjector.providePreferences(this).getNightMode());
        setContentView(R.layout.activity_trophies);

        // Get repository.
        StatisticsRepository statisticsRepo = AppInjector.provideStatisticsRepository(this);
        SignRepository signRepository = AppInjector.provideSignRepository(this);

        // Get some data for setting text.
        int signs = signRepository.getSignCount();
        int lessons = signRepository.getLessonCount();

        // Get statistic entries from repository for populating views.
        Achievement signsLearned = statisticsRepo.getStatistic(StatisticType.SINGS_LEARNED);
        Achievement streak = statisticsRepo.getStatistic(StatisticType.LONGEST_DAILY_STREAK);
        Achievement revisitStreak = statisticsRepo.getStatistic(StatisticType.LONGEST_REVIEW_STREAK);
        Achievement fastRevisitStreak = statisticsRepo.getStatistic(StatisticType.FASTEST_REVIEW_STREAK);
        Achievement lessonsComplete = statisticsRepo.getStatistic(StatisticType.LESSONS_COMPLETE);

        // Signs learned.
        TextView textSignsLearnedValue = findViewById(R.id.activity_trophies_textSignsLearnedValue);
        // Shows progress against the total. For example, 12 learned out of 300 signs gives
        // "12/300", formatted with the default locale's digits.
        String signsFraction = String.format(Locale.getDefault(), "%d/%d", signsLearned.getValue(), signs);
        textSignsLearnedValue.setText(signsFraction);
        ImageView imageSignsLearnedCrown = findViewById(R.id.activity_trophies_imageSignsLearned);
        CrownHelper.setCrownImage(imageSignsLearnedCrown, signsLearned);

        View layoutSignsLearned = findViewById(R.id.activity_trophies_layoutSignsLearned);
        View signsLearnedHint = findViewById(R.id.activity_trophies_signsLearnedHint);
        setupTrophyCard(layoutSignsLearned, signsLearnedHint, signsLearned, false);

        // Longest revisit streak.
        TextView textLongestRevisitValue = findViewById(R.id.activity_trophies_textLongestReviewValue);
        textLongestRevisitValue.setText(revisitStreak.getValueText());
        ImageView imageLongestRevisitCrown = findViewById(R.id.activity_trophies_imageLongestReview);
        CrownHelper.setCrownImage(imageLongestRevisitCrown, revisitStreak);

        View layoutLongestRevisit = findViewById(R.id.activity_trophies_layoutLongestReview);
        View longestRevisitHint = findViewById(R.id.activity_trophies_longestReviewHint);
        // The only card built with hasDef true, so it is the only one that can show the defense
        // row.
        setupTrophyCard(layoutLongestRevisit, longestRevisitHint, revisitStreak, true);

        // Fastest revisit streak.
        TextView textFastestRevisitValue = findViewById(R.id.activity_trophies_textFastestReviewValue);
        textFastestRevisitValue.setText(fastRevisitStreak.getValueText());
        ImageView imageFastestRevisitCrown = findViewById(R.id.activity_trophies_imageFastestReview);
        CrownHelper.setCrownImage(imageFastestRevisitCrown, fastRevisitStreak);

        View layoutFastestRevisit = findViewById(R.id.activity_trophies_layoutFastestReview);
        View fastestRevisitHint = findViewById(R.id.activity_trophies_fastestReviewHint);
        setupTrophyCard(layoutFastestRevisit, fastestRevisitHint, fastRevisitStreak, false);

        // Lessons complete.
        TextView textLessonsCompleteValue = findViewById(R.id.activity_trophies_textLessonsCompleteValue);
        // Uses the same fraction format as signs learned, with the completed count over the lesson
        // count.
        String lessonsFraction = String.format(Locale.getDefault(), "%d/%d", lessonsComplete.getValue(), lessons);
        textLessonsCompleteValue.setText(lessonsFraction);
        ImageView imageLessonsCompleteCrown = findViewById(R.id.activity_trophies_imageLessonsComplete);
        CrownHelper.setCrownImage(imageLessonsCompleteCrown, lessonsComplete);

        View layoutLessonsComplete = findViewById(R.id.activity_trophies_layoutLessonsComplete);
        View lessonsCompleteHint = findViewById(R.id.activity_trophies_lessonsCompleteHint);
        setupTrophyCard(layoutLessonsComplete, lessonsCompleteHint, lessonsComplete, false);

        // Longest streak.
        TextView textLongestStreakValue = findViewById(R.id.activity_trophies_textLongestStreakValue);
        textLongestStreakValue.setText(streak.getValueText());

        ImageView imageLongestStreakCrown = findViewById(R.id.activity_trophies_imageLongestStreak);
        CrownHelper.setCrownImage(imageLongestStreakCrown, streak);

        View layoutLongestStreak = findViewById(R.id.activity_trophies_layoutLongestStreak);
        View longestStreakHint =  findViewById(R.id.activity_trophies_longestStreakHint);
        setupTrophyCard(layoutLongestStreak, longestStreakHint, streak, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The trophy menu item does nothing, because this screen is already open. Any other item
        // is passed to super and the screen is then closed. True is always returned.
        switch (item.getItemId()) {
            case R.id.menu_activity_course_trophy:
                break;
            default:
                super.onOptionsItemSelected(item);
                finish();
        }

        return true;
    }

    /**
     * Setup trophy card view.
     * Displays trophy values, defense and heart hints.
     * Toggle click shows trophies.
     * Hint will hide on click.
     *
     * @param trigger view to click.
     * @param hint    view that shows hint.
     * @param entry   statistic entry.
     * @param hasDef  true if achievement have a defense.
     */
    private void setupTrophyCard(View trigger, final View hint, Achievement entry, boolean hasDef) {
        // Init.
        hint.setVisibility(View.GONE);

        // Trophies values.
        TextView textBronze = hint.findViewById(R.id.activity_trophies_values_textBronzeValue);
        TextView textSilver = hint.findViewById(R.id.activity_trophies_values_textSilverValue);
        TextView textGold = hint.findViewById(R.id.activity_trophies_values_textGoldValue);
        // Threshold labels come from the entry, so each card shows its own bronze, silver and gold
        // targets.
        textBronze.setText(entry.getBronzeText());
        textSilver.setText(entry.getSilverText());
        textGold.setText(entry.getGoldText());

        // Defense.
        ImageView imageDefense = hint.findViewById(R.id.activity_trophies_values_imageDefense);
        TextView textDefense = hint.findViewById(R.id.activity_trophies_values_textDefense);
        // Fetched once per card. The defense depends on whether the streak is defended today.
        UserProgressStore progressStore = AppInjector.provideUserProgressStore(this);

        // Defense is shown only on cards that have one, and only while the streak is defended.
        if (hasDef && progressStore.isStreakDefendedOn(new Date())) {
            imageDefense.setVisibility(View.VISIBLE);
            textDefense.setVisibility(View.VISIBLE);
        } else {
            // Invisible still takes place but not visible.
            imageDefense.setVisibility(View.INVISIBLE);
            // A card with a defense that is not active keeps its text visible but replaced by the
            // hidden string. Cards without a defense make the text invisible too.
            if (hasDef) {
                textDefense.setText(R.string.activity_trophies_values_hidden);
            } else {
                textDefense.setVisibility(View.INVISIBLE);
            }
        }

        // Heart.
        ImageView imageHeart = hint.findViewById(R.id.activity_trophies_values_imageHeart);
        TextView textHeart = hint.findViewById(R.id.activity_trophies_values_textHeart);

        // The heart row appears only once gold is reached. Otherwise its image is invisible and
        // its text is replaced by the hidden string, so the row keeps its space.
        if (entry.reachedGold()) {
            imageHeart.setVisibility(View.VISIBLE);
            textHeart.setVisibility(View.VISIBLE);
        } else {
            // Invisible still takes place but not visible.
            imageHeart.setVisibility(View.INVISIBLE);
            textHeart.setText(R.string.activity_trophies_values_hidden);
        }

        // Clicks.
        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibility(hint);
            }
        });
        // Tapping the open hint closes it directly, while the card trigger toggles it.
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Toggle views visibility.
     *
     * @param view view to change visibility.
     */
    private void toggleVisibility(View view) {
        // Treats INVISIBLE like GONE, so either one becomes VISIBLE on the next tap.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
}
