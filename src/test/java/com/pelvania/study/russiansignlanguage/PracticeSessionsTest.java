/*
 * Drives whole practice sessions through Robolectric. Each activity is built and set up, the
 * intent it starts is taken from its shadow and opened as the next screen, and the sign
 * repository, statistics repository and SQLite database are read back to see what the session
 * stored. The helpers rely on the practice pager's adapter keeping page views in a field named
 * viewCache, and on correct answer buttons carrying the tag "true". A session is played by tapping
 * the next button on learn cards and the correct answer elsewhere, with the main looper advanced
 * so delayed page changes run. Extras going into practice are read under the IN prefix, and extras
 * going to the finish screen under OUT.
 */
package com.pelvania.study.russiansignlanguage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.InputType;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvania.study.russiansignlanguage.activities.ActivityCourse;
import com.pelvania.study.russiansignlanguage.activities.ActivityLesson;
import com.pelvania.study.russiansignlanguage.activities.ActivityPractice;
import com.pelvania.study.russiansignlanguage.activities.ActivityPracticeDactil;
import com.pelvania.study.russiansignlanguage.activities.ActivityPracticeFinish;
import com.pelvania.study.russiansignlanguage.database.DatabaseHelper;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;
import com.pelvania.study.russiansignlanguage.utils.MiscUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class PracticeSessionsTest extends AppTestBase {

    private static final String IN = "com.pelvania.study.russiansignlanguage.";
    private static final String OUT = "com.example.study.russiansignlanguage.";
    /**
     * The four answer buttons of a quiz card, in the order answer scans them.
     */
    private static final int[] ANSWERS = {R.id.activity_practice_button1, R.id.activity_practice_button2,
            R.id.activity_practice_button3, R.id.activity_practice_button4};

    private SignRepository repo() {
        return AppInjector.provideSignRepository(app);
    }

    private List<Lesson> signs(int lesson) {
        return repo().getLesson(lesson).getSigns();
    }

    /**
     * Builds and sets up the activity with the given intent (null for none), then calls idle
     * before returning the controller.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle();
        return c;
    }

    private ActivityController<ActivityLesson> lesson(int number) throws Exception {
        return open(ActivityLesson.class, new Intent(app, ActivityLesson.class).putExtra(IN + "lesson_number", number));
    }

    /** Clicks a view, then opens the activity it started, checking its class. */
    private static <T extends Activity> T click(Activity from, int id, Class<T> type) throws Exception {
        from.findViewById(id).performClick();
        return follow(from, type);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow, so each started intent can be
     * followed once; its target class is asserted before it is opened.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next).get();
    }

    /**
     * The end of a session shows as the activity finishing after starting ActivityPracticeFinish;
     * the returned intent carries the session counts.
     */
    private static Intent finishIntent(Activity from) {
        assertTrue(from.isFinishing());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityPracticeFinish.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * idleFor moves the main looper clock forward, so callbacks posted with a delay, such as the
     * page change after an answer, run before the next step.
     */
    private static void waitMs(long ms) throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.activity_practice_session_viewPager);
    }

    /** The page the pager shows now. */
    private static View page(Activity a) {
        // Reads the adapter's private view cache by reflection, keyed by page position, since
        // ViewPager has no public way to get the view at an index.
        SparseArray<View> cache = ReflectionHelpers.getField(pager(a).getAdapter(), "viewCache");
        return cache.get(pager(a).getCurrentItem());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Button answer(View card, boolean correct) {
        for (int id : ANSWERS) {
            Button b = card.findViewById(id);
            // A button counts as correct when its tag equals "true". Asking for a wrong one
            // returns the first button with any other tag, null included.
            if ("true".equals(b.getTag()) == correct) return b;
        }
        throw new AssertionError("no answer button");
    }

    /** Answers (or passes a learn card) until the session closes. */
    private static void playToEnd(Activity p) throws Exception {
        // Loops until the activity finishes; the guard caps play at 200 cards, so a session that
        // never ends fails instead of hanging.
        for (int guard = 0; !p.isFinishing() && guard < 200; guard++) {
            View card = page(p);
            View next = card.findViewById(R.id.activity_practice_buttonNext);
            (next != null ? next : answer(card, true)).performClick();
            waitMs(1000);
        }
    }

    private static int resId(ImageView view) {
        // Gives the drawable resource an image was built from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String column(Lesson sign, String column) {
        // Reads one column of the signs row with this sign's uuid straight from the database, as
        // text, so flags come back as "1" or "0". It fails if no row matches.
        try (Cursor c = DatabaseHelper.getDatabase(app).rawQuery("SELECT " + column + " FROM signs WHERE uuid = ?",
                new String[]{sign.getUuid().toString()})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static List<String> ids(List<Lesson> signs) {
        List<String> ids = new ArrayList<>();
        for (Lesson s : signs) ids.add(s.getUuid().toString());
        return ids;
    }

    @Test
    public void learnSessionLearnsFirstUnlearnedSignsAndRequeuesWrongAnswers() throws Exception {
        // With signs 0 and 2 of lesson 1 learned, the first five unlearned signs are 1, 3, 4, 5
        // and 6 in that order, which is the list the learn session must carry.
        repo().markLearned(signs(1).get(0), new Date());
        repo().markLearned(signs(1).get(2), new Date());
        idle();
        ActivityCourse course = open(ActivityCourse.class, null).get();
        List<Lesson> first = new ArrayList<>(signs(1).subList(3, 7));
        first.add(0, signs(1).get(1));
        course.findViewById(R.id.button_start_learning).performClick();
        Intent intent = shadowOf(course).getNextStartedActivity();
        assertEquals("LEARN", intent.getStringExtra(IN + "session_type"));
        assertEquals(ids(first), intent.getStringArrayListExtra(IN + "sign_ids"));
        ActivityPractice p = open(ActivityPractice.class, intent).get();

        View card = page(p);
        assertEquals("Б", text(card, R.id.activity_practice_textSignTitle));
        assertEquals("Буква Б", text(card, R.id.activity_practice_textSignHint));
        ImageView animation = card.findViewById(R.id.activity_practice_imageSignAnimation);
        assertTrue(((AnimationDrawable) animation.getDrawable()).getNumberOfFrames() > 0);
        // The session has 15 pages for five signs. Passing the first learn card marks its sign
        // learned at once, both on the object and in the learned column.
        assertEquals(15, pager(p).getAdapter().getCount());
        card.findViewById(R.id.activity_practice_buttonNext).performClick();
        idle();
        assertTrue(first.get(0).isLearned());
        assertEquals("1", column(first.get(0), "learned"));

        // After the other four learn cards, the sixth page is a quiz card, which has no next
        // button.
        for (int i = 1; i < 5; i++) page(p).findViewById(R.id.activity_practice_buttonNext).performClick();
        idle();
        card = page(p);
        assertNull(card.findViewById(R.id.activity_practice_buttonNext));
        String word = answer(card, true).getText().toString();
        // A wrong answer adds two pages, taking the count from 15 to 17, and the next page shows
        // the sign whose word was the right answer, so that sign is asked again.
        answer(card, false).performClick();
        waitMs(1000);
        assertEquals(17, pager(p).getAdapter().getCount());
        assertEquals(word, text(page(p), R.id.activity_practice_textSignTitle));

        playToEnd(p);
        Intent finish = finishIntent(p);
        // The session reports five learned and one error; the two signs marked earlier plus these
        // five give 7 learned.
        assertEquals(5, finish.getIntExtra(OUT + "learned_this_session", -1));
        assertEquals(1, finish.getIntExtra(OUT + "errors_this_session", -1));
        assertEquals(7, repo().getLearnedSignCount());
    }

    @Test
    public void reviewSessionTakesDueSignsFirstElseRandomLearned() throws Exception {
        List<Lesson> l2 = signs(2);
        // The first two signs were reviewed five hours ago and are due, while the rest, reviewed
        // now, are not. The course screen shows 2 due, and the review carries exactly those two
        // signs.
        Date old = new Date(System.currentTimeMillis() - 5 * 3600_000L);
        for (int i = 0; i < l2.size(); i++) repo().markLearned(l2.get(i), i < 2 ? old : new Date());
        idle();
        ActivityController<ActivityCourse> course = open(ActivityCourse.class, null);
        assertEquals("2", text(course.get().findViewById(android.R.id.content), R.id.text_review_number));
        ActivityPractice p = click(course.get(), R.id.button_start_review, ActivityPractice.class);
        assertEquals("REVIEW", p.getIntent().getStringExtra(IN + "session_type"));
        assertEquals(new HashSet<>(ids(l2.subList(0, 2))),
                new HashSet<>(p.getIntent().getStringArrayListExtra(IN + "sign_ids")));
        // Two review signs give 6 pages, and the first card shows four different answer texts.
        assertEquals(6, pager(p).getAdapter().getCount());
        HashSet<String> texts = new HashSet<>();
        for (int id : ANSWERS) texts.add(text(page(p), id));
        assertEquals(4, texts.size());

        playToEnd(p);
        Intent finish = finishIntent(p);
        assertEquals(2, finish.getIntExtra(OUT + "reviewed_this_session", -1));
        assertEquals(0, finish.getIntExtra(OUT + "errors_this_session", -1));
        // One correct review sets review level 1, stores "1" as review_period, and leaves nothing
        // due.
        assertEquals(1, l2.get(0).getReviewLevel());
        assertEquals("1", column(l2.get(1), "review_period"));
        assertEquals(0, repo().getDueCount());

        // With nothing due, starting review again after the course resumes must draw from all
        // learned signs of lesson 2 instead.
        course.pause().resume();
        idle();
        course.get().findViewById(R.id.button_start_review).performClick();
        Intent again = shadowOf(course.get()).getNextStartedActivity();
        assertEquals(new HashSet<>(ids(l2)), new HashSet<>(again.getStringArrayListExtra(IN + "sign_ids")));
    }

    @Test
    public void fastReviewRecordsStreakTrophiesAndHearts() throws Exception {
        // With lesson 2 fully learned, the lesson screen's fast review runs with lesson_filter 2.
        repo().markLessonLearned(2, new Date());
        idle();
        ActivityController<ActivityLesson> lesson = lesson(2);
        ActivityPractice p = click(lesson.get(), R.id.button_fast_review, ActivityPractice.class);
        assertEquals("FAST_REVIEW", p.getIntent().getStringExtra(IN + "session_type"));
        assertEquals(2, p.getIntent().getIntExtra(IN + "lesson_filter", 0));
        for (int i = 1; i <= 100; i++) {
            // Before the 100th answer, timeStart is moved 200 seconds back, so the streak of 100
            // is timed at about 200 seconds. The fastest streak must be 200 to 204 seconds, and
            // lesson 2's statistic gets the same value.
            if (i == 100) ReflectionHelpers.setField(p, "timeStart", new Date(System.currentTimeMillis() - 200_000L));
            answer(page(p), true).performClick();
            waitMs(300);
        }
        assertEquals("100", text(p.getWindow().getDecorView(), R.id.menu_review_streak_textCurrentReviewStreak));
        assertEquals(100, finishIntent(p).getIntExtra(OUT + "reviewed_this_session", -1));
        StatisticsRepository stats = AppInjector.provideStatisticsRepository(app);
        assertEquals(100, stats.getStatisticValue(StatisticType.LONGEST_REVIEW_STREAK));
        int time = stats.getStatisticValue(StatisticType.FASTEST_REVIEW_STREAK);
        assertTrue(String.valueOf(time), time >= 200 && time < 205);
        assertEquals(time, stats.getLessonStatistic(2).getValue());

        lesson.pause().resume();
        idle();
        assertEquals(MiscUtils.formatSeconds(time), text(lesson.get().findViewById(android.R.id.content),
                R.id.activity_lesson_textFastestReviewValue));
        // A fastest time near 200 seconds shows the gold crown on the lesson screen.
        assertEquals(R.drawable.ic_crown_gold_shadowed,
                resId(lesson.get().findViewById(R.id.activity_lesson_imageFastestReview)));

        // One favourite sign gives a favourites-only fast review, whose menu shows one heart and
        // hides the second.
        repo().setFavourite(signs(2).get(0), true);
        lesson.pause().resume();
        idle();
        lesson.get().findViewById(R.id.button_options).performClick();
        ActivityPractice f = click(lesson.get(), R.id.button_fast_review_favourites, ActivityPractice.class);
        assertTrue(f.getIntent().getBooleanExtra(IN + "favourites_only", false));
        View decor = f.getWindow().getDecorView();
        ImageView heart = decor.findViewById(R.id.menu_review_imageHeart1);
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertEquals(View.GONE, decor.findViewById(R.id.menu_review_imageHeart2).getVisibility());
        // A wrong answer breaks the heart at once. After one second the session is still open with
        // two pages, and it finishes only after ten more. The longest streak stays 100, since this
        // session built none.
        answer(page(f), false).performClick();
        assertEquals(R.drawable.ic_heart_broken, resId(heart));
        waitMs(1000);
        assertFalse(f.isFinishing());
        assertEquals(2, pager(f).getAdapter().getCount());
        waitMs(10_000);
        finishIntent(f);
        assertEquals(100, stats.getStatisticValue(StatisticType.LONGEST_REVIEW_STREAK));
    }

    @Test
    public void showSignSwipesThroughLessonAndBackCloses() throws Exception {
        ActivityLesson lesson = lesson(2).get();
        RecyclerView list = lesson.findViewById(R.id.activity_lesson_recyclerSigns);
        // Binds row 2 by hand and clicks the parent of its title view, which must open a SHOW
        // session at page 2 on that sign.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 2);
        ((View) row.itemView.findViewById(R.id.list_item_sign_textSignTitle).getParent()).performClick();
        Intent intent = shadowOf(lesson).getNextStartedActivity();
        assertEquals("SHOW", intent.getStringExtra(IN + "session_type"));
        ActivityPractice p = open(ActivityPractice.class, intent).get();
        ViewPager pager = pager(p);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(signs(2).get(2).getWord(), text(page(p), R.id.activity_practice_textSignTitle));

        // Simulates a swipe from 90% to 10% of the width in ten moves of 8% each over 110 ms,
        // enough for the pager to settle on the next page.
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int k = 1; k <= 10; k++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * k), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        waitMs(1000);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(signs(2).get(3).getWord(), text(page(p), R.id.activity_practice_textSignTitle));

        // In SHOW mode the next button reads Back. It closes the activity without starting another
        // one or marking the shown sign learned.
        Button back = page(p).findViewById(R.id.activity_practice_buttonNext);
        assertEquals(p.getString(R.string.activity_practice_buttonBack), back.getText().toString());
        back.performClick();
        assertTrue(p.isFinishing());
        assertNull(shadowOf(p).getNextStartedActivity());
        assertFalse(signs(2).get(3).isLearned());
    }

    @Test
    public void cardSavesHintTogglesFavouriteAndSlowAnimation() throws Exception {
        // Starting to learn lesson 3 opens on its first sign, with the default hint shown and no
        // save button.
        ActivityPractice p = click(lesson(3).get(), R.id.button_start_learning, ActivityPractice.class);
        Lesson sign = signs(3).get(0);
        View card = page(p);
        EditText hint = card.findViewById(R.id.activity_practice_textSignHint);
        View save = card.findViewById(R.id.activity_practice_textSaveButton);
        assertEquals(sign.getDefaultHint(), hint.getText().toString());
        assertEquals(View.GONE, save.getVisibility());
        // The edit button shows save. Saving makes the hint read-only (input type none) and stores
        // the text on the sign and in sign_user_hint.
        card.findViewById(R.id.activity_practice_imageEditButton).performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        hint.setText("Ладонь к щеке");
        save.performClick();
        idle();
        assertEquals(InputType.TYPE_NULL, hint.getInputType());
        assertEquals("Ладонь к щеке", sign.getUserHint());
        assertEquals("Ладонь к щеке", column(sign, "sign_user_hint"));

        // Each tap flips the favourite icon and the favourite column, and adding to favourites
        // shows a toast.
        ImageView fav = card.findViewById(R.id.activity_practice_imageFavourite);
        fav.performClick();
        idle();
        assertEquals(R.drawable.ic_favourite_on, resId(fav));
        assertEquals(p.getString(R.string.toast_practice_add_favourites), ShadowToast.getTextOfLatestToast());
        assertEquals("1", column(sign, "favourite"));
        fav.performClick();
        idle();
        assertEquals(R.drawable.ic_favourite_off, resId(fav));
        assertEquals("0", column(sign, "favourite"));

        ImageView slow = card.findViewById(R.id.activity_practice_slowAnimation);
        ImageView animation = card.findViewById(R.id.activity_practice_imageSignAnimation);
        // Slow mode swaps in a different drawable, and turning it off restores the very same
        // normal drawable object.
        Object normal = animation.getDrawable();
        slow.performClick();
        assertEquals(R.drawable.ic_slow_animation_on, resId(slow));
        assertNotSame(normal, animation.getDrawable());
        slow.performClick();
        assertEquals(R.drawable.ic_slow_animation_off, resId(slow));
        assertSame(normal, animation.getDrawable());
    }

    @Test
    public void dactilPracticeChecksWordsKeepsStreakAndExitsToFinish() throws Exception {
        // Fingerspelling practice starts once lesson 1 is fully learned, and the first word it
        // offers must be a letter word.
        repo().markLessonLearned(1, new Date());
        idle();
        ActivityCourse course = open(ActivityCourse.class, null).get();
        course.findViewById(R.id.button_options).performClick();
        ActivityPracticeDactil d = click(course, R.id.button_fast_review_dactil, ActivityPracticeDactil.class);
        String word = d.getIntent().getStringArrayListExtra(IN + "words").get(0);
        assertTrue(MiscUtils.isLetterWord(word));

        View card = page(d);
        // The animation has one frame per letter of the word, each lasting 1500 ms at first, and
        // the word stays hidden until checked.
        assertEquals(word.length(), ((AnimationDrawable) ((ImageView) card.findViewById(
                R.id.activity_practice_dactil_imageSignAnimation)).getDrawable()).getNumberOfFrames());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.activity_practice_dactil_textWord).getVisibility());
        assertEquals(1500, ((AnimationDrawable) ((ImageView) card.findViewById(
                R.id.activity_practice_dactil_imageSignAnimation)).getDrawable()).getDuration(0));
        ((EditText) card.findViewById(R.id.activity_practice_dactil_textAnswer)).setText(" " + word.toUpperCase() + " ");
        card.findViewById(R.id.activity_practice_dactil_buttonCheck).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.activity_practice_dactil_textWord).getVisibility());
        assertEquals("1", text(d.getWindow().getDecorView(), R.id.menu_review_streak_textCurrentReviewStreak));
        card.findViewById(R.id.activity_practice_dactil_buttonNext).performClick();
        idle();
        assertEquals(1, pager(d).getCurrentItem());
        card = page(d);
        // After a right answer, the next card's frames run a little faster: over 1400 ms but under
        // 1500 ms.
        int faster = ((AnimationDrawable) ((ImageView) card.findViewById(
                R.id.activity_practice_dactil_imageSignAnimation)).getDrawable()).getDuration(0);
        assertTrue(faster > 1400 && faster < 1500);
        ((EditText) card.findViewById(R.id.activity_practice_dactil_textAnswer)).setText("нет");
        card.findViewById(R.id.activity_practice_dactil_buttonCheck).performClick();
        assertEquals("0", text(d.getWindow().getDecorView(), R.id.menu_review_streak_textCurrentReviewStreak));

        // Back asks for confirmation, and its positive button ends the session at the finish
        // screen with one review and one error.
        d.onBackPressed();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent finish = finishIntent(d);
        assertEquals("FAST_REVIEW_DACTIL", finish.getStringExtra(OUT + "session_type"));
        assertEquals(1, finish.getIntExtra(OUT + "reviewed_this_session", -1));
        assertEquals(1, finish.getIntExtra(OUT + "errors_this_session", -1));
    }

    @Test
    public void finishScreenShowsCountsChangedTrophyGoalAndStreak() throws Exception {
        // The settings are two learn items, one repetition and two practices for the daily goal.
        // With 138 signs learned beforehand, the session adds 2, making 140.
        AppInjector.providePreferences(app).setLearnItems(2);
        AppInjector.providePreferences(app).setLearnRepetitions(1);
        AppInjector.providePreferences(app).setPracticesToStreak(2);
        int learned = 0;
        for (Chapter c : repo().getLessons()) {
            for (Lesson s : c.getSigns()) if (learned++ < 138) repo().markLearned(s, new Date());
        }
        idle();
        ActivityPractice p = click(open(ActivityCourse.class, null).get(), R.id.button_start_learning, ActivityPractice.class);
        playToEnd(p);
        Intent intent = finishIntent(p);
        // trophy_signs_learned carries the count from before the session, 138. The finish screen
        // shows the new 140 beside it with a bronze crown and hides the streak and review
        // trophies.
        assertEquals(138, intent.getIntExtra(OUT + "trophy_signs_learned", -1));
        ActivityPracticeFinish f = open(ActivityPracticeFinish.class, intent).get();
        View root = f.findViewById(android.R.id.content);

        assertEquals(f.getString(R.string.activity_practice_finish_signsLearned), text(root, R.id.activity_practice_finish_textSigns));
        assertEquals("2", text(root, R.id.activity_practice_finish_textSignsStat));
        assertEquals("0", text(root, R.id.activity_practice_finish_textErrorStat));
        assertEquals(MiscUtils.formatSeconds(intent.getIntExtra(OUT + "time_this_session", -1)),
                text(root, R.id.activity_practice_finish_textTimeStat));
        View trophy = f.findViewById(R.id.activity_practice_finish_layoutSignsLearned);
        assertEquals(View.VISIBLE, trophy.getVisibility());
        assertEquals(View.VISIBLE, f.findViewById(R.id.activity_practice_finish_divider_trophies).getVisibility());
        assertEquals("140", text(trophy, R.id.activity_practice_finish_textValueNew));
        assertEquals("138", text(trophy, R.id.activity_practice_finish_textTrophyValue));
        assertEquals(R.drawable.ic_crown_bronze_shadowed, resId(trophy.findViewById(R.id.activity_practice_finish_imageTrophyNew)));
        assertEquals(View.GONE, f.findViewById(R.id.activity_practice_finish_layoutLongestStreak).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.activity_practice_finish_layoutLongestReview).getVisibility());
        // The daily goal reads 2/2 and is marked complete, and the streak shows one day.
        assertEquals("2/2", text(root, R.id.activity_practice_finish_textCurrentGoal));
        assertEquals(f.getString(R.string.activity_practice_finish_goalComplete),
                text(root, R.id.activity_practice_finish_textGoalComplete));
        assertEquals("1 день", text(root, R.id.activity_practice_finish_textCurrentStreakValue));
        assertEquals(View.VISIBLE, f.findViewById(R.id.activity_practice_finish_textCurrentStreakValue).getVisibility());

        // Next closes the finish screen.
        f.findViewById(R.id.activity_practice_finish_buttonNext).performClick();
        assertTrue(f.isFinishing());
    }
}
