/*
 * Creates the sign, progress and statistics objects through AppInjector with the application
 * context, then opens the course screen and finishes, so Back does not return here.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvania.study.russiansignlanguage.utils.AppInjector;

/**
 * Splash screen activity.
 * Initializes repositories and opens the course.
 */
public class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();
        AppInjector.provideSignRepository(context);
        AppInjector.provideUserProgressStore(context);
        AppInjector.provideStatisticsRepository(context);

        startActivity(new Intent(this, ActivityCourse.class));
        finish();
    }
}
