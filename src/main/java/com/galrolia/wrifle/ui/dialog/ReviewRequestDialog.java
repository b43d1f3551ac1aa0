/*
 * Shows a one-time prompt asking the user to review the app in the store. setFlag arms a static
 * flag, and the next check call clears it. The dialog appears only when the value stored under
 * PRE_REVIEW_APP_VER reads as -1 and the document table holds at least five records. Creating the
 * dialog stores the current version code under that key, so later checks with that value no longer
 * match. The positive button logs an event and opens the store listing; the negative button only
 * logs an event.
 */
package com.galrolia.wrifle.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.AppActivity;
import com.galrolia.wrifle.utils.GAUtil;
import com.galrolia.wrifle.utils.PreferenceUtil;
import com.galrolia.wrifle.utils.Util;

/**
 * レビューリクエストダイアログ
 */
public class ReviewRequestDialog extends DialogFragment {
    public static final String PRE_REVIEW_APP_VER = "pre_reviewAppVer";
    public static final String MARKET_URI = "market://details?id=com.galrolia.wrifle";
    /**
     * Process-wide one-shot flag: setFlag turns it on, and the next check with a non-null activity
     * turns it off whether or not the dialog is shown.
     */
    private static boolean showReview = false;

    public static void setFlag() {
        showReview = true;
    }

    /**
     * The flag is cleared before the other conditions are tested, so each setFlag allows one
     * attempt: with the value reading -1 and 5 records the dialog shows, but with 4 records
     * nothing shows and the next check does nothing until setFlag runs again.
     */
    public static void check(AppActivity base) {
        if (base == null) {
            return;
        }
        if (showReview) {
            showReview = false;
            // The int preference is widened to long and compared with -1, the only value that lets
            // the dialog through.
            long version = PreferenceUtil.readInt(base, PRE_REVIEW_APP_VER);
            if (version == -1 && DocumentTableHelper.getRecordCount(base) >= 5) {
                new ReviewRequestDialog().show(base.getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * The version code is written when the dialog is built, before the user answers, so leaving by
     * either button or by back still stops check from showing it again.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // バージョンコードを保存する
        PreferenceUtil.write(getActivity(), PRE_REVIEW_APP_VER, Util.getVersionCode(getActivity()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.review_request_title);
        builder.setMessage(R.string.review_request_text);
        builder.setPositiveButton(R.string.review_request_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GAUtil.sendEvent(getActivity(), "レビューリクエスト", "レビュー書く", "", 0L);
                Uri marketUri = Uri.parse(MARKET_URI);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                // NEW_TASK lets the store app open in its own task instead of this app's stack.
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // With no store app on the device, nothing opens.
                    e.printStackTrace();
                }
                // Runs after a failed start as well, so the dialog closes even when no store app
                // opened.
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only logs; the dialog closes on its own after a negative button press.
                GAUtil.sendEvent(getActivity(), "レビューリクエスト", "いいえ", "", 0L);
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        GAUtil.sendView(getActivity(), "レビューリクエストダイアログ");
    }

    /**
     * Returns the application context rather than the activity, and null once the fragment is
     * detached.
     */
    public Context getContext() {
        return getActivity() == null ? null : getActivity().getApplicationContext();
    }
}
