/*
 * Drives the course list, lesson, text chapter, search, trophies, settings and daily-streak
 * screens under Robolectric, entering each the way a user reaches it. Progress is first seeded
 * through the repositories that AppInjector provides. The helpers bind one RecyclerView row by
 * hand through its adapter, click the card around a title, and read the intent that click starts,
 * so no layout pass is needed. Most writes are followed by idle() before a screen opens. job16
 * ends with a process restart to check that the streak data was stored.
 */
package com.pelvania.study.russiansignlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvania.study.russiansignlanguage.activities.ActivityCourse;
import com.pelvania.study.russiansignlanguage.activities.ActivityLesson;
import com.pelvania.study.russiansignlanguage.activities.ActivityLessonText;
import com.pelvania.study.russiansignlanguage.activities.ActivityPractice;
import com.pelvania.study.russiansignlanguage.activities.ActivitySearch;
import com.pelvania.study.russiansignlanguage.activities.ActivitySettings;
import com.pelvania.study.russiansignlanguage.activities.ActivitySplash;
import com.pelvania.study.russiansignlanguage.activities.ActivityTrophies;
import com.pelvania.study.russiansignlanguage.database.DatabaseHelper;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;
import com.pelvania.study.russiansignlanguage.model.TextChapter;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 1-4, 12, 13, 15, 16 of the guide, each started where the user starts it. */
public class CourseScreensTest extends AppTestBase {

    /**
     * Title views of a course row and of a sign row; the card that takes clicks is the parent of
     * each.
     */
    private static final int TITLE = R.id.list_item_lesson_textLessonTitle;
    private static final int SIGN = R.id.list_item_sign_textSignTitle;

    private SignRepository repo() { return AppInjector.provideSignRepository(app); }
    private StatisticsRepository stats() { return AppInjector.provideStatisticsRepository(app); }
    private UserProgressStore store() { return AppInjector.provideUserProgressStore(app); }
    private Settings prefs() { return AppInjector.providePreferences(app); }

    /**
     * setup() takes the activity through create, start, resume and makes it visible, so its lists
     * are already bound when returned.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The long constant keeps the product in long arithmetic; five hours is 18,000,000
     * milliseconds.
     */
    private static Date hoursAgo(int hours) { return new Date(System.currentTimeMillis() - hours * 3600000L); }

    private static RecyclerView list(Activity a, int id) { return a.findViewById(id); }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Clicks go to the title's parent, the view the tests expect to carry the row's click and
     * long-click listeners.
     */
    private static View card(View row, int titleId) { return (View) row.findViewById(titleId).getParent(); }

    private static Intent tap(View row, int titleId) {
        card(row, titleId).performClick();
        // Robolectric records activity starts on the application shadow, so the intent is read
        // from there.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private static int vis(View v, int id) { return v.findViewById(id).getVisibility(); }

    private static int image(View v, int id) {
        // Drawables are compared by the resource id Robolectric recorded when they were created,
        // so a crown check is an id equality.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Sign titles in adapter order, each row bound on its own.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i), SIGN));
        return out;
    }

    private static List<String> words(Chapter chapter) {
        List<String> out = new ArrayList<>();
        for (Lesson sign : chapter.getSigns()) out.add(sign.getWord());
        return out;
    }

    @Test
    public void job1_splashOpensCourseInLessonOrder() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityCourse.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        RecyclerView rows = list(open(ActivityCourse.class, next), R.id.course_recycler_view);
        // 33 rows: 28 lessons interleaved with 5 text chapters.
        assertEquals(33, rows.getAdapter().getItemCount());
        List<Integer> textRows = new ArrayList<>();
        int lesson = 0;
        for (int i = 0; i < 33; i++) {
            View r = row(rows, i);
            // Text chapter rows have no number view. The count of text rows seen so far gives the
            // 1-based chapter number passed to getTextChapter.
            if (r.findViewById(R.id.list_lesson_text_LessonNumber) == null) {
                textRows.add(i);
                assertEquals(repo().getTextChapter(textRows.size()).getTitle(), text(r, TITLE));
            } else {
                lesson++;
                // Lesson numbers are zero-padded to two digits, so lesson 7 shows 07.
                assertEquals(String.format(Locale.US, "%02d", lesson), text(r, R.id.list_lesson_text_LessonNumber));
                assertEquals(repo().getLesson(lesson).getTitle(), text(r, TITLE));
            }
        }
        // Text chapters sit at positions 0, 1, 4, 8 and 10. Lesson 1 is therefore row 2, lesson 2
        // row 3 and lesson 3 row 5, as the later tests assume.
        assertEquals(Arrays.asList(0, 1, 4, 8, 10), textRows);
        assertEquals(28, lesson);
        assertEquals(32, repo().getLesson(1).getSignCount());
        // The repository's sign count matches the row count of the signs table.
        assertEquals(repo().getSignCount(), DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(app), "signs"));
    }

    @Test
    public void job2_courseRowsButtonsAndMenu() throws Exception {
        repo().markLessonLearned(1, new Date());
        repo().markLearned(repo().getLesson(2).getSignByNumber(1), new Date());
        // A lesson statistic of 200 shows gold on this row, while 250 in job3 shows silver, so a
        // smaller value earns a better crown.
        stats().setLessonStatistic(1, 200);
        idle();
        ActivityCourse course = open(ActivityCourse.class, null);
        RecyclerView rows = list(course, R.id.course_recycler_view);
        // Rows 2 and 3 are lessons 1 and 2.
        View done = row(rows, 2), half = row(rows, 3);
        assertEquals("01", text(done, R.id.list_lesson_text_LessonNumber));
        assertEquals(100, ((ProgressBar) done.findViewById(R.id.list_item_lesson_progressLesson)).getProgress());
        assertEquals(View.VISIBLE, vis(done, R.id.list_item_lesson_imageLearned));
        assertEquals(View.VISIBLE, vis(done, R.id.list_item_lesson_imageCrown));
        assertEquals(R.drawable.ic_crown_gold_shadowed, image(done, R.id.list_item_lesson_imageCrown));
        // One learned sign gives integer percent 100 divided by the lesson's sign count; a 25-sign
        // lesson would show 4.
        assertEquals(100 / repo().getLesson(2).getSignCount(),
                ((ProgressBar) half.findViewById(R.id.list_item_lesson_progressLesson)).getProgress());
        assertEquals(View.GONE, vis(half, R.id.list_item_lesson_imageLearned));
        assertEquals(View.GONE, vis(half, R.id.list_item_lesson_imageCrown));
        // Row 0 is a text chapter that has not been opened, so it has no learned mark.
        assertEquals(View.GONE, vis(row(rows, 0), R.id.list_item_lesson_imageLearned));

        // Filter 0: all lessons, so learning stays open while lesson 1 is done.
        for (int id : new int[]{R.id.button_start_learning, R.id.button_start_review,
                R.id.button_fast_review, R.id.button_options}) {
            assertEquals(View.VISIBLE, course.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, course.findViewById(R.id.button_fast_review_dactil).getVisibility());

        int[] items = {R.id.menu_activity_course_search, R.id.menu_activity_course_settings, R.id.menu_activity_course_trophy};
        Class<?>[] screens = {ActivitySearch.class, ActivitySettings.class, ActivityTrophies.class};
        // Items and screens are paired by index: each menu item must be handled and start its
        // matching activity.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(course).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void job3_lessonRowOpensLessonScreen() throws Exception {
        // The lesson is marked learned five hours back; the screen below counts all six of its
        // signs as due for review.
        repo().markLessonLearned(3, hoursAgo(5));
        stats().setLessonStatistic(3, 250);
        idle();
        RecyclerView rows = list(open(ActivityCourse.class, null), R.id.course_recycler_view);
        // Row 5 is lesson 3, since text chapters take rows 0, 1 and 4.
        Intent intent = tap(row(rows, 5), TITLE);
        assertEquals(ActivityLesson.class.getName(), intent.getComponent().getClassName());
        ActivityLesson screen = open(ActivityLesson.class, intent);
        Chapter lesson = repo().getLesson(3);
        View root = screen.getWindow().getDecorView();
        assertEquals("03. " + lesson.getTitle(), text(root, R.id.activity_lesson_textLessonTitle));
        assertEquals(words(lesson), titles(list(screen, R.id.activity_lesson_recyclerSigns)));
        assertEquals("6/6", text(root, R.id.activity_lesson_textSignsLearnedValue));
        // 250 seconds shows as 4 minutes 10 seconds (4 × 60 + 10) with Cyrillic unit letters, and
        // earns silver.
        assertEquals("4\u043c10\u0441", text(root, R.id.activity_lesson_textFastestReviewValue));
        assertEquals(R.drawable.ic_crown_silver_shadowed, image(root, R.id.activity_lesson_imageFastestReview));
        // Buttons count this lesson only: all learned and all due.
        assertEquals(View.GONE, vis(root, R.id.button_start_learning));
        assertEquals(View.VISIBLE, vis(root, R.id.button_start_review));
        assertEquals("6", text(root, R.id.text_review_number));
        assertEquals(View.VISIBLE, vis(root, R.id.button_fast_review));
        assertEquals(View.GONE, vis(root, R.id.button_options));
    }

    @Test
    public void job4_textRowShowsChapterAndMarksItLearned() {
        ActivityCourse course = open(ActivityCourse.class, null);
        RecyclerView rows = list(course, R.id.course_recycler_view);
        // Row 4 is the third text chapter.
        Intent intent = tap(row(rows, 4), TITLE);
        assertEquals(ActivityLessonText.class.getName(), intent.getComponent().getClassName());
        ActivityLessonText screen = open(ActivityLessonText.class, intent);
        View root = screen.getWindow().getDecorView();
        assertEquals("Лексика", text(root, R.id.activity_lesson_text_tvLessonTitle));
        String body = text(root, R.id.activity_lesson_tvLessonText);
        // The body is rendered from HTML, so the text shows with no paragraph tags.
        assertTrue(body, body.contains("Жест складывается") && !body.contains("<p>"));
        // Opening the screen alone marks text chapter 3 learned, before Next is pressed.
        assertTrue(prefs().isTextLessonLearned(3));
        // Rebinding row 4 shows the new learned mark; row 8, the fourth text chapter, stays
        // unmarked.
        assertEquals(View.VISIBLE, vis(row(rows, 4), R.id.list_item_lesson_imageLearned));
        assertEquals(View.GONE, vis(row(rows, 8), R.id.list_item_lesson_imageLearned));
        screen.findViewById(R.id.activity_lesson_text_buttonNext).performClick();
        assertTrue(screen.isFinishing());
    }

    private static void awaitSearch(ActivitySearch search) throws Exception {
        // Each search runs on a thread kept in a private field. Joining it, capped at ten seconds,
        // then idling the main looper lets the posted results reach the adapter.
        Field field = ActivitySearch.class.getDeclaredField("searchThread");
        field.setAccessible(true);
        ((Thread) field.get(search)).join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ActivitySearch search, int id) throws Exception {
        // A filter click starts a new search, which is awaited before results are read.
        search.findViewById(id).performClick();
        awaitSearch(search);
    }

    @Test
    public void job12_searchQueryFiltersSortAndShow() throws Exception {
        // Lesson 2 is learned five hours back and lesson 3 just now. The review filter below then
        // lists only lesson 2, and the learned filter lists both.
        repo().markLessonLearned(2, hoursAgo(5));
        repo().markLessonLearned(3, new Date());
        // Sign 2 of lesson 3 becomes the only favourite; the favourite filter below expects it to
        // read Папа.
        repo().setFavourite(repo().getLesson(3).getSignByNumber(2), true);
        idle();
        ActivitySearch search = open(ActivitySearch.class, null);
        awaitSearch(search);
        RecyclerView results = list(search, R.id.activity_search_recyclerSearchResults);
        // With an empty query, every sign is listed.
        assertEquals(repo().getSignCount(), results.getAdapter().getItemCount());

        // The search for "П" ends after the newer one for "ПА", whose results must stay.
        CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        Thread[] slow = new Thread[1];
        SignRepository real = repo();
        // The activity's repository is swapped for a proxy. The first call, from the first search
        // thread, blocks until released; every later call goes straight to the real repository.
        ReflectionHelpers.setField(search, "signRepository", Proxy.newProxyInstance(
                SignRepository.class.getClassLoader(), new Class<?>[]{SignRepository.class}, (proxy, method, args) -> {
                    if (slow[0] == null) {
                        slow[0] = Thread.currentThread();
                        entered.countDown();
                        release.await(10, TimeUnit.SECONDS);
                    }
                    return method.invoke(real, args);
                }));
        ((EditText) search.findViewById(R.id.activity_search_textSearchQuery)).setText("П");
        // Waits until the П search is inside the repository before ПА is typed.
        entered.await(10, TimeUnit.SECONDS);
        ((EditText) search.findViewById(R.id.activity_search_textSearchQuery)).setText("ПА");
        // The ПА search completes while the П search is still blocked.
        awaitSearch(search);
        // Only now does the older П search go on, so its results arrive after the newer ones.
        release.countDown();
        slow[0].join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = titles(results);
        assertTrue(found.contains("Папа"));
        // Every shown title contains па, so the late results for the shorter query did not replace
        // the newer list.
        for (String title : found) assertTrue(title, title.toLowerCase().contains("па"));
        ((EditText) search.findViewById(R.id.activity_search_textSearchQuery)).setText("");
        awaitSearch(search);

        // Filters toggle: a second click on the review filter turns it off before the learned
        // filter is turned on.
        click(search, R.id.activity_search_imageReviewFilter);
        assertEquals(words(repo().getLesson(2)), titles(results));
        click(search, R.id.activity_search_imageReviewFilter);
        click(search, R.id.activity_search_imageLearnedFilter);
        List<String> learned = new ArrayList<>(words(repo().getLesson(2)));
        learned.addAll(words(repo().getLesson(3)));
        // Without sorting, results follow lesson order: lesson 2's signs, then lesson 3's.
        assertEquals(learned, titles(results));
        click(search, R.id.activity_search_imageFavouriteFilter);
        assertEquals(Arrays.asList("Папа"), titles(results));
        click(search, R.id.activity_search_imageFavouriteFilter);
        click(search, R.id.activity_search_imageSort);
        // The sort button orders titles by Russian collation, matched here with a ru-RU Collator.
        learned.sort(Collator.getInstance(new Locale("ru", "RU")));
        assertEquals(learned, titles(results));

        // Tapping the second row opens practice in SHOW mode at index 1, carrying the ids of the
        // whole sorted result list.
        Intent show = tap(row(results, 1), SIGN);
        assertEquals(ActivityPractice.class.getName(), show.getComponent().getClassName());
        assertEquals("SHOW", show.getStringExtra("com.pelvania.study.russiansignlanguage.session_type"));
        assertEquals(1, show.getIntExtra("com.pelvania.study.russiansignlanguage.initial_position", -1));
        ArrayList<String> ids = show.getStringArrayListExtra("com.pelvania.study.russiansignlanguage.sign_ids");
        assertEquals(learned.size(), ids.size());
        // The ids follow the displayed order, so id 1 maps back to the second sorted word.
        assertEquals(learned.get(1), repo().getSignByUuid(UUID.fromString(ids.get(1))).getWord());
    }

    @Test
    public void job13_trophiesShowValuesCrownsAndHints() {
        repo().markLessonLearned(1, new Date());
        stats().setStatistic(StatisticType.LONGEST_REVIEW_STREAK, 1000);
        stats().setStatistic(StatisticType.FASTEST_REVIEW_STREAK, 250);
        stats().setStatistic(StatisticType.LONGEST_DAILY_STREAK, 10);
        // Statistics for lessons 1 to 3 make the lessons-complete trophy read 3/28, though only
        // lesson 1 is marked learned.
        for (int i = 1; i <= 3; i++) stats().setLessonStatistic(i, 200);
        store().recordPractice(new Date());
        store().setStreakDefended(true);
        ActivityTrophies screen = open(ActivityTrophies.class, null);
        View root = screen.getWindow().getDecorView();
        String[] keys = {"SignsLearned", "LongestReview", "FastestReview", "LessonsComplete", "LongestStreak"};
        // Expected texts in key order: lesson 1's 32 signs learned, a review streak of 1000, 250
        // seconds as 4м10с, 3 of 28 lessons, and a 10-day streak.
        String[] values = {"32/" + repo().getSignCount(), "1000", "4\u043c10\u0441", "3/28", "10"};
        // 1000 reaches gold at the 100/300/1000 thresholds that the hint shows; the learned-signs
        // trophy has no crown yet at 32 signs.
        int[] crowns = {R.drawable.ic_crown_empty, R.drawable.ic_crown_gold_shadowed,
                R.drawable.ic_crown_silver_shadowed, R.drawable.ic_crown_bronze_shadowed, R.drawable.ic_crown_bronze_shadowed};
        for (int i = 0; i < keys.length; i++) {
            // View ids are built from the key, for example
            // activity_trophies_textLongestReviewValue, and resolved by name.
            assertEquals(values[i], text(root, id("activity_trophies_text" + keys[i] + "Value")));
            assertEquals(keys[i], crowns[i], image(root, id("activity_trophies_image" + keys[i])));
        }
        View hint = root.findViewById(R.id.activity_trophies_longestReviewHint);
        assertEquals(View.GONE, hint.getVisibility());
        // Tapping a trophy row shows its hint, and tapping the hint hides it again.
        root.findViewById(R.id.activity_trophies_layoutLongestReview).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("100 300 1000", text(hint, R.id.activity_trophies_values_textBronzeValue) + " "
                + text(hint, R.id.activity_trophies_values_textSilverValue) + " " + text(hint, R.id.activity_trophies_values_textGoldValue));
        assertEquals(View.VISIBLE, vis(hint, R.id.activity_trophies_values_imageDefense));
        assertEquals(View.VISIBLE, vis(hint, R.id.activity_trophies_values_imageHeart));
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        View other = root.findViewById(R.id.activity_trophies_fastestReviewHint);
        // The fastest-review hint gives thresholds as times, bronze being 6м0с, that is 360
        // seconds. Its defense and heart icons are INVISIBLE, so they keep their space, and the
        // heart label shows the hidden-value string.
        assertEquals("6\u043c0\u0441", text(other, R.id.activity_trophies_values_textBronzeValue));
        assertEquals(View.INVISIBLE, vis(other, R.id.activity_trophies_values_imageDefense));
        assertEquals(View.INVISIBLE, vis(other, R.id.activity_trophies_values_imageHeart));
        assertEquals(screen.getString(R.string.activity_trophies_values_hidden), text(other, R.id.activity_trophies_values_textHeart));
    }

    /**
     * Resolves a view id from its resource name at run time.
     */
    private int id(String name) { return app.getResources().getIdentifier(name, "id", app.getPackageName()); }

    /**
     * Long-presses a lesson card to open the developer menu, which must list five actions. It
     * picks one, confirms the follow-up dialog, waits for the queued work, and checks that the
     * menu has closed.
     */
    private static void dev(RecyclerView rows, int position, int item) throws Exception {
        assertTrue(card(row(rows, position), TITLE).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, menu.getListView().getAdapter().getCount());
        menu.getListView().performItemClick(null, item, item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(menu.isShowing());
    }

    @Test
    public void job15_developerOptionsOnLessonRows() throws Exception {
        ActivityCourse course = open(ActivityCourse.class, null);
        RecyclerView rows = list(course, R.id.course_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Before unlocking, the long press is not handled. The holder comes from the laid-out
        // list, after idling the looper.
        assertFalse(card(rows.findViewHolderForAdapterPosition(3).itemView, TITLE).performLongClick());
        View version = open(ActivitySettings.class, null).findViewById(R.id.activity_settings_layoutVersion);
        // Seven taps on the version row unlock developer options; the static flag that AppTestBase
        // resets shows the result.
        for (int i = 0; i < 7; i++) version.performClick();
        assertTrue(ActivitySettings.devOptionsUnlocked);

        // On lesson 2, action 0 completes it and action 1 clears it. Action 2 learns every sign
        // and text chapter, action 3 clears them all, and action 4 clears practices and
        // statistics.
        dev(rows, 3, 0);
        assertTrue(repo().getLesson(2).isCompleted());
        assertEquals(View.VISIBLE, vis(row(rows, 3), R.id.list_item_lesson_imageLearned));
        dev(rows, 3, 1);
        assertEquals(0, repo().getLesson(2).countLearned());
        dev(rows, 3, 2);
        assertEquals(repo().getSignCount(), repo().getLearnedSignCount());
        for (TextChapter stage : repo().getTextChapters()) assertTrue(stage.isCompleted());
        // With everything learned, learning hides and options shows; once everything is cleared,
        // review hides.
        assertEquals(View.GONE, vis(course.getWindow().getDecorView(), R.id.button_start_learning));
        assertEquals(View.VISIBLE, vis(course.getWindow().getDecorView(), R.id.button_options));
        dev(rows, 3, 3);
        assertEquals(0, repo().getLearnedSignCount());
        for (TextChapter stage : repo().getTextChapters()) assertFalse(stage.isCompleted());
        assertEquals(View.GONE, vis(course.getWindow().getDecorView(), R.id.button_start_review));

        // A practice and a streak of 500 give action 4 something to clear.
        store().recordPractice(new Date());
        stats().setStatistic(StatisticType.LONGEST_REVIEW_STREAK, 500);
        idle();
        dev(rows, 3, 4);
        assertEquals(0, store().countPractices(new Date()));
        assertEquals(0, stats().getStatisticValue(StatisticType.LONGEST_REVIEW_STREAK));
    }

    /**
     * Drains queued work so the daily-streak widget in the action bar is bound before its views
     * are read.
     */
    private static View widget(Activity activity) throws Exception {
        idle();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void job16_dailyStreakWidgetPopupGoalAndDefense() throws Exception {
        Spinner goal = open(ActivitySettings.class, null).findViewById(R.id.activity_settings_spinnerPracticesToStreak);
        // The first spinner entry sets a goal of 10 practices per day.
        goal.setSelection(0);
        idle();
        assertEquals(10, prefs().getPracticesToStreak());
        for (int i = 0; i < 5; i++) store().recordPractice(new Date());
        ActivityCourse course = open(ActivityCourse.class, null);
        View bar = widget(course);
        // Five of ten practices: 50 percent, no streak count yet, and both icons invisible.
        assertEquals(50, ((ProgressBar) bar.findViewById(R.id.menu_daily_streak_progressDailyGoal)).getProgress());
        assertEquals("", text(bar, R.id.menu_daily_streak_textStreakCount));
        assertEquals(View.INVISIBLE, vis(bar, R.id.menu_daily_streak_imageGoalComplete));
        assertEquals(View.INVISIBLE, vis(bar, R.id.menu_daily_streak_imageStreakDefense));

        for (int i = 0; i < 5; i++) store().recordPractice(new Date());
        store().setStreakDefended(true);
        // Rebuilding the options menu makes the widget read the new count.
        course.invalidateOptionsMenu();
        bar = widget(course);
        ProgressBar progress = bar.findViewById(R.id.menu_daily_streak_progressDailyGoal);
        // Ten of ten completes the goal, so the streak count reads 1 and both the goal and defense
        // icons show.
        assertEquals(100, progress.getProgress());
        assertEquals("1", text(bar, R.id.menu_daily_streak_textStreakCount));
        assertEquals(View.VISIBLE, vis(bar, R.id.menu_daily_streak_imageGoalComplete));
        assertEquals(View.VISIBLE, vis(bar, R.id.menu_daily_streak_imageStreakDefense));

        // Tapping the progress bar opens a popup with the goal, the completion text, the streak in
        // days and whether a defense is available.
        progress.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View view = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("10/10", text(view, R.id.popup_menu_streak_textCurrentGoal));
        assertEquals(course.getString(R.string.popup_goal_complete), text(view, R.id.popup_menu_streak_textGoalComplete));
        assertTrue(text(view, R.id.popup_menu_streak_textCurrentStreak).endsWith(" 1 день"));
        assertEquals(View.VISIBLE, vis(view, R.id.popup_menu_streak_textDefenseAvailable));

        // After the restart, the practice count, the streak days and the defense must all be read
        // back from storage.
        closeDatabase();
        resetProcessState();
        assertEquals(10, store().countPractices(new Date()));
        assertEquals(1, store().getStreakDaysOn(new Date()));
        assertTrue(store().isStreakDefendedOn(new Date()));
    }
}
