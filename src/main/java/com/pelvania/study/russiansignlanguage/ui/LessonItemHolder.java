/*
 * Binds a sign chapter to a list row showing its two-digit number, its title and the percent of
 * signs learned. When every sign is learned, the row also shows a learned mark and a crown image
 * that CrownHelper picks from the lesson's statistic. A tap opens ActivityLesson with the lesson
 * number as an extra. When developer options are unlocked, a long press opens a menu of bulk
 * progress actions. Each choice asks for confirmation, runs through repositories from AppInjector,
 * closes the menu and calls host.refresh so the list redraws.
 */
package com.pelvania.study.russiansignlanguage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.activities.ActivityLesson;
import com.pelvania.study.russiansignlanguage.activities.ActivitySettings;
import com.pelvania.study.russiansignlanguage.activities.Refreshable;
import com.pelvania.study.russiansignlanguage.progress.SignRepository;
import com.pelvania.study.russiansignlanguage.progress.StatisticsRepository;
import com.pelvania.study.russiansignlanguage.progress.UserProgressStore;
import com.pelvania.study.russiansignlanguage.model.Chapter;
import com.pelvania.study.russiansignlanguage.model.TextChapter;
import com.pelvania.study.russiansignlanguage.utils.AppInjector;
import com.pelvania.study.russiansignlanguage.utils.ToastUtils;

import java.util.Date;
import java.util.Locale;

public class LessonItemHolder extends LessonViewHolder {

    /**
     * The parent is kept only for its Context, which is used to build intents and dialogs and to
     * fetch repositories.
     */
    private final ViewGroup parentGroup;
    private final TextView numberText;
    private final TextView titleText;
    private final ImageView crownIcon;
    private final ImageView learnedIcon;
    private final ProgressBar progressBar;

    LessonItemHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_lesson, parent, false));
        this.parentGroup = parent;

        numberText = itemView.findViewById(R.id.list_lesson_text_LessonNumber);
        titleText = itemView.findViewById(R.id.list_item_lesson_textLessonTitle);
        crownIcon = itemView.findViewById(R.id.list_item_lesson_imageCrown);
        learnedIcon = itemView.findViewById(R.id.list_item_lesson_imageLearned);
        progressBar = itemView.findViewById(R.id.list_item_lesson_progressLesson);
    }

    @Override
    public void bind(final Chapter chapter, final Refreshable host) {
        final int number = chapter.getNumber();
        int count = chapter.getSignCount();
        int countLearned = chapter.countLearned();
        final Context context = parentGroup.getContext();

        // %02d pads single digits, so lesson 7 shows as "07".
        numberText.setText(String.format(Locale.getDefault(), "%02d", number));
        titleText.setText(chapter.getTitle());
        // Truncated integer percent: 7 of 12 learned gives 58.33, which becomes 58. For an empty
        // chapter, 0.0/0 is NaN, which casts to 0.
        progressBar.setProgress((int) (100d * countLearned / count));

        // Same test as Chapter.isCompleted, so an empty chapter also takes this branch and shows
        // the learned and crown icons.
        if (countLearned == count) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_green));
            learnedIcon.setVisibility(View.VISIBLE);
            crownIcon.setVisibility(View.VISIBLE);

            StatisticsRepository statisticsRepository = AppInjector.provideStatisticsRepository(context);
            CrownHelper.setCrownImage(crownIcon, statisticsRepository.getLessonStatistic(number));
        } else {
            // Both branches set the drawable and the icon visibility because holders are recycled;
            // otherwise a row reused from a completed chapter would keep its green bar and icons.
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
            learnedIcon.setVisibility(View.GONE);
            crownIcon.setVisibility(View.GONE);
        }

        // Listeners go on the title's parent layout and are replaced on every bind, so the
        // captured number and chapter always match the row currently shown.
        ConstraintLayout layout = (ConstraintLayout) titleText.getParent();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parentGroup.getContext(), ActivityLesson.class);
                // The lesson number travels under this key string, and the receiving side must
                // read the same key.
                intent.putExtra("com.pelvania.study.russiansignlanguage.lesson_number", number);
                parentGroup.getContext().startActivity(intent);
            }
        });

        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed while developer options are
                // locked.
                if (!ActivitySettings.devOptionsUnlocked) {
                    return false;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(parentGroup.getContext());
                builder.setTitle(String.format(Locale.getDefault(), "%02d. %s", number, chapter.getTitle()));
                builder.setNegativeButton(R.string.dev_dialog_cancel, null);
                // The item order defines the positions handled by the switch below: 0 learns this
                // lesson, 1 unlearns it, 2 learns all, 3 unlearns all and 4 resets progress.
                // Reordering the items requires changing the switch to match.
                builder.setItems(new String[]{
                        context.getString(R.string.dev_dialog_lesson_learn),
                        context.getString(R.string.dev_dialog_lesson_unlearn),
                        context.getString(R.string.dev_dialog_lessons_learn),
                        context.getString(R.string.dev_dialog_lessons_unlearn),
                        context.getString(R.string.dev_dialog_progress_reset),
                }, null);

                // The dialog is created before the item listener so the listener can capture it
                // and dismiss it after confirmation.
                final AlertDialog dialog = builder.create();

                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentGroup.getContext());
                        builder.setMessage(R.string.dev_dialog_confirmation);
                        builder.setNegativeButton(R.string.dev_dialog_cancel, null);
                        // Only the positive button acts; cancelling the confirmation leaves the
                        // menu open for another choice.
                        builder.setPositiveButton(R.string.dev_dialog_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Context context = parentGroup.getContext();
                                SignRepository signRepository = AppInjector.provideSignRepository(context);
                                UserProgressStore dailyStreakProvider = AppInjector.provideUserProgressStore(context);
                                StatisticsRepository statisticsRepository = AppInjector.provideStatisticsRepository(context);

                                switch (position) {
                                    case 0:
                                        signRepository.markLessonLearned(number, new Date());
                                        ToastUtils.showToast(context, context.getString(R.string.dev_dialog_toast_lesson_learned));
                                        break;
                                    case 1:
                                        signRepository.resetLesson(number);
                                        ToastUtils.showToast(context, context.getString(R.string.dev_dialog_toast_lesson_unlearned));
                                        break;
                                    case 2:
                                        for (Chapter lesson : signRepository.getLessons()) {
                                            signRepository.markLessonLearned(lesson.getNumber(), new Date());
                                        }
                                        // Text chapters keep their completion in Settings rather
                                        // than in signs, so they are marked separately through
                                        // setLearned.
                                        for (TextChapter lesson : signRepository.getTextChapters()) {
                                            lesson.setLearned(true);
                                        }
                                        ToastUtils.showToast(context, context.getString(R.string.dev_dialog_toast_lessons_learned));
                                        break;
                                    case 3:
                                        for (Chapter lesson : signRepository.getLessons()) {
                                            signRepository.resetLesson(lesson.getNumber());
                                        }
                                        for (TextChapter lesson : signRepository.getTextChapters()) {
                                            lesson.setLearned(false);
                                        }
                                        ToastUtils.showToast(context, context.getString(R.string.dev_dialog_toast_lessons_unlearned));
                                        break;
                                    case 4:
                                        // Clears daily practice and statistics but leaves the
                                        // learned flags on signs and text chapters untouched.
                                        dailyStreakProvider.resetDailyPractice();
                                        statisticsRepository.resetStatistics();
                                        ToastUtils.showToast(context, context.getString(R.string.dev_dialog_toast_progress_reset));
                                        break;
                                }

                                dialog.dismiss();
                                // Refreshing makes rows rebind with the changed progress, crowns
                                // and icons.
                                host.refresh();
                            }

                        });
                        builder.show();
                    }
                };

                dialog.getListView().setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
                dialog.getListView().setDividerHeight(1);
                // This handler replaces the null listener given to setItems, which routes item
                // taps to the confirmation step.
                dialog.getListView().setOnItemClickListener(listener);

                dialog.show();

                // Returning true consumes the long press, so the tap click does not also fire.
                return true;
            }
        });
    }

}
