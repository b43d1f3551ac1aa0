/*
 * The same screen-view and daily-refresh base as AppFragment, for ListFragment screens.
 * startActivity is not overridden here.
 */
package com.galrolia.wrifle.ui;

import android.content.Context;
import android.support.v4.app.ListFragment;

import com.galrolia.wrifle.utils.GAUtil;
import com.galrolia.wrifle.utils.PreferenceUtil;

/**
 * 全てのFragmentのベース
 * 
 *
 */
public abstract class AppListFragment extends ListFragment {

   private long mReadTime;

	@Override
	public void onStart() {
		super.onStart();

    	// イベント追加
    	GAUtil.sendView(getActivity(), getScreenName());
	}

    public Context getContext() {
        return getActivity()==null ? null : getActivity().getApplicationContext(); 
    }
    
    /**
     * 同期終了後に呼び出される。
     * 
     */
    public void finishRead() {
        mReadTime =  System.currentTimeMillis();
    }
    @Override
    public void onResume() {
        long lastRefreshTime = PreferenceUtil.readLong(getContext(),"pre_lastRefreshTime");
        // Fires only after finishRead has stamped a read time older than the stored
        // pre_lastRefreshTime. A fragment never read, with mReadTime still 0, skips the hook.
        if(mReadTime != 0 && mReadTime < lastRefreshTime){
            //日付が変わって、データの読み込み時間が過去の場合。
            onRefreshDialy();
        }
        super.onResume();
    }
    
    protected void onRefreshDialy(){
        
    };
    /**
     * 各フラグメント単位のスクリーン名を返す
     * ※GoogleAnalytics用
     * 
     * @return String
     */
    public abstract String getScreenName();
}
