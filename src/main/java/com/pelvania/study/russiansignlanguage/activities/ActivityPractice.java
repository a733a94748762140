/*
 * Runs one practice session of sign cards in a ViewPager, in the mode named by the session_type
 * extra: SHOW, LEARN, REVIEW or FAST_REVIEW. onCreate loads the signs listed by UUID in the intent
 * and hands that list to PracticeAdapter, which builds learn cards and four-choice review cards
 * and appends more cards as answers come in. Card clicks update the sign store, the daily streak
 * and statistics, and then move the pager forward. The session ends through openFinishScreen
 * followed by finish in three cases: the last card is passed, a fast-review countdown expires, or
 * a fast-review session is restored after recreation. The counters for the finish screen live in
 * activity fields shared by the adapter and its listeners, and part of them is carried across
 * recreation in the saved-state bundle.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvania.study.russiansignlanguage.MyApplication;
import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;
import com.pelvania.study.russiansignlanguage.ui.CustomViewPager;
import com.pelvania.study.russiansignlanguage.ui.ProgressBarAnimation;
import com.pelvania.study.russiansignlanguage.utils.ActivityUtils;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;
import com.pelvania.study.russiansignlanguage.utils.FrameAnimations;
import com.pelvania.study.russiansignlanguage.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Session of learn/review.
 */

public class ActivityPractice extends AppCompatActivity {

    /**
     * When false, the pauses after an answer and after a timeout drop to zero, so the next card or
     * the finish screen follows at once; as a static field it is shared by every instance of this
     * activity.
     */
    private static boolean animateFeedback = true;
    /**
     * Gates both the first start of each fast-review countdown in fillReviewCard and its restart
     * in onRestart.
     */
    private static boolean startFastTimer = true;
    /**
     * When false, a fast review keeps adding cards after the hearts run out, because the continue
     * check in the answer runnable then always passes.
     */
    private static boolean allowLostHearts = true;

    private SignRepository signStore;
    private UserProgressStore streakTracker;
    private StatisticsRepository statsStore;
    private Settings settings;
    private ProgressBar progressBar;
    private ProgressBarAnimation sessionProgress;
    /**
     * Compared against SHOW, LEARN, REVIEW and FAST_REVIEW throughout; it is set from the intent
     * before the adapter is built, since the adapter constructor already branches on it.
     */
    private String sessionType;
    /**
     * Counters passed to the finish screen; in LEARN and REVIEW the learned and reviewed counts
     * are capped at totalSigns, so repeated cards cannot push them past the number of signs
     * loaded.
     */
    private int signsLearned;
    private int signsReviewed;
    private int errorsMade;
    /**
     * Start of the session; the session time and the fastest-review time are whole seconds
     * measured from it.
     */
    private Date timeStart;
    /**
     * maxHearts stays fixed for the session, while heartsLeft drops by one on each wrong
     * fast-review answer, but only while it is above zero.
     */
    private int maxHearts;
    private int heartsLeft;
    /**
     * Correct fast-review answers in this session; nothing in this class lowers it, so a wrong
     * answer leaves it as it is.
     */
    private int reviewStreak;
    /**
     * Held from onCreateOptionsMenu on; until then updateStreakText and updateHearts do nothing.
     */
    private Menu optionsMenu;
    /**
     * Countdown of the fast-review card that was filled most recently; each fill in FAST_REVIEW
     * cancels the previous timer before replacing it.
     */
    private CountDownTimer fastReviewTimer;
    /**
     * Number of signs loaded from the intent, counted before the adapter adds repetitions or retry
     * cards.
     */
    private int totalSigns;
    /**
     * Statistic values read at session start, before this session changes them, and passed
     * unchanged to the finish screen.
     */
    private int trophySignsLearned;
    private int trophyLongestReview;
    private int trophyFastestReview;
    private int trophyLessonsComplete;
    private int trophyLongestDaily;
    /**
     * Lesson number that fast review draws new cards from; 0 means no lesson filter.
     */
    private int lessonFilter;
    private boolean favouritesOnly;
    /**
     * When true, a fast review stops adding cards once the streak reaches 100.
     */
    private boolean fastReviewHasFinish;
    /**
     * Whether the streak was already defended on the day the session started.
     */
    private boolean streakDefense;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so that the inflated layout picks it
        // up.
        ActivityUtils.applyTheme(this, AppInjector.providePreferences(this).getNightMode());
        setContentView(R.layout.activity_practice_session);

        // Get data providers.
        signStore = AppInjector.provideSignRepository(this);
        streakTracker = AppInjector.provideUserProgressStore(this);
        statsStore = AppInjector.provideStatisticsRepository(this);
        settings = AppInjector.providePreferences(this);

        // Initialize data fields.
        signsLearned = 0;
        signsReviewed = 0;
        reviewStreak = 0;
        errorsMade = 0;
        timeStart = new Date();
        // The heart count comes from getGoldCount. Heart views beyond five are hidden, so
        // it only shows up to five.
        maxHearts = statsStore.getGoldCount();
        heartsLeft = maxHearts;
        List<Lesson> signs = new ArrayList<>();
        trophySignsLearned = statsStore.getStatisticValue(StatisticType.SINGS_LEARNED);
        trophyLongestReview = statsStore.getStatisticValue(StatisticType.LONGEST_REVIEW_STREAK);
        trophyFastestReview = statsStore.getStatisticValue(StatisticType.FASTEST_REVIEW_STREAK);
        trophyLessonsComplete = statsStore.getStatisticValue(StatisticType.LESSONS_COMPLETE);
        trophyLongestDaily = statsStore.getStatisticValue(StatisticType.LONGEST_DAILY_STREAK);
        streakDefense = streakTracker.isStreakDefendedOn(new Date());

        // Get type and lessons size from intent.
        sessionType = getIntent().getStringExtra("com.pelvania.study.russiansignlanguage.session_type");
        List<String> signUuids = getIntent().getStringArrayListExtra("com.pelvania.study.russiansignlanguage.sign_ids");
        // Each extra must be a valid UUID string, since UUID.fromString throws on anything else;
        // the resulting list is the same one the adapter later shuffles and extends in place.
        for (String signId : signUuids) {
            signs.add(signStore.getSignByUuid(UUID.fromString(signId)));
        }
        // Taken here, before the adapter constructor appends repetitions to the same list.
        totalSigns = signs.size();
        lessonFilter = getIntent().getIntExtra("com.pelvania.study.russiansignlanguage.lesson_filter", 0);
        favouritesOnly = getIntent().getBooleanExtra("com.pelvania.study.russiansignlanguage.favourites_only", false);
        int initialPosition = getIntent().getIntExtra("com.pelvania.study.russiansignlanguage.initial_position", 0);
        // Defaults to true, so a fast review ends at a streak of 100 unless the caller turns that
        // off.
        fastReviewHasFinish = getIntent().getBooleanExtra("com.pelvania.study.russiansignlanguage.fast_review_has_finish", true);

        // Initialize ViewPager.
        final CustomViewPager pager = findViewById(R.id.activity_practice_session_viewPager);
        final PracticeAdapter adapter = new PracticeAdapter(this, signs, pager);
        pager.setAdapter(adapter);

        // Initialize progressBar.
        progressBar = findViewById(R.id.activity_practice_session_progressSession);
        // Maps the start page onto 0 to 100 across the first to last card. With 5 cards and
        // initialPosition 2 this gives 2 * 100 / 4 = 50. With a single card at position 0 the
        // result is 0.0 / 0.0, which casts to 0.
        progressBar.setProgress((int)((double)initialPosition * 100 / ((double)adapter.getCount() - 1)));
        sessionProgress = new ProgressBarAnimation(progressBar, 300);

        // Only SHOW turns swiping on here and opens at the chosen card; the other types move
        // forward through the setCurrentItem calls in the card listeners.
        if (sessionType.equals("SHOW")) {
            pager.setPagingEnabled(true);
            pager.setCurrentItem(initialPosition);
        }

        // Initialize keyboard controller for hiding hint form.
        final InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // In SHOW the bar follows the swiped position with the same formula used in
                // onCreate; in the other types the card listeners set it instead.
                if (sessionType.equals("SHOW")) {
                    sessionProgress.setProgress((int)((double)position * 100 / ((double)adapter.getCount()  - 1)));
                }
                // Pages other than the first are built stopped on frame 0, so the page just
                // selected has its animation started here.
                adapter.replayAnimation(position);
                // Hides a keyboard left open from editing a hint on the previous page.
                if (inputMethod != null) {
                    inputMethod.hideSoftInputFromWindow(pager.getWindowToken(), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so updateStreakText and updateHearts can reach the menu's action views later.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_activity_practice, menu);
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
        // Streak and hearts appear only in FAST_REVIEW, and they are redrawn each time the menu is
        // prepared; in every other type both items are hidden.
        if (sessionType.equals("FAST_REVIEW")) {
            updateStreakText();
            updateHearts(false);
        } else {
            MenuItem itemStreak = menu.findItem(R.id.menu_activity_practice_currentReviewStreak);
            MenuItem itemHearts = menu.findItem(R.id.menu_activity_practice_heart);
            itemStreak.setVisible(false);
            itemHearts.setVisible(false);
        }
        return true;
    }

    private void updateStreakText() {
        if (optionsMenu != null) {
            TextView textStreak = optionsMenu.findItem(R.id.menu_activity_practice_currentReviewStreak)
                    .getActionView().findViewById(R.id.menu_review_streak_textCurrentReviewStreak);
            textStreak.setText(String.format(Locale.getDefault(), "%d", reviewStreak));
        }
    }

    /**
     * Draws up to five hearts. Slots at or beyond maxHearts are hidden, slots below heartsLeft
     * show intact and the rest show broken. With shouldBreakHeart the visible hearts shake and
     * slot heartsLeft - 1 is also drawn broken, because heartsLeft is only decremented later in
     * the answer runnable. Example: maxHearts 3 and heartsLeft 2, then a wrong answer: slot 0
     * stays intact, slots 1 and 2 show broken, and heartsLeft later becomes 1.
     */
    private void updateHearts(boolean shouldBreakHeart) {
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.menu_activity_practice_heart);
            ImageView imageHeart1 = item.getActionView().findViewById(R.id.menu_review_imageHeart1);
            ImageView imageHeart2 = item.getActionView().findViewById(R.id.menu_review_imageHeart2);
            ImageView imageHeart3 = item.getActionView().findViewById(R.id.menu_review_imageHeart3);
            ImageView imageHeart4 = item.getActionView().findViewById(R.id.menu_review_imageHeart4);
            ImageView imageHeart5 = item.getActionView().findViewById(R.id.menu_review_imageHeart5);
            ImageView[] hearts = new ImageView[]{ imageHeart1, imageHeart2, imageHeart3,
                    imageHeart4, imageHeart5 };

            for (int i = 0; i < hearts.length; i++) {
                if (i >= maxHearts) {
                    hearts[i].setVisibility(View.GONE);
                } else {
                    if (i >= heartsLeft) {
                        hearts[i].setImageResource(R.drawable.ic_heart_broken);
                    } else {
                        hearts[i].setImageResource(R.drawable.ic_heart_shadowed);
                    }
                    if (shouldBreakHeart) {
                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.animation_shake);
                        hearts[i].startAnimation(shake);
                    }
                }
            }
            // With no hearts left there is no intact slot to break, so the extra step is skipped.
            if (shouldBreakHeart && heartsLeft > 0) {
                hearts[heartsLeft - 1].setImageResource(R.drawable.ic_heart_broken);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation and Back both go through the same exit confirmation.
        showExitDialog();
        return true;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void finish() {
        // Stopping the countdown here keeps it from ticking or reaching onFinish, which opens the
        // finish screen, after the session has closed.
        if (fastReviewTimer != null) {
            fastReviewTimer.cancel();
        }
        super.finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The timer stopped when state was saved starts again, with a card's full time, when the
        // session comes back without being recreated.
        if (fastReviewTimer != null && startFastTimer) {
            fastReviewTimer.cancel();
            fastReviewTimer.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stops the countdown whenever state is saved; onRestart starts it again if the activity
        // returns without being recreated.
        if (fastReviewTimer != null) {
            fastReviewTimer.cancel();
        }
        // Only the counters, the start time and the start-of-session snapshot are kept. The card
        // list, hearts and review streak are rebuilt from the intent and the stores in onCreate
        // when the activity is recreated.
        outState.putInt("stateSignsLearned", signsLearned);
        outState.putInt("stateSignsReviewed", signsReviewed);
        outState.putInt("stateErrorsMade", errorsMade);
        outState.putSerializable("stateTimeStart", timeStart);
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
        signsLearned = savedInstanceState.getInt("stateSignsLearned");
        signsReviewed = savedInstanceState.getInt("stateSignsReviewed");
        errorsMade = savedInstanceState.getInt("stateErrorsMade");
        timeStart = (Date)savedInstanceState.getSerializable("stateTimeStart");
        trophySignsLearned = savedInstanceState.getInt("stateTrophySignsLearned");
        trophyLongestReview = savedInstanceState.getInt("stateTrophyLongestReview");
        trophyFastestReview = savedInstanceState.getInt("stateTrophyFastestReview");
        trophyLessonsComplete = savedInstanceState.getInt("stateTrophyLessonsComplete");
        trophyLongestDaily = savedInstanceState.getInt("stateTrophyLongestDaily");
        streakDefense = savedInstanceState.getBoolean("stateStreakDefense");

        // A fast review is not resumed after recreation: the restored counters go straight to the
        // finish screen and the session closes. sessionType is already set at this point because
        // onCreate runs before this method.
        if (sessionType.equals("FAST_REVIEW")) {
            openFinishScreen();
            finish();
        }
    }

    /* Pager adapter that builds the learn and review cards of the session. */
    class PracticeAdapter extends PagerAdapter {
        private final Context mContext;
        private final List<Lesson> signs;
        /**
         * Layout id for each card, index-aligned with signs. Every insertion into signs is paired
         * with one here, because instantiateItem reads both lists at the same position.
         */
        private final List<Integer> viewTypes = new ArrayList<>();
        private final ViewPager pager;
        /**
         * Views currently attached, keyed by position, so that replayAnimation can reach the
         * selected page.
         */
        private final SparseArray<View> viewCache = new SparseArray<>();
        /**
         * True until the first card is built; that card is the only one that starts its animation
         * by itself.
         */
        private boolean firstPage;

        PracticeAdapter(Context context, List<Lesson> signs, ViewPager pager) {
            mContext = context;
            this.signs = signs;
            this.firstPage = true;

            // REVIEW shuffles the caller's list in place, so the card order changes from one
            // session to the next.
            if (sessionType.equals("REVIEW")) {
                Collections.shuffle(signs);
            }

            // One card for each loaded sign: the learn layout for LEARN and SHOW, and the review
            // layout for REVIEW and FAST_REVIEW.
            for (Lesson sign : signs) {
                if (sessionType.equals("LEARN") || sessionType.equals("SHOW")) {
                    viewTypes.add(R.layout.activity_practice_learn_sign);
                } else {
                    viewTypes.add(R.layout.activity_practice_review_sign);
                }
            }

            // LEARN and REVIEW then append getLearnRepetitions() - 1 shuffled copies of the whole
            // set as review cards. Example: 3 signs and 3 repetitions give 6 extra cards, 9 in
            // all; in LEARN that means 3 learn cards followed by 6 review cards. A setting of 1 or
            // less adds nothing.
            if (sessionType.equals("LEARN") || sessionType.equals("REVIEW")) {
                List<Lesson> repetitions = new ArrayList<>();
                int numberOfRepetitions = settings.getLearnRepetitions();
                for (int i = 0; i < numberOfRepetitions - 1; i++) {
                    repetitions.addAll(signs);
                }
                Collections.shuffle(repetitions);
                signs.addAll(repetitions);
                for (Lesson repetition : repetitions) {
                    viewTypes.add(R.layout.activity_practice_review_sign);
                }
            }
            this.pager = pager;
        }

        @Override
        public int getCount() {
            // The list grows as retry cards and fast-review cards are appended, so the last-card
            // checks compare against the current size.
            return signs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Lesson sign = signs.get(position);
            int layoutId = viewTypes.get(position);
            ViewGroup layout = (ViewGroup)LayoutInflater.from(mContext).inflate(layoutId, container, false);
            // Built from the sign's sign and lesson numbers and held in a final local, so the slow
            // toggle can switch back to it.
            final AnimationDrawable animationDrawable = FrameAnimations.createFrameAnimation(mContext, sign.getSignNumber(), sign.getLessonNumber());
            final ImageView signImage = layout.findViewById(R.id.activity_practice_imageSignAnimation);
            signImage.setImageDrawable(animationDrawable);
            // Only the first card built plays at once. Later cards, including those rebuilt after
            // notifyDataSetChanged, wait on frame 0 until replayAnimation runs when they are
            // selected.
            if (firstPage) {
                animationDrawable.start();
                firstPage = false;
            } else {
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
            // Tapping the sign restarts whichever animation is set, normal or slow; the stop is
            // needed first because AnimationDrawable.start has no effect while the animation is
            // running.
            signImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AnimationDrawable) signImage.getDrawable()).stop();
                    ((AnimationDrawable) signImage.getDrawable()).start();
                }
            });

            final ImageView imageFavourite = layout.findViewById(R.id.activity_practice_imageFavourite);
            imageFavourite.setImageResource((sign.isFavourite() ? R.drawable.ic_favourite_on : R.drawable.ic_favourite_off));
            imageFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast and the icon read sign.isFavourite() after the store call, so they
                    // show whatever state the sign object holds afterwards.
                    signStore.setFavourite(sign, !sign.isFavourite());
                    if (sign.isFavourite()) {
                        ToastUtils.showToast(ActivityPractice.this,
                                getString(R.string.toast_practice_add_favourites));
                    } else {
                        ToastUtils.showToast(ActivityPractice.this,
                                getString(R.string.toast_practice_removed_favourites));
                    }
                    int imageFavouriteNew = (sign.isFavourite() ? R.drawable.ic_favourite_on : R.drawable.ic_favourite_off);
                    imageFavourite.setImageResource(imageFavouriteNew);
                }
            });

            final ImageView imageSlow = layout.findViewById(R.id.activity_practice_slowAnimation);
            // The tag only ever holds Boolean.FALSE or Boolean.TRUE, which is why the identity
            // check below can tell the two states apart.
            imageSlow.setTag(Boolean.FALSE);
            imageSlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageSlow.getTag() == Boolean.FALSE) {
                        imageSlow.setImageResource(R.drawable.ic_slow_animation_on);
                        imageSlow.setTag(Boolean.TRUE);
                        // A new slow animation is built each time slow mode turns on; turning slow
                        // mode off restores the normal drawable created above.
                        AnimationDrawable slowAnimation = FrameAnimations.createSlowFrameAnimation(mContext, sign.getSignNumber(), sign.getLessonNumber());
                        signImage.setImageDrawable(slowAnimation);
                        ToastUtils.showToast(ActivityPractice.this,
                                getString(R.string.toast_practice_slow_animation));
                    } else {
                        imageSlow.setImageResource(R.drawable.ic_slow_animation_off);
                        imageSlow.setTag(Boolean.FALSE);
                        signImage.setImageDrawable(animationDrawable);
                    }
                    ((AnimationDrawable) signImage.getDrawable()).start();
                }
            });

            // The layout id stored for this position decides which filler adds the card's
            // controls.
            switch (layoutId) {
                case R.layout.activity_practice_learn_sign:
                    fillLearnCard(layout, position);
                    break;
                case R.layout.activity_practice_review_sign:
                    fillReviewCard(layout, position);
                    break;
            }

            container.addView(layout);
            // Cached so that replayAnimation can restart the animation of the selected page.
            viewCache.put(position, layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
            viewCache.remove(position);
            MyApplication.refWatcher.watch(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every attached page, so cards
            // inserted before or after the current one end up at their right positions. Each
            // rebuild runs fillLearnCard or fillReviewCard again, which draws new random answers
            // and, in fast review, a new countdown.
            return POSITION_NONE;
        }

        /**
         * Builds a four-choice question for the sign at position. The correct word goes on
         * whichever button comes first after the shuffle, and three other words come from the same
         * chapter. In FAST_REVIEW it also starts a six-second countdown shown on the session
         * progress bar.
         */
        private void fillReviewCard(ViewGroup layout, int position) {
            // Initialize buttons.
            final List<Button> buttons = new ArrayList<>();
            buttons.add(layout.findViewById(R.id.activity_practice_button1));
            buttons.add(layout.findViewById(R.id.activity_practice_button2));
            buttons.add(layout.findViewById(R.id.activity_practice_button3));
            buttons.add(layout.findViewById(R.id.activity_practice_button4));

            // Get sign and it's chapter and words list.
            final Lesson sign = signs.get(position);
            final int lessonNumber = sign.getLessonNumber();
            Chapter chapter = signStore.getLesson(lessonNumber);
            List<Integer> signNumbers = new ArrayList<>();
            for (Lesson chapterSign : chapter.getSigns()) {
                signNumbers.add(chapterSign.getSignNumber());
            }
            // Removes the first entry equal to this sign's number, as an Integer object rather
            // than an index, so the sign cannot be drawn as its own wrong answer.
            signNumbers.remove((Integer)sign.getSignNumber());

            // Shuffle buttons and pick distinct answers for them.
            Random rand = new Random();
            Collections.shuffle(buttons);
            List<String> answers = new ArrayList<>();
            // The text without ' (2)' is both what is shown and what is compared, so two signs
            // whose words differ only by that suffix count as the same answer.
            answers.add(sign.getWord().replace(" (2)", ""));
            // Draws at random until three more distinct words are found, retrying through i-- on
            // each duplicate. The loop ends only if the chapter holds at least three other
            // distinct words, and an empty signNumbers list makes nextInt throw.
            for (int i = 1; i < 4; i++) {
                // signNumbers holds each sign's getSignNumber value, which is the key passed to
                // getSignByNumber here.
                String answer = chapter.getSignByNumber(signNumbers.get(rand.nextInt(signNumbers.size()))).getWord().replace(" (2)", "");
                if (!answers.contains(answer)) {
                    answers.add(answer);
                } else {
                    i--;
                }
            }

            // Initialize click processing for each button.
            buttons.get(0).setText(answers.get(0));
            buttons.get(0).setOnClickListener(new AnswerClickListener(true, position, buttons));
            buttons.get(0).setTag("true");
            for (int i = 1; i < 4; i++) {
                buttons.get(i).setText(answers.get(i));
                buttons.get(i).setOnClickListener(new AnswerClickListener(false, position, buttons));
            }

            // Initialize progress bar for fast review type.
            if (sessionType.equals("FAST_REVIEW")) {
                // The timer ticks every 10 ms over 6000 ms, and each tick sets the bar to
                // remaining * 100 / 6000, so 3000 ms left shows 50.
                int timerStep = 10;
                int timerLength = 600 * timerStep; // 6 seconds.
                // In fast review the session bar serves as this countdown, starting full.
                progressBar.setProgress(100);
                // Only one countdown runs at a time: a card filled later, such as a neighbouring
                // page or a rebuild after notifyDataSetChanged, cancels and replaces the previous
                // timer, and the position check in onFinish keeps a timer from acting for a card
                // that is not current.
                if (fastReviewTimer != null) fastReviewTimer.cancel();
                fastReviewTimer = new CountDownTimer(timerLength, timerStep) {
                    public void onTick(long l) {
                        progressBar.setProgress((int)(l * 100 / timerLength));
                    }

                    public void onFinish() {
                        progressBar.setProgress(0);
                        // If time run out, this card is still active and user did not elect an option, set buttons.
                        if (pager.getCurrentItem() == position) {
                            buttons.get(0).setOnClickListener(null);
                            buttons.get(0).setBackground(getResources().getDrawable(R.drawable.button_green));

                            for (int i = 1; i < 4; i++) {
                                buttons.get(i).setOnClickListener(null);
                                buttons.get(i).setBackground(getResources().getDrawable(R.drawable.button_red));
                            }

                            // Wait a second and open finish screen.
                            final Handler handlerFinish = new Handler();
                            handlerFinish.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openFinishScreen();
                                    finish();
                                }
                            }, (animateFeedback ? 1000 : 0));
                        }
                    }
                };
                if (startFastTimer) fastReviewTimer.start();
            }
        }

        /**
         * Fills a learn card with the sign's word, an editable hint and a Next button; Next
         * records the sign as learned, counts it and then moves on or ends the session.
         */
        private void fillLearnCard(ViewGroup layout, int position) {
            // Get sign and it's chapter and set sign name.
            final Lesson sign = signs.get(position);

            TextView textSignName = layout.findViewById(R.id.activity_practice_textSignTitle);
            textSignName.setText(sign.getWord());

            final EditText hintField = layout.findViewById(R.id.activity_practice_textSignHint);
            // A blank user hint falls back to the default hint, both here and after saving the
            // hint.
            if (sign.getUserHint().trim().length() == 0) {
                hintField.setText(sign.getDefaultHint());
            } else {
                hintField.setText(sign.getUserHint());
            }

            hintField.clearFocus();
            // TYPE_NULL keeps the hint read-only, with no keyboard, until the edit button switches
            // the field to multi-line text input.
            hintField.setInputType(InputType.TYPE_NULL);
            hintField.setSingleLine(false);
            final TextView saveButton = layout.findViewById(R.id.activity_practice_textSaveButton);
            saveButton.setVisibility(View.GONE);

            final ImageView editButton = layout.findViewById(R.id.activity_practice_imageEditButton);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    hintField.setSingleLine(false);
                    hintField.requestFocus();

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(hintField, InputMethodManager.SHOW_IMPLICIT);
                    }

                    // The save and edit buttons trade places while the hint is being edited.
                    saveButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.INVISIBLE);
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed text is stored as it is, even when blank; a blank saved hint only
                    // changes the field, which falls back to showing the default hint.
                    signStore.setUserHint(sign, hintField.getText().toString());
                    if (sign.getUserHint().trim().length() == 0) {
                        hintField.setText(sign.getDefaultHint());
                    }
                    hintField.clearFocus();
                    hintField.setInputType(InputType.TYPE_NULL);
                    hintField.setSingleLine(false);

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(hintField.getWindowToken(), 0);
                    }

                    saveButton.setVisibility(View.INVISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                }
            });

            final Button nextButton = layout.findViewById(R.id.activity_practice_buttonNext);
            // In SHOW the same button reads Back, takes the blue style and only closes the
            // activity.
            if (sessionType.equals("SHOW")) {
                nextButton.setText(R.string.activity_practice_buttonBack);
                Drawable back = getResources().getDrawable(R.drawable.button_blue_clickable);
                nextButton.setBackground(back);
            }

            // Initialize click processing.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is removed on the first tap, so a double tap can neither count
                    // the sign twice nor skip a card.
                    v.setOnClickListener(null);
                    // Only a sign that is not learned yet is passed to markLearned, so repeating
                    // LEARN does not call it again for the same sign.
                    if (sessionType.equals("LEARN") && !sign.isLearned()) {
                        Date dateNow = new Date();
                        signStore.markLearned(sign, dateNow);
                    }

                    // Retry learn cards inserted after wrong answers in LEARN also reach this
                    // point, and the cap stops them from counting past the signs loaded. Example:
                    // 3 signs with one error give 4 taps on Next but a count of 3, and each
                    // counted tap updates the daily streak.
                    if (sessionType.equals("LEARN") && signsLearned < totalSigns) {
                        signsLearned++;
                        updateDailyStreak();
                    }

                    if (sessionType.equals("SHOW")) {
                        finish();
                    } else {
                        // On the last card the bar is set to (position + 1) * 100 / count, which
                        // is 100, before the finish screen opens. On other cards the same formula
                        // is used, so Next at position 2 of 9 cards sets 3 * 100 / 9 = 33.
                        if (position == getCount() - 1) {
                            sessionProgress.setProgress(
                                    (int)(((double)position + 1) * 100 / ((double)getCount())));

                            ActivityPractice.this.openFinishScreen();
                            ActivityPractice.this.finish();
                        } else {
                            pager.setCurrentItem(position + 1);
                            sessionProgress.setProgress(
                                    (int)(((double)position + 1) * 100 / ((double)getCount())));
                        }
                    }
                }
            });
        }

        /**
         * Pages not built yet or already destroyed have no cached view and are skipped.
         */
        void replayAnimation(int position) {
            View v = viewCache.get(position);
            if (v == null) {
                return;
            }

            ImageView img = v.findViewById(R.id.activity_practice_imageSignAnimation);
            ((AnimationDrawable)img.getDrawable()).stop();
            ((AnimationDrawable)img.getDrawable()).start();
        }

        /**
         * Records one practice for today; reading isDailyGoalComplete both before and after
         * recordPractice is what lets the reminder check below respond only to the change.
         */
        private void updateDailyStreak() {
            Date dateNow = new Date();
            boolean goalWasComplete = streakTracker.isDailyGoalComplete(dateNow);
            streakTracker.recordPractice(dateNow);
            boolean goalIsComplete = streakTracker.isDailyGoalComplete(dateNow);
            // The longest daily streak statistic is set from getStreakDaysOn for today on every
            // counted sign.
            statsStore.setStatistic(StatisticType.LONGEST_DAILY_STREAK,
                    streakTracker.getStreakDaysOn(dateNow));
            // The reminder is rescheduled only when this update completes today's goal.
            if (!goalWasComplete && goalIsComplete) {
                AppInjector.provideReminderScheduler(ActivityPractice.this).scheduleNext();
            }
        }

        /**
         * Click handler for one answer button. The colour and the pause before moving on are fixed
         * when it is constructed: 300 ms for a correct answer and 1000 ms for a wrong one, both 0
         * when animateFeedback is off.
         */
        private class AnswerClickListener implements View.OnClickListener {
            final boolean isCorrect;
            final int position;
            final List<Button> buttons;
            final Drawable feedbackDrawable;
            final int feedbackDelay;

            AnswerClickListener(boolean isCorrect, int position, List<Button> buttons) {
                if (isCorrect) {
                    feedbackDrawable = getResources().getDrawable(R.drawable.button_green);
                    feedbackDelay = (animateFeedback ? 300 : 0);
                } else {
                    feedbackDrawable = getResources().getDrawable(R.drawable.button_red);
                    feedbackDelay = (animateFeedback ? 1000 : 0);
                }
                this.isCorrect = isCorrect;
                this.position = position;
                this.buttons = buttons;
            }

            @Override
            public void onClick(View v) {
                final Lesson sign = signs.get(position);
                final Date dateNow = new Date();
                // setBackground can replace the button's padding with the drawable's own padding,
                // so the left padding read beforehand is put back on all four sides.
                final int padding = v.getPaddingLeft();

                // Set new background, with padding to keep text centered.
                v.setBackground(feedbackDrawable);
                v.setPadding(padding, padding, padding, padding);
                // On a wrong answer the correct button, index 0 of the shared list, is also turned
                // green.
                if (!isCorrect) {
                    buttons.get(0).setBackground(getResources().getDrawable(R.drawable.button_green));
                }

                // Remove click listeners.
                for (Button b: buttons) {
                    b.setOnClickListener(null);
                }

                // A correct answer goes to reviewIfDue, and a wrong one goes to demoteReviewLevel.
                if (isCorrect) {
                    signStore.reviewIfDue(sign, dateNow);
                } else {
                    signStore.demoteReviewLevel(sign);
                }

                // In fast review the countdown stops on any answer. In the other types the bar
                // moves only on a correct answer, since a wrong one inserts cards and keeps the
                // learner on this sign.
                if (sessionType.equals("FAST_REVIEW")) {
                    fastReviewTimer.cancel();
                } else {
                    if (isCorrect) {
                        sessionProgress.setProgress(
                                (int)(((double)position + 1) * 100 / ((double)getCount())));
                    }
                }

                // REVIEW counts correct answers up to the number of signs loaded, while fast
                // review below counts every correct answer with no cap.
                if (isCorrect && sessionType.equals("REVIEW") && signsReviewed < totalSigns) {
                    signsReviewed++;
                    updateDailyStreak();
                }

                if (sessionType.equals("FAST_REVIEW")) {
                    if (isCorrect) {
                        signsReviewed++;
                        updateDailyStreak();
                        reviewStreak++;
                        // A streak of 300 in a session that is not favourites-only marks the
                        // streak as defended; favourites-only sessions also leave the review
                        // statistics alone.
                        if (!favouritesOnly && reviewStreak >= 300) {
                            streakTracker.setStreakDefended(true);
                        }
                        if (!favouritesOnly) {
                            statsStore.setStatistic(StatisticType.LONGEST_REVIEW_STREAK, reviewStreak);
                        }
                        updateStreakText();
                    } else {
                        // Shows the lost heart right away; heartsLeft itself drops in the delayed
                        // runnable below.
                        updateHearts(true);
                    }
                }

                // Wait before showing next fragment.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If error we will show card another two times.
                        if (!isCorrect && !sessionType.equals("FAST_REVIEW")) {
                            errorsMade++;
                            // The same sign returns as a learn card right after this one, followed
                            // by a review card. Example: a wrong answer at position 4 of 9 cards
                            // gives 11 cards, with the learn card at 5 and the review card at 6,
                            // and setCurrentItem below then moves to 5.
                            signs.add(position + 1, sign);
                            viewTypes.add(position + 1, R.layout.activity_practice_learn_sign);
                            signs.add(position + 2, sign);
                            viewTypes.add(position + 2, R.layout.activity_practice_review_sign);
                            notifyDataSetChanged();
                        }

                        if (sessionType.equals("FAST_REVIEW")) {
                            // heartsLeft is tested before it is decremented below, so with N
                            // hearts the session keeps adding cards through N wrong answers and
                            // adds none on the next one. When no card follows, the last-card check
                            // below then ends the session; with 3 hearts that happens on the
                            // fourth wrong answer.
                            if (isCorrect || heartsLeft > 0 || !allowLostHearts) {
                                // On the answer that brings the streak to exactly 100, the elapsed
                                // whole seconds are stored as the fastest-review time, and also
                                // per lesson when a lesson filter is set. Example: reaching it
                                // 250.7 s after the start stores 250.
                                if (reviewStreak == 100) {
                                    int timeNow =
                                            (int) ((new Date().getTime() - timeStart.getTime()) / 1000);
                                    if (!favouritesOnly) {
                                        statsStore.setStatistic(StatisticType.FASTEST_REVIEW_STREAK, timeNow);
                                    }
                                    if (!favouritesOnly && lessonFilter != 0) {
                                        statsStore.setLessonStatistic(lessonFilter, timeNow);
                                    }
                                }

                                // With fastReviewHasFinish on, reaching 100 stops new cards, so
                                // the session ends when the last card is answered; with it off,
                                // cards keep coming until the hearts run out.
                                if (!fastReviewHasFinish || reviewStreak < 100) {
                                    Lesson nextSign;
                                    if (lessonFilter == 0) {
                                        if (favouritesOnly) {
                                            nextSign = signStore.getRandomFavouriteSign();
                                        } else {
                                            nextSign = signStore.getRandomLearnedSign();
                                        }
                                    } else {
                                        if (favouritesOnly) {
                                            nextSign = signStore.getLesson(lessonFilter).pickRandomFavourite();
                                        } else {
                                            // With a lesson filter, new cards come only from that
                                            // lesson. Favourites-only sessions use the favourite
                                            // pick, and other sessions use the learned pick.
                                            nextSign = signStore.getLesson(lessonFilter).pickRandomLearned();
                                        }
                                    }

                                    // A null pick adds no card, so the session ends once the last
                                    // card in the list is answered.
                                    if (nextSign != null) {
                                        signs.add(nextSign);
                                        viewTypes.add(R.layout.activity_practice_review_sign);
                                    }

                                    if (position > 1) {
                                        // Entries two cards behind the current one are set to null
                                        // so the list keeps only recent signs. Those positions
                                        // must never be instantiated again, because
                                        // instantiateItem reads the sign at its position.
                                        signs.set(position - 2, null);
                                    }
                                    notifyDataSetChanged();
                                }
                            }
                            // Decremented only after the continue check above, and only while it
                            // is above zero.
                            if (!isCorrect && heartsLeft > 0) {
                                heartsLeft--;
                            }
                        }

                        // The last card opens the finish screen. This covers the end of LEARN and
                        // REVIEW lists as well as a fast review that added no further card.
                        if (position == getCount() - 1) {
                            ActivityPractice.this.openFinishScreen();
                            ActivityPractice.this.finish();
                        }

                        // Change to next view.
                        pager.setCurrentItem(position + 1);
                    }
                }, feedbackDelay);
            }
        }
    }

    /**
     * The three scored session types ask before leaving, because leaving this way skips the finish
     * screen, and the No button only dismisses the dialog; SHOW closes at once.
     */
    private void showExitDialog() {
        if (sessionType.equals("LEARN")
                || sessionType.equals("REVIEW")
                || sessionType.equals("FAST_REVIEW")) {
            // Create dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(R.string.exit_dialog_title);
            alertDialogBuilder.setMessage(R.string.exit_dialog_message);

            // Set positive button 'Yes'.
            alertDialogBuilder.setPositiveButton(R.string.exit_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });

            // Set negative button 'No'.
            alertDialogBuilder.setNegativeButton(R.string.exit_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // Create and show the alert dialog.
            alertDialogBuilder.show();
        } else {
            finish();
        }
    }

    /**
     * Packs this session's counters and the statistic values read in onCreate, not the current
     * ones, into the extras for ActivityPracticeFinish. Session time is in whole seconds, so
     * 95,400 ms gives 95.
     */
    private void openFinishScreen() {
        int sessionTime = (int)((new Date().getTime() - timeStart.getTime()) / 1000);
        Intent intent = new Intent(ActivityPractice.this, ActivityPracticeFinish.class);
        intent.putExtra("com.example.study.russiansignlanguage.session_type", sessionType);
        intent.putExtra("com.example.study.russiansignlanguage.learned_this_session", signsLearned);
        intent.putExtra("com.example.study.russiansignlanguage.reviewed_this_session", signsReviewed);
        intent.putExtra("com.example.study.russiansignlanguage.errors_this_session", errorsMade);
        intent.putExtra("com.example.study.russiansignlanguage.time_this_session", sessionTime);
        intent.putExtra("com.example.study.russiansignlanguage.trophy_signs_learned", trophySignsLearned);
        intent.putExtra("com.example.study.russiansignlanguage.trophy_longest_review", trophyLongestReview);
        intent.putExtra("com.example.study.russiansignlanguage.trophy_fastest_review", trophyFastestReview);
        intent.putExtra("com.example.study.russiansignlanguage.trophy_lessons_complete", trophyLessonsComplete);
        intent.putExtra("com.example.study.russiansignlanguage.trophy_longest_daily", trophyLongestDaily);
        intent.putExtra("com.example.study.russiansignlanguage.streak_defense", streakDefense);
        startActivity(intent);
    }
}
