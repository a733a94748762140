/*
 * Small static helpers: text formatting for durations and clock times, epoch-millisecond
 * calculations for a daily time used by AlarmScheduler, random selection from a list, a word
 * check, and the letter-to-sign-number table that FrameAnimations uses to spell words.
 */
package com.pelvania.study.russiansignlanguage.utils;

import android.app.AlarmManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MiscUtils {
    public static String formatSeconds(int seconds) {
        // Zero gives a dash. Otherwise 125 gives 2 with the first suffix, then 5 with the second
        // suffix. 45 gives only 45 with the second suffix, because zero minutes are dropped.
        if (seconds == 0) return "-";

        int minutes = seconds / 60;
        seconds = seconds % 60;

        return "" +
                (minutes != 0 ? minutes +"\u043c" : "") +
                seconds + "\u0441";
    }

    public static String formatTime(int hours, int minutes) {
        // Each part is padded to two digits, so 9 and 5 give 09:05.
        return "" +
                (hours < 10 ? "0" : "") +
                hours +
                ":" +
                (minutes < 10 ? "0" : "") +
                minutes;
    }

    /**
     * Uses the default time zone and calendar. Seconds and milliseconds are zeroed, so the result
     * falls exactly on the minute.
     */
    public static long getTimeToday(int hours, int minutes) {
        long timeNow = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeNow);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public static long getNextOccurrence(int hours, int minutes) {
        long timeNow = System.currentTimeMillis();
        long timeToday = getTimeToday(hours, minutes);

        // A time already past today moves a day ahead: at 22:00, a time of 21:30 gives tomorrow at
        // 21:30. A time equal to now stays today.
        return (timeToday < timeNow ? timeToday + AlarmManager.INTERVAL_DAY : timeToday);
    }

    public static long getNextDayOccurrence(int hours, int minutes) {
        // Always tomorrow, found as today's time plus INTERVAL_DAY.
        return getTimeToday(hours, minutes) + AlarmManager.INTERVAL_DAY;
    }

    // Moves randomly chosen elements to the tail of the list and returns that tail.
    public static <E> List<E> takeRandomTail(List<E> list, int amount) {
        // This partial Fisher–Yates shuffle reorders the list in place, and the returned subList
        // is a view backed by it.
        int n = list.size();
        Random random = new Random();
        // An amount at or above the size returns the whole list unshuffled.
        if (amount >= n) return list;
        for (int i = n; i > n - amount; i--) {
            // Each step swaps slot i-1 with a random slot in 0..i-1. With size 5 and amount 2,
            // slots 4 and 3 receive random picks, and those last two are returned.
            Collections.swap(list, i - 1, random.nextInt(i));
        }
        return list.subList(n - amount, n);
    }

    // Checks if word consists of at least two letters only.
    public static boolean isLetterWord(String word) {
        char[] chars = word.toCharArray();
        // Strings shorter than two characters fail before the letter check, so empty input returns
        // false.
        if (chars.length < 2) return false;
        for (char c : chars) {
            if (!Character.isLetter(c)) return false;
        }
        return true;
    }

    // Returns index of word animation for the letter.
    public static int getLetterIndex(char letter) {
        // Any character not listed falls to the default, which shares the first case and returns
        // 1.
        switch (letter) {
            default:
            case 'а':
                return 1;
            case 'б':
                return 2;
            case 'в':
                return 3;
            case 'г':
                return 4;
            case 'д':
                return 5;
            case 'е':
                return 6;
            case 'ё':
                return 7;
            case 'ж':
                return 8;
            case 'з':
                return 9;
            case 'и':
                return 10;
            case 'й':
                return 11;
            case 'к':
                return 12;
            case 'л':
                return 13;
            case 'м':
                return 14;
            case 'н':
                return 15;
            case 'о':
                return 16;
            case 'п':
                return 17;
            case 'р':
                return 18;
            case 'с':
                return 19;
            case 'т':
                return 20;
            case 'у':
                return 21;
            case 'ф':
                return 22;
            case 'х':
                return 23;
            case 'ц':
                return 24;
            case 'ч':
                return 25;
            case 'ш':
                return 26;
            case 'щ':
                return 27;
            case 'ъ':
                return 28;
            case 'ы':
                return 29;
            case 'ь':
                return 28;
            case 'э':
                return 30;
            case 'ю':
                return 31;
            case 'я':
                return 32;
        }
    }
}
