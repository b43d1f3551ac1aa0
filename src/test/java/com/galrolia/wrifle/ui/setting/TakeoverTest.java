/*
 * Tests backup, import and deletion of app data through a Drive app folder, which here is a
 * temporary local directory named by the DriveApi.APP_FOLDER_PROPERTY system property and cleared
 * after each test. The expected summaries are built by walking the real files with info and count,
 * so they follow what is actually on disk. Each Drive action goes through run, which taps the row
 * and accepts two confirmations. Results arrive asynchronously and are awaited with Prefs.waitFor.
 * The error cases make the folder unlistable or a file unreadable or unwritable, then wait for the
 * matching error toast.
 */
package com.galrolia.wrifle.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.Preference;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.AppDBHelper;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.AppManager;
import com.google.android.gms.drive.DriveApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakeoverTest {

    /**
     * TemporaryFolder creates the folder tree for each test and removes it afterwards.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private Context mContext;
    private File mDrive;

    @Before
    public void setUp() throws IOException {
        AppManager.allDelete();
        mContext = RuntimeEnvironment.getApplication();
        mDrive = mTemp.newFolder("appfolder");
        // The property is set before any screen is built in the tests.
        System.setProperty(DriveApi.APP_FOLDER_PROPERTY, mDrive.getPath());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps it from reaching other test classes in the same JVM.
        System.clearProperty(DriveApi.APP_FOLDER_PROPERTY);
    }

    /** 件数とサイズの表示(期待値はファイルを数えて作る) */
    private String info(File dir) {
        // cntSize holds the file count at index 0 and total bytes at index 1. For example, 2500000
        // bytes is above 1000000 and gives 2500000/1000000 = 2, so 2MB; 1001 gives 1KB; 1000 is
        // not above 1000, so 1000B. Integer division rounds down.
        long[] cntSize = new long[2];
        count(dir, cntSize);
        long size = cntSize[1];
        String words = size > 1000000 ? size / 1000000 + "MB" : size > 1000 ? size / 1000 + "KB" : size + "B";
        return mContext.getString(R.string.backup_file_info_body, (int) cntSize[0], words);
    }

    /**
     * Recurses into subfolders and counts only files, so folders add neither to the count nor to
     * the size; listFiles returns null for a path that is not a directory.
     */
    private static void count(File dir, long[] cntSize) {
        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                count(child, cntSize);
            } else {
                cntSize[0]++;
                cntSize[1] += child.length();
            }
        }
    }

    private static String message(AlertDialog dialog) {
        // Gives null when no dialog exists, so waitFor keeps polling instead of throwing;
        // otherwise the CharSequence message is turned into a String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Taps the row and accepts two confirmation dialogs in a row, which create, import and delete
     * all need.
     */
    private void run(SettingTakeoverFragment f, String key) {
        Prefs.click(f, f.findPreference(key));
        Prefs.answer(DialogInterface.BUTTON_POSITIVE);
        Prefs.answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Local info, create backup, import after the data was lost, delete backup. */
    @Test
    public void backupImportAndDelete() throws Exception {
        Document doc = new Document();
        doc.title = "takeover";
        doc.body = "b";
        DocumentTableHelper.doAddDocument(mContext, doc, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingFragment sf = SettingTest.fragment(setting);
        Prefs.click(sf, sf.findPreference(SettingFragment.PRE_TAKEOVER));
        SettingTakeoverActivity activity = Robolectric.buildActivity(SettingTakeoverActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        SettingTakeoverFragment f = (SettingTakeoverFragment) activity.getFragmentManager().findFragmentByTag("setting_takeover");
        Preference local = f.findPreference(SettingTakeoverFragment.PRE_FILE_LOCAL);
        Preference backup = f.findPreference(SettingTakeoverFragment.PRE_FILE_BACKUP);
        String localInfo = info(new File(AppManager.SD_PATH));
        // The local summary is filled in after a background count, so it is polled.
        Prefs.waitFor(() -> localInfo.equals(String.valueOf(local.getSummary())));

        run(f, SettingTakeoverFragment.PRE_DRIVE_CREATE);
        Prefs.waitFor(() -> localInfo.equals(String.valueOf(backup.getSummary())));
        // A backup puts the database under data/ and images under image/ in the app folder.
        assertTrue(new File(mDrive, "data/wrifle.db").isFile());
        assertTrue(new File(mDrive, "image/" + doc.imageName).isFile());

        // 端末のデータを失ってからインポート
        AppManager.allDelete();
        // Clears the summary so the later wait cannot pass on the value left from before the data
        // was deleted.
        local.setSummary(null);
        run(f, SettingTakeoverFragment.PRE_DRIVE_IMPORT);
        String done = mContext.getString(R.string.drive_backup_import_success_more);
        // Import reports success in a dialog, which is polled because it appears only when the
        // work ends.
        Prefs.waitFor(() -> done.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        Prefs.waitFor(() -> localInfo.equals(String.valueOf(local.getSummary())));
        assertEquals("takeover", DocumentTableHelper.readAllDocuments(mContext, AppDBHelper.ODER.DESC).get(0).title);
        assertTrue(new File(doc.getImageLocalPath()).isFile());

        run(f, SettingTakeoverFragment.PRE_DRIVE_DELETE);
        // After deletion the folder is empty, which the summary shows as 0 files and 0B.
        String empty = mContext.getString(R.string.backup_file_info_body, 0, "0B");
        Prefs.waitFor(() -> empty.equals(String.valueOf(backup.getSummary())));
        assertEquals(0, mDrive.list().length);
    }

    /** Size words: bytes up to 1000, then KB, then MB (decimal, rounded down). */
    @Test
    public void fileSizeWords() throws Exception {
        ActivityController<SettingTakeoverActivity> c = Robolectric.buildActivity(SettingTakeoverActivity.class).setup();
        SettingTakeoverFragment f = (SettingTakeoverFragment) c.get().getFragmentManager().findFragmentByTag("setting_takeover");
        Preference local = f.findPreference(SettingTakeoverFragment.PRE_FILE_LOCAL);
        Preference backup = f.findPreference(SettingTakeoverFragment.PRE_FILE_BACKUP);
        // 初期化直後は .nomedia だけ
        String nomedia = mContext.getString(R.string.backup_file_info_body, 1, "0B");
        // One file counted at 0B means that file is empty.
        Prefs.waitFor(() -> nomedia.equals(String.valueOf(local.getSummary())));

        // Each pass overwrites the same file f, so the backup count stays at 1 while only the size
        // words change; stopping and restarting the screen makes it count again.
        int[] sizes = {1000, 1001, 2500000};
        String[] words = {"1000B", "1KB", "2MB"};
        for (int i = 0; i < sizes.length; i++) {
            try (FileOutputStream os = new FileOutputStream(new File(mDrive, "f"))) {
                os.write(new byte[sizes[i]]);
            }
            c.pause().stop().restart().resume();
            String expected = mContext.getString(R.string.backup_file_info_body, 1, words[i]);
            Prefs.waitFor(() -> expected.equals(String.valueOf(backup.getSummary())));
        }
    }

    /** AppManager.deleteFile: children before their folder; false when a delete fails. */
    @Test
    public void deleteFileDepthFirst() throws IOException {
        // Builds a file two levels down and one at the first level; the second deleteFile returns
        // false because root no longer exists.
        File root = mTemp.newFolder("root");
        assertTrue(new File(root, "a/b").mkdirs());
        assertTrue(new File(root, "a/b/c.txt").createNewFile());
        assertTrue(new File(root, "a/d.txt").createNewFile());
        assertTrue(AppManager.deleteFile(root));
        assertFalse(root.exists());
        assertFalse(AppManager.deleteFile(root));
    }

    /**
     * The same lookup by the tag "setting_takeover" used inline in the earlier tests.
     */
    private static SettingTakeoverFragment fragment(ActivityController<SettingTakeoverActivity> c) {
        return (SettingTakeoverFragment) c.get().getFragmentManager().findFragmentByTag("setting_takeover");
    }

    /**
     * Runs the action, then waits until the latest toast shows the text of the given resource id.
     */
    private void runAndWaitToast(SettingTakeoverFragment f, String key, int text) throws InterruptedException {
        run(f, key);
        String expected = mContext.getString(text);
        Prefs.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A Drive app folder that cannot be listed: each action reports its error, import keeps the images. */
    @Test
    public void unlistableBackupReportsErrors() throws Exception {
        Document doc = new Document();
        doc.body = "b";
        DocumentTableHelper.doAddDocument(mContext, doc, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Replacing the folder with a plain file makes listing fail, so every action reports an
        // error; the local image must survive the failed import.
        assertTrue(mDrive.delete() && mDrive.createNewFile());
        SettingTakeoverFragment f = fragment(Robolectric.buildActivity(SettingTakeoverActivity.class).setup());
        runAndWaitToast(f, SettingTakeoverFragment.PRE_DRIVE_CREATE, R.string.drive_backup_create_error);
        runAndWaitToast(f, SettingTakeoverFragment.PRE_DRIVE_IMPORT, R.string.drive_backup_import_error);
        assertTrue(new File(doc.getImageLocalPath()).isFile());
        runAndWaitToast(f, SettingTakeoverFragment.PRE_DRIVE_DELETE, R.string.drive_backup_delete_error);
    }

    /** A backup file that cannot be written, or a local file that cannot be read, fails the action. */
    @Test
    public void failedCopyReportsError() throws Exception {
        File gone = new File(AppManager.DATA_PATH, "gone");
        // A symbolic link whose target does not exist sits in the data folder, so reading it
        // during the backup fails.
        Files.createSymbolicLink(gone.toPath(), new File(mTemp.getRoot(), "gone").toPath());
        SettingTakeoverFragment f = fragment(Robolectric.buildActivity(SettingTakeoverActivity.class).setup());
        runAndWaitToast(f, SettingTakeoverFragment.PRE_DRIVE_CREATE, R.string.drive_backup_create_error);

        // A backup file named notes then meets a local directory of the same name, so the import
        // cannot write it.
        assertTrue(gone.delete() && new File(mDrive, "data/notes").createNewFile());
        assertTrue(new File(AppManager.DATA_PATH, "notes").mkdir());
        runAndWaitToast(f, SettingTakeoverFragment.PRE_DRIVE_IMPORT, R.string.drive_backup_import_error);
    }

    /** Dialogs across recreation (rotation), a backup ending after the screen stopped, a lost connection. */
    @Test
    public void dialogsAcrossRecreateStopAndSuspend() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Async tasks are queued instead of run, so the test controls when the backup work
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<SettingTakeoverActivity> c = Robolectric.buildActivity(SettingTakeoverActivity.class).setup();
        Prefs.click(fragment(c), fragment(c).findPreference(SettingTakeoverFragment.PRE_DRIVE_CREATE));
        // Recreates the activity while the first confirmation is still open.
        c.recreate();
        Prefs.idle();

        SettingTakeoverFragment f = fragment(c);
        run(f, SettingTakeoverFragment.PRE_DRIVE_CREATE);
        // The screen is paused, saved and stopped before the queued tasks run, so the backup ends
        // with no visible screen; the data folder must still be written.
        c.pause().saveInstanceState(new Bundle()).stop();
        // Runs tasks until none remain, idling after each so that results posted to the main
        // thread are handled and any task they queue also runs.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            Prefs.idle();
        }
        assertTrue(new File(mDrive, "data").isDirectory());
        c.restart().resume();
        Prefs.idle();

        // After the connection is reported suspended, a Drive action asks the user to log in
        // instead of running.
        f.onConnectionSuspended(1);
        Prefs.click(f, f.findPreference(SettingTakeoverFragment.PRE_DRIVE_DELETE));
        assertEquals(mContext.getString(R.string.alert_drive_login), message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
