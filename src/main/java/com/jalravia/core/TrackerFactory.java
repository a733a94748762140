package com.jalravia.core;

import android.app.Application;
import android.content.Context;

// Entry point that hands out the shared no-op tracker.
public final class TrackerFactory {
    /**
     * Always false here, so tracker setup is never skipped.
     */
    public static boolean isDisabled(Context context) {
        return false;
    }

    public static Tracker create(Application application) {
        return Tracker.INSTANCE;
    }
}
