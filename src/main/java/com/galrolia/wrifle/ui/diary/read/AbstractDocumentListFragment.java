/*
 * Base for diary list screens. It holds the list, empty view and progress bar that a subclass
 * hands to setLayout, and fills an ArrayAdapter from the subclass's getDataList on a background
 * thread. setListShown switches which of the three views is visible. Data is loaded on each
 * onActivityCreated, and again whenever the broadcast receiver registered in onAttach reports a
 * saved document; that refresh restores the first visible row and its pixel offset. A date chosen
 * in the picker dialog becomes a time passed to setSelectionByDate, and scroll callbacks are
 * forwarded to one outside listener.
 */
package com.galrolia.wrifle.ui.diary.read;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppFragment;
import com.galrolia.wrifle.ui.diary.DocumentSaveFinishReceiver;
import com.galrolia.wrifle.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日記一覧の表示を行う抽象クラス。
 * 
 * @param <T>
 */
public abstract class AbstractDocumentListFragment<T> extends AppFragment 
  implements AbsListView.OnScrollListener ,DatePickerDialog.OnDateSetListener {
    /** 日記一覧の表示を行う */
    private AbsListView mListView;
    /** 一覧表示が空の場合の表示領域 */
    private View mEmptyView;
    /** 日記の読込中表示 */
    private ProgressBar mProgressbar;
    /** 選択行を初期化する場合はtrue */
    private boolean mResetSelection = false;
    /** アダプタ */
    private ArrayAdapter<T> mAdapter;
    /** リスナ */
    private DocumentSaveFinishReceiver mSaveFinishReceiver;
    /** 外部にセットされたスクロールリスナ */
    private AbsListView.OnScrollListener mOnScrollListener;
    
    /**
     * Subclasses must call this from onCreateView, before onActivityCreated uses mListView. At
     * that point there is usually no adapter yet, so setListShown(true) shows the empty view.
     */
    protected void setLayout(AbsListView listView, View listEmptyView, ProgressBar progressBar) {
        mListView    = listView;
        mEmptyView   = listEmptyView;
        mProgressbar = progressBar;
        setListShown(true);
    }
    
    protected AbsListView getListView() {
        return mListView;
    }
    
    protected ArrayAdapter<T> getAdapter() {
        return mAdapter;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A new receiver is made on each attach and unregistered in onDetach, so every
        // registration has one matching unregistration. It reacts to the
        // "RECEIVER_ACTION_REFRESH_DOCUMENT" broadcast by reloading the list.
        mSaveFinishReceiver = new DocumentSaveFinishReceiver();
        mSaveFinishReceiver.setListener(new DocumentSaveFinishReceiver.OnRefreshListener() {
            @Override
            public void onSaveFinish() {
                onRefreshDialy();
            }
        });
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("RECEIVER_ACTION_REFRESH_DOCUMENT");
        getActivity().registerReceiver(mSaveFinishReceiver, iFilter);
    }
    
    @Override
    public void onDetach() {
        getActivity().unregisterReceiver(mSaveFinishReceiver);
        super.onDetach();
    }
    
    /**
     * 選択行のポジション、表示位置はonStart時に初期化される。
     */
    public void resetSelection()  {
        // This only sets a flag; the jump to the first row happens at the next onStart.
        mResetSelection = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // アダプタがまだ生成されていない場合は生成する
        if(mAdapter == null) {
            mAdapter = createAdapter();
        }
        // The view is made again when the fragment is shown again, so the data is read anew.
        // -1 means there is no scroll position to restore.
        mAdapter.clear();
        // The adapter is attached right after the load starts. Rows appear as soon as
        // onPostExecute adds them on the UI thread.
        asyncDataLoad(-1, -1);
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * 非同期でデータの読み込みを行う。
     * 
     * @param loadedSelection
     * @param loadedSelectionTop
     */
    private void asyncDataLoad(final int loadedSelection, final int loadedSelectionTop) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs this load in parallel instead of
        // queueing behind other AsyncTasks on the serial executor.
        new AsyncTask<Void, Void, List<T>> () {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // While reading, the list and the empty view are hidden and only the progress bar
                // shows.
                setListShown(false);
            }
            
            @Override
            protected List<T> doInBackground(Void... params) {
                // getDataList runs off the UI thread, so implementations must not touch views.
                return getDataList();
            }
            
            @Override
            protected void onPostExecute(List<T> result) {
                super.onPostExecute(result);
                // A null or empty result leaves the adapter empty, so the setListShown(true) below
                // shows the empty view.
                if(result != null && !result.isEmpty()) {
                    mAdapter.addAll(result);
                }
                // The value -1, passed from onActivityCreated, skips restoring. A refresh passes
                // the old first visible row, e.g. row 12 with top -30, which is put back 30px
                // above the list top.
                if(loadedSelection != -1) {
                    // Below Lollipop, only the row is restored, not its pixel offset.
                    if(Util.hasLollipop()) {
                        // ポジションを復帰する
                        mListView.setSelectionFromTop(loadedSelection, loadedSelectionTop);
                    } else {
                        mListView.setSelection(loadedSelection);
                    }
                }
                finishRead();
                setListShown(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// 非同期実行 API3.0
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // 一番最初の行に移動する
        // ・マージンを設定した場合は補正が必要なので反映を行う。
        if(mResetSelection) {
            // On Lollipop, row 0 is placed main_content_margin_top pixels down so the top margin
            // stays visible. Older versions simply select row 0.
            if(Util.hasLollipop()) {
                int firstMargin = getResources().getDimensionPixelSize(R.dimen.main_content_margin_top);
                mListView.setSelectionFromTop(0, firstMargin);
            } else {
                mListView.setSelection(0);
            }
            // The flag is cleared so that later onStart calls keep the user's scroll position.
            mResetSelection = false;
        }
    }
    
    /**
     * 抽象：アダプタの生成を行う。
     * @return
     */
    protected abstract ArrayAdapter createAdapter();
    /**
     * 抽象：一覧データの取得を行う。
     * @return
     */
    protected abstract ArrayList<T> getDataList();
    
    /**
     * 一覧、空表示、読込中表示の表示状態を切り替える。
     * @param isShown
     */
    protected void setListShown(boolean isShown) {
        // When shown, the list or the empty view appears depending on the adapter's contents, and
        // the progress bar is always hidden.
        if(isShown) {
            if(mAdapter == null || mAdapter.isEmpty()) {
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
            mProgressbar.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onRefreshDialy() {
        super.onRefreshDialy();
        
        // 表示中の先頭のポジションを取得する。
        int loadedSelection    = mListView.getFirstVisiblePosition();
        // The offset stays 0 when the list has no visible children.
        int loadedSelectionTop = 0;
        if(mListView.getChildCount() > 0) {
            // リストビューの先頭に表示されている子供（アイテム）を取得
            View child  = mListView.getChildAt(0);
            loadedSelectionTop = child.getTop();
        }
        // The list stays empty until the new load's onPostExecute adds the fresh data.
        mAdapter.clear();
        asyncDataLoad(loadedSelection, loadedSelectionTop);
    }
    
    public void setSelectionOpenDatePicker() {
        // The dialog opens on today's date and reports the pick back to this fragment's onDateSet.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = 
                DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
        dpd.show(getActivity().getFragmentManager(), null);
    }
    
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar selectDate = Calendar.getInstance();
        // The end of the picked day (the next day at local midnight), so that the first item
        // older than it is the picked day's newest diary. monthOfYear is 0-based, the same as
        // Calendar.MONTH.
        selectDate.clear();
        // Calendar is lenient by default, so a day past the month end rolls over. For example, 31
        // January gives set(year, 0, 32), which becomes 1 February 00:00.
        selectDate.set(year, monthOfYear, dayOfMonth + 1);
        setSelectionByDate(selectDate.getTimeInMillis(), true);
    }
    
    /**
     * 指定日付の位置までスクロールさせる。
     * 
     * @param date
     * @param isSmoothScroll
     */
    public void setSelectionByDate(long date, boolean isSmoothScroll) {}
    
    /**
     * 他スクロールリスナを登録。
     * 
     * @param l
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Only one listener is kept. A later call replaces it, and null stops the forwarding.
        mOnScrollListener = l;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Events are passed on only while an outside listener is set; otherwise they are ignored.
        if(mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
