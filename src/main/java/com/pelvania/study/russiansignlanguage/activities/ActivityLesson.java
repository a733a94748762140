/*
 * Shows one lesson, chosen by the intent's lesson number (default 1), with its title, its list of
 * signs and its statistics. onCreate applies the theme, fills in the title and sign list, and adds
 * a button fragment filtered to this lesson's number when the container is empty. onResume
 * restarts the screen on a night-mode change, then calls refreshLesson. refreshLesson reloads the
 * lesson and its achievement from the repositories to show the learned count, the fastest-review
 * text and the crown image.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.model.Achievement;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.ui.CrownHelper;
import com.pelvania.study.russiansignlanguage.ui.SignAdapter;
import com.pelvania.study.russiansignlanguage.utils.ActivityUtils;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;

import java.util.Locale;

/**
 * Screen that displays some learning lesson.
 */
public class ActivityLesson extends BaseActivity {

    private SignAdapter signsAdapter;
    /**
     * Kept so refreshLesson can fetch this lesson from the repository again on each resume.
     */
    private int lessonNumber;
    /**
     * Night-mode value the theme was applied with; onResume restarts the screen when the
     * preference no longer matches it.
     */
    private boolean darkTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        darkTheme = AppInjector.providePreferences(this).getNightMode();
        ActivityUtils.applyTheme(this, darkTheme);
        setContentView(R.layout.activity_lesson);

        lessonNumber = getIntent().getIntExtra("com.pelvania.study.russiansignlanguage.lesson_number", 1);
        Chapter lesson = AppInjector.provideSignRepository(this).getLesson(lessonNumber);
        TextView title = findViewById(R.id.activity_lesson_textLessonTitle);
        // The number is zero-padded to two digits, so lesson 7 with title "Basics" shows "07.
        // Basics".
        title.setText(String.format(Locale.getDefault(), "%02d. %s", lessonNumber, lesson.getTitle()));

        RecyclerView signs = findViewById(R.id.activity_lesson_recyclerSigns);
        signs.setLayoutManager(new LinearLayoutManager(this));
        signsAdapter = new SignAdapter(lesson.getSigns());
        signs.setAdapter(signsAdapter);

        // Add fragment
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.activity_course_fragmentContainer);

        // An existing fragment, such as one restored after recreation, is kept; only an empty
        // container gets a new one.
        if (fragment == null) {
            fragment = new MainButtonsFragment();
            Bundle args = new Bundle();
            // The filter is this lesson's own number, where the course screen passes 0.
            args.putInt("lesson_filter", lesson.getNumber());
            fragment.setArguments(args);
            fm.beginTransaction()
                    .add(R.id.activity_course_fragmentContainer, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean darkTheme = AppInjector.providePreferences(this).getNightMode();
        // The theme is only applied in onCreate, so a changed preference needs a restart.
        if (darkTheme != this.darkTheme) {
            ActivityUtils.restartActivity(this, false);
        }

        refreshLesson();
    }

    /**
     * Refresh statistics of the lesson.
     */
    private void refreshLesson() {
        signsAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();

        // Fetched again instead of reusing the onCreate copy, so the counts reflect the
        // repository's state at each resume.
        Chapter lesson = AppInjector.provideSignRepository(this)
                .getLesson(lessonNumber);
        TextView value = findViewById(R.id.activity_lesson_textSignsLearnedValue);
        int learned = lesson.countLearned();
        int total = lesson.getSignCount();
        // For example, 3 learned out of 10 signs shows "3/10".
        value.setText(String.format(Locale.getDefault(), "%d/%d", learned, total));

        // This lesson's achievement supplies both the fastest-review text and the crown image
        // below.
        Achievement achievement = AppInjector.provideStatisticsRepository(this)
                .getLessonStatistic(lessonNumber);
        TextView fastestReviewValue = findViewById(R.id.activity_lesson_textFastestReviewValue);
        fastestReviewValue.setText(achievement.getValueText());

        ImageView crown = findViewById(R.id.activity_lesson_imageFastestReview);
        CrownHelper.setCrownImage(crown, achievement);
    }
}
