/*
 * Shows the summary screen after a practice session. It reads the session type, counts, time and
 * trophy values from the launching intent, and reads stored statistics, today's practice count,
 * goal state, defense and streak from the injected stores and settings. onCreate fills every
 * section in one pass, hiding trophy rows whose level did not change. It then starts a timed chain
 * of animations on the progress bar, goal count, goal text and streak value. The continue button
 * and the close icon in the action bar both finish the activity, and the shared practice menu is
 * inflated with two of its items hidden.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.model.Achievement;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;
import com.pelvania.study.russiansignlanguage.ui.CrownHelper;
import com.pelvania.study.russiansignlanguage.utils.ActivityUtils;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;
import com.pelvania.study.russiansignlanguage.utils.MiscUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Practice finish activity.
 */
public class ActivityPracticeFinish extends AppCompatActivity {

    /**
     * Builds the whole screen at once; nothing is kept in fields, so each view is set from local
     * values read in this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks up the night
        // mode setting.
        ActivityUtils.applyTheme(this, AppInjector.providePreferences(this).getNightMode());
        setContentView(R.layout.activity_practice_finish);
        // One timestamp is reused for every store query below, so defense, practice count, goal
        // and streak are all judged for the same moment.
        Date currentDate = new Date();
        UserProgressStore userProgressStore = AppInjector.provideUserProgressStore(this);
        Settings settings = AppInjector.providePreferences(this);
        StatisticsRepository statisticsRepo = AppInjector.provideStatisticsRepository(this);

        // The session type picks the label and count of the first statistic; a type that matches
        // none of the branches below leaves the layout's own text in place.
        String sessionType = getIntent().getStringExtra("com.example.study.russiansignlanguage.session_type");
        // Count extras that are missing from the intent default to 0.
        int newSignsCount = getIntent().getIntExtra("com.example.study.russiansignlanguage.learned_this_session", 0);
        int reviewedSignsCount = getIntent().getIntExtra("com.example.study.russiansignlanguage.reviewed_this_session", 0);
        int errorSignsCount = getIntent().getIntExtra("com.example.study.russiansignlanguage.errors_this_session", 0);
        int sessionTime = getIntent().getIntExtra("com.example.study.russiansignlanguage.time_this_session", 0);

        TextView textSignsLearned = findViewById(R.id.activity_practice_finish_textSigns);
        TextView textSignsLearnedStat = findViewById(R.id.activity_practice_finish_textSignsStat);

        // LEARN reports new signs, while the review types below report reviewed signs, with
        // FAST_REVIEW_DACTIL using the words label instead of the signs label.
        if (sessionType.equals("LEARN")) {
            textSignsLearned.setText(getString(R.string.activity_practice_finish_signsLearned));
            textSignsLearnedStat.setText(String.format(Locale.getDefault(), "%d", newSignsCount));
        }

        if (sessionType.equals("REVIEW")
                || sessionType.equals("FAST_REVIEW")) {
            textSignsLearned.setText(getString(R.string.activity_practice_finish_signsReviewed));
            textSignsLearnedStat.setText(String.format(Locale.getDefault(), "%d", reviewedSignsCount));
        }

        if (sessionType.equals("FAST_REVIEW_DACTIL")) {
            textSignsLearned.setText(getString(R.string.activity_practice_finish_wordsReviewed));
            textSignsLearnedStat.setText(String.format(Locale.getDefault(), "%d", reviewedSignsCount));
        }

        TextView textErrorsLearned = findViewById(R.id.activity_practice_finish_textErrors);
        TextView textErrorsLearnedStat = findViewById(R.id.activity_practice_finish_textErrorStat);
        // The error count is always written, but FAST_REVIEW hides both the label and its value.
        textErrorsLearnedStat.setText(String.format(Locale.getDefault(), "%d", errorSignsCount));

        if (sessionType.equals("FAST_REVIEW")) {
            textErrorsLearned.setVisibility(View.GONE);
            textErrorsLearnedStat.setVisibility(View.GONE);
        }

        // The session time arrives as seconds and MiscUtils.formatSeconds turns it into display
        // text.
        String formattedTime = MiscUtils.formatSeconds(sessionTime);
        TextView textTimeStat = findViewById(R.id.activity_practice_finish_textTimeStat);
        textTimeStat.setText(formattedTime);

        // Trophies.

        // Get layouts.
        View trophySectionDivider = findViewById(R.id.activity_practice_finish_divider_trophies);
        // The divider starts hidden, and each showTrophy call that finds a level change makes it
        // visible, so it appears only when at least one trophy row is shown.
        trophySectionDivider.setVisibility(View.GONE);
        View trophyLayoutSignsLearned = findViewById(R.id.activity_practice_finish_layoutSignsLearned);
        // All five trophy rows use the same inner ids, so each label is looked up inside its own
        // row layout and given that row's title.
        TextView trophyLabelSignsLearned = trophyLayoutSignsLearned.findViewById(R.id.activity_practice_finish_textTrophy);
        trophyLabelSignsLearned.setText(R.string.activity_practice_finish_trophySignsLearned);
        View trophyLayoutLongestReview = findViewById(R.id.activity_practice_finish_layoutLongestReview);
        TextView trophyLabelLongestReview = trophyLayoutLongestReview.findViewById(R.id.activity_practice_finish_textTrophy);
        trophyLabelLongestReview.setText(R.string.activity_practice_finish_trophyLongestReview);
        View trophyLayoutFastestReview = findViewById(R.id.activity_practice_finish_layoutFastestReview);
        TextView trophyLabelFastestReview = trophyLayoutFastestReview.findViewById(R.id.activity_practice_finish_textTrophy);
        trophyLabelFastestReview.setText(R.string.activity_practice_finish_trophyFastestReview);
        View trophyLayoutLessonsComplete = findViewById(R.id.activity_practice_finish_layoutLessonsComplete);
        TextView trophyLabelLessonsComplete = trophyLayoutLessonsComplete.findViewById(R.id.activity_practice_finish_textTrophy);
        trophyLabelLessonsComplete.setText(R.string.activity_practice_finish_trophyLessonsComplete);
        View trophyLayoutLongestStreak = findViewById(R.id.activity_practice_finish_layoutLongestStreak);
        TextView trophyLabelLongestStreak = trophyLayoutLongestStreak.findViewById(R.id.activity_practice_finish_textTrophy);
        trophyLabelLongestStreak.setText(R.string.activity_practice_finish_trophyLongestStreak);

        // Show updated trophies.
        showTrophy(
                trophyLayoutSignsLearned,
                getIntent().getIntExtra("com.example.study.russiansignlanguage.trophy_signs_learned", 0),
                statisticsRepo.getStatistic(StatisticType.SINGS_LEARNED),
                trophySectionDivider);

        // Each call pairs the value sent by the session with the repository's stored achievement
        // for the same statistic, which showTrophy treats as the previous level.
        showTrophy(
                trophyLayoutLongestReview,
                getIntent().getIntExtra("com.example.study.russiansignlanguage.trophy_longest_review", 0),
                statisticsRepo.getStatistic(StatisticType.LONGEST_REVIEW_STREAK),
                trophySectionDivider);

        showTrophy(
                trophyLayoutFastestReview,
                getIntent().getIntExtra("com.example.study.russiansignlanguage.trophy_fastest_review", 0),
                statisticsRepo.getStatistic(StatisticType.FASTEST_REVIEW_STREAK),
                trophySectionDivider);

        showTrophy(
                trophyLayoutLessonsComplete,
                getIntent().getIntExtra("com.example.study.russiansignlanguage.trophy_lessons_complete", 0),
                statisticsRepo.getStatistic(StatisticType.LESSONS_COMPLETE),
                trophySectionDivider);

        showTrophy(
                trophyLayoutLongestStreak,
                getIntent().getIntExtra("com.example.study.russiansignlanguage.trophy_longest_daily", 0),
                statisticsRepo.getStatistic(StatisticType.LONGEST_DAILY_STREAK),
                trophySectionDivider);

        // Streak defense.
        boolean isStreakDefenseUsed = getIntent().getBooleanExtra("com.example.study.russiansignlanguage.streak_defense", false);
        // The defense notice is shown only when this session used no defense and the streak is
        // defended now.
        boolean isStreakDefended = userProgressStore.isStreakDefendedOn(currentDate);

        ImageView freezeImage = findViewById(R.id.activity_practice_finish_imageDefenseAvailable);
        TextView freezeText = findViewById(R.id.activity_practice_finish_defenseAvailable);

        if (!isStreakDefenseUsed && isStreakDefended) {
            freezeImage.setVisibility(View.VISIBLE);
            freezeText.setVisibility(View.VISIBLE);
        } else {
            freezeImage.setVisibility(View.GONE);
            freezeText.setVisibility(View.GONE);
        }

        // Progress.
        int goalCurrentProgress = userProgressStore.countPractices(currentDate);
        // The goal counter reads as practices counted today over the practices-to-streak setting,
        // for example 3/5.
        TextView goalNumbers = findViewById(R.id.activity_practice_finish_textCurrentGoal);
        goalNumbers.setText(String.format(
                Locale.getDefault(),
                "%d/%d",
                goalCurrentProgress,
                settings.getPracticesToStreak()));

        // The bar starts at the old percentage and is animated to the new one further down.
        // Example: with 10 practices to streak, 7 counted today, 2 new and 1 reviewed sign, it
        // starts at (7 - 2 - 1) * 100 / 10 = 40 and ends at 7 * 100 / 10 = 70.
        ProgressBar progressBar = findViewById(R.id.activity_practice_finish_progress);
        // Progress before this session's learned and reviewed signs were counted.
        double oldPercentage = (double) (goalCurrentProgress - newSignsCount - reviewedSignsCount)
                * 100 / settings.getPracticesToStreak();
        double newPercentage = (double) goalCurrentProgress
                * 100 / settings.getPracticesToStreak();
        // The cast to int truncates, so 1 of 3 practices gives 33 rather than 33.3.
        progressBar.setProgress((int) oldPercentage);

        ImageView imageStreak = findViewById(R.id.activity_practice_finish_streak);
        TextView textGoalComplete = findViewById(R.id.activity_practice_finish_textGoalComplete);

        // When the goal is not met, the streak image is made INVISIBLE rather than GONE, so its
        // space in the layout is kept.
        if (!userProgressStore.isDailyGoalComplete(currentDate)) {
            imageStreak.setVisibility(View.INVISIBLE);
            textGoalComplete.setText(getString(R.string.activity_practice_finish_goalNotComplete));
        } else {
            imageStreak.setVisibility(View.VISIBLE);
            textGoalComplete.setText(getString(R.string.activity_practice_finish_goalComplete));
        }

        // Streak.
        TextView textCurrentStreakDesc = findViewById(R.id.activity_practice_finish_textCurrentStreak);
        TextView textCurrentStreak = findViewById(R.id.activity_practice_finish_textCurrentStreakValue);
        TextView textComeback = findViewById(R.id.activity_practice_finish_textComeback);

        // The streak length for today drives both the plural days text and whether the three
        // streak views are shown at all.
        int currentStreak = userProgressStore.getStreakDaysOn(currentDate);

        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        textCurrentStreak.setText(getResources().getQuantityString(R.plurals.plurals_days,
                currentStreak,
                currentStreak));

        if (currentStreak > 0) {
            textCurrentStreakDesc.setVisibility(View.VISIBLE);
            textCurrentStreak.setVisibility(View.VISIBLE);
            textComeback.setVisibility(View.VISIBLE);
        } else {
            textCurrentStreakDesc.setVisibility(View.GONE);
            textCurrentStreak.setVisibility(View.GONE);
            textComeback.setVisibility(View.GONE);
        }

        // Animates the bar's progress property from the old truncated percentage to the new one
        // over 300 ms, after a 500 ms delay.
        ObjectAnimator progressBarAnimation = ObjectAnimator.ofInt(
                progressBar,
                "progress",
                (int) oldPercentage,
                (int) newPercentage);

        progressBarAnimation.setDuration(300);
        progressBarAnimation.setStartDelay(500);
        progressBarAnimation.start();

        // The scale bumps are staggered: the streak image and progress bar at 500 ms, the goal
        // numbers at 800 ms, the goal text at 1100 ms and the streak value at 1400 ms. Each target
        // gets its own AnimatorSet inflated from the same resource. The streak image bump is
        // started even when the image is invisible.
        AnimatorSet streakAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.animator_scale_bump);
        streakAnimation.setTarget(imageStreak);
        streakAnimation.setStartDelay(500);
        streakAnimation.start();

        AnimatorSet goalProgressAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.animator_scale_bump);
        goalProgressAnimation.setTarget(progressBar);
        goalProgressAnimation.setStartDelay(500);
        goalProgressAnimation.start();

        AnimatorSet goalNumberAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.animator_scale_bump);
        goalNumberAnimation.setTarget(goalNumbers);
        goalNumberAnimation.setStartDelay(800);
        goalNumberAnimation.start();

        // A completed goal gets a bump. Otherwise the goal text shakes, using a view Animation
        // whose start offset serves as the same 1100 ms delay.
        if (userProgressStore.isDailyGoalComplete(currentDate)) {
            AnimatorSet goalDescriptionAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.animator_scale_bump);
            goalDescriptionAnimation.setTarget(textGoalComplete);
            goalDescriptionAnimation.setStartDelay(1100);
            goalDescriptionAnimation.start();
        } else {
            Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_shake);
            shakeAnimation.setStartOffset(1100);
            textGoalComplete.startAnimation(shakeAnimation);
        }

        // The streak value is bumped only when the streak views are visible, matching the
        // visibility check above.
        if (currentStreak > 0) {
            AnimatorSet streakOverallAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.animator_scale_bump);
            streakOverallAnimation.setTarget(textCurrentStreak);
            streakOverallAnimation.setStartDelay(1400);
            streakOverallAnimation.start();
        }

        initButton();
    }

    /**
     * The continue button only closes this screen; no result is set.
     */
    private void initButton() {
        Button buttonContinue = findViewById(R.id.activity_practice_finish_buttonNext);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reuses the practice menu resource; the action bar shows no title and uses a close icon in
     * place of the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_practice, menu);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_close);
        }

        return true;
    }

    /**
     * Hides the current review streak item and the heart item of the shared menu, so neither
     * appears on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem currentReviewStreak = menu.findItem(R.id.menu_activity_practice_currentReviewStreak);
        MenuItem heart = menu.findItem(R.id.menu_activity_practice_heart);

        currentReviewStreak.setVisible(false);
        heart.setVisible(false);

        return true;
    }

    /**
     * The close icon acts as up navigation and finishes the activity, the same as the continue
     * button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows the trophy layout if the new value changes its bronze, silver or gold level.
     */
    private void showTrophy(View trophyLayout, int newValue, Achievement oldTrophy, View divider) {
        // The row is hidden first, so it stays hidden unless the level check below passes.
        trophyLayout.setVisibility(View.GONE);
        // The new value is set on the object returned by copy(), and oldTrophy is still used below
        // for the comparison and for the previous value display.
        Achievement newTrophy = oldTrophy.copy();
        newTrophy.setValue(newValue);

        if (isTrophyChanged(newTrophy, oldTrophy)) {
            trophyLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            // The main value text and crown image show the new level.
            TextView trophyValue = trophyLayout.findViewById(R.id.activity_practice_finish_textTrophyValue);
            ImageView trophyImage = trophyLayout.findViewById(R.id.activity_practice_finish_imageTrophy);
            trophyValue.setText(newTrophy.getValueText());
            CrownHelper.setCrownImage(trophyImage, newTrophy);

            // The views whose ids end in textValueNew and imageTrophyNew receive the old
            // achievement's value and crown.
            TextView prevTrophyValue = trophyLayout.findViewById(R.id.activity_practice_finish_textValueNew);
            ImageView prevTrophyImage = trophyLayout.findViewById(R.id.activity_practice_finish_imageTrophyNew);
            prevTrophyValue.setText(oldTrophy.getValueText());
            CrownHelper.setCrownImage(prevTrophyImage, oldTrophy);
        }
    }

    /**
     * A trophy counts as changed when any of the three level flags differs. For example, a value
     * that passes the silver mark but not gold flips only reachedSilver, which is enough; a change
     * that stays within one level returns false.
     */
    private boolean isTrophyChanged(Achievement newTrophy, Achievement oldTrophy) {
        return oldTrophy.reachedBronze()    != newTrophy.reachedBronze()
                || oldTrophy.reachedSilver()  != newTrophy.reachedSilver()
                || oldTrophy.reachedGold()    != newTrophy.reachedGold();
    }
}
