/*
 * Tests pin down three sets of rules: how the daily streak counts visits and survives missed days,
 * how a lesson's review level climbs a growing schedule and falls back, and how a chapter counts
 * and picks among its lessons. Streak dates are built at noon relative to the real current day,
 * because the streak judges against now. The review test uses a fixed instant instead. Each test
 * builds its own objects, so no state is shared between tests.
 */
package com.pelvania.study.russiansignlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.DailyStreak;
import com.pelvania.study.russiansignlanguage.model.Lesson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/** Rules under the daily streak, review scheduling and lesson progress. */
public class StreakRulesTest extends AppTestBase {

    /**
     * One hour in milliseconds, because the review schedule below is written in whole hours.
     */
    private static final long HOUR = 3600000L;

    /** Noon of today plus the given days; setRequiredVisits judges against the real now. */
    private static Date day(int offset) {
        Calendar c = Calendar.getInstance();
        // Pinning the time to noon before adding days keeps every date in the middle of its
        // calendar day, well away from midnight.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c.getTime();
    }

    private static DailyStreak streak(boolean defended, int days, int lastCounted, int required) {
        DailyStreak s = new DailyStreak(defended, days, 3, day(lastCounted), day(lastCounted));
        s.setRequiredVisits(required);
        return s;
    }

    @Test
    public void dailyStreakCountsEachDayOnceAtRequiredVisits() {
        int[] saves = {0};
        // Two visits are required and yesterday was last counted. The first visit today leaves the
        // streak at 3, the second lifts it to 4, and the third counts nothing more. The listener
        // fires on every visit, giving three saves.
        DailyStreak s = streak(false, 3, -1, 2);
        s.setListener(() -> saves[0]++);
        assertEquals(0, s.getVisitsToday());
        s.recordVisit(day(0));
        assertEquals(3, s.getStreakDays());
        assertFalse(s.isSameDayAsLastCounted(day(0)));
        s.recordVisit(day(0));
        s.recordVisit(day(0));
        assertEquals(4, s.getStreakDays());
        assertEquals(3, s.getVisitsToday());
        assertTrue(s.isSameDayAsLastCounted(day(0)));
        assertEquals(3, saves[0]);
        // Next day: visits start over, the streak holds until the day is counted.
        assertEquals(0, s.getVisitsTodayOn(day(1)));
        assertEquals(4, s.getStreakDaysOn(day(1)));
        assertFalse(s.isSameDayAsLastCounted(day(1)));
    }

    @Test
    public void dailyStreakMissedDays() {
        // Last counted two days ago means yesterday was missed, so an undefended streak reads 0,
        // and a visit restarts it at 1.
        DailyStreak plain = streak(false, 5, -2, 1);
        assertEquals(0, plain.getStreakDaysOn(day(0)));
        plain.recordVisit(day(0));
        assertEquals(1, plain.getStreakDays());

        // The defense covers the one missed day: the streak stays at 5, the defense is spent,
        // yesterday now counts as the last counted day, and today's visit makes 6.
        DailyStreak defended = streak(true, 5, -2, 1);
        assertEquals(5, defended.getStreakDaysOn(day(0)));
        assertFalse(defended.isDefended());
        assertTrue(defended.isSameDayAsLastCounted(day(-1)));
        defended.recordVisit(day(0));
        assertEquals(6, defended.getStreakDays());
        // The defense covered one day; missing the next one breaks the streak.
        assertEquals(0, defended.getStreakDaysOn(day(2)));

        // Three days back means two missed days, which is more than one defense covers.
        DailyStreak twoMissed = streak(true, 5, -3, 1);
        assertEquals(0, twoMissed.getStreakDaysOn(day(0)));
        assertFalse(twoMissed.isDefendedOn(day(0)));
    }

    @Test
    public void reviewIntervalsAdvanceAndDemote() {
        Date t = new Date(1_600_000_000_000L);
        Lesson sign = new Lesson();
        // A lesson that was never learned is never due, however far ahead the date is.
        assertFalse(sign.isDueForReview(new Date(t.getTime() + 10_000 * HOUR)));
        assertFalse(sign.advanceReview(new Date(t.getTime() + 10_000 * HOUR)));
        sign.markLearned(t);
        // Marking the lesson learned again an hour later leaves the review date at the first mark.
        sign.markLearned(new Date(t.getTime() + HOUR));
        assertEquals(t, sign.getLastReviewDate());

        // Hours until due at each level, each measured from the previous due time. The level caps
        // at 7, so the last two intervals are the same 4368 hours.
        int[] hours = {4, 24, 144, 288, 576, 1152, 2304, 4368, 4368};
        for (int level = 0; level < hours.length; level++) {
            long due = t.getTime() + hours[level] * HOUR;
            // One millisecond before the due time, the lesson is not due and cannot advance; at
            // exactly the due time, both checks succeed.
            assertFalse("level " + level, sign.isDueForReview(new Date(due - 1)));
            assertFalse(sign.advanceReview(new Date(due - 1)));
            assertTrue(sign.isDueForReview(new Date(due)));
            assertTrue(sign.advanceReview(new Date(due)));
            assertEquals(Math.min(level + 1, 7), sign.getReviewLevel());
            t = new Date(due);
        }

        // From level 7, each demotion steps down by one until it reaches 0. At 0, demotion returns
        // false and the level stays put.
        for (int level = 6; level >= 0; level--) {
            assertTrue(sign.demoteReviewLevel());
            assertEquals(level, sign.getReviewLevel());
        }
        assertFalse(sign.demoteReviewLevel());
        assertEquals(0, sign.getReviewLevel());

        sign.setReviewLevel(3);
        // Unmarking drops the level back to 0, and the lesson is then never due.
        sign.unmarkLearned();
        assertFalse(sign.isLearned());
        assertEquals(0, sign.getReviewLevel());
        assertFalse(sign.isDueForReview(new Date(t.getTime() + 10_000 * HOUR)));
    }

    private static Lesson sign(boolean learned, boolean marked, Date reviewed) {
        return new Lesson(UUID.randomUUID(), 0, 1, "w", "", "", learned, marked, reviewed, 0);
    }

    @Test
    public void chapterCountsAndPicks() {
        Date now = new Date();
        // Reviewed 5 hours ago is past the 4-hour first interval, so this lesson is due. The fresh
        // lesson is not due, and the unlearned one never is, which gives a due count of 1.
        Lesson due = sign(true, false, new Date(now.getTime() - 5 * HOUR));
        Lesson fresh = sign(true, true, now);
        Lesson unlearned = sign(false, true, new Date(now.getTime() - 5 * HOUR));
        Chapter chapter = new Chapter(new ArrayList<>(Arrays.asList(due, fresh, unlearned)));
        assertEquals(3, chapter.getSignCount());
        assertEquals(2, chapter.countLearned());
        assertEquals(1, chapter.countDue());
        assertEquals(2, chapter.countFavourites());
        assertFalse(chapter.isCompleted());
        // Lessons are numbered from 1, so number 2 is the second lesson in the list.
        assertSame(fresh, chapter.getSignByNumber(2));
        assertSame(unlearned, chapter.findSign(unlearned.getUuid()));
        assertNull(chapter.findSign(UUID.randomUUID()));
        // Thirty random picks make it likely that a wrong pick would show up.
        for (int i = 0; i < 30; i++) {
            assertTrue(chapter.pickRandomLearned().isLearned());
            assertTrue(chapter.pickRandomFavourite().isFavourite());
        }
        unlearned.markLearned(now);
        assertTrue(chapter.isCompleted());

        Chapter none = new Chapter(new ArrayList<>(Arrays.asList(sign(false, false, now))));
        // With no learned or marked lessons, both picks return null, while an empty chapter counts
        // as completed.
        assertNull(none.pickRandomLearned());
        assertNull(none.pickRandomFavourite());
        assertTrue(new Chapter(new ArrayList<>()).isCompleted());
    }
}
