/*
 * Runs an open-ended fingerspelling review: each pager page plays a word's hand-sign animation,
 * the user types the word, and Check reveals and scores the answer. The activity keeps the session
 * counters, the review streak that speeds up animations, and trophy statistics read once in
 * onCreate, and PracticeAdapter and its listeners update these shared fields as answers are
 * checked. Next appends a random word from SignRepository, clears the entry two pages back,
 * rebuilds every page and moves forward, so the session lasts until the user leaves. Leaving
 * through the toolbar or Back asks for confirmation; finishSession then sends the counters,
 * elapsed time and trophy snapshot to ActivityPracticeFinish, and this activity closes.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvania.study.russiansignlanguage.MyApplication;
import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;
import com.pelvania.study.russiansignlanguage.ui.CustomViewPager;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;
import com.pelvania.study.russiansignlanguage.utils.ActivityUtils;
import com.pelvania.study.russiansignlanguage.utils.FrameAnimations;
import com.pelvania.study.russiansignlanguage.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Practice to quickly review words by their fingerspelling animations.
 */
public class ActivityPracticeDactil extends AppCompatActivity {

    /**
     * Rises by one on each correct answer and falls by one on each wrong one, never below zero; it
     * sets animation speed and the toolbar counter.
     */
    private int currentReviewStreak;
    private int signsReviewed;
    private int errorsMade;
    private Date sessionStart;

    // Values for finish screen trophies.
    private int trophySignsLearned;
    /**
     * Trophy values are captured in onCreate, before this session writes any statistics, and are
     * passed unchanged to the finish screen.
     */
    private int trophyLongestReview;
    private int trophyFastestReview;
    private int trophyLessonsComplete;
    private int trophyLongestDaily;
    private boolean streakDefense;

    /**
     * Kept from onCreateOptionsMenu so updateStreakText can reach the streak view; it stays null
     * until the menu is created.
     */
    private Menu optionsMenu;
    private UserProgressStore streakTracker;
    private StatisticsRepository trophyStore;

    /**
     * Supplies the random word appended each time Next is pressed.
     */
    private SignRepository wordProvider;

    /**
     * Whether the current answer has been checked.
     */
    boolean answerChecked = false;

    /**
     * Animation duration logic stuff
     */
    float baseAnimationMs = 1500;
    /**
     * Each point of streak multiplies the animation duration by this factor, so animations get
     * shorter as the streak grows.
     */
    float speedFactor = 0.95f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.applyTheme(this, AppInjector.providePreferences(this).getNightMode());

        setContentView(R.layout.activity_practice_session);

        wordProvider = AppInjector.provideSignRepository(this);

        streakTracker = AppInjector.provideUserProgressStore(this);
        trophyStore = AppInjector.provideStatisticsRepository(this);

        // Track current streak
        currentReviewStreak = 0;

        signsReviewed = 0;
        errorsMade = 0;
        // Only this start time is needed; finishSession subtracts it from the exit time.
        sessionStart = new Date(); // Session duration to draw finish screen

        Date currentTime = new Date();
        trophySignsLearned = trophyStore.getStatisticValue(StatisticType.SINGS_LEARNED);
        trophyLongestReview = trophyStore.getStatisticValue(StatisticType.LONGEST_REVIEW_STREAK);
        trophyFastestReview = trophyStore.getStatisticValue(StatisticType.FASTEST_REVIEW_STREAK);
        trophyLessonsComplete = trophyStore.getStatisticValue(StatisticType.LESSONS_COMPLETE);
        trophyLongestDaily = trophyStore.getStatisticValue(StatisticType.LONGEST_DAILY_STREAK);
        // Queried for the session's start moment, so later practice in this session does not
        // change the flag sent to the finish screen.
        streakDefense = streakTracker.isStreakDefendedOn(currentTime);

        // The first words come from the launching intent; further words are added by the Next
        // button.
        ArrayList<String> words = getIntent().getStringArrayListExtra("com.pelvania.study.russiansignlanguage.words");

        final CustomViewPager viewPager = findViewById(R.id.activity_practice_session_viewPager);

        final PracticeAdapter adapter = new PracticeAdapter(this, words, viewPager);
        viewPager.setAdapter(adapter);
        // The page list grows with every Next tap, so the session has no fixed end to show
        // progress toward.
        findViewById(R.id.activity_practice_session_progressSession).setVisibility(View.GONE);

        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages built off-screen wait stopped on their first frame, so the newly selected
                // page's animation is started here.
                adapter.restartAnimation(i);

                if (inputMethodManager != null) {
                    // Hides a keyboard left open from typing an answer on the previous page.
                    inputMethodManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        getMenuInflater().inflate(R.menu.menu_activity_practice_dactil, menu);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_close);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the counter reflects the streak once the menu
        // exists.
        updateStreakText();
        return true;
    }

    /**
     * Update streak text on toolbar.
     */
    private void updateStreakText() {
        // Calls made before the menu is created do nothing; onPrepareOptionsMenu fills in the
        // value later.
        if (optionsMenu != null) {
            View actionView = optionsMenu
                    .findItem(R.id.menu_activity_practice_dactil_currentReviewStreak)
                    .getActionView();

            TextView textStreak = actionView
                    .findViewById(R.id.menu_review_streak_textCurrentReviewStreak);

            textStreak.setText(String.format(Locale.getDefault(), "%d", currentReviewStreak));
        }
    }

    /**
     * Toolbar exit button press.
     * @return true if handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        showExitDialog();
        return true;
    }

    /**
     * Back button press.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The trophy snapshot is saved together with the counters so a restored instance reports
        // the same values as the original one.
        outState.putInt("stateSignsReviewed", signsReviewed);
        outState.putInt("stateErrorsMade", errorsMade);

        outState.putSerializable("stateTimeStart", sessionStart);

        outState.putInt("stateTrophySignsLearned", trophySignsLearned);
        outState.putInt("stateTrophyLongestReview", trophyLongestReview);
        outState.putInt("stateTrophyFastestReview", trophyFastestReview);
        outState.putInt("stateTrophyLessonsComplete", trophyLessonsComplete);
        outState.putInt("stateTrophyLongestDaily", trophyLongestDaily);
        outState.putBoolean("stateStreakDefense", streakDefense);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        signsReviewed = savedInstanceState.getInt("stateSignsReviewed");
        errorsMade = savedInstanceState.getInt("stateErrorsMade");

        sessionStart = (Date) savedInstanceState.getSerializable("stateTimeStart");

        trophySignsLearned = savedInstanceState.getInt("stateTrophySignsLearned");
        trophyLongestReview = savedInstanceState.getInt("stateTrophyLongestReview");
        trophyFastestReview = savedInstanceState.getInt("stateTrophyFastestReview");
        trophyLessonsComplete = savedInstanceState.getInt("stateTrophyLessonsComplete");
        trophyLongestDaily = savedInstanceState.getInt("stateTrophyLongestDaily");
        streakDefense = savedInstanceState.getBoolean("stateStreakDefense");

        // A restored instance does not resume practice: it passes the restored counters to the
        // finish screen and closes immediately.
        finishSession();
        finish();
    }

    /**
     * Only the positive button ends the session; the negative button does nothing beyond the
     * dialog's own dismissal.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.exit_dialog_title);
        builder.setMessage(R.string.exit_dialog_message);
        builder.setPositiveButton(R.string.exit_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finishSession();
                finish();
            }
        });
        builder.setNegativeButton(R.string.exit_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();
    }

    /**
     * Starts the finish screen without closing this activity; every caller runs finish() right
     * after.
     */
    private void finishSession() {

        Date endTime = new Date();
        long diff = endTime.getTime() - sessionStart.getTime();

        // Integer division truncates, so 125,900 ms gives 125 seconds.
        int timeSpentInSeconds = (int) (diff / 1000);

        Intent intent = new Intent(this, ActivityPracticeFinish.class);
        // The session type string and extra keys must match whatever ActivityPracticeFinish reads.
        intent.putExtra("com.example.study.russiansignlanguage.session_type", "FAST_REVIEW_DACTIL");
        intent.putExtra("com.example.study.russiansignlanguage.reviewed_this_session", signsReviewed);
        intent.putExtra("com.example.study.russiansignlanguage.errors_this_session", errorsMade);
        intent.putExtra("com.example.study.russiansignlanguage.time_this_session", timeSpentInSeconds);

        intent.putExtra("com.example.study.russiansignlanguage.trophy_signs_learned", trophySignsLearned);
        intent.putExtra("com.example.study.russiansignlanguage.trophy_longest_review", trophyLongestReview);
        intent.putExtra("com.example.study.russiansignlanguage.trophy_fastest_review", trophyFastestReview);
        intent.putExtra("com.example.study.russiansignlanguage.trophy_lessons_complete", trophyLessonsComplete);
        intent.putExtra("com.example.study.russiansignlanguage.trophy_longest_daily", trophyLongestDaily);
        intent.putExtra("com.example.study.russiansignlanguage.streak_defense", streakDefense);

        startActivity(intent);
    }

    /**
     * Adapter for pager.
     */
    class PracticeAdapter extends PagerAdapter {

        /**
         * Pages are built with the activity as context, so the adapter's listeners also change the
         * activity's counters and answerChecked.
         */
        private final Context mContext;
        private final List<String> words;
        private boolean firstBind;
        /**
         * Maps positions to live page views so restartAnimation can find the page being selected;
         * entries are added on instantiate and removed on destroy.
         */
        private final SparseArray<View> viewCache = new SparseArray<>();
        private final ViewPager pager;

        PracticeAdapter(Context context, List<String> words, ViewPager viewPager) {
            mContext = context;
            this.words = words;
            this.firstBind = true;
            this.pager = viewPager;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the cache entry makes a later restartAnimation for this position return
            // without doing anything.
            container.removeView((View) object);
            viewCache.remove(position);
            MyApplication.refWatcher.watch(object);
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The animation duration is taken from the streak at build time, so pages rebuilt
            // after a streak change play at the new speed.
            final String word = words.get(position);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            final ViewGroup layout = (ViewGroup) inflater
                    .inflate(R.layout.activity_practice_review_dactil, container, false);

            final AnimationDrawable frameAnimation = FrameAnimations.createWordAnimation(mContext, word, computeAnimationDuration());

            // Initialize animation scroller
            final ImageView signImage = layout.findViewById(R.id.activity_practice_dactil_imageSignAnimation);
            signImage.setImageDrawable(frameAnimation);
            // Only the first page built starts playing at once; any later page, including an
            // off-screen neighbour, is stopped on frame 0 until onPageSelected restarts it.
            if (firstBind) {
                frameAnimation.start();
                firstBind = false;
            } else {
                frameAnimation.stop();
                frameAnimation.selectDrawable(0);
            }

            signImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the image replays the animation only after the answer is checked, so
                    // it cannot be replayed while the user is still answering.
                    if (answerChecked) {
                        ((AnimationDrawable) signImage.getDrawable()).stop();
                        ((AnimationDrawable) signImage.getDrawable()).start();
                    }
                }
            });

            // Handle slow button press
            final ImageView slowButton = layout.findViewById(R.id.activity_practice_dactil_slowAnimation);
            // The tag tracks whether slow mode is on; setTag(false) autoboxes to Boolean.FALSE, so
            // the identity check below works.
            slowButton.setTag(false);
            slowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (slowButton.getTag() == Boolean.FALSE) {
                        slowButton.setImageResource(R.drawable.ic_slow_animation_on);
                        slowButton.setTag(true);
                        // The slow animation is built fresh at twice the current duration; with
                        // streak 0 that is 3000 from the base 1500.
                        final AnimationDrawable slowAnimation = FrameAnimations
                                .createWordAnimation(mContext, word, computeAnimationDuration() * 2);
                        signImage.setImageDrawable(slowAnimation);
                        ToastUtils.showToast(ActivityPracticeDactil.this, getString(R.string.toast_practice_slow_animation));
                    } else {
                        slowButton.setImageResource(R.drawable.ic_slow_animation_off);
                        slowButton.setTag(false);
                        // Switching back restores the normal-speed animation built with the page,
                        // not one made at the current streak.
                        signImage.setImageDrawable(frameAnimation);
                    }
                    ((AnimationDrawable) signImage.getDrawable()).start();
                }
            });

            // Word text, answer field and buttons are set up separately from the animation views
            // built above.
            bindPage(layout, position);

            container.addView(layout);
            viewCache.put(position, layout);

            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // Causes adapter to reload all Views
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private void bindPage(ViewGroup container, int position) {
            // Each bind uses the word currently stored at this position in the shared list.
            final String word = words.get(position);

            // Word stays hidden until the answer is checked
            final TextView textWord = container.findViewById(R.id.activity_practice_dactil_textWord);
            textWord.setText(word);
            textWord.setVisibility(View.INVISIBLE);

            // Handles answer
            EditText textAnswer = container.findViewById(R.id.activity_practice_dactil_textAnswer);
            textAnswer.clearFocus();
            textAnswer.setSingleLine(false);

            // Handles button press
            Button buttonCheck = container.findViewById(R.id.activity_practice_dactil_buttonCheck);
            Button buttonNext = container.findViewById(R.id.activity_practice_dactil_buttonNext);
            buttonCheck.setOnClickListener(new CheckClickListener(position, container));
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener removes itself so a second tap cannot append another word or
                    // skip two pages.
                    view.setOnClickListener(null);
                    String last = wordProvider.getRandomWord();
                    // Appending keeps at least one page after the current one, so the pager can
                    // always move forward.
                    words.add(last);

                    // Drop the word two pages back
                    if (position > 1) {
                        // The slot is nulled instead of removed so the list keeps its length and
                        // later words keep their positions; at position 3, index 1 is cleared.
                        words.set(position - 2, null);
                    }

                    // Redraw the pages
                    notifyDataSetChanged();
                    // After notifyDataSetChanged, getItemPosition's POSITION_NONE makes the pager
                    // rebuild every page before moving to the next one.
                    pager.setCurrentItem(position + 1);
                    // answerChecked is one flag for the whole activity, so it must be cleared for
                    // the new page to hide replay until that page is checked.
                    answerChecked = false;
                }
            });
        }

        /**
         * Holds the position and page view so a Check tap scores the word of its own page even
         * after the user has swiped elsewhere.
         */
        private class CheckClickListener implements View.OnClickListener {
            private final int position;
            private final ViewGroup itemView;

            CheckClickListener(int position, ViewGroup itemView) {
                this.position = position;
                this.itemView = itemView;
            }

            @Override
            public void onClick(View view) {

                // Set first so image taps on checked pages replay the animation.
                answerChecked = true;

                Button buttonCheck = itemView.findViewById(R.id.activity_practice_dactil_buttonCheck);
                Button buttonNext = itemView.findViewById(R.id.activity_practice_dactil_buttonNext);
                EditText textAnswer = itemView.findViewById(R.id.activity_practice_dactil_textAnswer);

                // Trimming and lowercasing both sides makes " Кот " and "кот" count as equal; both
                // use the device's default locale.
                String word = words.get(position).trim().toLowerCase(); // Case doesn't count
                String answer = textAnswer.getText().toString().trim().toLowerCase();
                boolean isCorrect = answer.equals(word);

                // Hiding Check after one tap stops a page built once from being scored twice.
                buttonCheck.setVisibility(View.GONE);

                Drawable drawable;
                if (isCorrect) {
                    drawable = getResources().getDrawable(R.drawable.button_green);
                } else {
                    drawable = getResources().getDrawable(R.drawable.button_red);
                }

                // setBackground can replace the view's padding with the drawable's own, so the
                // left padding read beforehand is reapplied on all four sides.
                int padding = buttonNext.getPaddingLeft();
                buttonNext.setBackground(drawable);
                buttonNext.setPadding(padding, padding, padding, padding);
                buttonNext.setVisibility(View.VISIBLE);

                textAnswer.clearFocus();
                // TYPE_NULL stops the keyboard from editing the answer after it has been scored.
                textAnswer.setInputType(InputType.TYPE_NULL);
                textAnswer.setSingleLine(false);

                itemView.findViewById(R.id.activity_practice_dactil_textWord)
                        .setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.activity_practice_dactil_slowAnimation)
                        .setVisibility(View.VISIBLE);

                if (isCorrect) {
                    // Only correct answers count as reviewed and update daily progress; daily
                    // progress is recorded before the streak increases.
                    signsReviewed++;
                    updateDailyStreak();
                    currentReviewStreak++;
                    updateStreakText();
                } else {
                    errorsMade++;
                    // Example: a streak of 3 drops to 2 after a wrong answer; at 0 it stays at 0,
                    // and the toolbar is not refreshed.
                    if (currentReviewStreak > 0) {
                        currentReviewStreak--;
                        updateStreakText();
                    }
                }
            }
        }

        /**
         * Update daily statistics and the longest daily streak trophy.
         */
        private void updateDailyStreak() {
            // One timestamp is used for every tracker call so all of them refer to the same day.
            Date currentTime = new Date();

            // Goal completion is checked before and after recording the practice to detect the
            // moment the daily goal is reached.
            boolean before = streakTracker.isDailyGoalComplete(currentTime);

            // Update daily statistics
            streakTracker.recordPractice(currentTime);

            boolean after = streakTracker.isDailyGoalComplete(currentTime);

            int streakDaysByStatistics = streakTracker.getStreakDaysOn(currentTime);
            // Writes the tracker's current streak day count into the longest-daily-streak
            // statistic; whether a larger stored value is kept is up to trophyStore.
            trophyStore.setStatistic(StatisticType.LONGEST_DAILY_STREAK, streakDaysByStatistics);

            // The next reminder is scheduled only on the answer that takes the daily goal from
            // incomplete to complete.
            if (!before && after) {
                AppInjector.provideReminderScheduler(ActivityPracticeDactil.this).scheduleNext();
            }
        }

        /**
         * Returns without action if the page at this position has not been built or was already
         * destroyed.
         */
        void restartAnimation(int position) {
            View view = viewCache.get(position);
            if (view == null) {
                return;
            }

            // AnimationDrawable.start does nothing while already running, so the animation is
            // stopped first to replay it from the start.
            final ImageView signImage = view.findViewById(R.id.activity_practice_dactil_imageSignAnimation);
            ((AnimationDrawable) signImage.getDrawable()).stop();
            ((AnimationDrawable) signImage.getDrawable()).start();
        }
    }

    /**
     * Animation gets faster as the current review streak grows.
     * @return calculated animation duration.
     */
    private int computeAnimationDuration() {
        // Duration is 1500 × 0.95^streak, truncated: streak 0 gives 1500, streak 2 gives 1353,
        // streak 10 about 898.
        return (int) (baseAnimationMs * Math.pow(speedFactor, currentReviewStreak));
    }
}
