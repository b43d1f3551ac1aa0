/*
 * Asks for a title in a dialog whose EditText starts with the title given to create. The positive
 * button passes the field's text, which may be empty, to OnAddTitleListener when one is set; the
 * negative button only closes the dialog. onActivityCreated makes the soft keyboard show when the
 * dialog opens. This one uses android.app.DialogFragment, while ColorPicker uses the
 * support-library class, so the two are shown through different fragment managers.
 */
package com.galrolia.wrifle.ui.diary.write;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.galrolia.wrifle.R;

public class TitleAddPicker extends DialogFragment {

    private static final String SAVE_TITLE = "save_title";

    public static interface OnAddTitleListener {
        void onFinishPickerTitle(String title);
    }

    private OnAddTitleListener mListener;
    private EditText mEditText;

    public static TitleAddPicker create(final String title) {
        final TitleAddPicker dialog = new TitleAddPicker();
        final Bundle saveData = new Bundle();
        saveData.putString(SAVE_TITLE, title);
        dialog.setArguments(saveData);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titlepicker_title);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // The text is read when the button is pressed, so any edits the user made are
                // included.
                final String title = mEditText.getText().toString();
                if (mListener != null) {
                    mListener.onFinishPickerTitle(title);
                }
            }
        });
        builder.setNegativeButton(R.string.no, null);
        final View view = inflater.inflate(R.layout.write_add_title, null, false);
        mEditText = (EditText) view.findViewById(R.id.title);
        if (getArguments() != null) {
            final String title = getArguments().getString(SAVE_TITLE);
            mEditText.setText(title);
        }
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // getDialog() is not null here, because onCreateDialog runs before onActivityCreated.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onActivityCreated(savedInstanceState);
    }

    public void setOnAddTitleListener(final OnAddTitleListener listner) {
        mListener = listner;
    }

}
