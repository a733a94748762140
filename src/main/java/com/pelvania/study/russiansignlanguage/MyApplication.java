package com.pelvania.study.russiansignlanguage;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs, and it stays null in LeakCanary's analyzer process.
     */
    public static RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        if (LeakCanary.isInAnalyzerProcess(this)) return;
        refWatcher = LeakCanary.install(this);
    }
}
