/*
 * Turns a received broadcast into a call on one registered listener. It ignores the Intent's
 * contents, so the filter used at registration decides which broadcasts reach it.
 */
package com.galrolia.wrifle.ui.diary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 日記の保存完了（"RECEIVER_ACTION_REFRESH_DOCUMENT"）を受け取り、リスナに通知する
 */
public class DocumentSaveFinishReceiver extends BroadcastReceiver {

    public interface OnRefreshListener {
        void onSaveFinish();
    }

    private OnRefreshListener mListener;

    public void setListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or after the listener is set to null, are
        // dropped.
        if (mListener != null) {
            mListener.onSaveFinish();
        }
    }
}
