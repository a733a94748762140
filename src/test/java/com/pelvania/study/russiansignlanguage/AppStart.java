package com.pelvania.study.russiansignlanguage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvania.study.russiansignlanguage.activities.ActivityCourse;
import com.pelvania.study.russiansignlanguage.activities.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: does the launcher's part and prints the course
 * screen. Run it with `mvn -q test -Dtest=AppStart`; plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final int[] MAIN_BUTTONS = {R.id.button_start_learning, R.id.button_start_review,
            R.id.button_fast_review, R.id.button_fast_review_favourites, R.id.button_fast_review_dactil,
            R.id.button_options};

    @Test
    public void start() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityCourse course = Robolectric.buildActivity(ActivityCourse.class, next).setup().get();
        System.out.println(print(course));
    }

    /** Each row's number and title as the course list binds them, then the main buttons that show. */
    static String print(ActivityCourse course) {
        StringBuilder out = new StringBuilder("Курс\n");
        RecyclerView list = course.findViewById(R.id.course_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView number = holder.itemView.findViewById(R.id.list_lesson_text_LessonNumber);
            TextView title = holder.itemView.findViewById(R.id.list_item_lesson_textLessonTitle);
            out.append(number == null ? "  " : number.getText()).append("  ").append(title.getText()).append('\n');
        }
        out.append("Кнопки:");
        for (int id : MAIN_BUTTONS) {
            TextView button = course.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) out.append(" [").append(button.getText()).append(']');
        }
        return out.toString();
    }
}
