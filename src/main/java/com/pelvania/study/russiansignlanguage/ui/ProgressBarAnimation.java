/*
 * Animates a ProgressBar from its current value to a target value. setProgress clamps the target,
 * records the starting value and starts this animation on the bar. The framework then calls
 * applyTransformation on each frame to set the interpolated progress.
 */
package com.pelvania.study.russiansignlanguage.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {

    private final ProgressBar progressBar;
    private final int duration;

    private int startProgress;
    private int targetProgress;

    public ProgressBarAnimation(ProgressBar progressBar, int duration) {
        this.progressBar = progressBar;
        this.duration = duration;
    }

    /**
     * The target is clamped to 0..max first, so 150 on a bar with max 100 becomes 100. The start
     * is read from the bar at call time, so a call made mid-animation continues from the value
     * currently shown.
     */
    public void setProgress(int progress) {
        if(progress < 0) progress = 0;
        if(progress > progressBar.getMax()) progress = progressBar.getMax();

        this.targetProgress = progress;
        startProgress = progressBar.getProgress();
        setDuration(duration);
        progressBar.startAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // This is a linear blend by interpolatedTime: start 20 and target 80 at 0.5 give 50, and
        // the int cast truncates any fraction.
        float progress = startProgress + (targetProgress - startProgress) * interpolatedTime;
        progressBar.setProgress((int) progress);
    }
}
