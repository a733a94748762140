/*
 * Shows short toasts tinted with the primary color. Before Pie it keeps one shared Toast and
 * replaces its text; from Pie on it builds a fresh toast for every call.
 */
package com.pelvania.study.russiansignlanguage.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.study.russiansignlanguage.R;

public class ToastUtils {

    /**
     * The toast is shared across calls and keeps the context it was first created with.
     */
    private static Toast toast;

    public static void showToast(Context context, String text) {

        if (toast == null) {
            toast = createStyledToast(context);
        }
        // From Pie on, a new toast is created for every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            toast = createStyledToast(context);
        }

        // Before Pie, the reused toast gets new text and is shown again, so rapid calls update one
        // toast instead of queuing several.
        toast.setText(text);
        toast.show();
    }

    private static Toast createStyledToast(Context context) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        // getView can return null on newer platforms; no styling is applied then, and the plain
        // toast shows.
        if (toast.getView() != null && toast.getView().getBackground() != null) {
            toast.getView().getBackground().setColorFilter(
                    context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

            TextView text = toast.getView().findViewById(android.R.id.message);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
        }

        return toast;
    }
}
