package com.pelvania.study.russiansignlanguage;

import android.app.Application;

import com.jalravia.core.Tracker;
import com.jalravia.core.TrackerFactory;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs, and it stays null when tracking is disabled.
     */
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        if (TrackerFactory.isDisabled(this)) return;
        tracker = TrackerFactory.create(this);
    }
}
