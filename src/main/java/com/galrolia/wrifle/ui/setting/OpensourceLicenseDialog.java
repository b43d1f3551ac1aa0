/*
 * Shows a fixed title and message from string resources in an AlertDialog with a single close
 * button.
 */
package com.galrolia.wrifle.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galrolia.wrifle.R;

/**
 * オープンソースライセンス表示ダイアログ
 */
public class OpensourceLicenseDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.opensource_license_title);
        builder.setMessage(R.string.opensource_license_body);
        // With a null listener, the button only dismisses the dialog.
        builder.setPositiveButton(R.string.close, null);
        return builder.create();
    }
}
