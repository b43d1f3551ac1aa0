/*
 * Shows the setting_about_wrifle layout under the application-settings title. The action bar's
 * home button is enabled, so tapping it finishes the screen.
 */
package com.galrolia.wrifle.ui.setting;

import android.os.Bundle;
import android.view.MenuItem;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppActivity;

/**
 * Wrifle についてをセットする画面
 *
 */
public class AboutWrifle extends AppActivity {

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_wrifle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.setting_application);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:		// アクションバーの戻るボタンクリック時
			finish();
			return true;
		}

		// Items other than home are left to the AppActivity handling.
		return super.onOptionsItemSelected(item);

	}

}
