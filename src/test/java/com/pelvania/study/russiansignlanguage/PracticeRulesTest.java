/*
 * Checks the pure rules behind practice. It covers medal thresholds on Achievement and on
 * LevelAchievement, where a lower time is better, plus the seconds and clock formatting in
 * MiscUtils, random tail selection from a list, and the letter-word check and letter index used by
 * the alphabet lesson. Each test builds its inputs directly, and only the last one reads app
 * resources through the app field of AppTestBase.
 */
package com.pelvania.study.russiansignlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvania.study.russiansignlanguage.model.Achievement;
import com.pelvania.study.russiansignlanguage.model.LevelAchievement;
import com.pelvania.study.russiansignlanguage.utils.MiscUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PracticeRulesTest extends AppTestBase {

    /**
     * Joins the three medal flags into one string in bronze, silver, gold order, with "-" for each
     * medal not reached, so bronze alone gives "B--" and one assertion checks all three.
     */
    private static String medals(Achievement a) {
        return (a.reachedBronze() ? "B" : "-") + (a.reachedSilver() ? "S" : "-") + (a.reachedGold() ? "G" : "-");
    }

    @Test
    public void achievementRisesToMedalsAndOnlyGrows() {
        // The thresholds rise (100, 300, 1000), and updateValue must return true only when the
        // stored value grows. So 99 counts from the start, but a second 100 or a later 50 is
        // refused and the value stays 100.
        Achievement a = new Achievement("longest_review_streak", 100, 300, 1000);
        assertEquals("---", medals(a));
        assertTrue(a.updateValue(99));
        assertEquals("---", medals(a));
        assertTrue(a.updateValue(100));
        assertEquals("B--", medals(a));
        assertFalse(a.updateValue(100));
        assertFalse(a.updateValue(50));
        assertEquals(100, a.getValue());
        // A single jump to 1000 crosses silver and gold at once.
        assertTrue(a.updateValue(1000));
        assertEquals("BSG", medals(a));
        assertEquals("1000", a.getValueText());
    }

    @Test
    public void levelAchievementRewardsLowerTimesAndIgnoresZero() {
        // The thresholds fall (360, 270, 220 seconds) because a lower time is better. A zero value
        // means no time yet and shows as "-", and a negative input is refused.
        LevelAchievement a = new LevelAchievement("fastest_review_streak", 360, 270, 220);
        assertEquals("---", medals(a));
        assertEquals("-", a.getValueText());
        assertFalse(a.updateValue(-5));
        // 400 is the first real time, so it counts as an update though it earns no medal; a later
        // 500 is slower and is refused.
        assertTrue(a.updateValue(400));
        assertEquals("---", medals(a));
        assertFalse(a.updateValue(500));
        assertTrue(a.updateValue(360));
        assertEquals("B--", medals(a));
        assertTrue(a.updateValue(270));
        assertEquals("BS-", medals(a));
        assertTrue(a.updateValue(220));
        assertEquals("BSG", medals(a));
        // 220 seconds is 3 minutes 40 seconds and the 360-second bronze limit is 6 minutes 0
        // seconds, the same format formatSeconds uses.
        assertEquals("3м40с", a.getValueText());
        assertEquals("6м0с", a.getBronzeText());

        // The copy keeps its subclass and medals but is independent. 230 is slower than 220, so it
        // is refused, and setValue(400) on the copy drops its medals while the original keeps all
        // three.
        Achievement copy = a.copy();
        assertTrue(copy instanceof LevelAchievement);
        assertEquals("BSG", medals(copy));
        assertFalse(copy.updateValue(230));
        copy.setValue(400);
        assertEquals("BSG", medals(a));
        assertEquals("---", medals(copy));
    }

    @Test
    public void formatSecondsAndTime() {
        // Zero seconds prints as "-". Minutes never roll into hours, so 3661 becomes 61 minutes 1
        // second. formatTime pads hours and minutes to two digits.
        assertEquals("-", MiscUtils.formatSeconds(0));
        assertEquals("59с", MiscUtils.formatSeconds(59));
        assertEquals("1м0с", MiscUtils.formatSeconds(60));
        assertEquals("2м5с", MiscUtils.formatSeconds(125));
        assertEquals("61м1с", MiscUtils.formatSeconds(3661));
        assertEquals("00:00", MiscUtils.formatTime(0, 0));
        assertEquals("09:05", MiscUtils.formatTime(9, 5));
        assertEquals("10:10", MiscUtils.formatTime(10, 10));
        assertEquals("23:59", MiscUtils.formatTime(23, 59));
    }

    @Test
    public void takeRandomTailPicksDistinctElementsFromWholeList() {
        // takeRandomTail is expected to rearrange the given list in place, keeping every element,
        // and to return its last n entries equal to subList. n of 0 gives an empty list, and n at
        // or above the size returns the same list object unchanged.
        List<Integer> list = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        List<Integer> tail = MiscUtils.takeRandomTail(list, 3);
        assertEquals(3, new HashSet<>(tail).size());
        assertEquals(list.subList(7, 10), tail);
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9)), new HashSet<>(list));
        assertTrue(MiscUtils.takeRandomTail(list, 0).isEmpty());
        List<Integer> before = new ArrayList<>(list);
        assertSame(list, MiscUtils.takeRandomTail(list, 10));
        assertSame(list, MiscUtils.takeRandomTail(list, 20));
        assertEquals(before, list);

        Set<Integer> seen = new HashSet<>();
        // Two hundred single picks from five elements must hit all five, so the pick ranges over
        // the whole list and not only its end.
        for (int i = 0; i < 200; i++) seen.addAll(MiscUtils.takeRandomTail(new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4)), 1));
        assertEquals(5, seen.size());
    }

    @Test
    public void letterWordsAndLetterIndexesMatchTheAlphabetLesson() {
        // A letter word needs two or more characters, all letters, in either case. Single letters,
        // the empty string, spaces, digits and punctuation are refused.
        assertTrue(MiscUtils.isLetterWord("да"));
        assertTrue(MiscUtils.isLetterWord("Привет"));
        assertFalse(MiscUtils.isLetterWord(""));
        assertFalse(MiscUtils.isLetterWord("я"));
        assertFalse(MiscUtils.isLetterWord("до свидания"));
        assertFalse(MiscUtils.isLetterWord("5 лет"));
        assertFalse(MiscUtils.isLetterWord("Ъ, Ь"));

        // Indexes start at 1. ё follows е at 7, and ъ and ь share 28, so ы is 29 and я is 32. A
        // non-letter falls back to 1.
        assertEquals(1, MiscUtils.getLetterIndex('а'));
        assertEquals(7, MiscUtils.getLetterIndex('ё'));
        assertEquals(28, MiscUtils.getLetterIndex('ъ'));
        assertEquals(28, MiscUtils.getLetterIndex('ь'));
        assertEquals(29, MiscUtils.getLetterIndex('ы'));
        assertEquals(32, MiscUtils.getLetterIndex('я'));
        assertEquals(1, MiscUtils.getLetterIndex('7'));
        // The lesson1 array has 33 entries, and for each i from 1 up, entry i starts with the
        // letter whose index is i; entry 0 is not checked.
        String[] alphabet = app.getResources().getStringArray(R.array.lesson1);
        assertEquals(33, alphabet.length);
        for (int i = 1; i < alphabet.length; i++) {
            assertEquals(alphabet[i], i, MiscUtils.getLetterIndex(Character.toLowerCase(alphabet[i].charAt(0))));
        }
    }
}
