/*
 * Dialog for renaming a color tag. create() puts the tag into the fragment arguments.
 * onCreateDialog reads the tag back and shows its color swatch and a text field hinted with the
 * current title. On the positive button, non-empty text replaces the tag title, and the tag is
 * then handed to the listener. Confirming with no listener set changes nothing, and cancel only
 * closes the dialog.
 */
package com.galrolia.wrifle.ui.diary.read.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.ColorTag;
import com.galrolia.wrifle.utils.StringUtil;

/**
 * 色タグ編集用のダイアログ
 */
public class ColorEditPicker extends DialogFragment {
    private static final String SAVE_COLOR = "save_color";
    /**
     * Tag read from the arguments; the positive button changes its title in place before passing
     * it on.
     */
    private ColorTag mColorTag;

    public static ColorEditPicker create(ColorTag color) {
        ColorEditPicker dialog = new ColorEditPicker();

        //パラメータ設定
        Bundle saveData = new Bundle();
        saveData.putParcelable(SAVE_COLOR, color);
        dialog.setArguments(saveData);
        return dialog;
    }

    private EditText mEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The tag is read again each time the dialog is built, so a recreated dialog shows the
        // same tag.
        mColorTag = getArguments().getParcelable(SAVE_COLOR);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Dialog上のボタンの処理を実装する。
        builder.setTitle(R.string.color_edit_title);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is checked first, so without one the typed text is never applied.
                if(mListener != null) {
                    final String newTitle = mEditText.getText().toString();
                    // An empty field keeps the old title, but the tag is still reported, so
                    // confirming without typing still calls the listener.
                    if(StringUtil.isNotEmpty(newTitle)) {
                        mColorTag.title = newTitle;
                    }
                    mListener.onFinishPicker(mColorTag);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        //カスタムダイアログを表示する
        View view = inflater.inflate(R.layout.color_edit, null, false);

        //カラーアイコンの色をセットする
        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        icon.setImageDrawable(new ColorDrawable(mColorTag.getColor()));

        //編集用のテキスト項目を表示する
        mEditText = (EditText)view.findViewById(R.id.name);
        // The current title appears only as a hint, so the field starts empty and untouched input
        // keeps the title.
        mEditText.setHint(mColorTag.title);

        //表示
        builder.setView(view);
        return builder.create();
    }

    public interface OnResultListener {
        void onFinishPicker(ColorTag colorTag);
    }
    private OnResultListener mListener;

    public void setOnResultListener(OnResultListener listner) {
        mListener = listner;
    }
}
