/*
 * Settings screen that shows the setting layout, with an action-bar home button that finishes it.
 * It is meant to be opened through open(), which starts it for a result.
 */
package com.galrolia.wrifle.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppActivity;

/**
 * 設定画面
 *
 */
public class SettingActivity extends AppActivity {

	public static final int REQUEST_CODE = 1001;
	public static final int RESULT_SETTING_CHANGED = 100;

	public static void open(Activity activity) {
		Intent intent = new Intent(activity, SettingActivity.class);
		// REQUEST_CODE lets the caller pick this screen's return out of its other results in
		// onActivityResult.
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.drawer_menu_setting);
	}

	/* (非 Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:		// アクションバーの戻るボタンクリック時
			finish();
			return true;
		}

		// Menu items other than home go to the AppActivity handling.
		return super.onOptionsItemSelected(item);
	}
}
