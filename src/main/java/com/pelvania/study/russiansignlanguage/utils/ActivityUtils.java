/*
 * Helpers for activities: recreating the current activity and choosing its theme.
 */
package com.pelvania.study.russiansignlanguage.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelvania.study.russiansignlanguage.R;

public class ActivityUtils {

    /**
     * Finishes the activity, then starts a new instance of the same class so that settings such as
     * the theme are read again. With animate set, a fade replaces the default transition.
     */
    public static void restartActivity(Activity activity, boolean animate) {
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));

        if (animate) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * setTheme only takes effect if it runs before the activity inflates its views.
     */
    public static void applyTheme(Activity activity, boolean darkTheme) {
        if (darkTheme) {
            activity.setTheme(R.style.AppTheme_Dark);
        } else {
            activity.setTheme(R.style.AppTheme);
        }
    }
}
