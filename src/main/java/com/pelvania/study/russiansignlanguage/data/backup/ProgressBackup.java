/*
 * Saves the learner's progress to a tab-separated text document at a content URI and loads such a
 * document back. export writes a header line followed by sign, user, trophy, trophy-lesson and
 * text-lesson lines, reading values from SignRepository, UserProgressStore and
 * StatisticsRepository. importFrom checks the header, chooses how to handle each following line by
 * its first field, and writes the values back into the same three stores. One shared instance is
 * kept, so the stores passed to the first getInstance call are the ones every later call uses.
 */
package com.pelvania.study.russiansignlanguage.data.backup;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.pelvania.study.russiansignlanguage.model.Achievement;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;
import com.pelvania.study.russiansignlanguage.model.TextChapter;
import com.pelvania.study.russiansignlanguage.database.LessonKeys;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.progress.StatisticType;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgressBackup {

    /**
     * Neither method throws; each turns any exception raised inside it into ERROR.
     */
    public enum Result {
        SUCCESS,
        ERROR
    }

    /**
     * Cached after the first getInstance call. Later calls return it and ignore their arguments.
     */
    private static volatile ProgressBackup instance;
    private final ContentResolver resolver;
    private final SignRepository signRepository;
    private final UserProgressStore progressStore;
    private final StatisticsRepository statisticsRepository;
    /**
     * Written as the first line of every export. importFrom rejects any document whose first line
     * is not exactly this text.
     */
    private final String header = "app rsl";

    private ProgressBackup(ContentResolver resolver, SignRepository signRepository,
                           UserProgressStore progressStore, StatisticsRepository statisticsRepository) {
        this.resolver = resolver;
        this.signRepository = signRepository;
        this.progressStore = progressStore;
        this.statisticsRepository = statisticsRepository;
    }

    public static ProgressBackup getInstance(ContentResolver resolver, SignRepository signRepository,
                                             UserProgressStore progressStore, StatisticsRepository statisticsRepository) {
        // The volatile field is read once into a local, so the null check and the returned value
        // both use the same reference.
        ProgressBackup localInstance = instance;
        if (localInstance == null) {
            localInstance = new ProgressBackup(resolver, signRepository, progressStore, statisticsRepository);
            instance = localInstance;
        }
        return localInstance;
    }

    /**
     * Returns SUCCESS only when opening, every write and both closes complete. Any exception is
     * printed and ERROR is returned.
     */
    public Result export(Uri uri) {
        ParcelFileDescriptor descriptor = null;
        FileOutputStream stream = null;

        try {
            descriptor = resolver.openFileDescriptor(uri, "w");
            stream = new FileOutputStream(descriptor.getFileDescriptor());
            // getBytes uses the platform default charset, and importFrom reads with an
            // InputStreamReader that uses the same default.
            stream.write((header + "\n").getBytes());

            List<Chapter> chapters = signRepository.getLessons();
            for (Chapter chapter : chapters) {
                for (Lesson sign : chapter.getSigns()) {
                    // One line for every sign in every lesson. Flags are 1 or 0 and the date is
                    // in milliseconds. Example: "sign\t3\t12\t1\t0\t5000\t2\tword".
                    String res = String.format("sign\t%d\t%d\t%d\t%d\t%d\t%d\t%s\n",
                            sign.getSignNumber(),
                            sign.getLessonNumber(),
                            sign.isLearned() ? 1 : 0,
                            sign.isFavourite() ? 1 : 0,
                            sign.getLastReviewDate().getTime(),
                            sign.getReviewLevel(),
                            sign.getUserHint());
                    stream.write(res.getBytes());
                }
            }

            // One instant is shared by all the streak queries, so they are all answered for the
            // same moment.
            Date now = new Date();
            // The fields are the defended flag as 1 or 0, the streak day count, the last practice
            // time in milliseconds and the last streak time in milliseconds. This is the order
            // importFrom reads as params[1] to params[4].
            String user = String.format("user\t%d\t%d\t%d\t%d\n",
                    progressStore.isStreakDefendedOn(now) ? 1 : 0,
                    progressStore.getStreakDaysOn(now),
                    progressStore.getLastPracticeDate().getTime(),
                    progressStore.getLastStreakDate(now).getTime());
            stream.write(user.getBytes());

            // Trophy lines are keyed by the achievement name. importFrom maps only
            // longest_daily_streak, longest_review_streak and fastest_review_streak to a statistic
            // type.
            Achievement achievement = statisticsRepository.getStatistic(StatisticType.LONGEST_DAILY_STREAK);
            String trophies = String.format("trophy\t%s\t%d\n",
                    achievement.getName(), achievement.getValue());
            stream.write(trophies.getBytes());

            achievement = statisticsRepository.getStatistic(StatisticType.LONGEST_REVIEW_STREAK);
            trophies = String.format("trophy\t%s\t%d\n",
                    achievement.getName(), achievement.getValue());
            stream.write(trophies.getBytes());

            achievement = statisticsRepository.getStatistic(StatisticType.FASTEST_REVIEW_STREAK);
            trophies = String.format("trophy\t%s\t%d\n",
                    achievement.getName(), achievement.getValue());
            stream.write(trophies.getBytes());

            // Lesson numbers run from 1 up to and including the array length. With a length of 3,
            // this writes lines for lessons 1, 2 and 3, such as "trophy-lesson\t2\t45".
            for (int i = 1; i <= LessonKeys.fastestReviewKeys.length; i++) {
                achievement = statisticsRepository.getLessonStatistic(i);
                trophies = String.format("trophy-lesson\t%d\t%d\n", i, achievement.getValue());
                stream.write(trophies.getBytes());
            }

            // One line per text chapter, holding its number and completion as 1 or 0.
            List<TextChapter> textChapters = signRepository.getTextChapters();
            for (TextChapter chapter : textChapters) {
                String text = String.format("text-lesson\t%d\t%d\n",
                        chapter.getNumber(), chapter.isCompleted() ? 1 : 0);
                stream.write(text.getBytes());
            }

            // A failure while closing counts as a failed export.
            stream.close();
            descriptor.close();
        } catch (Exception e) {
            // The stack trace is printed, not rethrown, so the caller sees only the ERROR result.
            e.printStackTrace();
            return Result.ERROR;
        } finally {
            // The streams are closed here again even after a successful close in the try block.
            // Errors from this second close are ignored, so they cannot change the result already
            // chosen.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (IOException ignored) {
            }
        }

        return Result.SUCCESS;
    }

    /**
     * Returns ERROR on a header mismatch or on any exception, such as a non-numeric field, a
     * missing field or a lesson number the repository cannot resolve. Changes already applied
     * before the failure are not rolled back.
     */
    public Result importFrom(Uri uri) {
        InputStream stream = null;
        BufferedReader reader = null;

        try {
            stream = resolver.openInputStream(uri);
            reader = new BufferedReader(new InputStreamReader(stream));
            // Sign changes are held here and saved in one batch after the last line. Trophy
            // lines are saved as they are read, so a later failing line leaves them applied but
            // discards the pending sign changes.
            List<Lesson> updatedSigns = new ArrayList<>();

            // An empty document makes readLine return null here. The exception this causes is
            // caught below and also yields ERROR.
            if (!reader.readLine().equals(header)) {
                return Result.ERROR;
            }

            String line;
            while ((line = reader.readLine()) != null) {
                String[] params = line.split("\t");
                // The switch has no default case, so a line with an unknown first field is skipped
                // without error.
                switch (params[0]) {
                    case "sign":
                        int signNumber = Integer.parseInt(params[1]);
                        int lessonNumber = Integer.parseInt(params[2]);
                        boolean learned = Integer.parseInt(params[3]) == 1;
                        boolean favourite = Integer.parseInt(params[4]) == 1;
                        Date reviewDate = new Date(Long.parseLong(params[5]));
                        int reviewLvl = Integer.parseInt(params[6]);
                        // split drops trailing empty fields, so a sign with an empty user hint
                        // yields only seven fields. Example: "sign\t1\t2\t0\t0\t0\t0\t" splits
                        // into 7 parts.
                        String userHint = params.length < 8 ? "" : params[7];

                        // The sign is found by lesson number first and then by its number within
                        // that lesson.
                        Lesson sign = signRepository.getLesson(lessonNumber).getSignByNumber(signNumber);
                        // Only signs that actually changed are saved.
                        boolean changed = false;
                        if (learned != sign.isLearned()) {
                            // The imported review date is applied only when the sign becomes
                            // learned here. If the learned flag already matches, the date in the
                            // line is not used.
                            if (learned) {
                                sign.markLearned(reviewDate);
                            } else {
                                sign.unmarkLearned();
                            }
                            changed = true;
                        }
                        if (favourite != sign.isFavourite()) {
                            sign.setFavourite(favourite);
                            changed = true;
                        }
                        if (reviewLvl != sign.getReviewLevel()) {
                            sign.setReviewLevel(reviewLvl);
                            changed = true;
                        }
                        // The stored hint is compared with equals, so a change counts only when
                        // the text really differs. An empty imported hint replaces a non-empty
                        // stored one.
                        if (!userHint.equals(sign.getUserHint())) {
                            sign.setUserHint(userHint);
                            changed = true;
                        }
                        if (changed) updatedSigns.add(sign);
                        break;
                    // The user line is applied to the progress store as soon as it is read, not
                    // batched with the signs. If several user lines appear, the last one wins.
                    case "user":
                        boolean defended = Integer.parseInt(params[1]) == 1;
                        int streakDays = Integer.parseInt(params[2]);
                        Date lastPracticeDate = new Date(Long.parseLong(params[3]));
                        Date lastStreakDate = new Date(Long.parseLong(params[4]));
                        progressStore.setDailyStreak(streakDays);
                        progressStore.setLastPracticeDate(lastPracticeDate);
                        progressStore.setLastStreakDate(lastStreakDate);
                        progressStore.setStreakDefended(defended);
                        break;
                    case "trophy":
                        int value = Integer.parseInt(params[2]);
                        StatisticType type = null;
                        // The name in params[1] must match one of these strings exactly, including
                        // its case.
                        switch (params[1]) {
                            case "longest_daily_streak":
                                type = StatisticType.LONGEST_DAILY_STREAK;
                                break;
                            case "longest_review_streak":
                                type = StatisticType.LONGEST_REVIEW_STREAK;
                                break;
                            case "fastest_review_streak":
                                type = StatisticType.FASTEST_REVIEW_STREAK;
                                break;
                        }
                        Achievement achievement = statisticsRepository.getStatistic(type);
                        achievement.setValue(value);
                        statisticsRepository.saveStatistic(achievement);
                        break;
                    // The lesson statistic is loaded by number, given the imported value, and
                    // saved at once.
                    case "trophy-lesson":
                        int trophyLessonNumber = Integer.parseInt(params[1]);
                        int lessonValue = Integer.parseInt(params[2]);
                        Achievement lessonAchievement = statisticsRepository.getLessonStatistic(trophyLessonNumber);
                        lessonAchievement.setValue(lessonValue);
                        statisticsRepository.saveStatistic(lessonAchievement);
                        break;
                    // The completion state is set on the chapter object returned by the
                    // repository. This method makes no separate save call for text chapters.
                    case "text-lesson":
                        int chapterNumber = Integer.parseInt(params[1]);
                        boolean isCompleted = Integer.parseInt(params[2]) == 1;
                        TextChapter chapter = signRepository.getTextChapter(chapterNumber);
                        chapter.setLearned(isCompleted);
                        break;
                }
            }

            // Nothing is saved when no sign line changed anything. Otherwise every changed sign is
            // saved in one call.
            if (updatedSigns.size() > 0) {
                signRepository.saveSigns(updatedSigns);
            }
        } catch (Exception e) {
            // Unlike export, the exception is not printed here.
            return Result.ERROR;
        } finally {
            try {
                // The raw stream is closed before the reader that wraps it. Any IOException raised
                // while closing is ignored.
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }

        return Result.SUCCESS;
    }
}
