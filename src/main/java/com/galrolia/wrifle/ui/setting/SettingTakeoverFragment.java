/*
 * Backs up the app's local data and image folders to the Google Drive app folder, restores them
 * from it, or empties it, and shows file counts and sizes for the local and backup copies. The
 * Drive client connects in onStart and disconnects in onStop. onConnected counts the backup and
 * enables clicks through mSuccessApiConnect, while onConnectionFailed either starts a resolution
 * or shows an error dialog, guarded by mResolvingError. A click passes through two confirmation
 * dialogs to export, importData or allDelete, which make blocking await() Drive calls on AsyncTask
 * background threads and report back on the UI thread through OnDriveTaskListener. export runs
 * allDelete first and uploads only after it succeeds.
 */
package com.galrolia.wrifle.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.utils.GAUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * データ引き継ぎのための設定Fragment。
 *
 */
public class SettingTakeoverFragment  extends PreferenceFragment implements
        Preference.OnPreferenceClickListener ,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    /**
     *  Google Drive 接続用のGoogle Api Client
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Keys of the preferences declared in preference_setting_takeover; the first two only display
     * summaries, and the last three are action keys that onPreferenceClick and
     * showFinalCheckDialog compare against.
     */
    public static final String PRE_FILE_LOCAL  = "fileLocal";
    public static final String PRE_FILE_BACKUP = "fileBackup";
    public static final String PRE_DRIVE_CREATE = "driveCreate";
    public static final String PRE_DRIVE_IMPORT = "driveImport";
    public static final String PRE_DRIVE_DELETE = "driveDelete";


    /**
     * 解決を保留しているエラー処理中かどうかのフラグ
     */
    private boolean mResolvingError = false;
    /**
     * Gate for the three Drive actions: while false, a click only offers the login prompt.
     */
    private boolean mSuccessApiConnect;
    private static final String TAG = "GoogleDrive";
    /**
     * The same request code goes to startResolutionForResult and to the Play Services dialog built
     * by ErrorDialogFragment.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * At most one progress dialog is tracked; showProgressDialog closes the current one before
     * storing a new one here.
     */
    private AlertDialog mProgressDialog;
    /**
     * Bundle key for mResolvingError, so a recreated fragment knows a resolution is still pending
     * and does not reconnect in onStart.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_setting_takeover);

        // A fresh start has no bundle, so the flag is false and onStart connects right away.
        mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR,false);

        // Built once per fragment instance from the application context and connected in onStart;
        // SCOPE_APPFOLDER grants the hidden app folder that every backup, restore, delete and
        // count below works in.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // ローカルデータのファイル容量数を取得
        Preference fileLocalPref = findPreference(PRE_FILE_LOCAL);
        // Placeholder summary showing zero files and zero size until getLocalFolderInfo's
        // background count replaces it.
        fileLocalPref.setSummary(getString(R.string.backup_file_info_body,0,0));
        getLocalFolderInfo();

        // バックアップデータのファイル容量数を取得
        Preference fileBackupPref = findPreference(PRE_FILE_BACKUP);
        // The backup summary stays at zero until onConnected starts getBackupFolderInfo, because
        // counting needs a connected client.
        fileBackupPref.setSummary(getString(R.string.backup_file_info_body,0, 0));

        // Only the three action preferences get this listener.
        Preference driveCreate = findPreference(PRE_DRIVE_CREATE);
        driveCreate.setOnPreferenceClickListener(this);
        Preference driveImport = findPreference(PRE_DRIVE_IMPORT);
        driveImport.setOnPreferenceClickListener(this);
        Preference driveDelete = findPreference(PRE_DRIVE_DELETE);
        driveDelete.setOnPreferenceClickListener(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the flag keeps onStart from reconnecting while a resolution activity started by
        // onConnectionFailed is still in front.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While a resolution or error dialog is pending, neither the progress dialog nor connect()
        // runs; the login prompt can reset the flag and connect later.
        if (!mResolvingError) {
            // One of onConnected, onConnectionSuspended or onConnectionFailed closes this dialog,
            // whichever the connect attempt ends in.
            showProgressDialog(R.string.drive_login_connecting);
            mGoogleApiClient.connect();
        }

        GAUtil.sendView(getActivity(), "データ引き継ぎ画面");
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        // Clearing the flag means a click after coming back to the screen shows the login prompt
        // until onConnected runs again.
        mSuccessApiConnect = false;
        super.onStop();
    }

    @Override
    public boolean onPreferenceClick(Preference pre) {

        // Until onConnected has run for the current connection, every click shows the login prompt
        // instead of the confirmation dialog.
        if(!mSuccessApiConnect){
            // API未接続
            showRecommendLoginDialog();

        }else {
            final String key = pre.getKey();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Only the three action preferences register this listener, so one branch below always
            // assigns both resource ids.
            int message = 0;
            int positiveBtnText = 0;

            if (key.equals(PRE_DRIVE_CREATE)) {
                message = R.string.drive_backup_create_check;
                positiveBtnText = R.string.drive_backup_create_check_ok;
            } else if (key.equals(PRE_DRIVE_IMPORT)) {
                message = R.string.drive_backup_import_check;
                positiveBtnText = R.string.drive_backup_import_check_ok;
            } else if (key.equals(PRE_DRIVE_DELETE)) {
                message = R.string.drive_backup_delete_check;
                positiveBtnText = R.string.drive_backup_delete_check_ok;
            }

            builder.setTitle(R.string.alert_check_title);
            builder.setMessage(message);
            // The first confirmation only leads to a second one; key is final so the anonymous
            // listener can pass it on.
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showFinalCheckDialog(key);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            builder.create().show();
        }
        // Returning false reports the click as not handled, so the preference's default click
        // handling still runs.
        return false;
    }

    /**
     * Second confirmation. On "yes" it starts the operation for key, showing a progress dialog
     * first and closing it in both the success and the error callback.
     */
    private void showFinalCheckDialog(final String key){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert_backup_action_final_check_title);
        builder.setMessage(R.string.alert_backup_action_final_check_body);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Taken before the async work starts, so the toasts in the callbacks still have a
                // context if the activity is gone by then.
                final Context context = getActivity().getApplicationContext();

                if(key.equals(SettingTakeoverFragment.PRE_DRIVE_CREATE)){
                    // ファイル操作は非同期でやる時間のかかる処理なので、プログレスダイアログを表示しておく
                    showProgressDialog(R.string.drive_backup_creating);
                    // export empties the backup and then uploads, so on success only the backup
                    // summary needs refreshing.
                    export(new OnDriveTaskListener() {

                        @Override
                        public void onComplete() {

                            closeProgressDialog();

                            // ファイル数を取得
                            getBackupFolderInfo();

                            // Fragment表示時
                            if(SettingTakeoverFragment.this.getActivity() != null) {
                                // アラートで成功を伝える
                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingTakeoverFragment.this.getActivity());
                                // Reached only while the fragment still has an activity; otherwise
                                // the else branch falls back to a toast on the application
                                // context.
                                builder.setTitle(R.string.alert_check_title);
                                builder.setMessage(R.string.drive_backup_create_success_more);
                                builder.setPositiveButton(R.string.yes, null);

                                builder.create().show();
                            }else{
                                Toast.makeText(context, R.string.drive_backup_create_success, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void error() {
                            closeProgressDialog();

                            Toast.makeText(context, R.string.drive_backup_create_error, Toast.LENGTH_SHORT).show();
                        }
                    });

                }else if(key.equals(SettingTakeoverFragment.PRE_DRIVE_IMPORT)){
                    // ファイル操作は非同期でやる時間のかかる処理なので、プログレスダイアログを表示しておく
                    showProgressDialog(R.string.drive_backup_importing);
                    // A restore changes local files, so on success the local summary is refreshed
                    // instead of the backup one.
                    importData(new OnDriveTaskListener() {

                        @Override
                        public void onComplete() {

                            closeProgressDialog();

                            // ファイル数を取得
                            getLocalFolderInfo();

                            // Fragment表示時
                            if(SettingTakeoverFragment.this.getActivity() != null) {

                                // アラートで成功を伝える
                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingTakeoverFragment.this.getActivity());
                                builder.setTitle(R.string.alert_check_title);
                                builder.setMessage(R.string.drive_backup_import_success_more);
                                builder.setPositiveButton(R.string.yes, null);

                                builder.create().show();

                            }else{
                                Toast.makeText(context, R.string.drive_backup_import_success, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void error() {
                            closeProgressDialog();

                            Toast.makeText(context, R.string.drive_backup_import_error, Toast.LENGTH_SHORT).show();
                        }
                    });

                }else if(key.equals(SettingTakeoverFragment.PRE_DRIVE_DELETE)){
                    // ファイル操作は非同期でやる時間のかかる処理なので、プログレスダイアログを表示しておく
                    showProgressDialog(R.string.drive_backup_deleting);
                    // Deleting the backup leaves local files alone, so only the backup summary is
                    // refreshed.
                    allDelete(new OnDriveTaskListener() {

                        @Override
                        public void onComplete() {
                            closeProgressDialog();

                            // ファイル数を取得
                            getBackupFolderInfo();

                            Toast.makeText(context, R.string.drive_backup_delete_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void error() {
                            closeProgressDialog();

                            Toast.makeText(context, R.string.drive_backup_delete_error, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
        builder.setNegativeButton(R.string.back,null);
        builder.create().show();
    }


    /**
     * Builds a non-cancelable dialog from setting_takeover_progress that the user cannot close, so
     * each path that opens it must end in closeProgressDialog.
     */
    private void showProgressDialog( final int stringResId) {

        // ２重起動に対応する
        closeProgressDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.setting_takeover_progress, null);

        TextView progressTextView = (TextView)view.findViewById(R.id.progress_text);
        // setText with an int uses it as a string resource id.
        progressTextView.setText(stringResId);

        builder.setView(view);
        mProgressDialog = builder.create();
        // Back and touches outside do not dismiss it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void closeProgressDialog(){
        // The field is cleared only after an actual dismiss. A fragment no longer added (its
        // activity was destroyed, e.g. by rotation) lost the dialog with its window, so it is left.
        if(mProgressDialog != null && mProgressDialog.isShowing() && isAdded()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showRecommendLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert_check_title);
        builder.setMessage(R.string.alert_drive_login);
        // The result of this connect() arrives in onConnected or onConnectionFailed like any other
        // attempt; no progress dialog is shown for it.
        builder.setPositiveButton(R.string.do_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ログインＡＰＩを再度呼び出して復帰を試みる場合はonConnectionFailed()内と同様に
                // mResolvingErrorをfalseにしてから接続する必要があります。
                mResolvingError = false;
                mGoogleApiClient.connect();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }

    // Implementation of ConnectionCallbacks
    @Override
    public void onConnected(Bundle bundle) {

        // Closes the "connecting" dialog opened in onStart.
        closeProgressDialog();

        // API接続成功・バックアップデータ数の取得
        Log.d(TAG, "connect:ログイン成功");
        // The count runs in the background, and the backup summary updates when it finishes.
        getBackupFolderInfo();

        // Set after the backup count has been started. Clicks are accepted only from here on, until
        // onStop, a suspension or a failure clears it.
        mSuccessApiConnect = true;
    }

    // Implementation of ConnectionCallbacks
    @Override
    public void onConnectionSuspended(int i) {

        closeProgressDialog();
        // A suspended connection sends later clicks back to the login prompt.
        mSuccessApiConnect = false;

        // API接続中断
        Log.d(TAG, "connect:中断");
    }

    // Implementation of OnConnectionFailedListener
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        closeProgressDialog();
        // Clicks go back to the login prompt whether or not a resolution follows.
        mSuccessApiConnect = false;

        // 失敗時
        Log.d(TAG, "connect:ログイン失敗");
        // 既にエラー解決中の場合は何も処理をせずに戻る
        if (mResolvingError) {
            // Only the first failure starts a resolution; the flag stays true until the error
            // dialog is dismissed or the login prompt resets it.
            return;
        }

        if (result.hasResolution()) {
            // 解決手段がある場合はエラー解決を試みる
            try {
                // Set before launching, so onSaveInstanceState saves it if the activity is
                // recreated during the resolution and onStart then skips connect().
                mResolvingError = true;
                result.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // Try connecting again.
                mGoogleApiClient.connect();
            }
        } else {
            // 解決を試みることができないエラーの場合はダイアログを表示して終了
            showErrorDialog(result.getErrorCode());
            // Setting the flag keeps later failures from stacking more dialogs; dismissing the
            // dialog clears it through the listener in showErrorDialog.
            mResolvingError = true;
        }
    }

    // エラーダイアログを表示する
    private void showErrorDialog(int errorCode) {

        // Dismissing the error dialog clears mResolvingError, so the next onStart or login attempt
        // connects again.
        ErrorDialogFragment dialogFragment = ErrorDialogFragment.create(errorCode, new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mResolvingError = false;
            }
        });
        // The dialog is shown through the fragment manager with the tag "errordialog".
        dialogFragment.show(getFragmentManager(), "errordialog");
    }


    /**
     * Result callbacks for the three Drive operations, always called from onPostExecute and so on
     * the UI thread.
     */
    private interface OnDriveTaskListener {
        void onComplete();
        void error();
    }


    private void importData(final OnDriveTaskListener listener) {

        // doInBackground returns false when the backup cannot be listed or a file fails to copy,
        // and onPostExecute then calls error().
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                // Runs on a background thread, so the blocking await() calls below, including
                // those in the recursive copy, do not block the UI.
                DriveId appFolderDriveId = Drive.DriveApi.getAppFolder(mGoogleApiClient).getDriveId();
                // バックアップが一覧できない(または空の)ときは、ローカルの画像を消さずに失敗とする
                if (getFolderInfoByDriveId(appFolderDriveId).fileCnt == 0) {
                    return false;
                }

                // ローカルの画像ファイルを削除
                File file = new File(AppManager.IMAGE_PATH);
                // Only IMAGE_PATH is cleared; other local files whose names match backup entries
                // are overwritten, and files with no match stay.
                AppManager.deleteFile(file);

                File dir = new File(AppManager.SD_PATH);
                if(!dir.exists()){
                    // mkdir creates only the last path element, so the parent of SD_PATH must
                    // already exist.
                    dir.mkdir();
                }
                // The app folder's top-level folders are recreated under SD_PATH under their Drive
                // titles.
                return copyDirectory(appFolderDriveId, dir);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                if(aBoolean){
                    listener.onComplete();
                }else{
                    listener.error();
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this run alongside the other tasks of this screen instead of
        // waiting behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies a Drive folder into a local folder, recursing into subfolders. Titles become local
     * names, and trashed items are skipped. An existing file with the same name is overwritten by
     * FileOutputStream. Returns false if a listing or a file copy failed.
     */
    public boolean copyDirectory(DriveId driveId, File sourceLocation ) {

        // await() blocks; importData calls this only from doInBackground.
        DriveApi.MetadataBufferResult resultCallback = Drive.DriveApi
                .getFolder(mGoogleApiClient, driveId)
                .listChildren(mGoogleApiClient)
                .await();
        // If the listing fails, this folder and everything below it are skipped and false is
        // returned.
        if (resultCallback.getStatus().isSuccess()) {

            boolean success = true;
            // A failed child does not stop the loop: with three files where the second fails, all
            // three are tried and success ends up true & false & true = false.
            for (int i = 0; i < resultCallback.getMetadataBuffer().getCount(); i++) {
                Metadata result = resultCallback.getMetadataBuffer().get(i);

                // ごみ箱に入っているものは除外
                if (!result.isTrashed()) {

                    // Two Drive items with the same title in one folder map to the same local
                    // path, so the one processed later overwrites the earlier.
                    File targetLocation = new File(sourceLocation, result.getTitle());
                    if(result.isFolder()){
                        if(!targetLocation.exists()) {
                            Log.d(TAG, "import:createFolder:" + sourceLocation.getPath());
                            // The folder is created only if missing, so restoring over existing
                            // folders merges into them.
                            targetLocation.mkdir();
                        }
                        success &= copyDirectory(result.getDriveId(), targetLocation);
                    }else{
                        success &= copyFile(result.getDriveId(), targetLocation);
                    }

                }
            }
            // The buffer is released after the loop, once every child has been handled.
            resultCallback.getMetadataBuffer().release();
            return success;
        }
        return false;
    }

    /**
     * Downloads one Drive file to targetLocation in 1024-byte chunks, opening it read-only. It
     * returns true after the last chunk is written and false on an open failure or an I/O error.
     * The finally block runs in both cases, closing both streams and discarding the opened
     * contents.
     */
    private boolean copyFile(DriveId driveId, File targetLocation) {
        DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient,driveId);

        DriveApi.DriveContentsResult resultContents = file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null)
                .await();

        if (resultContents.getStatus().isSuccess()) {

            InputStream is = null;
            OutputStream os = null;
            try {
                is = resultContents.getDriveContents().getInputStream();
                // FileOutputStream truncates an existing file; if a read fails later, the partly
                // written file is left on disk.
                os = new FileOutputStream(targetLocation.getPath());
                byte[] buf = new byte[1024];

                int length;
                while ((length = is.read(buf)) != -1) {              // 一定の長さ分読み込む
                    os.write(buf, 0, length);                        // 書き込み処理
                }
                Log.d(TAG, "import:" + targetLocation.getPath());
                // The finally block still runs after this return and closes both streams before
                // the caller sees true.
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();                                  // 処理終了後必ずクローズさせる
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();                                   // 処理終了後必ずクローズさせる
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The contents were opened read-only, so they are released here without committing
                // any change.
                resultContents.getDriveContents().discard(mGoogleApiClient);
            }
        }
        return false;
    }

    private void allDelete(final OnDriveTaskListener listener) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                DriveId appFolderDriveId = Drive.DriveApi.getAppFolder(mGoogleApiClient).getDriveId();
                // Empties the app folder but keeps it, so later uploads and counts can use
                // getAppFolder again.
                return deleteDirectory(appFolderDriveId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // doInBackground returns false when a listing or a deletion failed.
                if(result){
                    listener.onComplete();
                }else{
                    listener.error();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Deletes the contents of a folder depth first: a subfolder is emptied before the subfolder
     * itself is deleted. The folder passed in, such as the app folder, is left in place. Trashed
     * items are deleted too. Returns false if a listing or a deletion failed.
     */
    private boolean deleteDirectory(DriveId driveId) {

        DriveApi.MetadataBufferResult resultCallback = Drive.DriveApi
                .getFolder(mGoogleApiClient, driveId)
                .listChildren(mGoogleApiClient)
                .await();
        if (resultCallback.getStatus().isSuccess()) {

            MetadataBuffer resultBuffer = resultCallback.getMetadataBuffer();

            boolean success = true;
            // Trashed items are listed and deleted like the others.
            for (int i = 0; i < resultBuffer.getCount(); i++) {
                Metadata result = resultBuffer.get(i);
                if(result.isFolder()){
                    // The subfolder is emptied first; even if that fails, deleting the subfolder
                    // itself is still attempted and only the combined result reports the failure.
                    success &= deleteDirectory(result.getDriveId());
                    Log.d(TAG,"フォルダー削除："+result.getTitle());
                    success &= Drive.DriveApi.getFolder(mGoogleApiClient,result.getDriveId()).delete(mGoogleApiClient).await().isSuccess();
                }else {
                    Log.d(TAG,"ファイル削除："+result.getTitle());
                    success &= Drive.DriveApi.getFile(mGoogleApiClient,result.getDriveId()).delete(mGoogleApiClient).await().isSuccess();
                }
            }
            // Released after the loop.
            resultBuffer.release();
            return success;

        }
        return false;
    }

    /**
     * Chains two background steps: allDelete empties the app folder, and only its onComplete,
     * running on the UI thread, starts the upload task. If deletion fails, no upload runs and
     * listener.error() is called.
     */
    private void export(final OnDriveTaskListener listener) {

        // ▼▼▼▼▼▼▼▼▼▼▼▼▼▼
        // 作成済みのバックアップデータを削除
        allDelete(new OnDriveTaskListener() {
            @Override
            public void onComplete() {
                // ▼▼▼▼▼▼▼▼▼▼▼▼▼▼
                // データのバックアップ作成
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {

                        // DATA_PATH and IMAGE_PATH each become a folder with their own names
                        // directly under the app folder, which is the layout importData restores
                        // under SD_PATH.
                        DriveId parentDriveId = Drive.DriveApi.getAppFolder(mGoogleApiClient).getDriveId();
                        File sourceLocation= new File(AppManager.DATA_PATH);
                        boolean success = copyDirectory(sourceLocation, parentDriveId);

                        File sourceLocation2 = new File(AppManager.IMAGE_PATH);
                        // The image upload runs even if the data upload failed; the &= keeps the
                        // first failure.
                        success &= copyDirectory(sourceLocation2, parentDriveId);

                        return success;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if(result){
                            listener.onComplete();
                        }else{
                            listener.error();
                        }
                    }
                };
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // ▲▲▲▲▲▲▲▲▲▲▲▲▲▲
                // データのバックアップ作成
            }

            @Override
            public void error() {
                listener.error();
            }
        });
        // ▲▲▲▲▲▲▲▲▲▲▲▲▲▲
        // 作成済みのバックアップデータを削除

    }

    /**
     * Uploads a local file or folder tree under the Drive folder driveId. A directory becomes a
     * Drive folder with the same name, and its children are uploaded into it. If the folder cannot
     * be created, that whole subtree is skipped. Returns false if a folder or file could not be
     * uploaded.
     */
    public boolean copyDirectory(File sourceLocation , DriveId driveId)  {

        // A plain file passed in is uploaded directly under driveId without a wrapping folder.
        if (sourceLocation.isDirectory()) {

            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle(sourceLocation.getName())
                    .build();

            DriveFolder.DriveFolderResult folderResult = Drive.DriveApi.getFolder(mGoogleApiClient,driveId)
                    .createFolder(mGoogleApiClient, changeSet).await();
            if (folderResult.getStatus().isSuccess()) {
                Log.d(TAG,"export:createFolder:"+sourceLocation.getPath());
                DriveFolder folder = folderResult.getDriveFolder();
                String[] children = sourceLocation.list();
                boolean success = true;
                // Each child is uploaded into the new folder; failures are collected and the
                // remaining children are still tried.
                for (int i = 0; i < children.length; i++) {
                    success &= copyDirectory(new File(sourceLocation, children[i]) , folder.getDriveId());
                }
                return success;
            }
            return false;

        } else {
            return copyFile(sourceLocation, driveId);
        }
    }


    /**
     * Returns true only if the local file was read completely and the Drive file was created.
     */
    private boolean copyFile(File sourceLocation, DriveId parentDriveId) {

        // newDriveContents gives empty contents to write into; createFile below commits them as a
        // new file.
        final DriveApi.DriveContentsResult resultCallback = Drive.DriveApi.newDriveContents(mGoogleApiClient).await();
        if (resultCallback.getStatus().isSuccess()) {

            InputStream is = null;
            OutputStream os = null;

            try {
                is = new FileInputStream(sourceLocation.getPath());
                // Bytes written here are stored in the Drive contents and become part of a file
                // only when createFile succeeds.
                os = resultCallback.getDriveContents().getOutputStream();

                // A read error ends the copy with false, before a partial Drive file is created.
                try {
                    byte[] buf = new byte[1024];

                    int length;
                    while((length = is.read(buf)) != -1){ 			     // 一定の長さ分読み込む
                        os.write(buf, 0, length);                // 書き込み処理
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                // The local name becomes the Drive title. export empties the app folder first, so
                // titles do not collide with an earlier backup.
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(sourceLocation.getName())
                        .build();


                DriveFolder.DriveFileResult fileResult = Drive.DriveApi.getFolder(mGoogleApiClient,parentDriveId)
                        .createFile(mGoogleApiClient, changeSet, resultCallback.getDriveContents()).await();
                // Logged whether or not createFile succeeded.
                Log.d(TAG,"export:"+sourceLocation.getPath());
                if (!fileResult.getStatus().isSuccess()) {
                    return false;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();	    // 処理終了後必ずクローズさせる
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();	    // 処理終了後必ずクローズさせる
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when the file was read through and createFile succeeded.
            return true;
        }
        return false;
    }


    /**
     * Counts files and bytes under SD_PATH on a background thread and writes them into the local
     * summary if the fragment is still attached.
     */
    private void getLocalFolderInfo() {

        AsyncTask<Void, Void, FileInfo> task = new AsyncTask<Void, Void, FileInfo>() {
            @Override
            protected FileInfo doInBackground(Void... params) {
                File dir = new File(AppManager.SD_PATH);
                FileInfo fileInfo = getFolderInfoByFile(dir);
                return fileInfo;
            }

            @Override
            protected void onPostExecute(FileInfo fileInfo) {
                super.onPostExecute(fileInfo);

                // The task can finish after the screen is gone; findPreference and getString need
                // an attached fragment.
                if(getActivity() == null || isDetached()){
                    return;
                }

                Preference fileLocalPref = findPreference(SettingTakeoverFragment.PRE_FILE_LOCAL);
                fileLocalPref.setSummary(getString(
                        R.string.backup_file_info_body,fileInfo.fileCnt,convertFileSize(fileInfo.fileSize)));
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Recursively counts regular files and adds up their lengths in bytes. For example, a.jpg
     * (2000 bytes) plus sub/b.jpg (500 bytes) gives fileCnt 2 and fileSize 2500.
     */
    private FileInfo getFolderInfoByFile(File dir){
        FileInfo fileInfo = new FileInfo();
        File[] children = dir.listFiles();

        for (File child : children) {
            if(child.isDirectory()){
                FileInfo childFileInfo = getFolderInfoByFile(child);
                fileInfo.fileCnt += childFileInfo.fileCnt;
                fileInfo.fileSize += childFileInfo.fileSize;
            }else{
                fileInfo.fileCnt++;
                // This File has the same path as child, so its length is child's length.
                File file = new File(child.getPath());
                fileInfo.fileSize += file.length();
            }
        }
        return fileInfo;
    }

    /**
     * Counts the app folder's contents on a background thread and shows them in the backup
     * summary; the caller needs a connected client, since counting runs await().
     */
    private void getBackupFolderInfo() {

        AsyncTask<Void, Void, FileInfo> task = new AsyncTask<Void, Void, FileInfo>() {
            @Override
            protected FileInfo doInBackground(Void... params) {
                DriveId appFolderDriveId = Drive.DriveApi.getAppFolder(mGoogleApiClient).getDriveId();
                FileInfo fileInfo = getFolderInfoByDriveId(appFolderDriveId);
                return fileInfo;
            }

            @Override
            protected void onPostExecute(FileInfo fileInfo) {
                super.onPostExecute(fileInfo);

                if(getActivity() == null || isDetached() ){
                    return;
                }

                Preference fileBackupPref = findPreference(SettingTakeoverFragment.PRE_FILE_BACKUP);
                fileBackupPref.setSummary(getString(
                        R.string.backup_file_info_body,fileInfo.fileCnt,convertFileSize(fileInfo.fileSize)));
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Decimal units with integer division, and each threshold is a strict greater-than: 1000 gives
     * "1000B", 2500 gives "2KB", 1500000 gives "1MB".
     */
    private String convertFileSize(int fileSize){

        String strSize;
        if(fileSize > 1000000){
            strSize = fileSize/1000000+"MB";
        }else if(fileSize > 1000){
            strSize = fileSize/1000+"KB";
        }else{
            strSize = fileSize+"B";
        }
        return strSize;
    }

    /**
     * Walks a Drive folder recursively, counting only non-folder items and adding up getFileSize.
     * Trashed items are counted as well. If a listing fails, that folder contributes 0 files and 0
     * bytes.
     */
    private FileInfo getFolderInfoByDriveId(DriveId driveId){

        FileInfo fileInfo = new FileInfo();

        DriveApi.MetadataBufferResult resultCallback = Drive.DriveApi
                .getFolder(mGoogleApiClient, driveId)
                .listChildren(mGoogleApiClient)
                .await();
        if (resultCallback.getStatus().isSuccess()) {

            MetadataBuffer resultBuffer = resultCallback.getMetadataBuffer();

            for (int i = 0; i < resultBuffer.getCount(); i++) {
                Metadata result = resultBuffer.get(i);
                if(result.isFolder()){
                    FileInfo childFileInfo = getFolderInfoByDriveId(result.getDriveId());
                    fileInfo.fileCnt += childFileInfo.fileCnt;
                    fileInfo.fileSize += childFileInfo.fileSize;
                }else {
                    fileInfo.fileCnt++;
                    fileInfo.fileSize += result.getFileSize();
                }
            }
            resultBuffer.release();
        }

        return fileInfo;
    }

    /**
     * Mutable total filled in by the two counting walks; fileSize is in bytes.
     */
    private static class FileInfo{
        int fileCnt;
        int fileSize;
    }


    /**
     * エラーダイアログを表示するためのフラグメント
     */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * Arguments key for the error code; arguments survive recreation of the dialog fragment,
         * unlike fields.
         */
        private static final String DIALOG_ERROR = "dialog_error";
        private DialogInterface.OnDismissListener mDismissListener;

        /**
         * Factory that stores the error code in the arguments and keeps the dismiss listener in a
         * field.
         */
        public static ErrorDialogFragment create(int errorCode, DialogInterface.OnDismissListener listener) {

            ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
            errorDialogFragment.setDismissListener(listener);
            Bundle args = new Bundle();
            args.putInt(DIALOG_ERROR, errorCode);
            errorDialogFragment.setArguments(args);
            return errorDialogFragment;
        }

        /**
         * The framework needs a public no-argument constructor to recreate fragments.
         */
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = getArguments().getInt(DIALOG_ERROR);
            // Play Services builds the dialog that matches the error code.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        private void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            mDismissListener = dismissListener;
        }

        /**
         * Forwards the dismiss to the listener given to create(); it is skipped when no listener
         * is set.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mDismissListener != null) {
                mDismissListener.onDismiss(dialog);
            }
        }
    }
}
