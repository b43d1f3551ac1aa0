/*
 * Walks the passcode feature from end to end: switching the lock on, entering and confirming a
 * four-digit code, locking when the main screen starts or returns from home, refusing a wrong
 * code, and switching the lock off again. The setting screen, PasscodeSettingActivity,
 * MainActivity and PasscodeLockActivity are each built separately, and each next screen is created
 * from the intent the previous one started. setUp clears app data with AppManager.allDelete and
 * writes showTutorialDialog before any screen is built.
 */
package com.galrolia.wrifle.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.MainActivity;
import com.galrolia.wrifle.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Maps a digit to its keypad button id, so DIGITS[d] is the button for d; only 0 to 9 index
     * it.
     */
    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    private Context mContext;

    @Before
    public void setUp() {
        AppManager.allDelete();
        mContext = RuntimeEnvironment.getApplication();
        PreferenceUtil.write(mContext, "showTutorialDialog", 1);
    }

    /**
     * Clicks the keypad buttons for the given digits in order; for example, type(a, 1, 2, 3, 4)
     * clicks btn1, btn2, btn3 and btn4 with no idling in between.
     */
    private static void type(Activity activity, int... digits) {
        for (int d : digits) {
            activity.findViewById(DIGITS[d]).performClick();
        }
    }

    /**
     * Checks only the target class of the started intent, not its extras or flags.
     */
    private static void assertLockStarted(Intent intent) {
        assertEquals(PasscodeLockActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Set, lock at start and on return, wrong code refused, right one opens, uncheck removes. */
    @Test
    public void passcodeSetLockAndRemove() {
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingFragment f = SettingTest.fragment(sc.get());
        CheckBoxPreference lock = (CheckBoxPreference) f.findPreference(SettingFragment.PRE_PASSCODELOCK);
        Prefs.click(f, lock);
        // Tapping the box does not check it. It starts PasscodeSettingActivity instead, and the
        // box reads as checked only once a code is stored.
        assertFalse(lock.isChecked());

        PasscodeSettingActivity set = Robolectric.buildActivity(PasscodeSettingActivity.class,
                shadowOf(sc.get()).getNextStartedActivity()).setup().get();
        type(set, 1, 2, 3, 4);
        // Lets 500 ms of main looper time pass before checking that the prompt has changed to the
        // confirmation hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(set.getString(R.string.passcode_setting_check),
                ((TextView) set.findViewById(R.id.inputHintText)).getText().toString());
        type(set, 4, 3, 2, 1);
        // A confirmation that does not match vibrates for 100 ms and keeps the screen open; the
        // next matching entry finishes it.
        assertEquals(100, shadowOf((Vibrator) set.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(set.isFinishing());
        type(set, 1, 2, 3, 4);
        assertTrue(set.isFinishing());

        // 暗号化して保存
        String raw = mContext.getSharedPreferences("app_preference", Context.MODE_PRIVATE)
                .getString(PasscodeLockActivity.PRE_PASSCODE_STR, null);
        assertNotNull(raw);
        // The raw value is read from the app_preference file, so the test sees exactly what is
        // stored; it must not contain the plain code.
        assertFalse(raw.contains("1234"));
        // Pausing and resuming lets the setting screen show the box as checked now that a code
        // exists.
        sc.pause().resume();
        assertTrue(lock.isChecked());

        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // A fresh main screen starts the lock screen straight away.
        assertLockStarted(shadowOf(mc.get()).getNextStartedActivity());
        // 自分で開いたロック画面からの戻りではロックしない
        mc.userLeaving().pause().stop().restart().resume();
        assertNull(shadowOf(mc.get()).getNextStartedActivity());
        // ホームから戻るとロック
        mc.userLeaving().pause().stop().restart().resume();
        Intent intent = shadowOf(mc.get()).getNextStartedActivity();
        assertLockStarted(intent);
        PasscodeLockActivity lockScreen = Robolectric.buildActivity(PasscodeLockActivity.class, intent).setup().get();
        // 9999 is wrong, so the lock screen stays open; 1234 matches the stored code and finishes
        // it.
        type(lockScreen, 9, 9, 9, 9);
        assertFalse(lockScreen.isFinishing());
        type(lockScreen, 1, 2, 3, 4);
        assertTrue(lockScreen.isFinishing());

        // チェックを外すと解除
        SettingFragment f2 = SettingTest.fragment(Robolectric.buildActivity(SettingActivity.class).setup().get());
        CheckBoxPreference lock2 = (CheckBoxPreference) f2.findPreference(SettingFragment.PRE_PASSCODELOCK);
        assertTrue(lock2.isChecked());
        Prefs.click(f2, lock2);
        assertFalse(lock2.isChecked());
        // Unchecking removes the stored code itself. Afterwards neither a fresh start nor a return
        // from home starts the lock screen.
        assertNull(PreferenceUtil.read(mContext, PasscodeLockActivity.PRE_PASSCODE_STR));
        ActivityController<MainActivity> mc2 = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(mc2.get()).getNextStartedActivity());
        mc2.userLeaving().pause().stop().restart().resume();
        assertNull(shadowOf(mc2.get()).getNextStartedActivity());
    }
}
