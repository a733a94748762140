/*
 * Shows one text chapter, chosen by the intent's number (default 1). It displays the chapter title
 * and the chapter's raw-resource text, rendered as HTML with clickable links. A button closes the
 * screen. Opening the screen marks the chapter learned, and readRawText loads the resource into a
 * string one byte at a time.
 */
package com.pelvania.study.russiansignlanguage.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.model.TextChapter;
import com.pelvania.study.russiansignlanguage.utils.ActivityUtils;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen that displays some text lesson.
 */
public class ActivityLessonText extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean darkTheme = AppInjector.providePreferences(this).getNightMode();
        ActivityUtils.applyTheme(this, darkTheme);
        setContentView(R.layout.activity_lesson_text);

        // Falls back to chapter 1 when the extra is absent.
        int textLessonNumber = getIntent().getIntExtra("com.pelvania.study.russiansignlanguage.text_lesson_number", 1);
        TextChapter textLesson = AppInjector.provideSignRepository(this)
                .getTextChapter(textLessonNumber);
        TextView lessonTitle = findViewById(R.id.activity_lesson_text_tvLessonTitle);
        lessonTitle.setText(textLesson.getTitle());

        TextView lessonText = findViewById(R.id.activity_lesson_tvLessonText);
        // The chapter's text is a raw resource, and its content is rendered
        // as HTML with clickable links.
        lessonText.setText(Html.fromHtml(readRawText(textLesson.getTextResId())));
        // Without this movement method, links in the rendered HTML would show but not respond to
        // taps.
        lessonText.setMovementMethod(LinkMovementMethod.getInstance());

        Button nextButton = findViewById(R.id.activity_lesson_text_buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The chapter counts as learned as soon as the screen is created, whether or not the next
        // button is pressed.
        textLesson.setLearned(true);
    }

    /**
     * Copies the stream byte by byte until read returns -1, then decodes the bytes with the
     * platform default charset. On an IOException the stack trace is printed and whatever bytes
     * were read so far are returned, possibly none.
     */
    private String readRawText(int resId) {
        InputStream is = getApplicationContext().getResources().openRawResource(resId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = is.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = is.read();
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();
    }
}
