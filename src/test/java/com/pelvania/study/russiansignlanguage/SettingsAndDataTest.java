/*
 * Exercises the settings screen and the data that outlives a session. Spinners and switches write
 * through to the Settings preferences, the reminder time picker schedules or cancels an alarm,
 * night mode restarts the screen with the dark theme, and backups go through a document picker. It
 * also checks the reminder broadcast and boot path, a full progress export imported into a wiped
 * database, and the schema upgrade of a database written by writeOldDatabase. Preferences,
 * repositories, the scheduler and the backup all come from AppInjector for the test application.
 */
package com.pelvania.study.russiansignlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelvania.study.russiansignlanguage.activities.ActivitySettings;
import com.pelvania.study.russiansignlanguage.data.backup.ProgressBackup;
import com.pelvania.study.russiansignlanguage.database.DatabaseHelper;
import com.pelvania.study.russiansignlanguage.database.TitleFixes;
import com.pelvania.study.russiansignlanguage.model.Lesson;
import com.pelvania.study.russiansignlanguage.preferences.Settings;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;
import com.pelvania.study.russiansignlanguage.utils.AppExecutors;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;
import com.pelvania.study.russiansignlanguage.utils.ReminderReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

public class SettingsAndDataTest extends AppTestBase {

    private ActivitySettings open() {
        // Builds and sets up a settings screen with no extras and returns the activity.
        return Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    private Settings prefs() {
        return AppInjector.providePreferences(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        idle();
    }

    private static void select(Activity a, int id, int position) throws Exception {
        ((Spinner) a.findViewById(id)).setSelection(position, false);
        idle();
    }

    @Test
    public void settingsSpinnersSwitchAndReminderChangeStore() throws Exception {
        ActivitySettings s = open();
        // Spinner positions map to values: learn items position 3 gives 15, review position 0
        // gives 5, repetitions position 4 gives 5, and practices position 0 gives 10. The
        // infinite-review switch turns off fast review's finish.
        select(s, R.id.activity_settings_spinnerLearnItems, 3);
        select(s, R.id.activity_settings_spinnerReviewItems, 0);
        select(s, R.id.activity_settings_spinnerLearnRepetitions, 4);
        select(s, R.id.activity_settings_spinnerPracticesToStreak, 0);
        click(s, R.id.activity_settings_switchInfiniteReview);
        Settings p = prefs();
        assertEquals(15, p.getLearnItems());
        assertEquals(5, p.getReviewItems());
        assertEquals(5, p.getLearnRepetitions());
        assertEquals(10, p.getPracticesToStreak());
        assertFalse(p.getFastReviewHasFinish());

        // The reminder row opens a time picker. 7:30 is stored as 450 minutes after midnight (7 ×
        // 60 + 30), shown as "07:30", and exactly one alarm is scheduled.
        click(s, R.id.activity_settings_spinnerReminder);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(7, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TextView reminder = s.findViewById(R.id.activity_settings_spinnerReminder);
        assertEquals("07:30", reminder.getText().toString());
        assertTrue(p.getReminder());
        assertEquals(450, p.getReminderTime());
        assertEquals(1, alarms().getScheduledAlarms().size());

        // The neutral button turns the reminder off, shows the off text and leaves no alarm
        // scheduled.
        click(s, R.id.activity_settings_spinnerReminder);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(s.getString(R.string.activity_settings_reminder_off), reminder.getText().toString());
        assertFalse(p.getReminder());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void nightModeRestartsSettingsWithDarkTheme() throws Exception {
        ActivitySettings s = open();
        // Turning night mode on finishes the settings screen and starts it again. The new screen
        // returns the dark theme from getThemeResId, called by reflection, and shows the switch
        // on.
        click(s, R.id.activity_settings_switchNightMode);
        assertTrue(prefs().getNightMode());
        assertTrue(s.isFinishing());
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), next.getComponent().getClassName());
        ActivitySettings dark = Robolectric.buildActivity(ActivitySettings.class, next).setup().get();
        assertEquals(R.style.AppTheme_Dark, (int) ReflectionHelpers.callInstanceMethod(dark, "getThemeResId"));
        assertTrue(((SwitchCompat) dark.findViewById(R.id.activity_settings_switchNightMode)).isChecked());
    }

    @Test
    public void backupToFileAndRestoreThroughDocumentPicker() throws Exception {
        ComponentName picker = new ComponentName("com.android.documentsui", "Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CREATE_DOCUMENT);
        filter.addAction(Intent.ACTION_OPEN_DOCUMENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        File file = new File(app.getFilesDir(), "backup.rsl");
        Intent picked = new Intent().setData(Uri.fromFile(file));

        ActivitySettings s = open();
        SignRepository signs = AppInjector.provideSignRepository(app);
        Lesson sign = signs.getLesson(3).getSignByNumber(2);
        signs.setFavourite(sign, true);
        idle();

        // Save starts a create-document request, and passing the file URI back writes a backup
        // whose first line is "app rsl".
        click(s, R.id.activity_settings_layoutBackupSave);
        ShadowActivity.IntentForResult save = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        shadowOf(s).receiveResult(save.intent, Activity.RESULT_OK, picked);
        idle();
        assertEquals(s.getString(R.string.activity_settings_backup_save_success), ShadowToast.getTextOfLatestToast());
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            assertEquals("app rsl", in.readLine());
        }

        // The favourite is cleared before restoring, so finding it set again on the same sign
        // object shows the restore reloaded it.
        signs.setFavourite(sign, false);
        click(s, R.id.activity_settings_textRestore);
        ShadowActivity.IntentForResult open = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(s).receiveResult(open.intent, Activity.RESULT_OK, picked);
        idle();
        assertEquals(s.getString(R.string.activity_settings_backup_restore_success), ShadowToast.getTextOfLatestToast());
        assertTrue(sign.isFavourite());
    }

    @Test
    public void linksFeedbackAndSevenTapsOnVersion() throws Exception {
        ActivitySettings s = open();
        click(s, R.id.activity_settings_textMaterials);
        // Materials and feedback go through a chooser, so the real intent is its EXTRA_INTENT.
        // Rating opens the market link for this package directly.
        Intent view = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(s.getString(R.string.activity_settings_materials_link), view.getDataString());

        click(s, R.id.activity_settings_layoutScore);
        Intent rate = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        click(s, R.id.activity_settings_layoutFeedback);
        Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Six taps on the version row leave developer options locked, and the seventh unlocks them
        // with a toast; the flag is a static field, so it stays set for the process.
        for (int i = 0; i < 6; i++) click(s, R.id.activity_settings_layoutVersion);
        assertFalse(ActivitySettings.devOptionsUnlocked);
        click(s, R.id.activity_settings_layoutVersion);
        assertTrue(ActivitySettings.devOptionsUnlocked);
        assertEquals(s.getString(R.string.activity_settings_dev_options_unlocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderAlarmFiresNotificationAndIsRearmedAfterBoot() throws Exception {
        prefs().setReminder(true);
        // 18:50 is stored as minutes after midnight. scheduleNext sets an alarm later than now
        // whose pending intent targets ReminderReceiver.
        prefs().setReminderTime(18 * 60 + 50);
        AppInjector.provideReminderScheduler(app).scheduleNext();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Broadcasting that intent posts the reminder notification and leaves exactly one alarm
        // scheduled, so the receiver arms the next one.
        app.sendBroadcast(fired);
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.notification_text),
                shadowOf(nm).getNotification(0).extras.getString("android.text"));
        assertEquals(1, alarms().getScheduledAlarms().size());

        // getNextScheduledAlarm removes the alarm from the shadow, so the boot broadcast must
        // schedule one again.
        alarms().getNextScheduledAlarm();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void backupExportThenImportRestoresAllProgress() throws Exception {
        SignRepository signs = AppInjector.provideSignRepository(app);
        Lesson sign = signs.getLesson(3).getSignByNumber(2);
        // Sets every kind of progress before export: sign learned, favourite and hint, the user's
        // streak fields, a global and a lesson trophy, and a completed text chapter.
        signs.markLearned(sign, new Date());
        signs.setFavourite(sign, true);
        signs.setUserHint(sign, "моя подсказка");
        UserProgressStore user = AppInjector.provideUserProgressStore(app);
        Date now = new Date();
        user.setLastPracticeDate(now);
        user.setLastStreakDate(now);
        user.setDailyStreak(5);
        user.setStreakDefended(true);
        StatisticsRepository trophies = AppInjector.provideStatisticsRepository(app);
        trophies.setStatistic(StatisticType.LONGEST_REVIEW_STREAK, 150);
        trophies.setLessonStatistic(3, 250);
        signs.getTextChapter(2).setLearned(true);
        idle();
        Uri uri = Uri.fromFile(new File(app.getFilesDir(), "b.rsl"));
        assertEquals(ProgressBackup.Result.SUCCESS, AppInjector.provideProgressBackup(app).export(uri));

        // Deletes the database file and clears default preferences, so only the backup can bring
        // the progress back.
        closeDatabase();
        app.deleteDatabase("signLanguageDatabase.db");
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        resetProcessState();
        // Saves run at once, as when the background thread wins the race with the import.
        Executor background = AppExecutors.getInstance().getBackgroundExecutor();
        // Swaps in an executor that runs background tasks on the calling thread during the import,
        // and restores the original in finally so later tests are unaffected.
        ReflectionHelpers.setField(AppExecutors.getInstance(), "backgroundExecutor", (Executor) Runnable::run);
        try {
            assertEquals(ProgressBackup.Result.SUCCESS, AppInjector.provideProgressBackup(app).importFrom(uri));
        } finally {
            ReflectionHelpers.setField(AppExecutors.getInstance(), "backgroundExecutor", background);
        }
        // Streak and text chapter are checked right after the import, and everything again after
        // closing the database and resetting, so both in-memory state and stored data must hold
        // the restored values.
        user = AppInjector.provideUserProgressStore(app);
        assertEquals(5, user.getStreakDaysOn(new Date()));
        assertTrue(user.isStreakDefendedOn(new Date()));
        assertTrue(AppInjector.provideSignRepository(app).getTextChapter(2).isCompleted());
        idle();

        closeDatabase();
        resetProcessState();
        sign = AppInjector.provideSignRepository(app).getLesson(3).getSignByNumber(2);
        assertTrue(sign.isLearned() && sign.isFavourite());
        assertEquals("моя подсказка", sign.getUserHint());
        trophies = AppInjector.provideStatisticsRepository(app);
        assertEquals(150, trophies.getStatisticValue(StatisticType.LONGEST_REVIEW_STREAK));
        assertEquals(250, trophies.getLessonStatistic(3).getValue());
        user = AppInjector.provideUserProgressStore(app);
        assertEquals(5, user.getStreakDaysOn(new Date()));
        assertTrue(user.isStreakDefendedOn(new Date()));
    }

    /** A database as an older version left it: lesson 2, 3 and 27 titles differ from the arrays. */
    static void writeOldDatabase(Context app, int version) {
        // Creates the signs, user and trophies tables with their older columns, inserts six signs
        // each for lessons 2, 3 and 27 titled "old lesson/number", and stamps the given schema
        // version.
        File path = app.getDatabasePath("signLanguageDatabase.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("create table signs( _id integer primary key autoincrement, uuid, sign_number, lesson_number, sign_title, sign_default_hint, sign_user_hint, learned, favourite, date_last_reviewed, review_period)");
        db.execSQL("create table user( _id integer primary key autoincrement, streak_defense, current_daily_streak, times_practiced_today, last_practice_date, last_streak_date)");
        db.execSQL("create table trophies( _id integer primary key autoincrement, trophy_name, trophy_value)");
        for (int lesson : new int[]{2, 3, 27}) {
            for (int n = 1; n <= 6; n++) {
                ContentValues row = new ContentValues();
                row.put("uuid", UUID.randomUUID().toString());
                row.put("sign_number", n);
                row.put("lesson_number", lesson);
                row.put("sign_title", "old " + lesson + "/" + n);
                db.insert("signs", null, row);
            }
        }
        db.setVersion(version);
        db.close();
    }

    static String title(SQLiteDatabase db, int lesson, int sign) {
        // Both numbers are bound as strings and cast to integer in SQL so they compare with the
        // integer columns. Only the first row is read, and the result of moveToFirst is not
        // checked.
        try (Cursor c = db.rawQuery("select sign_title from signs where lesson_number = cast(? as integer) and sign_number = cast(? as integer)",
                new String[]{"" + lesson, "" + sign})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void upgradeFromVersion1FixesLesson2And27Titles() {
        // Opening through DatabaseHelper upgrades version 1 to 3, replacing lesson 2 and 27 titles
        // from TitleFixes while lesson 3 keeps "old 3/1".
        writeOldDatabase(app, 1);
        SQLiteDatabase db = DatabaseHelper.getDatabase(app);
        assertEquals(3, db.getVersion());
        for (Map.Entry<Integer, String> e : TitleFixes.LESSON_2_TITLES.entrySet()) {
            assertEquals(e.getValue(), title(db, 2, e.getKey()));
        }
        for (Map.Entry<Integer, String> e : TitleFixes.LESSON_27_TITLES.entrySet()) {
            assertEquals(e.getValue(), title(db, 27, e.getKey()));
        }
        assertEquals("old 3/1", title(db, 3, 1));
    }
}
