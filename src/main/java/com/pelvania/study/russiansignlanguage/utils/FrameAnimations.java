/*
 * Builds looping or one-shot AnimationDrawables from drawable resources looked up by name.
 * collectFrameIds probes names made of a chapter number, a sign number and a frame index from 1 to
 * 20, stopping at the first missing one. The builders add those frames with a fixed duration per
 * frame and hold the last frame for 1500 ms. createWordAnimation chains the frames of each letter
 * of a word, taken from chapter 1.
 */
package com.pelvania.study.russiansignlanguage.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class FrameAnimations {

    public static AnimationDrawable createFrameAnimation(Context context, int signNumber, int chapterNumber) {
        // Uses 250 ms per frame; the slow variant uses 500.
        return buildFrameAnimation(context, signNumber, chapterNumber, 250);
    }

    public static AnimationDrawable createSlowFrameAnimation(Context context, int signNumber, int chapterNumber) {
        return buildFrameAnimation(context, signNumber, chapterNumber, 500);
    }

    private static AnimationDrawable buildFrameAnimation(Context context, int signNumber, int chapterNumber, int duration) {
        Resources res = context.getResources();
        AnimationDrawable anim = new AnimationDrawable();

        List<Integer> frameIds = collectFrameIds(context, signNumber, chapterNumber);
        int framesAmount = frameIds.size();

        for (int i = 0; i < framesAmount; i++) {
            Drawable frame = res.getDrawable(frameIds.get(i));
            // The final frame is shown for 1500 ms, so four frames at 250 ms run 250, 250, 250 and
            // 1500.
            if (i == framesAmount - 1) {
                anim.addFrame(frame, 1500);
            } else {
                anim.addFrame(frame, duration);
            }
        }
        // The animation loops, so after the long last frame the sign replays from frame 1.
        anim.setOneShot(false);

        return anim;
    }

    private static List<Integer> collectFrameIds(Context context, int signNumber, int chapterNumber) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        List<Integer> frames = new ArrayList<>();

        for (int i = 1; i <= 20; i++) {
            // Chapter 3, sign 12, frame 5 gives frame_03_12_05, with each part padded to two
            // digits.
            String frameName = "frame_"
                    + (chapterNumber < 10 ? "0" : "")
                    + chapterNumber
                    + (signNumber < 10 ? "_0" : "_")
                    + signNumber
                    + (i >= 10 ? "_" : "_0")
                    + i;

            int frameId = res.getIdentifier(frameName, "drawable", packageName);

            // getIdentifier returns 0 for an unknown name. Frames must therefore be numbered
            // without gaps, since the first gap ends the search; if none are found, the list is
            // empty.
            if (frameId != 0) {
                frames.add(frameId);
            } else {
                // No more frames.
                break;
            }
        }

        return frames;
    }

    public static AnimationDrawable createWordAnimation(Context context, String word, int duration) {
        Resources res = context.getResources();
        AnimationDrawable anim = new AnimationDrawable();
        List<Integer> frameIds = new ArrayList<>();

        // toLowerCase uses the default locale.
        char[] letters = word.toLowerCase().toCharArray();
        for (char letter : letters) {
            // Each letter maps to a sign number in chapter 1, and a letter with no frames adds
            // nothing.
            frameIds.addAll(collectFrameIds(context, MiscUtils.getLetterIndex(letter), 1));
        }

        int framesAmount = frameIds.size();

        for (int i = 0; i < framesAmount; i++) {
            Drawable frame = res.getDrawable(frameIds.get(i));
            if (i == framesAmount - 1) {
                anim.addFrame(frame, 1500);
            } else {
                anim.addFrame(frame, duration);
            }
        }
        // Unlike the sign animations, this plays once and stops on its last frame.
        anim.setOneShot(true);

        return anim;
    }
}
