/*
 * Shows the whole course as one list that merges the repository's regular lessons with its text
 * chapters, and keeps that list current while the screen is visible. onCreate builds the merged
 * list once and hands it to the adapter along with a refresh callback. It also adds a button
 * fragment with lesson_filter 0, but only when the container is empty. onResume restarts the
 * screen if the night-mode preference changed since creation, then refreshes. A refresh redraws
 * the list and scrolls near the first unfinished entry; the adapter's callback runs the same
 * refresh and also rebuilds the fragment's view.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.TextChapter;
import com.pelvania.study.russiansignlanguage.ui.LessonAdapter;
import com.pelvania.study.russiansignlanguage.utils.ActivityUtils;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * Full course overview.
 */
public class ActivityCourse extends BaseActivity {

    /**
     * Target list index for each text chapter, looked up by chapter number minus one: chapter 1
     * goes to index 0 and chapter 3 to index 4. Each insert shifts later items, so these indices
     * depend on the order getTextChapters returns chapters in. A chapter number above 5 would
     * index past the array.
     */
    private static final int[] LESSON_ORDER = {0, 1, 4, 8, 10};

    private RecyclerView recyclerView;
    private LessonAdapter adapter;
    private List<Chapter> lessons;
    /**
     * Night-mode value the theme was applied with in onCreate; onResume compares the current
     * preference against it.
     */
    private boolean darkTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        darkTheme = AppInjector.providePreferences(this).getNightMode();
        ActivityUtils.applyTheme(this, darkTheme);
        setContentView(R.layout.activity_course);

        recyclerView = findViewById(R.id.course_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        SignRepository repository = AppInjector.provideSignRepository(this);
        // Text stages are inserted between the regular lessons at fixed positions
        lessons = new ArrayList<>(repository.getLessons());
        for (TextChapter stage : repository.getTextChapters()) {
            // With this table, text chapter 2 lands at index 1, right after whatever already sits
            // at index 0.
            lessons.add(LESSON_ORDER[stage.getNumber() - 1], stage);
        }

        adapter = new LessonAdapter(lessons, new CourseRefreshListener());
        recyclerView.setAdapter(adapter);

        // Add fragment
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.activity_course_fragmentContainer);

        // A fragment already in the container, for example one restored after recreation, is kept
        // instead of being added a second time.
        if (fragment == null) {
            fragment = new MainButtonsFragment();
            Bundle args = new Bundle();
            args.putInt("lesson_filter", 0);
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
        // The theme is only applied in onCreate, so a preference changed elsewhere needs a restart
        // to take effect.
        if (darkTheme != this.darkTheme) {
            ActivityUtils.restartActivity(this, false);
        }

        refreshLessons();
    }

    /**
     * Refreshes all available lessons and scrolls to appropriate position.
     */
    private void refreshLessons() {
        // The list itself is not rebuilt here; the adapter is only told to redraw it, so each
        // chapter shows its current completion state.
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();

        // Stays 0 when every entry is completed.
        int position = 0;
        for (int i = 0; i < lessons.size(); i++) {
            Chapter lesson = lessons.get(i);
            if (!lesson.isCompleted()) {
                position = i;
                break;
            }
        }

        // Steps back one item so the entry before the first unfinished one stays in view. Example:
        // entries 0 to 2 completed and entry 3 not gives a scroll to 2.
        if (position > 0) {
            position--;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Callback given to the adapter that refreshes the list and then rebuilds the button
     * fragment's view.
     */
    private class CourseRefreshListener implements Refreshable {

        @Override
        public void refresh() {
            refreshLessons();

            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.activity_course_fragmentContainer);

            if (fragment != null) {
                // Detaching and attaching rebuilds the fragment's view so it shows the refreshed
                // data. Each runs in its own transaction: in one they would cancel out.
                fm.beginTransaction().detach(fragment).commitNow();
                fm.beginTransaction().attach(fragment).commitNow();
            }
        }
    }
}
