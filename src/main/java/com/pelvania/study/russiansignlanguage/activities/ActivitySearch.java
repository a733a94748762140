/*
 * Lists signs from the repository that match a text query, optionally narrowed by review, learned
 * and favourite filters and sorted with Russian collation. Every query edit, filter click and
 * resume calls refreshResults. refreshResults redraws the four toggle icons and then builds the
 * result list on a new background thread. That thread posts a fresh adapter to the UI thread,
 * where it is applied only if the thread is still the one stored in searchThread. A
 * CountingIdlingResource counts searches in flight so Espresso tests can wait for them, and filter
 * clicks are ignored while the latest search is still running.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.ui.SignAdapter;
import com.pelvania.study.russiansignlanguage.utils.ActivityUtils;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;
import com.pelvania.study.russiansignlanguage.utils.ToastUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Search Activity.
 * Allows to search signs by text.
 * Can show list of all signs, with filter capabilities.
 */
public class ActivitySearch extends BaseActivity {

    private RecyclerView recyclerResults;
    private SignAdapter searchAdapter;
    private ProgressBar progressBar;
    private EditText searchField;
    private ImageView sortButton;
    private ImageView reviewFilterButton;
    private ImageView learnedFilterButton;
    private ImageView favouriteFilterButton;
    private SignRepository signRepository;
    /**
     * Holds the most recently started search; the UI callback compares against it to drop older
     * results, and filter clicks check whether it is still alive.
     */
    private Thread searchThread;
    /**
     * Incremented when a search starts and decremented at the end of its thread, so the resource
     * reports idle only when no search thread is still running its body.
     */
    private final CountingIdlingResource searchCounter = new CountingIdlingResource("search_query");
    /**
     * Each toggle starts off because its boolean field defaults to false; the toggles are read on
     * the search thread as well as on the UI thread.
     */
    private final ToggleState sortToggle = new ToggleState();
    private final ToggleState reviewToggle = new ToggleState();
    private final ToggleState learnedToggle = new ToggleState();
    private final ToggleState favouriteToggle = new ToggleState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyTheme(this, AppInjector.providePreferences(this).getNightMode());
        setContentView(R.layout.activity_search);
        initSearch();
    }

    /**
     * Results are rebuilt on every resume, which also covers the first display after onCreate and
     * reloads sign state from the repository.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshResults();
    }

    private void initSearch() {
        searchField = findViewById(R.id.activity_search_textSearchQuery);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change starts a new search thread. Earlier threads are not stopped,
                // but only the latest one posts its adapter.
                refreshResults();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Do nothing.
            }
        });

        sortButton = findViewById(R.id.activity_search_imageSort);
        reviewFilterButton = findViewById(R.id.activity_search_imageReviewFilter);
        learnedFilterButton = findViewById(R.id.activity_search_imageLearnedFilter);
        favouriteFilterButton = findViewById(R.id.activity_search_imageFavouriteFilter);
        sortButton.setOnClickListener(new FilterClickListener(
                sortToggle,
                getString(R.string.toast_search_alphabetical),
                getString(R.string.toast_search_default_order)));
        reviewFilterButton.setOnClickListener(new FilterClickListener(
                reviewToggle,
                getString(R.string.toast_search_only_review),
                null));
        learnedFilterButton.setOnClickListener(new FilterClickListener(
                learnedToggle,
                getString(R.string.toast_search_only_learned),
                null));
        favouriteFilterButton.setOnClickListener(new FilterClickListener(
                favouriteToggle,
                getString(R.string.toast_search_only_favourites),
                null));
        progressBar = findViewById(R.id.activity_search_progressBar);
        progressBar.setVisibility(View.GONE);

        recyclerResults = findViewById(R.id.activity_search_recyclerSearchResults);
        recyclerResults.setLayoutManager(new LinearLayoutManager(this));

        signRepository = AppInjector.provideSignRepository(this);
    }

    private void refreshResults() {
        RecyclerView.LayoutManager layoutManager = recyclerResults.getLayoutManager();
        // The first visible row is captured before searching so the new list can be scrolled back
        // to the same index once its adapter is set.
        int scrollPosition = layoutManager != null ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : 0;

        // Icons are synced with the toggle states here, so a click only flips a state and relies
        // on this refresh to redraw its button.
        if (sortToggle.get()) {
            sortButton.setImageResource(R.drawable.ic_sort_on);
        } else {
            sortButton.setImageResource(R.drawable.ic_sort_off);
        }

        if (reviewToggle.get()) {
            reviewFilterButton.setImageResource(R.drawable.ic_need_review_on);
        } else {
            reviewFilterButton.setImageResource(R.drawable.ic_need_review_off);
        }

        if (learnedToggle.get()) {
            learnedFilterButton.setImageResource(R.drawable.ic_is_learned_on);
        } else {
            learnedFilterButton.setImageResource(R.drawable.ic_is_learned_off);
        }

        if (favouriteToggle.get()) {
            favouriteFilterButton.setImageResource(R.drawable.ic_favourite_on);
        } else {
            favouriteFilterButton.setImageResource(R.drawable.ic_favourite_off);
        }

        NameComparator nameComparator = new NameComparator();
        // The count goes up before the thread starts, so a test cannot see an idle state between
        // the request and the search.
        searchCounter.increment();

        searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Thread thisSearch = Thread.currentThread();
                Date currentDate = new Date();
                // The query text is read on the background thread when the search runs, not when
                // the change was typed.
                String query = searchField.getText().toString();
                final List<Lesson> signs = new ArrayList<>();

                // Every chapter's Lesson entries are walked, and each Lesson is tested as a single
                // sign.
                for (Chapter chapter : signRepository.getLessons()) {
                    for (Lesson sign : chapter.getSigns()) {

                        // Enabled filters combine with AND: a sign must pass every one that is
                        // on. Filters that are off exclude nothing.
                        if ((reviewToggle.get() && !sign.isDueForReview(currentDate))
                                || (learnedToggle.get()   && !sign.isLearned())
                                || (favouriteToggle.get() && !sign.isFavourite())) {
                            continue;
                        }

                        // An empty query matches every sign that passes the filters. Otherwise
                        // the match is a case-insensitive substring test in the default locale.
                        if (query.isEmpty()
                                || sign.getWord().toLowerCase().contains(query.toLowerCase())) {
                            signs.add(sign);
                        }
                    }
                }

                // Without sorting, the list keeps repository order: lesson by lesson, sign by
                // sign.
                if (sortToggle.get()) {
                    // Sorting compares words through the ru-RU collator, so the order follows
                    // Russian alphabetical rules rather than raw character codes.
                    Collections.sort(signs, nameComparator);
                }

                // The adapter and views are changed only on the UI thread, and only by the latest
                // search, so an older one that ends later cannot replace newer results.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (thisSearch != searchThread) return;
                        searchAdapter = new SignAdapter(signs);
                        recyclerResults.setAdapter(searchAdapter);
                        ((LinearLayoutManager) recyclerResults.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, 0);
                        progressBar.setVisibility(View.GONE);
                    }
                });

                searchCounter.decrement();
            }
        });
        searchThread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item other than the search item is passed to the superclass and then closes
        // this screen; the search item is consumed with no action, and true is returned in both
        // cases.
        if (item.getItemId() != R.id.menu_activity_course_search) {
            super.onOptionsItemSelected(item);
            finish();
        }

        return true;
    }

    /**
     * Static, so it holds no reference to the activity; refreshResults creates one instance, with
     * its own Collator, on each refresh.
     */
    private static class NameComparator implements Comparator<Lesson> {

        private final Collator collator = Collator.getInstance(new Locale("ru", "RU"));

        @Override
        public int compare(Lesson o1, Lesson o2) {
            return compareNames(o1, o2);
        }

        public int compareNames(Lesson sign1, Lesson sign2) {
            return collator.compare(sign1.getWord(), sign2.getWord());
        }
    }

    /**
     * A mutable flag wrapper, so a click listener and the search thread read and flip the same
     * state object.
     */
    private class ToggleState {
        boolean on;

        boolean get() {
            return on;
        }

        void toggle() {
            on = !on;
        }
    }

    /**
     * Handles the sort button and the three filter buttons: it flips its toggle, shows the
     * matching toast and refreshes. The three filters pass a null offText, so turning one of them
     * off shows no toast.
     */
    private class FilterClickListener implements View.OnClickListener {

        final ToggleState toggle;
        final String onText;
        final String offText;

        FilterClickListener(ToggleState toggle, String onText, String offText) {
            this.toggle = toggle;
            this.onText = onText;
            this.offText = offText;
        }

        @Override
        public void onClick(View v) {
            // While the latest search thread is alive, the click is dropped entirely, with no
            // toggle, no toast and no refresh.
            if ((searchThread != null) && (searchThread.isAlive())) {
                return;
            }
            toggle.toggle();

            String textToToast;

            if (toggle.get()) {
                textToToast = onText;
            } else {
                textToToast = offText;
            }

            if (textToToast != null) {
                ToastUtils.showToast(ActivitySearch.this, textToToast);
            }
            refreshResults();
        }
    }
}
