/*
 * Base activity that asks for the passcode again when the user comes back after leaving the app.
 * Leaving by Home, the recents list or turning the screen off sets mLockFlg. Launches that the app
 * makes itself first set mIsStartActivity, so the leave hint they cause is ignored. On the next
 * onRestart, if mLockFlg is set and a passcode is stored, PasscodeLockActivity is started on top.
 * On Lollipop and later the window also draws its own status bar background, which lets
 * setStatusBarColor tint it.
 */
package com.galrolia.wrifle.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;

import com.galrolia.wrifle.ui.setting.PasscodeLockActivity;
import com.galrolia.wrifle.utils.PreferenceUtil;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.Util;

/**
 * 全てのActivityはこのActivityを継承すること
 * 
 */
public class AppActivity extends ActionBarActivity {

    /**
     * Set just before this activity starts another one, so the onUserLeaveHint that launch causes
     * is not treated as the user leaving. Each onUserLeaveHint clears it again.
     */
    private boolean mIsStartActivity = false;
    //window一定時間アクティブでなくなった場合
    private boolean mLockFlg = false;

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Util.hasLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onRestart() {
        // mLockFlg is cleared after this check whether or not the lock screen opens, so one leave
        // asks for the passcode at most once.
        if (mLockFlg && StringUtil.isNotEmpty(PreferenceUtil.read(getContext(), PasscodeLockActivity.PRE_PASSCODE_STR))) {
            // ロックフラグが過去時間に有り、パスコードが登録されている場合、
            //　パスコードを入力するアクティビティを表示
            Intent intent = new Intent(getContext(), PasscodeLockActivity.class);
            startActivity(intent);
        }
        mLockFlg = false;
        super.onRestart();
    }

    @Override
    protected void onStop() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Turning the screen off stops the activity without a leave hint, so the hint is raised by
        // hand here.
        if (!powerManager.isScreenOn()) {
            onUserLeaveHint();
        }

        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        //Home,recent開いた時も呼ばれる。画面ロック時も呼ばれる。（Activityのonstopのみだと本体のロックボタンを拾えないため）
        //つまりAppSwith時、マルチウィンドウ時、画面ロック時。
        //ただし、Activity自身によるstartActivity、startActivityForResultの場合は除く。
        if (!mIsStartActivity) {
            mLockFlg = true;
        }
        mIsStartActivity = false;
    }

    @Override
    public void startActivity(Intent intent) {
        mIsStartActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mIsStartActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @TargetApi(16)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        mIsStartActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * 強制的にStartActivityフラグをセットする。
     * StartActivityがアプリ内からではなく、アプリ外からのよってonUserLeaveHintが反応した場合、
     * falseになる。trueに直すときはここでセットする。
     * 
     * @param isStartActivity
     */
    public void setStartFlg(boolean isStartActivity) {
        mIsStartActivity = isStartActivity;
    }

    /**
     * プログラムからステータスバーの色を変更する
     * 
     * @param colorCode
     */
    @TargetApi(21)
    protected void setStatusBarColor(int colorCode) {
        if (Util.hasLollipop()) {
            getWindow().setStatusBarColor(colorCode);
        }
    }
}
