/*
 * Base class for activities that share the course toolbar menu, which routes search, settings and
 * trophy items to their screens and shows a daily-streak action view. Each time the menu is
 * prepared, it fetches the progress store and settings and fills the streak count, goal progress
 * bar and goal and defense icons for the current date. Tapping the progress bar opens a popup
 * built from the same store and settings fields. That listener is attached only in
 * onPrepareOptionsMenu, after those fields are set, so showStreakPopup never runs before them.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;

import java.util.Date;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Both fields are assigned in onPrepareOptionsMenu rather than at creation, and
     * showStreakPopup reads them later.
     */
    private UserProgressStore streakTracker;
    private Settings settings;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_course, menu);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Fetched again on every prepare, before any query below reads them.
        streakTracker = AppInjector.provideUserProgressStore(this);
        settings = AppInjector.providePreferences(this);

        // One Date serves every query here, so the count, progress and icons all describe the same
        // moment.
        Date date = new Date();

        ConstraintLayout menuItemLayout = (ConstraintLayout) menu.findItem(R.id.menu_activity_course_currentDailyStreak)
                .getActionView();

        TextView streakCount = menuItemLayout.findViewById(R.id.menu_daily_streak_textStreakCount);
        int streakDays = streakTracker.getStreakDaysOn(date);
        // A zero streak shows empty text instead of "0".
        String streakCountText = streakDays > 0 ? String.format(Locale.getDefault(), "%d", streakDays) : "";
        streakCount.setText(streakCountText);

        ProgressBar dailyStreakProgress = menuItemLayout.findViewById(R.id.menu_daily_streak_progressDailyGoal);
        // Percent of the daily goal: 3 practices toward a goal of 5 gives 3 * 100.0 / 5 = 60. The
        // 100.0 makes the division floating point, so it does not truncate to 0 as integer 3 / 5
        // would. A goal of 0 gives Infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        dailyStreakProgress.setProgress(((int) (streakTracker.countPractices(date) * 100.0 / settings.getPracticesToStreak())));

        ImageView goalComplete = menuItemLayout.findViewById(R.id.menu_daily_streak_imageGoalComplete);
        // The image follows isDailyGoalComplete; the popup's goal text uses the same check, so keep
        // the two in step.
        if (streakTracker.isDailyGoalComplete(date)) {
            goalComplete.setVisibility(View.VISIBLE);
        } else {
            goalComplete.setVisibility(View.INVISIBLE);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the action view does not shift
        // when icons toggle.
        ImageView streakDefense = menuItemLayout.findViewById(R.id.menu_daily_streak_imageStreakDefense);
        if (streakTracker.isStreakDefendedOn(date)) {
            streakDefense.setVisibility(View.VISIBLE);
        } else {
            streakDefense.setVisibility(View.INVISIBLE);
        }

        // The listener is reattached on each prepare, and the progress bar itself becomes the
        // popup's anchor.
        dailyStreakProgress.setOnClickListener(v -> showStreakPopup(v));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other id, including the streak item, falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_activity_course_search: {
                startActivity(new Intent(this, ActivitySearch.class));
                return true;
            }
            case R.id.menu_activity_course_settings: {
                startActivity(new Intent(this, ActivitySettings.class));
                return true;
            }
            case R.id.menu_activity_course_trophy: {
                startActivity(new Intent(this, ActivityTrophies.class));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show popup with stats on daily streak.
     *
     * @param v anchor for popup.
     */
    private void showStreakPopup(View v) {
        // A fresh Date is taken here, so the popup reflects the moment it opens, not the moment
        // the menu was last prepared.
        Date date = new Date();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without the inflater service, no popup is shown.
        if (inflater == null) return;

        // Inflated with no parent, so the popup's size comes from the WRAP_CONTENT values passed
        // to PopupWindow below.
        View popupView = inflater.inflate(R.layout.popup_menu_streak, null);

        // Fill current goal text view.
        TextView goalCurrentProgress = popupView.findViewById(R.id.popup_menu_streak_textCurrentGoal);
        // Shows, for example, "3/5" for three practices toward a goal of five.
        goalCurrentProgress.setText(String.format(Locale.getDefault(), "%d/%d",
                streakTracker.countPractices(date),
                settings.getPracticesToStreak()));

        // Fill goal complete/not complete text view.
        TextView goalComplete = popupView.findViewById(R.id.popup_menu_streak_textGoalComplete);
        if (streakTracker.isDailyGoalComplete(date)) {
            goalComplete.setText(R.string.popup_goal_complete);
        } else {
            goalComplete.setText(R.string.popup_goal_not_complete);
        }

        // Show current streak count.
        TextView currentStreakCount = popupView.findViewById(R.id.popup_menu_streak_textCurrentStreak);
        int currentStreakDays = streakTracker.getStreakDaysOn(date);
        // getQuantityString picks the locale's plural form from the count and also formats the
        // count into it, e.g. 4 selects the matching "days" form with 4 filled in.
        String dailyStreakText = getString(R.string.popup_current_daily_streak) + " "
                + getResources().getQuantityString(R.plurals.plurals_days, currentStreakDays, currentStreakDays);
        currentStreakCount.setText(dailyStreakText);
        // GONE here, unlike INVISIBLE in the toolbar, removes the line so the popup shrinks to
        // fit.
        if (currentStreakDays > 0) {
            currentStreakCount.setVisibility(View.VISIBLE);
        } else {
            currentStreakCount.setVisibility(View.GONE);
        }

        // Show defense image/text if present.
        TextView defenseText = popupView.findViewById(R.id.popup_menu_streak_textDefenseAvailable);
        ImageView defenseImage = popupView.findViewById(R.id.popup_menu_streak_imageDefenseAvailable);
        if (streakTracker.isStreakDefendedOn(date)) {
            defenseText.setVisibility(View.VISIBLE);
            defenseImage.setVisibility(View.VISIBLE);
        } else {
            defenseText.setVisibility(View.GONE);
            defenseImage.setVisibility(View.GONE);
        }

        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // A focusable popup with a background drawable is dismissed by touches outside it.
        boolean focusable = true;
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // An empty ColorDrawable is transparent; setting it supplies the background that
        // outside-touch dismissal relies on.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // The popup has not been laid out yet, so it is measured unconstrained to get the width
        // used for centering.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The anchor is measured the same way. The x offset then centers the popup under it: a 200
        // px popup over a 40 px anchor gives -100 + 20 = -80. The y offset of -10 lifts the popup
        // 10 px to overlap the anchor.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Show popup.
        popupWindow.showAsDropDown(v,
                -popupView.getMeasuredWidth() / 2 + v.getMeasuredWidth() / 2,
                -10);

        // Close popup on touch.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch inside the popup, including the first down event, dismisses it.
                // performClick keeps the click reported for accessibility, and returning true
                // consumes the event.
                v.performClick();
                popupWindow.dismiss();
                return true;
            }
        });
    }

}
