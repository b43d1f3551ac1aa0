/*
 * Registers a new four-digit passcode in two passes. The first four digits go into mNewPasscode;
 * after a fade that starts 300 ms later, confirmation mode collects four more into mCheckPasscode.
 * When both match, the joined digits go through StringUtil.encrypt and are stored under
 * PasscodeLockActivity.PRE_PASSCODE_STR, and RESULT_OK is returned. A mismatch vibrates and clears
 * only the confirmation digits. mCheckMode decides which list key taps and marks refer to.
 */
package com.galrolia.wrifle.ui.setting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.utils.PreferenceUtil;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.Util;

import java.util.ArrayList;

/**
 * パスコード設定画面
 *
 */
public class PasscodeSettingActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Turns true when the fade starts and is never reset to false.
	 */
	private boolean mCheckMode = false;
	private ArrayList<Integer> mNewPasscode = new ArrayList<Integer>();
	private ArrayList<Integer> mCheckPasscode = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_passcode);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.actionbar_menu_setting_passcode);

        int[] ids = new int[]{
				R.id.btnBS,
				R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
				R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
		for(int i=0; i<ids.length; i++) {
			View btn = findViewById(ids[i]);
			// Same tag scheme as the lock screen: backspace is -1, and each digit key carries its
			// digit.
			btn.setTag(i-1);
			btn.setOnClickListener(this);
			if(btn instanceof TextView) {
				Util.setSystemEnFont(getApplicationContext(), (TextView)btn);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:		// アクションバーの戻るボタンクリック時
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		int id = (int)v.getTag();
		if(id >= 0) {
			if(mCheckMode) {
				mCheckPasscode.add(id);
				if(mCheckPasscode.size() == 4) {
					checkPass();
				}
			}else if(mNewPasscode.size() < 4) {
				// A digit tapped before the confirmation mode starts (300 ms) is ignored.
				mNewPasscode.add(id);
				if(mNewPasscode.size() == 4) {
					changeCheckMode();
				}
			}
		}else if(id == -1) {
			if(mCheckMode) {
				if(mCheckPasscode.size() > 0) {
					mCheckPasscode.remove(mCheckPasscode.size()-1);
				}
			}else {
				if(mNewPasscode.size() > 0) {
					mNewPasscode.remove(mNewPasscode.size()-1);
				}
			}
		}

		changeInputMark();
	}

	private void changeCheckMode() {
		// Fades topLayout in from 0 to 1 over 500 ms. The switch to confirmation happens when the
		// fade starts, which also sets the hint text and clears the marks.
		ObjectAnimator anime = ObjectAnimator.ofFloat(findViewById(R.id.topLayout), "alpha", 0f, 1f);
		anime.setDuration(500L);
		anime.setStartDelay(300L);
		anime.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				mCheckMode = true;
				TextView text = (TextView)findViewById(R.id.inputHintText);
				text.setText(R.string.passcode_setting_check);
				changeInputMark();
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			@Override
			public void onAnimationEnd(Animator arg0) {}
			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		anime.start();
	}

	private void changeInputMark() {
		View mark1 = findViewById(R.id.inputMark1);
		View mark2 = findViewById(R.id.inputMark2);
		View mark3 = findViewById(R.id.inputMark3);
		View mark4 = findViewById(R.id.inputMark4);

		mark1.setBackgroundResource(R.drawable.lock_input_mark_off);
		mark2.setBackgroundResource(R.drawable.lock_input_mark_off);
		mark3.setBackgroundResource(R.drawable.lock_input_mark_off);
		mark4.setBackgroundResource(R.drawable.lock_input_mark_off);

		int size;
		if(mCheckMode) {
			size = mCheckPasscode.size();
		}else {
			size = mNewPasscode.size();
		}

		// Cases fall through, so the mark count follows the active list's size.
		switch(size) {
		case 4: mark4.setBackgroundResource(R.drawable.lock_input_mark_on);
		case 3: mark3.setBackgroundResource(R.drawable.lock_input_mark_on);
		case 2: mark2.setBackgroundResource(R.drawable.lock_input_mark_on);
		case 1: mark1.setBackgroundResource(R.drawable.lock_input_mark_on);
				break;
		}
	}

	private void checkPass() {
		// Reached only when mCheckPasscode holds four digits, so this condition always holds here.
		if((mNewPasscode.size() == 4) || (mCheckPasscode.size() == 4)){
			StringBuffer newPass = new StringBuffer();
			for(int part : mNewPasscode) {
				newPass.append(part);
			}
			StringBuffer checkPass = new StringBuffer();
			for(int part : mCheckPasscode) {
				checkPass.append(part);
			}

			// 新しく入力されたパスワードと確認用に入力されたパスワードが同じであれば登録
			if(newPass.toString().equals(checkPass.toString())) {
				String newPassword = StringUtil.encrypt(newPass.toString());
				PreferenceUtil.write(this, PasscodeLockActivity.PRE_PASSCODE_STR, newPassword);
				setResult(RESULT_OK);
				finish();
			}else {
				Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(100L);
				// mNewPasscode is kept, so only the confirmation has to be typed again.
				mCheckPasscode.clear();
			}
		}

	}

}
