/*
 * Builds the settings screen from R.xml.preference_setting and handles taps and value changes on
 * its preferences. onCreate looks up each preference by key, fills in summaries and registers this
 * fragment as the click and change listener, so all handling goes through onPreferenceClick and
 * onPreferenceChange, which both dispatch on the key. Timeline and slideshow changes set
 * RESULT_SETTING_CHANGED on the host activity. The passcode checkbox mirrors whether a passcode is
 * stored: ticking it opens PasscodeSettingActivity, and unticking it deletes the passcode. Data
 * reset goes through two confirmation dialogs, then AppManager.allDelete, then a non-cancelable
 * dialog that restarts MainActivity.
 */
package com.galrolia.wrifle.ui.setting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.MainActivity;
import com.galrolia.wrifle.utils.GAUtil;
import com.galrolia.wrifle.utils.PreferenceUtil;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.Util;

public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Keys of the preferences declared in R.xml.preference_setting, and each must match a key
     * there. findPreference returns null for an unknown key, so the casts and listener calls in
     * onCreate would fail. PreferenceUtil reads PRE_TIMELINE_TYPE and PRE_SLIDESHOW_PHOTO from the
     * default shared preferences, so renaming them also changes which stored values are found.
     */
    public static final String PRE_TIMELINE_TYPE = "setting_timeline_type";
    public static final String PRE_SLIDESHOW_PHOTO = "setting_slideshow_photo";
    public static final String PRE_RESET = "reset";
    public static final String PRE_TAKEOVER = "takeover";
    public static final String PRE_PRIVACY_POLICY = "privacypolicy";
    public static final String PRE_OSS = "opensource_license";
    public static final String PRE_VERSION = "build_version";
    public static final String PRE_PASSCODELOCK= "passcodeLock";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, because the preferences exist only once the XML
        // is inflated.
        addPreferencesFromResource(R.xml.preference_setting);

        // タイムライン
        int currentType = PreferenceUtil.getTimelineType(getActivity().getApplicationContext());
        ListPreference timelineTypePref = (ListPreference)findPreference(PRE_TIMELINE_TYPE);
        // The summary formats the stored type into a string resource. With nothing stored,
        // PreferenceUtil falls back to 2, so a fresh install shows type 2.
        timelineTypePref.setSummary(getString(R.string.setting_timeline_type_body, currentType));
        // Change listeners route to onPreferenceChange and click listeners to onPreferenceClick.
        timelineTypePref.setOnPreferenceChangeListener(this);

        // スライドショーの画像表示
        CheckBoxPreference slideshowPhotoPref = (CheckBoxPreference)findPreference(PRE_SLIDESHOW_PHOTO);
        slideshowPhotoPref.setOnPreferenceChangeListener(this);


        CheckBoxPreference passcodeLockPref = (CheckBoxPreference)findPreference(PRE_PASSCODELOCK);
        // The framework does not persist this checkbox, because onPreferenceChange returns false
        // for it. Its ticked state is restored in onResume from the stored passcode.
        passcodeLockPref.setOnPreferenceChangeListener(this);

        // データ引継ぎ
        Preference takeoverPref = findPreference(PRE_TAKEOVER);
        takeoverPref.setOnPreferenceClickListener(this);
        // データ初期化
        Preference resetPref = findPreference(PRE_RESET);
        resetPref.setOnPreferenceClickListener(this);

        // プライバシーポリシー
        Preference ppPref = findPreference(PRE_PRIVACY_POLICY);
        ppPref.setOnPreferenceClickListener(this);
        // オープンソースライセンス
        Preference ossPref = findPreference(PRE_OSS);
        ossPref.setOnPreferenceClickListener(this);

        // バージョン
        Preference versionPref = findPreference(PRE_VERSION);
        // The summary is the version name prefixed with "Version:".
        versionPref.setSummary("Version:" + Util.getVersionName(getActivity()));
        versionPref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends an analytics screen view each time the fragment starts, including on returns from
        // other screens.
        GAUtil.sendView(getActivity(), "設定画面");
    }

    /**
     * Runs each time the screen comes back, including after PasscodeSettingActivity closes, so a
     * passcode saved there ticks the box. The passcode is read from the app_preference file, not
     * the default preferences a checkbox would use. It only ever ticks the box; when no passcode
     * is present the box is left as it is.
     */
    @Override
    public void onResume() {
        // パスコードが設定されていれば、チェックを付ける
        if (StringUtil.isNotEmpty(PreferenceUtil.read(getActivity(), PasscodeLockActivity.PRE_PASSCODE_STR))) {
            CheckBoxPreference passcodeLockPref = (CheckBoxPreference)findPreference(PRE_PASSCODELOCK);
            passcodeLockPref.setChecked(true);
        }
        super.onResume();
    }

    /**
     * プリファレンス項目を選択したときのclickコールバック
     * @param preference
     * @return
     */
	@Override
	public boolean onPreferenceClick(Preference preference) {
        // Every preference registered in onCreate has one of the key constants, which the chain
        // below compares with equals.
        String key = preference.getKey();
        if (key.equals(PRE_TAKEOVER)) {
            SettingTakeoverActivity.open(getActivity());
        } else if (key.equals(PRE_RESET)) {
            // Nothing is deleted yet: showDeleteCheck1 leads to showDeleteCheck2, and only that
            // dialog's positive button performs the delete.
            showDeleteCheck1();
        } else if (key.equals(PRE_PRIVACY_POLICY)) {
            Uri uri = Uri.parse("https://privacy.example/policy/");
            // ACTION_VIEW on an https URI hands the page to whichever app handles web links.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no browser on the device, nothing opens.
                e.printStackTrace();
            }
        } else if (key.equals(PRE_OSS)) {
            OpensourceLicenseDialog dialog = new OpensourceLicenseDialog();
            // The dialog is shown through the fragment manager with no tag.
            dialog.show(getFragmentManager(), null);
        } else if (key.equals(PRE_VERSION)) {
        }
		// Returning false leaves the click unmarked as handled, so the preference's own default
		// handling still runs.
		return false;
	}

	/**
     * 削除確認 その1
     */
    private void showDeleteCheck1() {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( R.string.alert_check_title );
        builder.setMessage( R.string.appdata_delete_check );
        builder.setPositiveButton( R.string.do_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first confirmation only leads to the second, final confirmation.
                showDeleteCheck2();
            }
        });
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * 削除確認 その2
     */
    private void showDeleteCheck2() {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( R.string.alert_check_title );
        builder.setMessage( R.string.appdata_delete_check_final );
        builder.setPositiveButton( R.string.do_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The data is deleted before the analytics event is sent and before the completion
                // dialog appears.
                AppManager.allDelete();

                // GA Send data
                GAUtil.sendEvent(getActivity(), "データ削除", "全データ削除", "", null);

                showDeleteSuccessCheck();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * 削除完了チェック
     */
    private void showDeleteSuccessCheck() {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // Back cannot dismiss this dialog, so the only way out is the button that restarts
        // MainActivity.
        builder.setCancelable(false);
        builder.setTitle( R.string.appdata_delete_success );
        builder.setMessage( R.string.appdata_delete_success_check );
        builder.setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task,
                // this settings screen included. The user therefore returns to a MainActivity
                // started after the deletion.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        builder.create().show();
    }


    /**
     * プリファレンス項目が変更されたときのコールバック
     * @param preference
     * @param newValue
     * @return
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // True lets the framework store the new value. Only the passcode branch overrides it.
        boolean result = true;
        String key = preference.getKey();

        if (key.equals(PRE_TIMELINE_TYPE)) {
            // タイムラインのタイプ変更
            ListPreference timelineTypePref = (ListPreference)findPreference(PRE_TIMELINE_TYPE);
            // newValue arrives as the chosen entry value string, so the list's values must be
            // numeric; for example, choosing "3" formats the summary with 3. The summary is
            // updated by hand because the stored value changes only after this callback returns
            // true.
            timelineTypePref.setSummary( getString(R.string.setting_timeline_type_body, Integer.parseInt((String)newValue)) );
            // RESULT_SETTING_CHANGED goes to whoever started the settings activity. The timeline
            // and slideshow changes use the same code.
            getActivity().setResult(SettingActivity.RESULT_SETTING_CHANGED);
        } else if (key.equals(PRE_SLIDESHOW_PHOTO)) {
            getActivity().setResult(SettingActivity.RESULT_SETTING_CHANGED);
        } else if (key.equals(PRE_PASSCODELOCK)) {
            // パスコードロック
            boolean isChecked = (Boolean)newValue;
            // Ticking stores nothing here. PasscodeSettingActivity is opened instead, and onResume
            // ticks the box once a passcode exists.
            if (isChecked) {
                Intent intent = new Intent(getActivity(), PasscodeSettingActivity.class);
                getActivity().startActivity(intent);
            }
            else{
                ((CheckBoxPreference) preference).setChecked(false);
                // Unticking removes the passcode from the app_preference file, which onResume
                // reads.
                PreferenceUtil.delete(getActivity(), PasscodeLockActivity.PRE_PASSCODE_STR);
            }
            // False stops the framework from saving the checkbox value, so the stored passcode
            // alone decides the box's state.
            result = false;
        }

        return result;
    }
}
