/*
 * Builds the settings screen. The stored preferences are read once to fill the spinners, switches
 * and the reminder label, and every listener then writes its change straight back through the
 * shared Settings object, so closing the screen saves nothing. Switching night mode saves the
 * scroll position and restarts the activity, and the next onCreate restores that position. Backup
 * and restore start system document pickers, and onActivityResult sends the chosen Uri to the
 * ProgressBackup export or import. Other rows open the materials link, the store page and an email
 * app, or count taps on the version row.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.data.backup.ProgressBackup;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;
import com.pelvania.study.russiansignlanguage.utils.ActivityUtils;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;
import com.pelvania.study.russiansignlanguage.utils.MiscUtils;
import com.pelvania.study.russiansignlanguage.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity for changeable app settings.
 */
public class ActivitySettings extends BaseActivity {

    /**
     * Static, so it is shared by every instance and lasts as long as the process. It is set on the
     * seventh version tap and is never written to preferences.
     */
    public static boolean devOptionsUnlocked = false;
    /**
     * Request codes passed to startActivityForResult by the backup and restore listeners and
     * matched again in onActivityResult.
     */
    private static final int SAVE_BACKUP = 1, OPEN_BACKUP = 2;

    private Settings preferences;

    /**
     * Snapshot filled by loadSettings and used only to set up the widgets. Later changes go
     * straight to preferences, so these fields are not updated.
     */
    private int learnItems;
    private int reviewItems;
    private int learnRepetitions;
    private int practicesToStreak;
    private boolean infiniteReview;
    private boolean nightMode;
    /**
     * Instance field, so the count starts at zero again whenever the activity is recreated, for
     * example by the night mode restart.
     */
    private int devClickCount;

    /**
     * Both flags are cleared each time the reminder dialog is opened and are checked in
     * TimeSetListener.
     */
    private boolean reminderTimeSet = false;
    private boolean reminderOffPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so that the inflated views pick it up.
        ActivityUtils.applyTheme(this, AppInjector.providePreferences(this).getNightMode());
        setContentView(R.layout.activity_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Values are saved each time setting is changed.
        // Ignoring save on screen close.
        preferences = AppInjector.providePreferences(this);

        // Options offered by the spinners. A stored value is preselected only if it is one of
        // these entries.
        List<Integer> itemsList = new ArrayList<>(Arrays.asList(3, 5, 10, 15));
        List<Integer> revisitList = new ArrayList<>(Arrays.asList(5, 10, 15, 20));
        List<Integer> repetitionsList = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5));
        List<Integer> practicesToStreakList = new ArrayList<>(Arrays.asList(10, 20, 50, 100, 200));

        // Must run before the spinners and switches are set up, because they read the loaded
        // fields.
        loadSettings();

        setupSpinner(itemsList, R.id.activity_settings_spinnerLearnItems, learnItems, "learn_items");
        setupSpinner(revisitList, R.id.activity_settings_spinnerReviewItems, reviewItems, "review_items");
        setupSpinner(repetitionsList, R.id.activity_settings_spinnerLearnRepetitions, learnRepetitions, "learn_repetitions");
        setupSpinner(practicesToStreakList, R.id.activity_settings_spinnerPracticesToStreak, practicesToStreak, "practices_to_streak");


        final TextView activitySettingsFinishInfinite = findViewById(R.id.textFinishInfiniteReview);
        activitySettingsFinishInfinite.setText(getString(R.string.activity_settings_finishInfinite, 100));

        SwitchCompat finishInfinite = findViewById(R.id.activity_settings_switchInfiniteReview);
        finishInfinite.setChecked(infiniteReview);
        finishInfinite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferences.setFastReviewHasFinish(b);
            }
        });

        final SwitchCompat nightModeSwitch = findViewById(R.id.activity_settings_switchNightMode);
        final ScrollView mainScroll = findViewById(R.id.activity_settings_layoutMain);
        nightModeSwitch.setChecked(nightMode);
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preferences.setNightMode(isChecked);
                // Saved before the restart. The recreated instance reads it further down in
                // onCreate and scrolls back to it.
                preferences.setSettingsScroll(mainScroll.getScrollY());
                ActivityUtils.restartActivity(ActivitySettings.this, true);
            }
        });

        // Stored as minutes since midnight. For example, 450 splits into hour 7 (450 / 60) and
        // minute 30 (450 % 60).
        int reminderMinute = preferences.getReminderTime();
        final TextView reminder = findViewById(R.id.activity_settings_spinnerReminder);

        if (preferences.getReminder()) {
            reminder.setText(MiscUtils.formatTime(reminderMinute / 60, reminderMinute % 60));
        } else {
            reminder.setText(R.string.activity_settings_reminder_off);
        }

        // Built once and reused on every tap. It opens at the stored time even while the reminder
        // is off, and the final true selects the 24-hour view.
        final TimePickerDialog reminderDialog = new TimePickerDialog(this,
                new TimeSetListener(reminder),
                reminderMinute / 60, reminderMinute % 60, true);
        // The neutral button turns the reminder off instead of picking a time.
        reminderDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.activity_settings_reminder_off),
                new ReminderOffClickListener(reminder));
        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reminderDialog.show();
                // Reset on every opening so that the next time pick, or the next off press, is
                // handled once.
                reminderTimeSet = false;
                reminderOffPressed = false;
            }
        });

        LinearLayoutCompat layoutBackupSave = findViewById(R.id.activity_settings_layoutBackupSave);
        View dividerSave = findViewById(R.id.dividerActivitySettingsSave);
        TextView textRestore = findViewById(R.id.activity_settings_textRestore);
        View dividerRestore = findViewById(R.id.dividerActivitySettingsRestore);

        // The document picker intents used for backup need KitKat, so below it the backup and
        // restore rows and their dividers are hidden.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            layoutBackupSave.setVisibility(View.GONE);
            dividerSave.setVisibility(View.GONE);
            textRestore.setVisibility(View.GONE);
            dividerRestore.setVisibility(View.GONE);
        } else {
            layoutBackupSave.setOnClickListener(new BackupClickListener());
            textRestore.setOnClickListener(new RestoreClickListener());
        }

        TextView textMaterials = findViewById(R.id.activity_settings_textMaterials);

        String textMaterialsLink = getString(R.string.activity_settings_materials_channel);
        String textToSet = getString(R.string.activity_settings_materials) + " " + textMaterialsLink;
        Spannable spannable = new SpannableString(textToSet);
        TypedValue typedValue = new TypedValue();
        // The accent colour is resolved from the current theme, so the link colour follows night
        // or day mode.
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int colorAccent = typedValue.data;
        // indexOf finds the first occurrence of the link text, and the end offset is that start
        // plus the link's length.
        int startIndexOfLink = textToSet.indexOf(textMaterialsLink);
        int endIndexOfLink = textMaterialsLink.length() + startIndexOfLink;

        // EXCLUSIVE_EXCLUSIVE keeps the spans from spreading to text inserted at either edge.
        spannable.setSpan(new UnderlineSpan(), startIndexOfLink, endIndexOfLink, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(colorAccent), startIndexOfLink, endIndexOfLink, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textMaterials.setText(spannable);
        textMaterials.setOnClickListener(new MaterialsClickListener());

        TextView textVersionNumber = findViewById(R.id.activity_settings_textVersionNumber);
        textVersionNumber.setText("1.0.7");
        LinearLayoutCompat layoutVersion = findViewById(R.id.activity_settings_layoutVersion);
        layoutVersion.setOnClickListener(new VersionClickListener());

        LinearLayoutCompat layoutScore = findViewById(R.id.activity_settings_layoutScore);
        layoutScore.setOnClickListener(new RateAppClickListener());

        LinearLayoutCompat feedbackLayout = findViewById(R.id.activity_settings_layoutFeedback);
        feedbackLayout.setOnClickListener(new FeedbackClickListener());

        final int settingsScroll = preferences.getSettingsScroll();

        // Non-zero only when the night mode switch has just restarted the activity.
        if (settingsScroll != 0) {
            // The scroll is posted so it runs after layout, and the view stays hidden until then
            // so the top of the page is not shown first.
            mainScroll.setVisibility(View.INVISIBLE);
            mainScroll.post(new Runnable() {
                @Override
                public void run() {
                    mainScroll.scrollTo(0, settingsScroll);
                    mainScroll.setVisibility(View.VISIBLE);
                }
            });
            // Cleared so that later openings of the screen start at the top.
            preferences.setSettingsScroll(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings menu item does nothing, because this screen is already open. Any other item
        // is passed to super and the screen is then closed. True is always returned, so the event
        // is consumed.
        switch (item.getItemId()) {
            case R.id.menu_activity_course_settings:
                break;
            default:
                super.onOptionsItemSelected(item);
                finish();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Cancelled pickers, and results with no data, are ignored.
        if (resultData != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case OPEN_BACKUP:
                    restoreBackup(resultData.getData());
                    break;
                case SAVE_BACKUP:
                    saveBackup(resultData.getData());
                    break;
            }
        }
    }

    /**
     * Load all settings from preferences.
     */
    private void loadSettings() {
        learnItems = preferences.getLearnItems();
        reviewItems = preferences.getReviewItems();
        learnRepetitions = preferences.getLearnRepetitions();
        practicesToStreak = preferences.getPracticesToStreak();
        infiniteReview = preferences.getFastReviewHasFinish();
        nightMode = preferences.getNightMode();
    }

    /**
     * Create and apply spinner.
     *
     * @param itemsList items to put in spinner.
     * @param spinnerId spinner id.
     * @param savedItem item to show by default.
     * @param prefKey   preferences key to save to.
     */
    private void setupSpinner(final List<Integer> itemsList, int spinnerId, int savedItem, final String prefKey) {
        // One method serves all four spinners. prefKey picks the preference setter in the
        // listener, and a key with no matching case writes nothing.
        Spinner spinner = findViewById(spinnerId);
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, itemsList);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // animate is false, so the stored value is shown without an animation.
        spinner.setSelection(itemsList.indexOf(savedItem), false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that backs the adapter.
                int selectedValue = itemsList.get(position);
                switch (prefKey) {
                    case "learn_items":
                        preferences.setLearnItems(selectedValue);
                        break;
                    case "review_items":
                        preferences.setReviewItems(selectedValue);
                        break;
                    case "learn_repetitions":
                        preferences.setLearnRepetitions(selectedValue);
                        break;
                    case "practices_to_streak":
                        preferences.setPracticesToStreak(selectedValue);
                        // The streak goal is also applied to the progress store and its statistic.
                        applyStreakGoal(selectedValue);
                        break;
                }
                // The options menu is rebuilt after every selection, whichever key it is.
                invalidateOptionsMenu();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Apply new streak goal and update the longest daily streak statistic.
     *
     * @param selectedValue new streak goal.
     */
    private void applyStreakGoal(int selectedValue) {
        UserProgressStore progress = AppInjector.provideUserProgressStore(this);
        StatisticsRepository statisticsRepository = AppInjector.provideStatisticsRepository(this);
        Date today = new Date();

        // The goal is set before counting, so the streak is counted with the new goal.
        progress.setPracticesToStreak(selectedValue);
        int streak = progress.getStreakDaysOn(today);
        // Overwrites the longest daily streak statistic with today's streak under the new goal,
        // which may be lower than the stored value.
        statisticsRepository.setStatistic(StatisticType.LONGEST_DAILY_STREAK, streak);

        // Reschedule the reminder if today's goal is complete.
        if (progress.isDailyGoalComplete(today)) {
            AppInjector.provideReminderScheduler(this).scheduleNext();
        }
    }

    /**
     * Save app content to file selected by user.
     *
     * @param uri file uri.
     */
    private void saveBackup(Uri uri) {
        // Any result other than SUCCESS shows the save error toast.
        ProgressBackup.Result result = AppInjector.provideProgressBackup(this).export(uri);

        if (result == ProgressBackup.Result.SUCCESS) {
            ToastUtils.showToast(this, getString(R.string.activity_settings_backup_save_success));
        } else {
            ToastUtils.showToast(this, getString(R.string.activity_settings_backup_save_error));
        }
    }

    /**
     * Load app content from file selected by user.
     *
     * @param uri file uri.
     */
    private void restoreBackup(Uri uri) {
        ProgressBackup.Result result = AppInjector.provideProgressBackup(this).importFrom(uri);

        if (result == ProgressBackup.Result.SUCCESS) {
            ToastUtils.showToast(this, getString(R.string.activity_settings_backup_restore_success));
        } else {
            ToastUtils.showToast(this, getString(R.string.activity_settings_backup_restore_error));
        }

        // The menu is rebuilt after every import, whatever the result. saveBackup does not do
        // this.
        invalidateOptionsMenu();
    }

    /**
     * Listen to backup click.
     * Call create document file.
     */
    private class BackupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Produces a name of the form backup_<date>_<time>.rsl, which the picker offers as the
            // default title.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String fileName = "backup_" + format.format(new Date()) + ".rsl";

            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/x-binary");
            intent.putExtra(Intent.EXTRA_TITLE, fileName);

            // Without an app able to handle the intent, a toast is shown instead of starting an
            // activity that cannot be resolved.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, SAVE_BACKUP);
            } else {
                ToastUtils.showToast(ActivitySettings.this, getString(R.string.activity_settings_file_save_error));
            }
        }
    }

    /**
     * Listen to restore click.
     * Call open document file.
     */
    private class RestoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Accepts any application MIME type, so the picker is not limited to files written by
            // the save flow.
            intent.setType("application/*");

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, OPEN_BACKUP);
            } else {
                ToastUtils.showToast(ActivitySettings.this, getString(R.string.activity_settings_file_open_error));
            }
        }
    }

    /**
     * Opens materials link through an app chooser.
     */
    private class MaterialsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.activity_settings_materials_link)));
            // A chooser is shown every time, even when a default browser is set.
            startActivity(Intent.createChooser(intent, "Что использовать?"));
        }
    }

    /**
     * Enables developer options.
     */
    private class VersionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!devOptionsUnlocked) {
                // Taps 4, 5 and 6 show toasts for 3, 2 and 1 remaining taps (7 minus the count).
                // Taps 1 to 3 show nothing.
                devClickCount++;
                if (devClickCount > 3 && devClickCount < 7) {
                    int remainingClicks = 7 - devClickCount;
                    String clicks = getResources().getQuantityString(R.plurals.plurals_clicks, remainingClicks, remainingClicks);
                    ToastUtils.showToast(ActivitySettings.this, clicks + " " +
                            getString(R.string.activity_settings_dev_clicks_until));
                }
                // The seventh tap sets the static flag, so later taps, even in new instances, take
                // the else branch.
                if (devClickCount >= 7) {
                    devOptionsUnlocked = true;
                    ToastUtils.showToast(ActivitySettings.this, getString(R.string.activity_settings_dev_options_unlocked));
                }
            } else {
                ToastUtils.showToast(ActivitySettings.this, getString(R.string.activity_settings_dev_options_unlocked));
            }
        }
    }

    /**
     * Opens app page in google play.
     */
    private class RateAppClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // First tries the market scheme, which a store app handles.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // Falls back to the web store page when no app handles the market scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        }
    }


    /**
     * Provide quick feedback options.
     */
    private class FeedbackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // SENDTO with mailto data limits the handlers to email apps. The subject is prefilled
            // and the body is empty.
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setType("text/plain");
            email.setData(Uri.parse("mailto:feedback@mail.example"));
            email.putExtra(Intent.EXTRA_SUBJECT, "РЖЯ, обратная связь");
            email.putExtra(Intent.EXTRA_TEXT, "");
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(Intent.createChooser(email, "Отправить письмо через..."));
            } catch (ActivityNotFoundException e) {
                // Shown when no app can handle the chooser intent.
                ToastUtils.showToast(ActivitySettings.this, getString(R.string.activity_settings_app_not_found));
            }
        }
    }

    /**
     * Set time to reminder.
     */
    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

        private TextView reminderText;

        TimeSetListener(TextView reminderText) {
            this.reminderText = reminderText;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Flags keep the time from being applied twice
            // or after the reminder was turned off.
            if (!reminderTimeSet && !reminderOffPressed) {
                // Runs only on the first time set after the dialog opens, and only if off was not
                // pressed.
                reminderText.setText(MiscUtils.formatTime(hourOfDay, minute));
                preferences.setReminder(true);
                // Converted back to minutes since midnight. For example, 7:30 is stored as 7 * 60
                // + 30 = 450.
                preferences.setReminderTime(hourOfDay * 60 + minute);
                // Schedules the next reminder from the time just saved.
                AppInjector.provideReminderScheduler(ActivitySettings.this).scheduleNext();
                reminderTimeSet = true;
            }
        }
    }

    /**
     * Disable reminder.
     */
    private class ReminderOffClickListener implements DialogInterface.OnClickListener {

        private TextView reminderText;

        ReminderOffClickListener(TextView reminderText) {
            this.reminderText = reminderText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            reminderText.setText(R.string.activity_settings_reminder_off);
            preferences.setReminder(false);
            // Cancels any scheduled reminder. The stored minute value is kept, so the dialog still
            // opens at that time.
            AppInjector.provideReminderScheduler(ActivitySettings.this).cancel();
            reminderOffPressed = true;
        }
    }
}
