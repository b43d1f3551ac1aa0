/*
 * Help screen with an up button that finishes it. Its review entry sends an analytics event and
 * opens the store page at ReviewRequestDialog.MARKET_URI. A screen view is sent on each onStart.
 */
package com.galrolia.wrifle.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.dialog.ReviewRequestDialog;
import com.galrolia.wrifle.utils.GAUtil;

public class HelpActivity extends AppActivity implements View.OnClickListener {
	
	/**
	 * Starts the screen from any Activity. When that activity is an AppActivity, the launch goes
	 * through its startActivity override.
	 */
	public static final void open(Activity activity){
		Intent intent = new Intent(activity, HelpActivity.class);
	    activity.startActivity(intent);
	}

	private String getScreenName(){
		return "ヘルプページ";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.drawer_menu_help);
        
        findViewById(R.id.help_review).setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// イベント追加
    	GAUtil.sendView(this, getScreenName());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        boolean result= false;
        switch (item.getItemId()) {
            // The action bar's up button just closes this screen and returns to whichever activity
            // opened it.
            case android.R.id.home:
                //メニュー→戻る
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.help_review:
			// GAイベント送信
        	GAUtil.sendEvent(this, getScreenName(), "レビュー書く", "", 0L);
        	
			// レビュー
	        Uri uri = Uri.parse(ReviewRequestDialog.MARKET_URI);
	        Intent it = new Intent(Intent.ACTION_VIEW, uri);
	        // This startActivity goes through AppActivity's override, so leaving for the store
	        // does not set the passcode lock for the return.
	        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        try {
	            startActivity(it);
	        } catch (ActivityNotFoundException e) {
	            // With no store app on the device, nothing opens.
	            e.printStackTrace();
	        }
			break;

		default:
			break;
		}
	}
}
