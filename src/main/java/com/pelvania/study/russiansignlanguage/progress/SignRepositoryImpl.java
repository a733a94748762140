/*
 * Serves lessons, signs and text chapters from lists loaded once at construction. Each change to a
 * sign is made in memory first, then a write is queued on the background executor. Reads never
 * touch the database, so counts and random picks reflect changes before they are written. Total,
 * learned and favourite counts are cached in static fields and cleared by every method that can
 * change learned or favourite status, while the due count is recomputed on each call.
 */
package com.pelvania.study.russiansignlanguage.progress;

import com.pelvania.study.russiansignlanguage.data.ChapterRepository;
import com.pelvania.study.russiansignlanguage.data.local.SignDatabase;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.Lesson;
import com.pelvania.study.russiansignlanguage.model.TextChapter;
import com.pelvania.study.russiansignlanguage.utils.AppExecutors;
import com.pelvania.study.russiansignlanguage.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Keeps lessons and text chapters in memory, loaded once when the instance is created. Sign
 * changes go to these objects first and are then written on the background executor.
 */
public class SignRepositoryImpl implements SignRepository {
    /**
     * volatile lets threads that skip the lock in getInstance see a fully built instance.
     */
    private static volatile SignRepositoryImpl instance;

    private final ChapterRepository chapterRepository;
    private final SignDatabase signDatabase;

    private final AppExecutors executor;

    /**
     * Position i holds lesson number i + 1, as getLesson and getRandomWord assume.
     */
    private List<Chapter> lessons;
    private List<TextChapter> textChapters;
    
    // Cached counts, -1 when not computed
    private static int cachedTotalSigns = -1;
    private static int cachedLearnedCount = -1;
    private static int cachedFavouriteCount = -1;

    private SignRepositoryImpl(SignDatabase signDatabase,
                               ChapterRepository chapterRepository,
                               AppExecutors executor) {
        this.signDatabase = signDatabase;
        this.chapterRepository = chapterRepository;
        this.executor = executor;
        loadData();
    }

    /**
     * The arguments matter only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static SignRepositoryImpl getInstance(SignDatabase signDatabase,
                                                 ChapterRepository chapterRepository,
                                                 AppExecutors executor) {
        if (instance == null) {
            synchronized (SignRepositoryImpl.class) {
                if (instance == null) {
                    instance = new SignRepositoryImpl(signDatabase, chapterRepository, executor);
                }
            }
        }
        return instance;
    }

    private static void resetCaches() {
        cachedTotalSigns = -1;
        cachedLearnedCount = -1;
        cachedFavouriteCount = -1;
    }

    @Override
    public List<Chapter> getLessons() {
        return lessons;
    }

    @Override
    public Chapter getLesson(int lessonNum) {
        // Lesson 1 is index 0; a number outside 1 to getLessonCount throws
        // IndexOutOfBoundsException.
        return lessons.get(lessonNum - 1);
    }

    @Override
    public int getLessonCount() {
        return lessons.size();
    }

    @Override
    public void markLessonLearned(int lessonNum, Date date) {
        Chapter lesson = getLesson(lessonNum);

        // A fully learned lesson queues nothing. Otherwise every sign, learned or not, goes
        // through markLearned with the same date.
        if (lesson.countLearned() == lesson.getSignCount()) return;

        // The transaction brackets the queued writes on the background thread that runs them.
        executor.getBackgroundExecutor().execute(signDatabase::beginTransaction);
        for (Lesson sign : lesson.getSigns()) {
            markLearned(sign, date);
        }
        // The bracket holds only while the background executor runs its tasks one at a time, in
        // the order they were submitted.
        executor.getBackgroundExecutor().execute(signDatabase::endTransaction);
    }

    @Override
    public void resetLesson(int lessonNum) {
        Chapter lesson = getLesson(lessonNum);

        // When no sign is learned there is nothing to reset, so no empty transaction is queued.
        if (lesson.countLearned() == 0) return;

        // The transaction brackets the queued writes on the background thread that runs them.
        executor.getBackgroundExecutor().execute(signDatabase::beginTransaction);
        for (Lesson sign : lesson.getSigns()) {
            resetSign(sign);
        }
        executor.getBackgroundExecutor().execute(signDatabase::endTransaction);
    }

    @Override
    public List<TextChapter> getTextChapters() {
        return textChapters;
    }

    @Override
    public TextChapter getTextChapter(int number) {
        // Matches on the chapter number, not the list position, so the numbers need not follow list
        // order.
        for (TextChapter chapter : textChapters) {
            if (chapter.getNumber() == number) return chapter;
        }
        return null;
    }

    @Override
    public Lesson getSignByUuid(UUID uuid) {
        // Scans lessons in order and returns the first match; returns null when no lesson has the
        // uuid.
        for (Chapter lesson : lessons) {
            Lesson sign = lesson.findSign(uuid);
            if (sign != null && sign.getUuid().equals(uuid)) {
                return sign;
            }
        }
        return null;
    }

    @Override
    public Lesson getRandomLearnedSign() {
        Random random = new Random();
        List<Lesson> learned = new ArrayList<>();

        for (Chapter lesson : lessons) {
            for (Lesson sign : lesson.getSigns()) {
                if (sign.isLearned()) {
                    learned.add(sign);
                }
            }
        }

        // The empty check avoids nextInt(0), which throws; with 3 learned signs, nextInt(3) picks
        // index 0, 1 or 2.
        return learned.size() > 0 ? learned.get(random.nextInt(learned.size())) : null;
    }

    @Override
    public Lesson getRandomFavouriteSign() {
        Random random = new Random();
        List<Lesson> favourites = new ArrayList<>();

        for (Chapter lesson : lessons) {
            for (Lesson sign : lesson.getSigns()) {
                if (sign.isFavourite()) {
                    favourites.add(sign);
                }
            }
        }

        return favourites.size() > 0 ? favourites.get(random.nextInt(favourites.size())) : null;
    }

    @Override
    public int getSignCount() {
        // The first call sums every lesson's sign count, for example 12 + 8 = 20 over two lessons.
        // Later calls return 20 until resetCaches sets the field back to -1.
        if (cachedTotalSigns != -1) return cachedTotalSigns;
        int count = 0;
        for (Chapter lesson : lessons) {
            count += lesson.getSignCount();
        }
        cachedTotalSigns = count;
        return count;
    }

    @Override
    public int getLearnedSignCount() {
        if (cachedLearnedCount != -1) return cachedLearnedCount;
        int count = 0;
        for (Chapter lesson : lessons) {
            count += lesson.countLearned();
        }
        cachedLearnedCount = count;
        return count;
    }

    @Override
    public int getDueCount() {
        // Not cached: it sums countDue over all lessons on every call.
        int count = 0;
        for (Chapter lesson : lessons) {
            count += lesson.countDue();
        }
        return count;
    }

    @Override
    public int getFavouriteCount() {
        if (cachedFavouriteCount != -1) return cachedFavouriteCount;
        int count = 0;
        for (Chapter lesson : lessons) {
            count += lesson.countFavourites();
        }
        cachedFavouriteCount = count;
        return count;
    }

    @Override
    public String getRandomWord() {
        Random random = new Random();

        int maxTries = 100;  // Prevent infinite loop

        for (int i = 0; i < maxTries; i++) {
            // nextInt(n) + 1 gives a lesson number from 1 to n; with no lessons, nextInt(0)
            // throws.
            Chapter lesson = getLesson(random.nextInt(getLessonCount()) + 1);
            // Sign numbers are drawn from 1 to the lesson's sign count, so getSignByNumber must
            // accept that range.
            Lesson sign = lesson.getSignByNumber(random.nextInt(lesson.getSignCount()) + 1);

            if (MiscUtils.isLetterWord(sign.getWord())) {
                return sign.getWord();
            }
        }
        return "слово"; // fallback word, if we couldn't find anything in the requested number of tries
    }

    /**
     * Queues one update and returns before it runs; the caller has already changed the in-memory
     * sign.
     */
    public void saveSign(Lesson sign) {
        executor.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                signDatabase.updateSign(sign);
            }
        });
    }

    @Override
    public void saveSigns(List<Lesson> signs) {
        executor.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The whole list is written inside one transaction, in a single background task.
                signDatabase.beginTransaction();
                for (Lesson sign : signs) {
                    signDatabase.updateSign(sign);
                }
                signDatabase.endTransaction();
            }
        });
        // Cleared at once on the calling thread; counts are rebuilt from the in-memory lessons, so
        // they need not wait for the write.
        resetCaches();
    }

    @Override
    public void setUserHint(Lesson sign, String hint) {
        // Changes only the hint, so the cached counts are left as they are.
        sign.setUserHint(hint);
        saveSign(sign);
    }

    @Override
    public void markLearned(Lesson sign, Date date) {
        sign.markLearned(date);
        saveSign(sign);
        // The learned count may change here, so the cached counts are cleared.
        resetCaches();
    }

    /**
     * Undoes learned status; resetLesson calls it for each sign, and it clears the cached counts
     * as markLearned does.
     */
    public void resetSign(Lesson sign) {
        sign.unmarkLearned();
        saveSign(sign);
        resetCaches();
    }

    @Override
    public void setFavourite(Lesson sign, boolean fav) {
        sign.setFavourite(fav);
        saveSign(sign);
        resetCaches();
    }

    @Override
    public void reviewIfDue(Lesson sign, Date date) {
        // Writes only when advanceReview reports a change, so a call that changes nothing queues
        // no work.
        if (sign.advanceReview(date)) {
            saveSign(sign);
        }
    }

    @Override
    public void demoteReviewLevel(Lesson sign) {
        // Same rule as reviewIfDue: the write is queued only when demoteReviewLevel returns true.
        if (sign.demoteReviewLevel()) {
            saveSign(sign);
        }
    }

    /**
     * Runs once, from the constructor, on the thread that first calls getInstance; both lists are
     * read there before any request is served.
     */
    private void loadData() {
        resetCaches();
        lessons = signDatabase.getLessons();
        textChapters = chapterRepository.getChapters();
    }
}
