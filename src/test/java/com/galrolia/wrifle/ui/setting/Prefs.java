/*
 * Static helpers that the settings tests share for tapping preference rows, answering dialogs and
 * waiting on background work. Each action idles the main looper so its handlers have run before
 * the caller asserts.
 */
package com.galrolia.wrifle.ui.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * 設定画面のテスト用の操作: プリファレンスのタップ、ダイアログの応答、非同期処理の待ち。
 */
final class Prefs {

    private Prefs() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 画面のリストで pref の行をタップする */
    static void click(PreferenceFragment fragment, Preference pref) {
        // Finds the row by identity in the adapter, so pref must be the very object the screen
        // lists; position and id come from the adapter.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("not listed: " + pref.getTitle());
    }

    /** 最後に出たダイアログのボタンを押す */
    static AlertDialog answer(int which) {
        // Idles first so a dialog posted by the last action exists, then idles again after the
        // click so its follow-up has run.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle();
        return dialog;
    }

    /** バックグラウンド処理の結果を待つ(最大10秒) */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep plus an idle; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
