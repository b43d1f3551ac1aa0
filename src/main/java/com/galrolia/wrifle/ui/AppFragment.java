/*
 * Base for fragments that records a screen view on each start. On resume it runs a daily refresh
 * hook when its data was read before the stored last refresh time. Before launching activities it
 * marks the host AppActivity, so the launch does not trigger the passcode lock.
 */
package com.galrolia.wrifle.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.galrolia.wrifle.utils.GAUtil;
import com.galrolia.wrifle.utils.PreferenceUtil;

/**
 * 全てのFragmentのベース
 * 
 *
 */
public abstract class AppFragment extends Fragment {
    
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
        // mReadTime stays 0 until finishRead runs, so nothing fires before the first read. For
        // example, a read at 1000 with a stored refresh time of 2000 calls onRefreshDialy. This
        // method leaves mReadTime unchanged.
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
    
    @Override
    public void startActivity(Intent intent) {
        if (getActivity() instanceof AppActivity) {
        	((AppActivity)getActivity()).setStartFlg(true);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() instanceof AppActivity) {
        	((AppActivity)getActivity()).setStartFlg(true);
        }
        super.startActivityForResult(intent, requestCode);
    }
}
