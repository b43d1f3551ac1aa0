/*
 * Shows the data takeover screen from the setting_takeover layout; the settings screen opens it
 * through the static open helper. The display stays awake while the screen is visible, and the
 * action bar's up arrow finishes the activity.
 */
package com.galrolia.wrifle.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppActivity;

public class SettingTakeoverActivity extends AppActivity {

    //----------------------------------------------------------
    // MARK: - public static method - 

    /**
     * 画面表示
     * @param activity
     */
    public static void open(Activity activity) {
        // Only the calling activity is needed, and no extras are passed.
        Intent intent = new Intent(activity, SettingTakeoverActivity.class);
        activity.startActivity(intent);
    }


    //----------------------------------------------------------
    // MARK: - Activity Main Method - 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_takeover);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The up arrow enabled here is handled in onOptionsItemSelected by finishing, which
        // returns to the previous screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.setting_takeover_title);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        // Any other menu item goes to the base class.
        return super.onOptionsItemSelected(item);
    }
}
