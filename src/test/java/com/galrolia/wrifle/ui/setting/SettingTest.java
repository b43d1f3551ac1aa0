/*
 * Checks the settings screen from the outside: the main screen swapping its timeline after the
 * type changes, the single entries, the two-step reset, and a reset dialog surviving recreation.
 * SettingFragment is reached through the static fragment method, which PasscodeTest also uses.
 * Rows are tapped and dialogs answered through Prefs, so the main looper has idled before each
 * assert. setUp clears app data and writes showTutorialDialog before anything is built.
 */
package com.galrolia.wrifle.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.MainActivity;
import com.galrolia.wrifle.ui.diary.read.TimelineDocumentMultiListFragment;
import com.galrolia.wrifle.ui.diary.read.TimelineDocumentSingleListFragment;
import com.galrolia.wrifle.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private Context mContext;

    @Before
    public void setUp() {
        AppManager.allDelete();
        mContext = RuntimeEnvironment.getApplication();
        PreferenceUtil.write(mContext, "showTutorialDialog", 1);
    }

    /**
     * Looks the fragment up by the tag "setting" on the platform FragmentManager;
     * findFragmentByTag returns null if no fragment with that tag is added.
     */
    static SettingFragment fragment(Activity setting) {
        return (SettingFragment) setting.getFragmentManager().findFragmentByTag("setting");
    }

    /** Drawer → Settings, timeline type changed → the main screen swaps its timeline. */
    @Test
    public void timelineTypeChangeSwapsMainTimeline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 2, 0);    // Timeline
        Prefs.idle();
        assertTrue(content(main) instanceof TimelineDocumentMultiListFragment);

        drawer.performItemClick(null, 4, 0);    // Settings
        // Settings is started for a result; the request is kept so the result can be handed back
        // to main later.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.REQUEST_CODE, request.requestCode);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
        SettingFragment f = fragment(setting);
        ListPreference type = (ListPreference) f.findPreference(SettingFragment.PRE_TIMELINE_TYPE);
        // The summary formats the current type into the body string: 2 before the change and 1
        // after picking the first list item.
        assertEquals(setting.getString(R.string.setting_timeline_type_body, 2), type.getSummary());

        Prefs.click(f, type);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Picking the first item stores the value "1" and sets RESULT_SETTING_CHANGED on the
        // setting activity.
        Prefs.idle();
        assertEquals("1", type.getValue());
        assertEquals(setting.getString(R.string.setting_timeline_type_body, 1), type.getSummary());
        assertEquals(SettingActivity.RESULT_SETTING_CHANGED, shadowOf(setting).getResultCode());

        // The two activities are built separately, so the result is delivered to main by hand;
        // main then swaps the multi-list timeline for the single-list one.
        shadowOf(main).receiveResult(request.intent, shadowOf(setting).getResultCode(), null);
        Prefs.idle();
        assertTrue(content(main) instanceof TimelineDocumentSingleListFragment);
    }

    /**
     * Returns whatever fragment sits in content_frame of the support FragmentManager, typed as
     * Object so the callers' instanceof checks decide.
     */
    private static Object content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Slideshow switch, licences dialog, version, privacy link, About screen. */
    @Test
    public void settingEntries() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingFragment f = fragment(setting);

        CheckBoxPreference slideshow = (CheckBoxPreference) f.findPreference(SettingFragment.PRE_SLIDESHOW_PHOTO);
        // The slideshow option starts on; one tap turns it off in both the checkbox and the stored
        // preference and marks the result as changed.
        assertTrue(PreferenceUtil.showPhotoSlideshow(setting));
        Prefs.click(f, slideshow);
        assertFalse(slideshow.isChecked());
        assertFalse(PreferenceUtil.showPhotoSlideshow(setting));
        assertEquals(SettingActivity.RESULT_SETTING_CHANGED, shadowOf(setting).getResultCode());

        Prefs.click(f, f.findPreference(SettingFragment.PRE_OSS));
        // The positive button dismisses the licence dialog, whose message is the licence text
        // resource.
        AlertDialog licence = Prefs.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(setting.getString(R.string.opensource_license_body), shadowOf(licence).getMessage().toString());
        assertFalse(licence.isShowing());

        assertEquals("Version:1.0", f.findPreference(SettingFragment.PRE_VERSION).getSummary());

        Prefs.click(f, f.findPreference(SettingFragment.PRE_PRIVACY_POLICY));
        Intent privacy = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https", privacy.getData().getScheme());
        // ブラウザのない端末では何も開かず、落ちない
        shadowOf(setting.getApplication()).checkActivities(true);
        Prefs.click(f, f.findPreference(SettingFragment.PRE_PRIVACY_POLICY));
        assertNull(shadowOf(setting).getNextStartedActivity());
        // checkActivities makes the framework resolve started intents; it is switched back off so
        // later starts in this test are not resolved.
        shadowOf(setting.getApplication()).checkActivities(false);

        // The about row is found as the row that carries an intent; if several carried one, the
        // last would win.
        Preference about = null;
        for (int i = 0; i < f.getPreferenceScreen().getPreferenceCount(); i++) {
            if (f.getPreferenceScreen().getPreference(i).getIntent() != null) {
                about = f.getPreferenceScreen().getPreference(i);
            }
        }
        Prefs.click(f, about);
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutWrifle.class.getName(), intent.getComponent().getClassName());
        AboutWrifle aboutScreen = Robolectric.buildActivity(AboutWrifle.class, intent).setup().get();
        // The about screen takes its title from setting_application.
        assertEquals(setting.getString(R.string.setting_application), aboutScreen.getTitle().toString());
    }

    /** Settings → reset, two confirmations; a cancelled second one keeps the data. */
    @Test
    public void resetDeletesAllAndRestartsMain() {
        // Seeds one document with a 4 by 4 bitmap, so both a table row and an image file exist for
        // reset to remove.
        Document doc = new Document();
        doc.title = "t";
        doc.body = "b";
        DocumentTableHelper.doAddDocument(mContext, doc, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File image = new File(doc.getImageLocalPath());
        assertTrue(image.isFile());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingFragment f = fragment(setting);
        Preference reset = f.findPreference(SettingFragment.PRE_RESET);
        Prefs.click(f, reset);
        Prefs.answer(DialogInterface.BUTTON_POSITIVE);
        // Reset asks twice; refusing the second question keeps the record.
        Prefs.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, DocumentTableHelper.getRecordCount(mContext));

        Prefs.click(f, reset);
        Prefs.answer(DialogInterface.BUTTON_POSITIVE);
        Prefs.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DocumentTableHelper.getRecordCount(mContext));
        assertFalse(image.exists());
        // After two approvals the rows and the image are gone; this third positive closes the
        // completion dialog, which restarts main.
        Prefs.answer(DialogInterface.BUTTON_POSITIVE);

        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested as a bit, so other flags may be set as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer position 0 is a header row showing the all, today and yesterday counts, and each
        // must read 0 after reset.
        android.view.View header = drawer.getAdapter().getView(0, null, drawer);
        for (int id : new int[]{R.id.allCnt, R.id.todayCnt, R.id.yesterdayCnt}) {
            assertEquals("0", ((TextView) header.findViewById(id)).getText().toString());
        }
    }

    /** A reset confirmation open while the screen is recreated (rotation) does not stop the screen. */
    @Test
    public void resetDialogAcrossRecreate() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        // Leaves the reset confirmation open and recreates the activity as a rotation would; the
        // new fragment must still reach the resumed state.
        Prefs.click(fragment(c.get()), fragment(c.get()).findPreference(SettingFragment.PRE_RESET));
        c.recreate();
        Prefs.idle();
        assertTrue(fragment(c.get()).isResumed());
    }
}
