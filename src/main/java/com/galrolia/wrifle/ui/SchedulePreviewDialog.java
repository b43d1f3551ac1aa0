/*
 * Read-only dialog showing one schedule's title, date, location and description, with a single
 * close button. The schedule travels as a Parcelable in the fragment arguments, so the dialog is
 * built through create.
 */
package com.galrolia.wrifle.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Schedule;

public class SchedulePreviewDialog extends DialogFragment {

    private static final String SAVE_SCHEDULE = "save_schedule";

    public static SchedulePreviewDialog create(Schedule schedule) {
        SchedulePreviewDialog dialog = new SchedulePreviewDialog();

        Bundle saveData = new Bundle();
        // The schedule is kept in the arguments rather than a field, because the fragment manager
        // restores arguments when it recreates the dialog, for example after rotation.
        saveData.putParcelable(SAVE_SCHEDULE, schedule);
        dialog.setArguments(saveData);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Only create sets this argument, so the dialog needs to be built through it.
        Schedule schedule = getArguments().getParcelable(SAVE_SCHEDULE);

        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // タイトル
        builder.setTitle(schedule.getTitle());

        // 閉じるボタン
        builder.setPositiveButton(R.string.close, null);

        // コンテントビュー
        View scheduleView = inflater.inflate(R.layout.schedule_preview, null, false);

        // 日付
        TextView dateView = (TextView) scheduleView.findViewById(R.id.date);
        dateView.setText(schedule.getDispDate(getActivity()));

        // 場所
        TextView localeView = (TextView) scheduleView.findViewById(R.id.locale);
        localeView.setText(schedule.getLocation());

        // 説明文
        TextView descriptionView = (TextView) scheduleView.findViewById(R.id.description);
        descriptionView.setText(schedule.getDescription());

        builder.setView(scheduleView);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
