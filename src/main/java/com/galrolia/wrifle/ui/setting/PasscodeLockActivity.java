/*
 * Lock screen that takes four digits from a keypad and finishes only when they, joined as a
 * string, equal the stored value after StringUtil.decrypt. Each key's tag carries its digit, or -1
 * for backspace. onClick collects digits and calls checkPass on the fourth, and changeInputMark
 * lights one mark per digit. The back key sends the task to the background, so the lock cannot be
 * left.
 */
package com.galrolia.wrifle.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.utils.PreferenceUtil;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.Util;

import java.util.ArrayList;

/**
 * パスコード入力画面Activity
 *
 */
public class PasscodeLockActivity extends Activity implements View.OnClickListener {

	/**
	 * Preference key that PasscodeSettingActivity writes the encrypted passcode under and this
	 * screen reads.
	 */
	public static final String PRE_PASSCODE_STR = "pre_passcode_str";
	private ArrayList<Integer> mPasscode = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_passcode);

		int[] ids = new int[]{
				R.id.btnBS,
				R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
				R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
		for(int i=0; i<ids.length; i++) {
			View btn = findViewById(ids[i]);
			// btnBS at index 0 gets tag -1, and btnN at index N+1 gets tag N.
			btn.setTag(i-1);
			btn.setOnClickListener(this);
			if(btn instanceof TextView) {
				Util.setSystemEnFont(getApplicationContext(), (TextView)btn);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = (int)v.getTag();
		if(id >= 0) {
			mPasscode.add(id);
			if(mPasscode.size() == 4) {
				// A wrong code empties the list inside checkPass, so the following changeInputMark
				// shows no marks.
				checkPass();
			}
		}else if(mPasscode.size() != 0) {
			mPasscode.remove(mPasscode.size()-1);
		}

		changeInputMark();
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
		// Cases fall through on purpose: size 3 lights marks 3, 2 and 1, while size 0 leaves all
		// four off.
		switch(mPasscode.size()) {
		case 4: mark4.setBackgroundResource(R.drawable.lock_input_mark_on);
		case 3: mark3.setBackgroundResource(R.drawable.lock_input_mark_on);
		case 2: mark2.setBackgroundResource(R.drawable.lock_input_mark_on);
		case 1: mark1.setBackgroundResource(R.drawable.lock_input_mark_on);
				break;
		}
	}

	private void checkPass() {
		if(mPasscode.size() == 4) {
			StringBuffer pass = new StringBuffer();
			for(int part : mPasscode) {
				// Digits 0, 4, 2, 9 give "0429"; leading zeros are kept.
				pass.append(part);
			}

			String settingPass = PreferenceUtil.read(getApplicationContext(), PRE_PASSCODE_STR);
			String decryptPass = StringUtil.decrypt(settingPass);
			if(decryptPass.equals(pass.toString())) {
				finish();
			}else {
				Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(100L);
				mPasscode.clear();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of Back is consumed; it moves the whole task to the background, so the
		// activity's own back handling never runs. Every other event goes to the default dispatch.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			moveTaskToBack(true);
		}else {
			return super.dispatchKeyEvent(event);
		}

		return true;
	}
}
